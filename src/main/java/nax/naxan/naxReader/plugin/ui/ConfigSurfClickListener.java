/*
 * Opens the feed-finding web view from the configuration page, seeded with the widget id and the
 * feed URL now in the page's URL row, and starts it for a result.
 */
package nax.naxan.naxReader.plugin.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.util.Date;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationXWebview;

final class ConfigSurfClickListener implements View.OnClickListener {
    private ConfigPageStandard page;

    ConfigSurfClickListener(ConfigPageStandard page) {
        this.page=page;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackEvent("ConfigPageStandard", "Button", "Surf", 0);
        Intent intent=new Intent(page, ConfigurationXWebview.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, page.appWidgetId);
        // The URL row must hold a non-null value here, since toString is called on it directly.
        intent.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, page.urlRow.getValue().toString());
        intent.putExtra(ConfigurationXWebview.extraStartMode, ConfigurationXWebview.extraStartModeFindfeed);
        // Milliseconds since the epoch divided by Integer.MAX_VALUE is small enough to fit an int.
        // It changes only about every 24.8 days (2^31 ms), so launches close together get the same
        // code. The code is stored on the page along with the launch.
        page.pendingRequestCode= (int) (new Date().getTime() / Integer.MAX_VALUE);
        page.startActivityForResult(intent, page.pendingRequestCode);
    }
}
