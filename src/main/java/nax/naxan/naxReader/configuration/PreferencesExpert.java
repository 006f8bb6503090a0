/*
 * Activity showing three link rows, each wired to a click listener that receives this activity:
 * one opens the drawer example, one offers earlier widget configurations in a dialog, and one goes
 * to ExpertDrawerClickListener. It reads the widget id and a ConfiguratorWidget parcelable from
 * the launching intent into package-visible fields, and reports its page view and the back button
 * to analytics.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.preferences.PrefLinkRow;

public class PreferencesExpert extends Activity
{
    /**
     * Stays -1 when the intent has no extras; with extras but no id it becomes
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    int appWidgetId = -1;
    ConfiguratorWidget widget;

    private PrefLinkRow clearCacheRow;
    private PrefLinkRow loadHistoryRow;
    private PrefLinkRow drawerExampleRow;

    private View.OnClickListener drawerExampleListener = new DrawerExampleListener(this);
    private View.OnClickListener loadHistoryListener = new HistoryButtonListener(this);
    private View.OnClickListener clearCacheListener = new ExpertDrawerClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AnalyticsTracker.startTracker("UA-XXXXXXXX-X", this);
        AnalyticsTracker.trackPageView("PreferencesExpert");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configpageexpert);

        // Preset so the caller sees a canceled result unless another result is set before the
        // activity finishes.
        setResult(RESULT_CANCELED);
        final Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            this.widget = extras
                    .getParcelable("WIDGETCONFIGURATOR");
        }

        clearCacheRow = (PrefLinkRow) findViewById(R.id.clearCache);
        loadHistoryRow = (PrefLinkRow) findViewById(R.id.loadHistory);
        drawerExampleRow = (PrefLinkRow) findViewById(R.id.drawerExample);

        clearCacheRow.setPlainClickListener(clearCacheListener);
        loadHistoryRow.setPlainClickListener(loadHistoryListener);
        drawerExampleRow.setPlainClickListener(drawerExampleListener);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackEvent("PreferencesExpert", "Button", "Back", 0);
        super.onBackPressed();
    }
}
