/*
 * Handles the stocks page's cancel button by logging the event, setting the canceled result with
 * the widget id and then closing the page.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigPageStocksCancelListener implements View.OnClickListener {
    private ConfigPageStocks page;

    ConfigPageStocksCancelListener(ConfigPageStocks page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackEvent("ConfigPageStocks", "Button", "Cancel", 0);
        ConfigPageStocks.sendCancelResult(page);
        page.finish();
    }
}
