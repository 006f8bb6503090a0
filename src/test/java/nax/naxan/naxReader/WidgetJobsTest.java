/*
 * Drives the reader app's widgets end to end under Robolectric through WidgetHost. Each test
 * places a widget, sets it up through the setup screens with widget(), and serves RSS built by
 * feed() and item() from a local HTTP server. It then clicks widget views, sends broadcasts or
 * fires alarms, and checks shown rows, stored message columns and started activities. The app
 * keeps widget state in statics that survive between tests, so start() resets them; ids restart at
 * 1 and would otherwise meet old state. A feed is changed between steps by serving a new body
 * under the same name, so the next fetch sees it.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.XWebview;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.MessageReadDataProvider;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.logic.ui.LinksPopup;
import nax.naxan.naxReader.logic.ui.WidgetStyler;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.plugin.ui.ConfigPageStandard;
import nax.naxan.naxReader.widgets.ScrollableRssWidget;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widget's jobs, each run from its start: the widget's own views clicked, broadcasts as the
 * system and launchers send them, the app's service and content providers, on feeds served here
 * and changed between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Extra key under which the app's started activities carry the link to show; tests read the
     * opened address from it.
     */
    private static final String URL = "EXTRA_SELECTED_FEED_URL";
    /**
     * Made anew per test; its constructor also clears the plugin registry, so it must exist before
     * anything reads plugins.
     */
    private WidgetHost host;

    /**
     * Runs before each test, ahead of any widget being placed, so the app starts from empty static
     * state.
     */
    @Before
    public void start() throws Exception {
        host = new WidgetHost();
        // Per-widget state the app keeps in statics; widget ids start at 1 again in every test.
        WidgetHost.setStatic(WidgetUtils.class, "appDataDir", null);
        // The maps get a new empty HashMap each, unlike appDataDir above, which is set to null.
        WidgetHost.setStatic(ScrollableRssWidgetA3.class, "observers", new HashMap<Object, Object>());
        WidgetHost.setStatic(WidgetStyler.class, "scrollingWidgets", new HashMap<Object, Object>());
        // The four UpdateWorker maps are found by name; if one is renamed, setStatic throws a
        // RuntimeException and every test fails at setup.
        for (String map : new String[] {"positions", "entryCache", "statusByWidget", "widgetUuids"}) {
            WidgetHost.setStatic(Class.forName("nax.naxan.naxReader.logic.UpdateWorker"), map, new HashMap<Object, Object>());
        }
    }

    /**
     * Destroys the service controller settle() may have built, so its service does not outlive the
     * test.
     */
    @After
    public void stop() {
        host.shutdown();
    }

    @Test
    public void refreshButtonFetchesAgainHidesDroppedItemsAndKeepsReadState() throws Exception {
        // Rows sort newest first by pubDate day, so B (day 2) shows above A (day 1).
        int id = widget(ScrollableRssWidgetA3.class, null, feed("refresh.xml", item("A", 1), item("B", 2)));
        assertEquals(List.of("B", "A"), host.rows(id));
        // Opening row 0 marks B read, the only item the loop below keeps in every fetch.
        open(id, 0);

        // Each round replaces the feed with a new item for that day plus B, so A and the earlier N
        // items drop out.
        for (int day = 3; day <= 5; day++) {
            feed("refresh.xml", item("N" + day, day), item("B", 2));
            click(id, R.id.refreshButton);
            assertEquals(List.of("N" + day, "B"), host.rows(id));
        }
        // Only items of the latest fetch are visible ("1"): N5 and B. The dropped A, N3 and N4
        // stay stored with "0", and READ still holds B's read mark across all three refreshes.
        assertEquals(Map.of("A", "0", "B", "1", "N3", "0", "N4", "0", "N5", "1"), column(id, "VISIBLE"));
        assertEquals(Map.of("A", "0", "B", "1", "N3", "0", "N4", "0", "N5", "0"), column(id, "READ"));
    }

    @Test
    public void scheduledUpdateFollowsTheFeedUntilTheWidgetIsDeleted() throws Exception {
        int id = widget(ScrollableRssWidgetA3.class, null, feed("alarm.xml", item("A", 1)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // The widget's repeating update alarm, set during setup.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The configured interval is in seconds and the alarm in milliseconds; a refreshIntervall
        // of 60 would give 60000.
        assertEquals(ConfiguratorWidget.load(host.app, id).refreshIntervall * 1000L, alarm.getIntervalMs());
        // The alarm's intent carries the widget's URI as data, so deliver() must match receivers
        // by data scheme too.
        assertEquals(WidgetUtils.getWidgetUri(id), shadowOf(alarm.operation).getSavedIntent().getData());

        feed("alarm.xml", item("A", 1), item("B", 2));
        // Moves the clock on by one interval so fireDueAlarms finds the alarm due against
        // elapsedRealtime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.getIntervalMs()));
        host.fireDueAlarms();
        assertEquals(List.of("B", "A"), host.rows(id));

        host.broadcast(systemIntent(AppWidgetManager.ACTION_APPWIDGET_DELETED, id));
        // Deleting the only widget must cancel its alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void upAndDownMoveTheShownWindowOfANonScrollableWidget() throws Exception {
        ConfiguratorWidget preset = standard(false);
        // Two rows at a time, from a list of four.
        preset.nonScrollPaintMessageCount = 2;
        int id = widget(ScrollableRssWidgetL.class, preset, feed("scroll.xml", item("A", 1), item("B", 2), item("C", 3), item("D", 4)));
        // The window starts at the newest messages.
        assertEquals(List.of("D", "C"), shownRows(id));

        List<List<String>> seen = new ArrayList<List<String>>();
        // Four steps up, then four down, one more each way than the window can move.
        for (int button : new int[] {R.id.UpButton, R.id.UpButton, R.id.UpButton, R.id.UpButton,
                R.id.DownButton, R.id.DownButton, R.id.DownButton, R.id.DownButton}) {
            click(id, button);
            seen.add(shownRows(id));
        }
        // Up moves the window one message older each time: C,B then B,A, then A alone past the
        // end, where it stops. Down walks back: B,A, then C,B, then D,C, where it stops at the
        // top.
        assertEquals(List.of(List.of("C", "B"), List.of("B", "A"), List.of("A"), List.of("A"),
                List.of("B", "A"), List.of("C", "B"), List.of("D", "C"), List.of("D", "C")), seen);
    }

    @Test
    public void categoryCaptionsStepTheFilterAndTheRowsFollow() throws Exception {
        // Two feeds with categories; the part after "|" is typed into the category field by
        // widget().
        int id = widget(ScrollableRssWidgetA3.class, null, feed("sport.xml", item("S1", 1), item("S2", 2)) + "|Sport",
                feed("news.xml", item("N1", 3)) + "|News");
        // Row 0 is N1 (day 3, newest); opening it marks it read.
        open(id, 0);
        assertEquals(List.of("N1", "S2", "S1"), host.rows(id));

        // The first Cat4 step shows only unread messages, so the read N1 drops out.
        click(id, R.id.Cat4);
        assertEquals("Unread", caption(id));
        assertEquals(List.of("S2", "S1"), host.rows(id));
        click(id, R.id.Cat4);
        assertEquals("Sport", caption(id));
        assertEquals(List.of("S2", "S1"), host.rows(id));
        // The step after Sport shows News, and N1 is back: the category filter shows read messages
        // too.
        click(id, R.id.Cat4);
        assertEquals(List.of("N1"), host.rows(id));
        // From News, two Cat2 steps reach Unread again, so Cat2 steps the other way through the
        // same order.
        click(id, R.id.Cat2);
        click(id, R.id.Cat2);
        assertEquals("Unread", caption(id));
    }

    @Test
    public void markAllAsReadMarksEveryMessageAndTheRowsFade() throws Exception {
        int id = widget(ScrollableRssWidgetA3.class, null, feed("markall.xml", item("A", 1), item("B", 2)));
        // An unread row's colour bar is the swatch file named after the colour's int value.
        assertTrue(colourShown(host.rowViews(id).get(0)).endsWith("_" + Color.BLUE + ".IMG"));

        click(id, R.id.markAllAsRead);

        assertEquals(Map.of("A", "1", "B", "1"), column(id, "READ"));
        // Deleting with no selection trims the read list as the trailing note says; with only two
        // entries, none go.
        host.app.getContentResolver().delete(MessageReadDataProvider.CONTENT_URI, null, null); // keeps the newest 1000
        Cursor read = host.app.getContentResolver().query(MessageReadDataProvider.CONTENT_URI, MessageReadDataProvider.COLUMNS, null, null, null);
        assertEquals(2, read.getCount());
        read.close();
        // Read rows show the same colour with alpha 80, a different swatch file.
        for (View row : host.rowViews(id)) assertTrue(colourShown(row).endsWith("_" + WidgetUtils.withAlpha(Color.BLUE, 80) + ".IMG"));
    }

    @Test
    public void anItemOpensInTheReaderAndItsButtonsWork() throws Exception {
        int id = widget(ScrollableRssWidgetA3.class, null, feed("open.xml", item("A", 1), item("B", 2), item("C", 3)));
        // Rows are C, B, A, so position 1 opens B.
        Intent started = open(id, 1);
        assertEquals(XWebview.class.getName(), started.getComponent().getClassName());
        assertEquals("http://e.com/B", started.getStringExtra(URL));
        assertEquals(Map.of("A", "0", "B", "1", "C", "0"), column(id, "READ"));

        XWebview reader = Robolectric.buildActivity(XWebview.class, started).setup().get();
        assertEquals("http://e.com/B", shadowOf((WebView) reader.findViewById(R.id.BrowserWebView)).getLastLoadedUrl());
        WidgetHost.click(reader, R.id.ButtonShareLink);
        // The share button starts a chooser; the actual share intent sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://e.com/B", share.getStringExtra(Intent.EXTRA_TEXT));
        WidgetHost.click(reader, R.id.ButtonExternalBrowser);
        assertEquals(Uri.parse("http://e.com/B"), shadowOf(reader).getNextStartedActivity().getData());
        // Zooming in then out leaves the zoom-in button shown.
        WidgetHost.click(reader, R.id.ButtonZoomPlus);
        WidgetHost.click(reader, R.id.ButtonZoomMinus);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ButtonZoomPlus).getVisibility());
        WidgetHost.click(reader, R.id.ButtonBrowserBack);
        // With only one page loaded, the back button is expected hidden after going back.
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.ButtonBrowserBack).getVisibility());

        // A long touch hides the title bar, the next one shows it again.
        reader.onProgress(400, 0);
        // The title bar changes only once the main looper's clock moves on, hence idleFor rather
        // than idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, reader.findViewById(R.id.TitleBar).getVisibility());
        reader.onProgress(-1, 0);
        reader.onProgress(400, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.TitleBar).getVisibility());

        // Next opens A, the row below B in newest-first order; Previous then opens C, the row
        // above. Both are read from the application's started activities after settle lets the
        // service run.
        reader.findViewById(R.id.BrowserNext).performClick();
        host.settle();
        assertEquals("http://e.com/A", shadowOf(host.app).getNextStartedActivity().getStringExtra(URL));
        reader.findViewById(R.id.BrowserPrevious).performClick();
        host.settle();
        assertEquals("http://e.com/C", shadowOf(host.app).getNextStartedActivity().getStringExtra(URL));
        WidgetHost.click(reader, R.id.BrowserCancelButton);
        // Cancel finishes the reader.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anItemWithSeveralLinksOffersEachInThePopup() throws Exception {
        // The link field holds two addresses separated by a newline.
        int id = widget(ScrollableRssWidgetA3.class, null, feed("links.xml", item("A", "http://e.com/a1\nhttp://e.com/a2", 1)));
        Intent started = open(id, 0);
        // An item with several links opens the popup instead of the reader.
        assertEquals(LinksPopup.class.getName(), started.getComponent().getClassName());

        LinksPopup popup = Robolectric.buildActivity(LinksPopup.class, started).setup().get();
        // One button per link; the second is labelled by its number.
        ViewGroup buttons = popup.findViewById(R.id.openButton);
        assertEquals(2, buttons.getChildCount());
        assertEquals("Open link 2", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals("http://e.com/a2", shadowOf(popup).getNextStartedActivity().getStringExtra(URL));
        // Choosing a link starts the reader and closes the popup.
        assertTrue(popup.isFinishing());
        // The item is marked read when it is opened, before any link is picked.
        assertEquals(Map.of("A", "1"), column(id, "READ"));
    }

    @Test
    public void aRowOfANonScrollableWidgetOpensItsItem() throws Exception {
        int id = widget(ScrollableRssWidgetL.class, standard(false), feed("rowclick.xml", item("A", 1), item("B", 2)));

        ((ViewGroup) host.widgetView(id).findViewById(R.id.rssListe)).getChildAt(1).performClick();
        // The row's click leaves a broadcast that the test picks up itself. deliver() hands the
        // last one to every manifest receiver that matches it, scheme included.
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        host.deliver(sent.get(sent.size() - 1));
        host.settle();

        // Rows are B then A, so child 1 is A.
        assertEquals("http://e.com/A", shadowOf(host.app).getNextStartedActivity().getStringExtra(URL));
        assertEquals(Map.of("A", "1", "B", "0"), column(id, "READ"));
    }

    @Test
    public void configureButtonOpensTheWidgetsSetup() throws Exception {
        String feed = feed("configure.xml", item("A", 1));
        int id = widget(ScrollableRssWidgetA3.class, null, feed);

        // The Configure view on the widget itself opens the setup for this widget id.
        click(id, R.id.Configure);

        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ConfigurationCentral.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Activity central = Robolectric.buildActivity(ConfigurationCentral.class, started).setup().get();
        // The setup screen lists the one feed by the address it was given.
        assertEquals(List.of(feed), WidgetHost.texts(central.getWindow().getDecorView(), R.id.ArrayRowCaption));
    }

    @Test
    public void deletingAWidgetStopsItsWorkAndRemovesItsFilesAndDisablingStopsTheService() throws Exception {
        // The image item makes the widget cache one image file whose name ends in the id.
        int id = widget(ScrollableRssWidgetA3.class, null, feed("delete.xml", imageItem("A", 1)));
        assertEquals(1, imageFiles(id).length);

        // Sent directly rather than through host.broadcast, so the started service can be checked
        // before settle runs it.
        host.app.sendBroadcast(systemIntent(AppWidgetManager.ACTION_APPWIDGET_DELETED, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The removal asks the service to stop the widget's work, named by the naxReaderAction
        // extra.
        assertEquals("TODO_ACTION_STOPWORK", shadowOf(host.app).peekNextStartedService().getStringExtra("naxReaderAction"));
        // Only once the service has run are the widget's files removed.
        host.settle();
        assertEquals(0, imageFiles(id).length);
        // Widget 1's removal keeps the files whose names merely end in 1, as the blue swatch all widgets show.
        assertTrue(new File(WidgetUtils.getAppDataDir(), "COLORFILE___COLOR_" + Color.BLUE + ".IMG").exists());

        // The system sends the last widget's removal without extras.
        host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(host.app, ScrollableRssWidgetA3.class));
        // The disable broadcast has no extras, unlike the per-widget one above.
        shadowOf(Looper.getMainLooper()).idle();
        // Disabling the last widget must stop the service.
        assertNotNull(shadowOf(host.app).getNextStoppedService());
        host.shutdown();
        // After shutdown, no UpdateWorker thread may be left running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.isAlive() && t.getClass().getName().endsWith("UpdateWorker"));
        }
    }

    /**
     * ShadowListRefresh records the list refreshes the app asks the widget manager for.
     */
    @Test
    @Config(shadows = WidgetJobsTest.ShadowListRefresh.class)
    public void theScrollableListGivesOneRowPerVisibleMessageAndRefreshesOnChange() throws Exception {
        // The preset is loaded for id 1 because the widget placed next gets id 1 in every test.
        ConfiguratorWidget preset = ConfiguratorWidget.loadOrDefault(host.app, 1, PageFormat.A3);
        // This row layout makes the rows use row_il, as checked below.
        preset.rowLayout = "Image Left";
        int id = widget(ScrollableRssWidgetA3.class, preset, feed("list.xml", item("A", 1), item("B", 2), item("C", 3)));

        List<RemoteViews> rows = host.rowRemoteViews(id);
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(R.layout.row_il, rows.get(i).getLayoutId());
            // Each row's fill-in intent carries its own position: 0, 1, 2.
            assertEquals(i, fillIn(rows.get(i)).getIntExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS", -1));
        }

        // A new title colour gives the list another adapter address, so the launcher builds its rows anew.
        Uri styled = adapterIntent(id).getData();
        // Changing the title colour and saving it, before the refresh, is what should change the
        // adapter intent.
        ConfiguratorWidget config = ConfiguratorWidget.load(host.app, id);
        config.newsEntryTitleColor = Color.YELLOW;
        config.save(host.app, id);
        // Cleared just before the refresh, so only this refresh's request counts.
        ShadowListRefresh.refreshed.clear();
        feed("list.xml", item("C", 3));
        click(id, R.id.refreshButton);
        // Polls for up to 100 × 50 ms, which is 5 s, since the request can come from a worker
        // thread after settle returns.
        for (int i = 0; i < 100 && !ShadowListRefresh.refreshed.contains(id); i++) Thread.sleep(50);
        assertTrue(ShadowListRefresh.refreshed.contains(id));
        assertEquals(List.of("C"), host.rows(id));
        // The list's adapter intent now has other data, so a launcher rebuilds the rows instead of
        // reusing cached ones.
        assertFalse(styled.equals(adapterIntent(id).getData()));
    }

    @Test
    public void imagesAreCachedAndFirstLinksPreloadedForTheRows() throws Exception {
        // Served with a content type, so the app sees an HTML page.
        String page = WidgetHost.serve("story.html", "<html><body><p>Offline story</p><img src=\"pic.png\"></body></html>".getBytes(), "text/html");
        // The item's link is swapped for the page's address, and the trailing "|preload" turns on
        // link preloading.
        int id = widget(ScrollableRssWidgetA3.class, null, feed("images.xml", imageItem("A", 1).replace("http://e.com/A", page)) + "|News|preload");

        // The column holds a file URI; its path is the cached image.
        File image = new File(Uri.parse(column(id, "CACHEDIMAGEFILE").get("A")).getPath());
        assertTrue(image.exists());
        ImageView shown = host.rowViews(id).get(0).findViewById(R.id.rssImage);
        // A width above 1 shows that the 40 × 30 PNG was decoded, not replaced by a blank.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 1);
        String local = column(id, "LOCALCACHELINK").get("A");
        assertTrue(local, local.startsWith("file://") && new String(Files.readAllBytes(new File(local.substring(7)).toPath())).contains("Offline story"));
        // Opening the row opens the local copy, not the web address.
        assertEquals(local, open(id, 0).getStringExtra(URL));

        // A refresh must keep the same local copy and image file rather than fetch new ones.
        click(id, R.id.refreshButton);
        assertEquals(local, column(id, "LOCALCACHELINK").get("A"));
        assertEquals(image.toURI().toString(), column(id, "CACHEDIMAGEFILE").get("A"));
    }

    @Test
    public void preloadedPagesAndStylesheetsNameOnlyLocalCopiesThatExist() throws Exception {
        WidgetHost.serve("s.js", "var s;".getBytes(), "text/javascript");
        WidgetHost.serve("a.png", new byte[] {1}, "image/png");
        WidgetHost.serve("b.png", new byte[] {2}, "image/png");
        String page = WidgetHost.serve("script.html", "<html><body><script src=\"s.js\"></script></body></html>".getBytes(), "text/html");
        // A stylesheet with a non-.css name and a charset in its content type, pointing at two
        // images.
        String css = WidgetHost.serve("theme.php", ".a{background:url(a.png),url(b.png)}".getBytes(), "text/css; charset=utf-8");
        // A links to the page with one script, B to the stylesheet.
        int id = widget(ScrollableRssWidgetA3.class, null, feed("links.xml", item("A", page, 1), item("B", css, 2)) + "|News|preload");

        for (String title : new String[] {"A", "B"}) {
            File saved = new File(column(id, "LOCALCACHELINK").get(title).substring(7));
            // Local copies are named by the WEBCACHE_ pattern inside the saved file.
            java.util.regex.Matcher named = java.util.regex.Pattern.compile("WEBCACHE_[\\w.]+").matcher(new String(Files.readAllBytes(saved.toPath())));
            int count = 0;
            // Every name the saved file uses must exist as a file next to it.
            for (; named.find(); count++) assertTrue(named.group(), new File(saved.getParent(), named.group()).exists());
            // A names one copy (the script), B names two (the images).
            assertEquals(title, title.equals("A") ? 1 : 2, count);
        }
    }

    @Test
    public void aLauncherThatScrollsGetsTheRowsThroughTheProvidersProjection() throws Exception {
        int id = widget(ScrollableRssWidget.class, standard(true), feed("launcher.xml", item("A", 1), item("B", 2)));
        // Cleared so only the broadcasts answering the ready broadcast below are searched.
        shadowOf(host.app).clearBroadcastIntents();

        host.broadcast(new Intent("mobi.intuitit.android.hpp.ACTION_READY").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        // The last matching scroll broadcast wins if several were sent.
        Intent scroll = null;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (i.getAction().equals("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START")) scroll = i;
        }
        String hpp = "mobi.intuitit.android.hpp.";
        assertEquals(R.layout.row, scroll.getIntExtra(hpp + "EXTRA_ITEM_LAYOUT_ID", -1));
        // Queries the provider exactly as the broadcast describes: address, projection, selection,
        // arguments and order.
        Cursor c = host.app.getContentResolver().query(Uri.parse(scroll.getStringExtra(hpp + "EXTRA_DATA_URI")),
                scroll.getStringArrayExtra(hpp + "EXTRA_PROJECTION"), scroll.getStringExtra(hpp + "EXTRA_SELECTION"),
                scroll.getStringArrayExtra(hpp + "EXTRA_SELECTION_ARGUMENTS"), scroll.getStringExtra(hpp + "EXTRA_SORT_ORDER"));
        // The first cursor index names the title column.
        int title = scroll.getIntArrayExtra(hpp + "EXTRA_CURSOR_INDICES")[0];
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) titles.add(c.getString(title));
        c.close();
        // Titles come wrapped in a white font tag, newest first.
        assertEquals(List.of("<font color=#ffffff>B</font>", "<font color=#ffffff>A</font>"), titles);
    }

    @Test
    public void repeatedUpdatesOfAnA3WidgetKeepOneObserverAndOneWorkerThread() throws Exception {
        int id = widget(ScrollableRssWidgetA3.class, null, feed("again.xml", item("A", 1)));
        // Worker threads alive before the repeated updates.
        long threads = providerThreads();
        for (int i = 0; i < 3; i++) {
            // Sent straight to the provider three times, each run through to quiet.
            host.deliver(systemIntent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id));
            host.settle();
        }
        // Repeated updates must neither add worker threads nor register more observers on the
        // widget's message URI.
        assertEquals(threads, providerThreads());
        assertEquals(1, shadowOf(host.app.getContentResolver()).getContentObservers(MessageDataProvider.buildUri(id, null)).size());
    }

    @Test
    public void refreshFetchesWhenAnEarlierRunLeftItsMarkerAndNoWorkerIsBusy() throws Exception {
        int id = widget(ScrollableRssWidgetA3.class, null, feed("marker.xml", item("A", 1)));
        // The run marker an earlier run left behind, as one does whose status never reached its end.
        ((Map<Integer, UUID>) ReflectionHelpers.getStaticField(Class.forName("nax.naxan.naxReader.logic.UpdateWorker"), "widgetUuids")).put(id, UUID.randomUUID());
        // The feed gains B after the stale marker was put in place.
        feed("marker.xml", item("A", 1), item("B", 2));
        click(id, R.id.refreshButton);
        // The refresh still fetches despite the leftover marker, so B shows.
        assertEquals(List.of("B", "A"), host.rows(id));
    }

    @Test
    public void aNonScrollableWidgetSwitchedToScrollingAndBackFollowsItsFeedAgain() throws Exception {
        int id = widget(ScrollableRssWidgetL.class, standard(false), feed("switch.xml", item("A", 1)));
        // The widget is switched to scrolling and updated, then switched back before the refresh.
        ConfiguratorWidget config = ConfiguratorWidget.load(host.app, id);
        config.isScrollable = true;
        config.save(host.app, id);
        // Asks the service to update the widget under the scrollable configuration just saved;
        // settle lets it run.
        WidgetUtils.sendServiceAction(host.app, id, "TODO_ACTION_UPDATEWIDGET", "scrolling");
        host.settle();
        config.isScrollable = false;
        config.save(host.app, id);
        feed("switch.xml", item("A", 1), item("B", 2));
        click(id, R.id.refreshButton);
        // The non-scrollable list shows the new feed again.
        assertEquals(List.of("B", "A"), shownRows(id));
    }

    /** The home screen's side of the list refreshes the app asks for. */
    @Implements(AppWidgetManager.class)
    public static class ShadowListRefresh extends ShadowAppWidgetManager {
        /**
         * Read by the test thread while other threads may add to it, hence a copy-on-write list.
         */
        static final List<Integer> refreshed = new CopyOnWriteArrayList<Integer>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only refreshes of the A3 list are recorded, and nothing else of the shadow's
            // handling runs.
            if (viewId == R.id.hcList) refreshed.add(appWidgetId);
        }
    }

    /**
     * Places a widget, stores a preset configuration when given (as an earlier setup would), and
     * sets it up through ConfigurationCentral with one Standard feed per "address|category|preload".
     */
    private int widget(Class<? extends AppWidgetProvider> cls, ConfiguratorWidget preset, String... feeds) throws Exception {
        // Ids restart at 1 in each test, matching presets loaded for id 1.
        int id = host.place(cls);
        // Saved before setup opens, so the setup starts from the preset.
        if (preset != null) preset.save(host.app, id);
        Activity central = HomeScreen.openSetup(host, id);
        for (String feed : feeds) {
            // "addr|Sport" gives two parts, "addr|News|preload" three; the third part's text is
            // never read, only that it is there.
            String[] parts = feed.split("\\|");
            Activity page = HomeScreen.addFeed(central, R.string.StandardFeed, ConfigPageStandard.class);
            WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), parts[0]);
            if (parts.length > 1) WidgetHost.type(page.findViewById(R.id.FeedCategory), parts[1]);
            // Any third part clicks the preload option on the feed page.
            if (parts.length > 2) page.findViewById(R.id.preloadLinks).performClick();
            WidgetHost.click(page, R.id.StandardOK);
            // Hands the feed page's result back to the setup screen, which then lists the feed.
            WidgetHost.returnResult(central, page);
        }
        // Setup finishes here; settle runs the service and fireDueAlarms delivers an alarm already
        // due, so the widget has fetched before the id is returned.
        WidgetHost.click(central, R.id.ConfigOK);
        host.settle();
        host.fireDueAlarms();
        return id;
    }

    /** A widget of the Standard page format, as ConfigurationCentral sets one up below SDK 11. */
    private ConfiguratorWidget standard(boolean scrollable) {
        // Loaded for id 1, the id the widget about to be placed gets.
        ConfiguratorWidget preset = ConfiguratorWidget.loadOrDefault(host.app, 1, PageFormat.Standard);
        preset.isScrollable = scrollable;
        if (!scrollable) preset.mainLayoutStructure = "Standard";
        return preset;
    }

    private void click(int id, int viewId) {
        // settle runs whatever service work or worker threads the click set off before the test
        // checks.
        host.widgetView(id).findViewById(viewId).performClick();
        host.settle();
    }

    /**
     * Clicks row pos of the A3 list as a launcher does: the row's fill-in intent sent through the
     * list's click template. Returns the activity the app then started.
     */
    private Intent open(int id, int pos) throws Exception {
        // The click template set on the list in the RemoteViews the home screen last got.
        PendingIntent template = (PendingIntent) WidgetHost.action(host.lastViews(id), R.id.hcList, "SetPendingIntentTemplate", "mPendingIntentTemplate");
        // send fills the template in with the row's fill-in intent, as a launcher does on a tap.
        template.send(host.app, 0, fillIn(host.rowRemoteViews(id).get(pos)));
        host.settle();
        return shadowOf(host.app).getNextStartedActivity();
    }

    private static Intent fillIn(RemoteViews row) {
        // WidgetHost.action walks "mResponse.mFillIntent" one field at a time from the row's click
        // action.
        return (Intent) WidgetHost.action(row, R.id.LinearLayout03, "SetOnClickResponse", "mResponse.mFillIntent");
    }

    private Intent adapterIntent(int id) {
        // The list's adapter intent; its data is what the colour test compares.
        return (Intent) WidgetHost.action(host.lastViews(id), R.id.hcList, "SetRemoteViewsAdapterIntent", "mIntent");
    }

    private Intent systemIntent(String action, int id) {
        // Addressed to the A3 provider with the id in an array, as the system sends update and
        // delete broadcasts.
        return new Intent(action).setClass(host.app, ScrollableRssWidgetA3.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
    }

    private List<String> shownRows(int id) {
        // texts() skips views that are not visible, so the hidden slots of a short window do not
        // count.
        return WidgetHost.texts(host.widgetView(id).findViewById(R.id.rssListe), R.id.rssCaption);
    }

    private String caption(int id) {
        // Throws if no Cat3 caption is visible.
        return WidgetHost.texts(host.widgetView(id), R.id.Cat3).get(0);
    }

    /** One column of every stored message of the widget, by title. */
    private Map<String, String> column(int id, String name) {
        Map<String, String> values = new HashMap<String, String>();
        Cursor c = host.app.getContentResolver().query(MessageDataProvider.buildUri(id, null), MessageDataProvider.COLUMNS, null, null, null);
        while (c.moveToNext()) values.put(c.getString(c.getColumnIndex("TITLE")), c.getString(c.getColumnIndex(name)));
        c.close();
        return values;
    }

    private static long providerThreads() {
        // Counted by thread name, so only that provider's workers count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("ScrollableRssWidgetA3-worker")).count();
    }

    /** The swatch file the row's colour bar shows. */
    private static String colourShown(View row) {
        // Robolectric records the file a bitmap was decoded from; that path names the swatch.
        return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.rssColor)).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    /** The widget's cached images (colour swatches are shared, not the widget's). */
    private static File[] imageFiles(int id) {
        // For id 1 this keeps names ending in "1.IMG" but skips the shared COLORFILE swatches,
        // whose names can end the same way.
        return WidgetUtils.getAppDataDir().listFiles((dir, name) -> !name.startsWith("COLORFILE") && name.endsWith(id + ".IMG"));
    }

    // ---- feeds made for the runs ----

    static String feed(String name, String... items) {
        // Serving under a used name replaces the body, which is how tests change a feed between
        // runs.
        return WidgetHost.serve(name, rss(items));
    }

    static String rss(String... items) {
        // A minimal RSS 2.0 channel around the given items.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>" + String.join("", items) + "</channel></rss>";
    }

    static String item(String title, int day) {
        return item(title, "http://e.com/" + title, day);
    }

    static String item(String title, String link, int day) {
        // The day is padded to two digits, 3 becoming 03, and larger days are newer items.
        return "<item><title>" + title + "</title><link>" + link + "</link><description>About " + title
                + "</description><pubDate>" + String.format("%02d", day) + " Jan 2024 10:00:00 GMT</pubDate></item>";
    }

    /** An item whose summary shows a PNG served here. */
    static String imageItem(String title, int day) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 × 30 RGB image, encoded as PNG in memory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Each call re-serves pic.png under the same address.
        String src = WidgetHost.serve("pic.png", png.toByteArray(), "image/png");
        // The img tag is inserted escaped into the description, ahead of "About ".
        return item(title, day).replace("About ", "&lt;img src=\"" + src + "\"&gt;About ");
    }
}
