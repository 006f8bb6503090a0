/*
 * Robolectric tests for the expert settings screen that opens from the widget configuration
 * screen. The tests cover clearing the cache, loading an earlier saved configuration into the
 * current widget, and opening the drawer example. Each test places a scrollable A3 widget on the
 * test's WidgetHost, reaches ConfigurationCentral through ConfigurationCentralTest, and then
 * clicks through to PreferencesExpert with openExpert. Results are read back from toasts, widget
 * rows, activity results and the saved configuration.
 */
package nax.naxan.naxReader.configuration;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.SlidingDrawer;

import java.io.File;
import java.util.Arrays;

import nax.naxan.naxReader.HomeScreen;
import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.preferences.DrawerExample;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesExpertTest {
    /**
     * Two items, so the widget shows two rows before the cache is cleared and none after.
     */
    static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
            + "<item><title>One</title><link>http://localhost/1</link></item>"
            + "<item><title>Two</title><link>http://localhost/2</link></item></channel></rss>";
    final WidgetHost host = new WidgetHost();

    /**
     * Clicks the expert link on the configuration screen and returns the activity that click
     * started, so each call yields the PreferencesExpert of that click.
     */
    static PreferencesExpert openExpert(ConfigurationCentral central) {
        WidgetHost.click(central, R.id.ExpertFeaturesLink);
        return WidgetHost.next(central, PreferencesExpert.class).get();
    }

    @Test
    public void clearCacheDropsMessagesAndCachedFilesAndSaysSo() throws Exception {
        int id = host.place(ScrollableRssWidgetA3.class);
        HomeScreen.setUpWithPlainFeed(host, id, WidgetHost.serve("expert.xml", RSS));
        assertEquals(Arrays.asList("One", "Two"), host.rows(id));
        // The test expects clearing to remove both a ".IMG" file and a "WEBCACHE_" file from the
        // app data directory. createNewFile returns false for a file that already exists, so the
        // assert also proves this test made both.
        File image = new File(WidgetUtils.getAppDataDir(), "picture.IMG");
        File page = new File(WidgetUtils.getAppDataDir(), "WEBCACHE_page");
        assertTrue(image.createNewFile() && page.createNewFile());

        PreferencesExpert expert = openExpert(ConfigurationCentralTest.open(ConfigurationCentralA3.class, id));
        WidgetHost.click(expert, R.id.clearCache);
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        // Polling for the toast makes the asserts below wait until clearing has reported back.
        WidgetHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        host.settle();
        assertEquals(expert.getString(R.string.CacheCleared, ""), ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists() || page.exists());
        // Clearing also empties the widget's shown messages, not only files on disk.
        assertEquals(0, host.rows(id).size());
        host.shutdown();
    }

    @Test
    public void aPreviousConfigurationLoadsIntoCentralUnderItsOwnWidgetId() {
        // The earlier configuration is saved under widget id 7, and the loaded copy must not keep
        // that id.
        ConfiguratorWidget earlier = ConfiguratorWidget.loadOrDefault(host.app, 7, PageFormat.A3);
        earlier.widgetCaption = "Earlier";
        Feed feed = new Feed();
        feed.feedKind = "GENERAL";
        feed.feedSource = "http://localhost/earlier.xml";
        feed.displayName = "Earlier feed";
        earlier.feeds.add(feed);
        earlier.save(host.app, 7);

        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = ConfigurationCentralTest.openAccepted(id);
        PreferencesExpert expert = openExpert(central);
        WidgetHost.click(expert, R.id.loadHistory);
        // The list entry is the widget caption followed by its feed's display name in parentheses.
        WidgetHost.chooseItem(WidgetHost.dialog(), "Earlier (Earlier feed)");
        assertTrue(expert.isFinishing());
        WidgetHost.returnResult(central, expert);

        // The feed comes over, but the widget id stays that of the new widget, so pressing OK
        // saves the earlier caption under the new id.
        assertEquals(Arrays.asList("http://localhost/earlier.xml"), ConfigurationCentralTest.feedRows(central));
        assertEquals(id, central.widget.appWidgetId);
        WidgetHost.click(central, R.id.ConfigOK);
        assertEquals("Earlier", ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3).widgetCaption);
    }

    @Test
    public void drawerExampleOpensAndItsDrawerOpensAndCloses() {
        PreferencesExpert expert = openExpert(ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class)));
        WidgetHost.click(expert, R.id.drawerExample);
        DrawerExample example = WidgetHost.next(expert, DrawerExample.class).get();
        SlidingDrawer drawer = (SlidingDrawer) example.findViewById(R.id.SlidingDrawer);
        Button handle = (Button) example.findViewById(R.id.slideHandleButton);

        handle.performClick();
        // Idling the main looper for two seconds lets the drawer finish opening or closing before
        // its state and handle text are checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(drawer.isOpened());
        assertEquals("Brat", handle.getText().toString());
        handle.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(drawer.isOpened());
        assertEquals("Hendl", handle.getText().toString());
    }
}
