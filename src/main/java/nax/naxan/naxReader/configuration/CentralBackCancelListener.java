/*
 * Back/cancel button of ConfigurationCentral: logs the click, lets
 * ConfigurationCentral.setCanceledResult set the result, then finishes the activity.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class CentralBackCancelListener implements View.OnClickListener {
	private ConfigurationCentral central;

	CentralBackCancelListener(ConfigurationCentral central) {
		this.central = central;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackEvent("ConfigurationCentral", "Button", "Back-Cancel", 0);

		// The result is set before finish so that it reaches the caller.
		ConfigurationCentral.setCanceledResult(central);
		central.finish();
	}

}
