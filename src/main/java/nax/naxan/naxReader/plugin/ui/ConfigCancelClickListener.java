/*
 * Closes the widget configuration screen without saving when cancel is tapped, after logging an
 * analytics event. The canceled result carries the widget id so the widget host can match the
 * cancellation to the widget being configured.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;

final class ConfigCancelClickListener implements View.OnClickListener {
    private ConfigPageStandard page;

    ConfigCancelClickListener(ConfigPageStandard page) {
        this.page=page;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackEvent("ConfigPageStandard", "Button", "Cancel", 0);
        Intent intent=new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, page.appWidgetId);
        page.setResult(Activity.RESULT_CANCELED, intent);
        page.finish();
    }
}
