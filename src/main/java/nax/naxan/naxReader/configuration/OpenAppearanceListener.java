/*
 * Opens PreferencesAppearance for a result, copying each appearance field of the central screen's
 * widget into Intent extras under upper-case keys. The result returns to ConfigurationCentral
 * under requestAppearance.
 */
package nax.naxan.naxReader.configuration;

import android.content.Intent;
import android.view.View;

final class OpenAppearanceListener implements View.OnClickListener {
	private ConfigurationCentral central;

	OpenAppearanceListener(ConfigurationCentral central) {
		this.central = central;
	}

	@Override
	public final void onClick(View v) {
		Intent appearanceEditor = new Intent(central, PreferencesAppearance.class);

		// Each key must match the name the appearance screen reads back; if one side is renamed,
		// that setting arrives as missing.
		appearanceEditor.putExtra("WIDGETCAPTION", central.widget.widgetCaption);
		appearanceEditor.putExtra("SCROLLABLE", central.widget.isScrollable);
		// wmode is passed as its string form, so the receiver has to turn it back into its
		// original type.
		appearanceEditor.putExtra("WMODE", central.widget.wmode.toString());

		appearanceEditor.putExtra("WIDGETLAYOUT", central.widget.mainLayoutStructure);
		appearanceEditor.putExtra("WIDGETBACKGROUND", central.widget.mainLayout);
		appearanceEditor.putExtra("CATEGORYMODE", central.widget.categoryMode);
		appearanceEditor.putExtra("SHOWNICONS", central.widget.shownIcons);
		appearanceEditor.putExtra("BIGBUTTONS", central.widget.bigButtons);

		appearanceEditor.putExtra("WIDGETTITLETEXTSIZE", central.widget.widgetTitleTextsize);
		appearanceEditor.putExtra("WIDGETTITLECOLOR", central.widget.widgetTitleColor);

		appearanceEditor.putExtra("IMAGESIZE", central.widget.imageSize);
		appearanceEditor.putExtra("ROWLAYOUT", central.widget.rowLayout);

		appearanceEditor.putExtra("NEWSENTRYTITLETEXTSIZE", central.widget.newsEntryTitleTextsize);
		appearanceEditor.putExtra("NEWSENTRYTITLECOLOR", central.widget.newsEntryTitleColor);

		appearanceEditor.putExtra("NEWSENTRYSUMMARYTEXTSIZE", central.widget.newsEntrySummaryTextsize);
		appearanceEditor.putExtra("NEWSENTRYSUMMARYCOLOR", central.widget.newsEntrySummaryColor);

		appearanceEditor.putExtra("NEWSENTRYFOOTERTEXTSIZE", central.widget.newsEntryFooterTextsize);
		appearanceEditor.putExtra("NEWSENTRYFOOTERCOLOR", central.widget.newsEntryFooterColor);

		// Unlike the backup and expert openers, this one does not call storeViews first and sends
		// single fields rather than the widget object.
		central.startActivityForResult(appearanceEditor, central.requestAppearance);
	}
}
