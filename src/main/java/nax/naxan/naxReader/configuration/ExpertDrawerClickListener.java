/*
 * Clear-cache button of PreferencesExpert: logs the click and starts a CacheClearTask for the
 * expert screen's widget id.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ExpertDrawerClickListener implements View.OnClickListener {
	private PreferencesExpert expert;

	ExpertDrawerClickListener(PreferencesExpert expert) {
		this.expert = expert;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("PreferencesExpert", "Button", "ClearCache", 0);
		(new CacheClearTask(expert)).execute(new Integer[] { expert.appWidgetId });
	}
}
