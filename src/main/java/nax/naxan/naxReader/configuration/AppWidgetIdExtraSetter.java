/*
 * Supplies an IntentConfigurer that tags an Intent with the widget id of the chooser's
 * ConfigurationCentral under the "appWidgetId" key.
 */
package nax.naxan.naxReader.configuration;

import android.content.Intent;

import nax.naxan.naxReader.preferences.IntentConfigurer;

final class AppWidgetIdExtraSetter implements IntentConfigurer {
	private ConfigurationFeedChooser chooser;

	AppWidgetIdExtraSetter(ConfigurationFeedChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void configure(Intent data) {
		// The id is read each time configure runs, so a later change to central.appWidgetId is
		// picked up.
		data.putExtra("appWidgetId", chooser.central.appWidgetId);
	}
}
