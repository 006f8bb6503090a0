/*
 * Handles the Google News search page's OK button by logging the event, saving the feed and then
 * closing the page, so the save runs before the activity finishes.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageGoogleNewsSearchOkListener implements View.OnClickListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchOkListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Button", "Ok", 0);
		page.saveFeed();
		page.finish();
	}
}
