package nax.naxan.naxReader;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.plugin.ui.ConfigPageStandard;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here the way a home screen does (see README): places a widget, opens its setup,
 * adds a plain feed given by -Dfeed=URL-or-file, presses OK, lets the service run and prints the
 * rows the widget then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        WidgetHost host = new WidgetHost();
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        // Without -Dfeed the property is null and feedAddress fails on startsWith, so this test
        // only runs with the property set.
        setUpWithPlainFeed(host, widgetId, WidgetHost.feedAddress(System.getProperty("feed")));
        System.out.println("Widget " + widgetId + " shows:");
        for (String row : host.rows(widgetId)) System.out.println("  " + row);
        // Destroys the service this host created so it does not carry over into the next test in
        // the same JVM.
        host.shutdown();
    }

    /**
     * Opens ConfigurationCentral for the widget, accepts the licence, adds a Standard feed with
     * this address, presses OK and lets the alarm it sets fire.
     */
    public static void setUpWithPlainFeed(WidgetHost host, int widgetId, String address) throws Exception {
        Activity central = openSetup(host, widgetId);
        addPlainFeed(central, address);
        WidgetHost.click(central, R.id.ConfigOK);
        // Settles first so whatever OK started has run and scheduled its alarms before
        // fireDueAlarms looks for due ones.
        host.settle();
        host.fireDueAlarms();
    }

    /** Opens ConfigurationCentral for the widget, as its configure step does, and accepts the licence. */
    public static Activity openSetup(WidgetHost host, int widgetId) {
        // The widget id extra is how ConfigurationCentral knows which widget it sets up.
        Intent open = new Intent(host.app, ConfigurationCentral.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity central = Robolectric.buildActivity(ConfigurationCentral.class, open).setup().get();
        // The first dialog after setup is the licence; any later step that opens a dialog would
        // otherwise find this one as the latest.
        WidgetHost.press(WidgetHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        return central;
    }

    /** Adds a feed of this kind through the feeds row's type chooser and returns that kind's page. */
    public static <T extends Activity> T addFeed(Activity central, int kind, Class<T> page) {
        WidgetHost.click(central, R.id.ArrayAddEntryImageButton);
        // Matches the item by its resource label, so the chooser must show exactly that string.
        WidgetHost.chooseItem(WidgetHost.dialog(), central.getString(kind));
        // next only peeks at the pending request, leaving it for returnResult to take later.
        return WidgetHost.next(central, page).get();
    }

    /** Adds a plain feed through the feeds row's type chooser and the Standard page. */
    public static void addPlainFeed(Activity central, String address) {
        Activity page = addFeed(central, R.string.StandardFeed, ConfigPageStandard.class);
        WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), address);
        WidgetHost.click(page, R.id.StandardOK);
        // Until the page's result is handed back, central does not know the feed exists and OK
        // would save without it.
        WidgetHost.returnResult(central, page);
    }
}
