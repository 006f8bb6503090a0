/*
 * Robolectric tests that drive the widget setup activity through its licence dialog, feed list,
 * refresh-interval option and its OK, back and cancel exits, then check what was stored and which
 * alarm was scheduled. The static helpers open the activity the way a launcher does. They also
 * accept the licence, read the feed rows and probe storage and the alarm manager. The other
 * configuration tests reuse openAccepted. Each test first places a widget on its own WidgetHost,
 * so the activity gets a real widget id.
 */
package nax.naxan.naxReader.configuration;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nax.naxan.naxReader.HomeScreen;
import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.plugin.ui.ConfigPageStandard;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.source.FeedSource;
import nax.naxan.naxReader.source.PluginRegistry;
import nax.naxan.naxReader.widgets.ScrollableRssWidget;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationCentralTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh host and
     * widget ids from it.
     */
    final WidgetHost host = new WidgetHost();

    /** Opens the setup screen for the widget as the home screen does. */
    static <T extends ConfigurationCentral> T open(Class<T> cls, int widgetId) {
        // A configure action, the widget id extra and an explicit class reproduce the intent a
        // launcher sends when a widget is dropped, so the activity reads its id as it would in
        // use.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)
                .putExtra(EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so any dialog it shows on
        // start already exists when this returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Defaults to the A3 variant, which the A3 widget's provider names.
     */
    static ConfigurationCentral openAccepted(int widgetId) {
        return openAccepted(ConfigurationCentralA3.class, widgetId);
    }

    static ConfigurationCentral openAccepted(Class<? extends ConfigurationCentral> cls, int widgetId) {
        ConfigurationCentral central = open(cls, widgetId);
        // Presses OK on the licence dialog that a fresh install shows on open, so the activity
        // stays open for the test.
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        return central;
    }

    static void addFeed(ConfigurationCentral central, String address) {
        HomeScreen.addPlainFeed(central, address);
    }

    static List<String> feedRows(Activity central) {
        return WidgetHost.texts(central.findViewById(R.id.PrefArrayRowList), R.id.ArrayRowCaption);
    }

    static View feedRow(Activity central, int index) {
        return ((ViewGroup) central.findViewById(R.id.PrefArrayRowList)).getChildAt(index);
    }

    /**
     * Returns true when ConfiguratorWidget.load finds a stored configuration for the id, and false
     * when it throws FeedException, which is how the cancel test proves that nothing was written.
     */
    static boolean saved(Context context, int widgetId) {
        try {
            ConfiguratorWidget.load(context, widgetId);
            return true;
        } catch (FeedException e) {
            return false;
        }
    }

    /**
     * Searches the shadow alarm manager for the alarm whose PendingIntent carries the widget's URI
     * as data, and returns its repeat interval in milliseconds, so a 7200 s refresh reads
     * 7,200,000. Returns -1 when no alarm matches.
     */
    static long alarmInterval(Context context, int widgetId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (WidgetUtils.getWidgetUri(widgetId).equals(shadowOf(alarm.operation).getSavedIntent().getData())) return alarm.getIntervalMs();
        }
        return -1;
    }

    @Test
    public void eulaCancelLeavesAndCancelsTheWidgetOkStoresAcceptance() {
        // The same widget id is used for three openings, so the stored acceptance from the second
        // opening shows up in the third.
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = open(ConfigurationCentralA3.class, id);
        // Declining the licence must close the setup with RESULT_CANCELED, which tells the
        // launcher to drop the widget.
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_NEGATIVE);
        assertTrue(central.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(central).getResultCode());

        // Clears Robolectric's record of shown alert dialogs, so the dialog looked at next belongs
        // to the newly opened activity.
        ShadowAlertDialog.reset();
        central = open(ConfigurationCentralA3.class, id);
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        assertFalse(central.isFinishing());
        // The acceptance is kept for this version (versionCode 1 in the manifest).
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("eula_1", false));

        // Clears the record again, so the null check below fails only if this third opening shows
        // a dialog of its own.
        ShadowAlertDialog.reset();
        open(ConfigurationCentralA3.class, id);
        // With acceptance stored, opening again must show no licence dialog at all.
        assertNull(WidgetHost.dialog());
    }

    @Test
    public void feedsRowAddsThroughTheTypeChooserEditsAndRemovesWithConfirmation() {
        ConfigurationCentral central = openAccepted(host.place(ScrollableRssWidgetA3.class));
        // The add button opens a type chooser. Its items must equal every registered plugin's kind
        // name in registry order, because the chosen position selects the plugin.
        WidgetHost.click(central, R.id.ArrayAddEntryImageButton);
        List<String> kinds = new ArrayList<String>();
        for (Object plugin : PluginRegistry.getInstance(host.app).plugins) kinds.add(((FeedSource) plugin).getKindName());
        List<String> offered = new ArrayList<String>();
        for (CharSequence item : shadowOf(WidgetHost.dialog()).getItems()) offered.add(item.toString());
        assertEquals(kinds, offered);
        // Dismisses the chooser so the direct add below isn't competing with an open dialog.
        WidgetHost.dialog().dismiss();

        addFeed(central, "http://localhost/a.xml");
        assertEquals(Arrays.asList("http://localhost/a.xml"), feedRows(central));

        // The edit button opens the standard page prefilled with the row's current address.
        feedRow(central, 0).findViewById(R.id.ArrayRowEditButton).performClick();
        Activity page = WidgetHost.next(central, ConfigPageStandard.class).get();
        assertEquals("http://localhost/a.xml", ((PrefEditTextRow) page.findViewById(R.id.StandardFeedUrl)).getValue());
        WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), "http://localhost/b.xml");
        WidgetHost.click(page, R.id.StandardOK);
        // Hands the page's result back to the setup activity, as the system would. The row is then
        // replaced, so the list still holds one row, now with the new address.
        WidgetHost.returnResult(central, page);
        assertEquals(Arrays.asList("http://localhost/b.xml"), feedRows(central));

        feedRow(central, 0).findViewById(R.id.ArrayRowDeleteButton).performClick();
        // Declining the confirmation must leave the row in place; only the positive answer removes
        // it.
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_NEGATIVE);
        assertEquals(1, feedRows(central).size());
        feedRow(central, 0).findViewById(R.id.ArrayRowDeleteButton).performClick();
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        assertEquals(0, feedRows(central).size());
    }

    @Test
    public void okSavesTheWidgetSchedulesItsRefreshAndReturnsItsId() {
        // ScrollableRssWidget's provider names the plain ConfigurationCentral.
        int id = host.place(ScrollableRssWidget.class);
        // Opens the plain class, because this widget's provider would not launch the A3 one.
        ConfigurationCentral central = openAccepted(ConfigurationCentral.class, id);
        addFeed(central, "http://localhost/a.xml");
        central.findViewById(R.id.AktualisierungsIntervall).performClick();
        // Choosing "Every 2 hours" sets 7200 s, which the assertions below expect both in storage
        // and, times 1000, as the alarm interval.
        WidgetHost.chooseItem(WidgetHost.dialog(), "Every 2 hours");
        WidgetHost.click(central, R.id.ConfigOK);

        // A configure activity has to return RESULT_OK with the widget id, or the launcher removes
        // the widget again.
        assertEquals(RESULT_OK, shadowOf(central).getResultCode());
        assertEquals(id, shadowOf(central).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        ConfiguratorWidget widget = ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3);
        assertEquals("http://localhost/a.xml", widget.feeds.get(0).feedSource);
        assertEquals(7200, widget.refreshIntervall);
        assertEquals(7200 * 1000L, alarmInterval(host.app, id));
    }

    @Test
    public void backSavesAsOkDoes() {
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = openAccepted(id);
        addFeed(central, "http://localhost/a.xml");
        // Back must behave like OK: result OK, the widget id returned and the one added feed
        // stored.
        central.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(central).getResultCode());
        assertEquals(id, shadowOf(central).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        assertEquals(1, ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3).feeds.size());
    }

    @Test
    public void cancelDiscardsAndReturnsCanceled() {
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = openAccepted(id);
        addFeed(central, "http://localhost/a.xml");
        WidgetHost.click(central, R.id.ConfigCancel);
        // Cancel closes with RESULT_CANCELED, writes no configuration and schedules no alarm,
        // which alarmInterval reports as -1.
        assertTrue(central.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(central).getResultCode());
        assertFalse(saved(host.app, id));
        assertEquals(-1, alarmInterval(host.app, id));
    }

    @Test
    public void intervalWithoutAnOptionIsRoundedDownToWholeHours() {
        // A new widget's default of 5400 s is shown and saved as one hour.
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = openAccepted(id);
        // A new widget starts at 5400 s. The row shows it as "Every hour" because 5400 / 3600 =
        // 1.5 is cut to 1 hour.
        assertEquals("Every hour", central.refreshIntervalRow.getDisplayValue());
        WidgetHost.click(central, R.id.ConfigOK);
        assertEquals(3600, ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3).refreshIntervall);

        ConfiguratorWidget widget = ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3);
        // 9000 s is 2.5 hours, cut to 2 hours, so the row's value becomes "7200".
        widget.refreshIntervall = 9000;
        widget.save(host.app, id);
        // No licence answer is needed here, because openAccepted above already stored the
        // acceptance.
        assertEquals("7200", open(ConfigurationCentralA3.class, id).refreshIntervalRow.getValue());
        widget.refreshIntervall = 900;
        widget.save(host.app, id);
        // 900 s is kept as it is, rather than being cut to zero hours.
        assertEquals("900", open(ConfigurationCentralA3.class, id).refreshIntervalRow.getValue());
    }
}
