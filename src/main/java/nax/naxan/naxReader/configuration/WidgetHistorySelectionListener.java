/*
 * Dialog click handler that loads a widget from history into the expert screen and returns it. The
 * tapped row index selects a ConfiguratorWidget, which replaces the expert's widget and is logged.
 * It is then sent back as the "WIDGETCONFIGURATOR" extra with RESULT_OK before the screen
 * finishes.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class WidgetHistorySelectionListener implements android.content.DialogInterface.OnClickListener {
	private final HistoryButtonListener owner;
	private final ArrayList<ConfiguratorWidget> widgets;

	WidgetHistorySelectionListener(HistoryButtonListener owner, ArrayList<ConfiguratorWidget> widgets) {
		this.owner = owner;
		this.widgets = widgets;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is a row index, so widgets must be in the same order as the dialog rows; an index
		// past the list throws IndexOutOfBoundsException.
		ConfiguratorWidget loadedWidget = widgets.get(which);

		owner.expert.widget = loadedWidget;

		AnalyticsTracker.trackEvent("PreferencesExpert", "History", "LoadedAnEntry", 0);

		Intent data = new Intent();
		data.putExtra("WIDGETCONFIGURATOR", owner.expert.widget);
		// The result is set before finish so that it reaches the caller.
		owner.expert.setResult(Activity.RESULT_OK, data);
		owner.expert.finish();
	}
}
