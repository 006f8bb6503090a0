/*
 * Handles the stocks page's OK button by logging the event, running saveSettings to set the OK
 * result and then closing the page.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageStocksOkListener implements View.OnClickListener {
    private ConfigPageStocks page;

    ConfigPageStocksOkListener(ConfigPageStocks page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackEvent("ConfigPageStocks", "Button", "Ok", 0);
        page.saveSettings();
        page.finish();
    }
}
