/*
 * Handles the Feedzilla page's OK button by logging the event, saving the feed on the page and
 * then closing it, so the save runs before the activity finishes.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageFeedzillaOkListener implements View.OnClickListener {
	private ConfigPageFeedzilla page;
	
	ConfigPageFeedzillaOkListener(ConfigPageFeedzilla page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Button", "Ok", 0);
		page.saveFeed();
		page.finish();
	}
}
