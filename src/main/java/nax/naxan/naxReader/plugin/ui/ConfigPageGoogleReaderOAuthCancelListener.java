/*
 * Handles the Google Reader OAuth page's cancel button by logging the event, running the page's
 * cancelSettings and then closing the page.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageGoogleReaderOAuthCancelListener implements View.OnClickListener {
	private ConfigPageGoogleReaderOAuth page;
	
	ConfigPageGoogleReaderOAuthCancelListener(ConfigPageGoogleReaderOAuth page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Button", "Cancel", 0);
		page.cancelSettings();
		page.finish();
	}
}
