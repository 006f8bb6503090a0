/*
 * Handles the Google Reader password page's OK button by logging the event, running saveSettings
 * and then closing the page, so the save runs before finish.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageGoogleReaderPWAuthOkListener implements View.OnClickListener {
	private ConfigPageGoogleReaderPWAuth page;
	
	ConfigPageGoogleReaderPWAuthOkListener(ConfigPageGoogleReaderPWAuth page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Button", "Ok", 0);
		page.saveSettings();
		page.finish();
	}
}
