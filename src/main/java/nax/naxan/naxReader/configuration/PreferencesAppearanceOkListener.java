/*
 * OK button handler of the appearance screen: it logs an analytics event, then has the screen
 * return its settings and finishes it. returnSettings is called while the activity is still open,
 * before finish.
 */
package nax.naxan.naxReader.configuration;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class PreferencesAppearanceOkListener implements View.OnClickListener {

    private PreferencesAppearance appearance;

    PreferencesAppearanceOkListener(PreferencesAppearance preferencesAppearance) {
        this.appearance = preferencesAppearance;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Button", "Ok", 0);
        this.appearance.returnSettings();
        this.appearance.finish();
    }
}
