/*
 * Handles the Google News search page's cancel button by logging the event, recording the canceled
 * result through the page's static helper and closing the page once that result is set.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageGoogleNewsSearchCancelListener implements View.OnClickListener {
	private ConfigPageGoogleNewsSearch page;
	
	ConfigPageGoogleNewsSearchCancelListener(ConfigPageGoogleNewsSearch page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Button", "Cancel", 0);
		ConfigPageGoogleNewsSearch.setCanceledResult(page);
		page.finish();
	}
}
