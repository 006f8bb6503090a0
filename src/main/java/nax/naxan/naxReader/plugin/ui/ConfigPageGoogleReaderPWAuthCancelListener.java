/*
 * Handles the Google Reader password page's cancel button by logging the event, running the page's
 * cancelSettings and then closing the page.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageGoogleReaderPWAuthCancelListener implements View.OnClickListener {
	private ConfigPageGoogleReaderPWAuth page;
	
	ConfigPageGoogleReaderPWAuthCancelListener(ConfigPageGoogleReaderPWAuth page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Button", "Cancel", 0);
		page.cancelSettings();
		page.finish();
	}
}
