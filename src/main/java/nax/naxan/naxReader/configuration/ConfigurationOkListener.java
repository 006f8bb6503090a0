/*
 * Handles the OK button of the configuration screen. It records analytics, calls storeViews,
 * persists the app-wide defaults and histories to shared preferences, saves the widget, clears
 * cached messages, stops the reader service and reschedules updates. It then finishes with the
 * widget id as its result. storeViews is called before any value is read from the widget or the
 * settings store.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Iterator;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.WidgetUtils;

final class ConfigurationOkListener implements View.OnClickListener {

    private ConfigurationCentral central;

    ConfigurationOkListener(ConfigurationCentral configurationCentral) {
        this.central = configurationCentral;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.central;
        AnalyticsTracker.trackEvent("ConfigurationCentral", "Button", "Ok", 0);
        AnalyticsTracker.trackEvent("ConfigurationCentral", "Data_Updateintervall", this.central.refreshIntervalRow.getValue(), 0);
        ConfigurationCentral.storeViews(this.central);

        // The scroll setting of this widget becomes the stored default written below.
        this.central.widgetStore.scrollableDefault = this.central.widget.isScrollable;
        ConfiguratorSettings store = this.central.widgetStore;
        // The same file name must be used wherever these defaults are read back.
        SharedPreferences.Editor edit = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_PRIVATE).edit();
        edit.putBoolean("ScrollableDefault", store.scrollableDefault);
        edit.putString("adClicks", store.adClicks);
        edit.putString("browsermode", store.browserMode.toString());
        int i = 0;
        String urlKey = "feedUrlHistory##";
        // Entries are written under numbered keys such as feedUrlHistory##0 and feedUrlHistory##1;
        // only as many keys as there are current entries are written, and no other keys are
        // touched.
        Iterator feedIterator = store.feedUrlHistory.iterator();
        while (feedIterator.hasNext()) {
            String feedUrl = (String) feedIterator.next();
            edit.putString(urlKey + i, feedUrl);
            i++;
        }
        int searchIndex = 0;
        String searchKey = "googleNewsSearchHistory##";
        Iterator iterator = store.googleNewsSearchHistory.iterator();
        while (iterator.hasNext()) {
            String search = (String) iterator.next();
            edit.putString(searchKey + searchIndex, search);
            searchIndex++;
        }
        edit.commit();

        this.central.widget.save(context, this.central.appWidgetId);
        // Cached files for this widget id are deleted only when imageSizeChanged is set.
        if (this.central.imageSizeChanged) {
            WidgetUtils.deleteFilesWithId(WidgetUtils.getAppDataDir(), this.central.appWidgetId);
        }
        // These steps run after the save, and the update is scheduled with the newly saved refresh
        // interval.
        WidgetUtils.sendClearMessagesAction(context, this.central.appWidgetId, null);
        WidgetUtils.stopReaderService(context);

        WidgetUtils.scheduleWidgetUpdate(context, this.central.appWidgetId,
                this.central.widget.refreshIntervall, true);

        Intent resultValue = new Intent();
        // An Android widget configuration activity must return RESULT_OK with EXTRA_APPWIDGET_ID
        // for the host to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.central.appWidgetId);
        this.central.setResult(Activity.RESULT_OK, resultValue);
        this.central.finish();
    }
}
