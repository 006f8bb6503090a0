/*
 * Handles the OK button of the widget configuration screen: logs an analytics event, saves the
 * page's settings and then finishes the page, so saving happens before the close is requested.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigOkClickListener implements View.OnClickListener {
    private ConfigPageStandard page;

    ConfigOkClickListener(ConfigPageStandard page) {
        this.page=page;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackEvent("ConfigPageStandard", "Button", "Ok", 0);
        page.saveSettings();
        page.finish();
    }
}
