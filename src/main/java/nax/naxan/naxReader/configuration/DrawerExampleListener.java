/*
 * Click handler for the expert preferences screen that records a Drawer button event and opens the
 * DrawerExample activity for a result with request code 1, using the PreferencesExpert activity as
 * context.
 */
package nax.naxan.naxReader.configuration;

import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.preferences.DrawerExample;

final class DrawerExampleListener implements View.OnClickListener {
	private PreferencesExpert expert;

	DrawerExampleListener(final PreferencesExpert expert) {
		this.expert = expert;
	}

	@Override
	public final void onClick(final View v) {
		AnalyticsTracker.trackEvent("PreferencesExpert", "Button", "Drawer", 0);
		final Intent intent = new Intent(expert, DrawerExample.class);
		expert.startActivityForResult(intent, 1);
	}
}
