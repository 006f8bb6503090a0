/*
 * Cancel button of PreferencesAppearance: logs an analytics event, returns RESULT_CANCELED with an
 * empty Intent and closes the activity.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class AppearanceCancelListener implements View.OnClickListener {
	private PreferencesAppearance appearance;

	AppearanceCancelListener(PreferencesAppearance appearance) {
		this.appearance = appearance;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("PreferencesAppearance", "Button", "Cancel", 0);
		Intent data = new Intent();
		// The result must be set before finish, or the caller does not receive the canceled code.
		appearance.setResult(Activity.RESULT_CANCELED, data);
		appearance.finish();
	}
}
