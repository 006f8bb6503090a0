/*
 * On click, shows a dialog listing each configuration returned by
 * ConfiguratorWidget.loadAllConfigured, each labeled with its caption and its feeds' display
 * names, and hands the choice to WidgetHistorySelectionListener.
 */
package nax.naxan.naxReader.configuration;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class HistoryButtonListener implements View.OnClickListener {
	final PreferencesExpert expert;

	HistoryButtonListener(PreferencesExpert expert) {
	    this.expert = expert;
	}

	@Override
	public final void onClick(final View v) {		
	    AnalyticsTracker.trackEvent("PreferencesExpert", "Button", "History", 0);
	    final ArrayList<ConfiguratorWidget> configWidgets = ConfiguratorWidget.loadAllConfigured(v.getContext());
	    final String[] localizedWidgets = new String[configWidgets.size()];
	    int i = 0;
	    for (ConfiguratorWidget widget : configWidgets) {
	        // A label is the caption followed by the comma-joined feed names in brackets, e.g.
	        // caption News with feeds A and B gives "News (A, B)", and a widget without feeds
	        // gives "News ()".
	        String label = widget.widgetCaption + " (";
	        ArrayList<String> feedNames = new ArrayList<String>();
	        for (Feed feed : widget.feeds) {
	            feedNames.add(feed.displayName);
	        }
	        label += TextUtils.join(", ", feedNames);
	        label += ")";
	        localizedWidgets[i++] = label;
	    }

	    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	    builder.setTitle(R.string.ChoosePreviousConfig);
	    // Item i of the dialog matches element i of configWidgets, so the listener gets the same
	    // list to map a clicked index back to its widget.
	    builder.setItems(localizedWidgets, new WidgetHistorySelectionListener(this, configWidgets));
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
