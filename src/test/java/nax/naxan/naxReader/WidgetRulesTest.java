/*
 * Runs the message provider, the scroll clamp, the category stepping and the feed refresh of an A3
 * widget under Robolectric, through a WidgetHost that supplies the app, its content resolver and
 * the delivery of intents. Provider tests write Articles straight through the resolver with store
 * and read them back with titles, so each assertion names rows by title in the order the provider
 * returns them. Widget tests first save a configuration with configure, then drive the widget by
 * intents in update and step, and read the result back from the provider or from the saved
 * configuration.
 */
package nax.naxan.naxReader;

import static nax.naxan.naxReader.WidgetJobsTest.feed;
import static nax.naxan.naxReader.WidgetJobsTest.item;
import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the widget's jobs rest on: the message provider's selections, sort orders, category
 * filter and deletes; the scroll window's clamping; the category filter's steps; and the merge of
 * a fetched feed into the stored messages.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * Query arguments from buildQueryArgs, passed wherever a test reads only the rows the widget
     * currently shows.
     */
    private static final String[] SHOWN = WidgetUtils.buildQueryArgs();
    private WidgetHost host;
    private ContentResolver resolver;

    @Before
    public void start() {
        host = new WidgetHost();
        resolver = host.app.getContentResolver();
        // Resets the static appDataDir before each test, so a value from an earlier test's app
        // does not carry over.
        WidgetHost.setStatic(WidgetUtils.class, "appDataDir", null);
    }

    @After
    public void stop() {
        // Shuts the host down after each test.
        host.shutdown();
    }

    @Test
    public void providerSelectsByEachArgumentAndPicksOneRowByIndex() {
        // Widget 7 gets three rows that differ in day, category, visibility, source title and
        // shown flag; widget 8's row must never appear in a widget 7 query.
        store(7, "M1", 2, "Sport", 1, "g1", true, false);
        store(7, "M2", 3, "News", 1, "g2", true, false);
        store(7, "M3", 1, "Sport", 0, "g1", false, false);
        store(8, "Other", 4, "Sport", 1, "g1", true, false);

        // Newest first: M2 (day 3), M1 (day 2), M3 (day 1).
        assertEquals(List.of("M2", "M1", "M3"), titles(7, null, null, "DATE_ORDER"));
        // The six positional arguments filter by feed category, visible flag, feed url, source
        // title, feed uuid and shown flag, and a null slot adds no condition; {"Sport"} keeps M1
        // and M3, and a null order still sorts by date.
        assertEquals(List.of("M1", "M3"), titles(7, null, new String[] {"Sport"}, null));
        // The category "GR Sub" is expected to leave all three rows in rather than match none.
        assertEquals(List.of("M2", "M1", "M3"), titles(7, null, new String[] {"GR Sub"}, null));
        // Visible "1" drops M3, which was stored with visible 0.
        assertEquals(List.of("M2", "M1"), titles(7, null, new String[] {null, "1"}, null));
        assertEquals(List.of("M2"), titles(7, null, new String[] {null, null, "url-News"}, null));
        assertEquals(List.of("M1", "M3"), titles(7, null, new String[] {null, null, null, "g1"}, null));
        assertEquals(List.of("M2"), titles(7, null, new String[] {null, null, null, null, "feed-News"}, null));
        assertEquals(List.of("M2", "M1"), titles(7, null, new String[] {null, null, null, null, null, "1"}, null));
        // Selection "1" is a zero-based position within the filtered, date-ordered rows: of the
        // shown M2 and M1 it returns only M1.
        assertEquals(List.of("M1"), titles(7, "1", SHOWN, null));
    }

    @Test
    public void providerSortsByDateOrInInsertionOrder() {
        // Days 5, 2, 6, 1, 4, 3 for M0 to M5, so date order (6 down to 1) is M2, M0, M4, M5, M1,
        // M3, while insertion order stays M0 to M5.
        int[] days = {5, 2, 6, 1, 4, 3};
        for (int i = 0; i < days.length; i++) store(7, "M" + i, days[i], "Sport", 1, "g", true, false);

        assertEquals(List.of("M2", "M0", "M4", "M5", "M1", "M3"), titles(7, null, null, "DATE_ORDER"));
        // A null order is expected to give the same result as DATE_ORDER.
        assertEquals(List.of("M2", "M0", "M4", "M5", "M1", "M3"), titles(7, null, null, null));
        assertEquals(List.of("M0", "M1", "M2", "M3", "M4", "M5"), titles(7, null, null, "INSERT_ORDER"));
    }

    @Test
    public void categoryFilterShowsOnlyMatchingVisibleMessagesOfTheWidget() {
        // M2 is stored as read, Hidden has visible 0, and Other belongs to widget 8 while sharing
        // M2's category.
        store(7, "M1", 2, "Sport", 1, "g1", true, false);
        store(7, "M2", 3, "News", 1, "g2", true, true);
        store(7, "Hidden", 1, "Sport", 0, "g1", true, false);
        store(8, "Other", 4, "News", 1, "g1", true, false);

        // Filtering by "Sport" shows M1, leaves the invisible Hidden row out and hides M2.
        assertEquals(List.of("M1"), filter("FILTER_SETSHOWN_FEEDCATEGORY", "Sport"));
        // A filter set through widget 7's uri leaves widget 8's shown row untouched.
        assertEquals(List.of("Other"), titles(8, null, SHOWN, null));
        assertEquals(List.of("M2"), filter("FILTER_SETSHOWN_GOOGLESOURCETITLE", "g2"));
        // The unread mode with the unread category's id hides M2, which was stored as read.
        assertEquals(List.of("M1"), filter("FILTER_SETSHOWN_UNREADMSGSONLY", Category.createUnread(host.app).categoryId));
        // A null category shows every visible row again, newest first.
        assertEquals(List.of("M2", "M1"), filter("FILTER_SETSHOWN_FEEDCATEGORY", null));
    }

    @Test
    public void deletesTakeOneMessageAFeedOrTheWholeWidget() {
        Article one = store(7, "M1", 2, "Sport", 1, "g1", true, false);
        store(7, "M2", 3, "News", 1, "g2", true, false);
        store(7, "M3", 1, "Sport", 1, "g1", true, false);
        store(8, "Other", 4, "Stocks", 1, "g1", true, false);

        // An entry id in the uri deletes that one message only.
        resolver.delete(MessageDataProvider.buildUri(7, one.entryId), null, null);
        assertEquals(List.of("M2", "M3"), titles(7, null, null, null));
        // With no entry id, the selection names a feed by its url; store gave M1 and M3 the same
        // url-Sport, so M3 goes here, M1 being already gone.
        resolver.delete(MessageDataProvider.buildUri(7, null), "url-Sport", null);
        assertEquals(List.of("M2"), titles(7, null, null, null));
        // The selection can also be a feed uuid, which removes M2.
        resolver.delete(MessageDataProvider.buildUri(7, null), "feed-News", null);
        assertEquals(List.of(), titles(7, null, null, null));
        // A null selection empties the whole widget.
        resolver.delete(MessageDataProvider.buildUri(8, null), null, null);
        assertEquals(List.of(), titles(8, null, null, null));
    }

    @Test
    public void scrollPositionIsClampedToTheCachedMessages() {
        // The expected values fit adding the second argument to the first and keeping the sum
        // within 0 and the third minus one: 2+1 gives 3, 5+1=6 becomes 5, 3+5=8 becomes 5, 0-1
        // becomes 0, and a count of 0 gives 0.
        assertEquals(3, WidgetUtils.clampIndex(2, 1, 6));
        assertEquals(5, WidgetUtils.clampIndex(5, 1, 6));
        assertEquals(5, WidgetUtils.clampIndex(3, 5, 6));
        assertEquals(0, WidgetUtils.clampIndex(0, -1, 6));
        assertEquals(0, WidgetUtils.clampIndex(0, 1, 0));
    }

    @Test
    public void categoryStepsWrapAroundAllUnreadAndEachFeedsCategory() throws Exception {
        // Three feeds with categories Sport, News and Sport again; the repeated Sport must not add
        // a second step.
        int id = configure("http://localhost/none|Sport", "http://localhost/none|News", "http://localhost/none|Sport");

        // Each step starts from the filter the previous one saved, and the four results fit a
        // cycle of root, unread, Sport, News that starts at root: -1 from root wraps to News; +5
        // from News (index 3) gives 8 mod 4 = 0, root; -6 from root gives index 2, Sport; -1 from
        // Sport gives unread.
        assertEquals("News", step(id, -1));
        assertEquals(Category.getRoot().categoryId, step(id, 5));
        assertEquals("Sport", step(id, -6));
        assertEquals(Category.createUnread(host.app).categoryId, step(id, -1));
    }

    @Test
    public void aRefreshHidesUpToTwentyDroppedMessagesAndShowsReturningOnesAgain() throws Exception {
        String[] items = new String[25];
        // Items I0 to I24 dated days 1 to 25, all served in one feed with an empty category.
        for (int i = 0; i < 25; i++) items[i] = item("I" + i, i + 1);
        int id = configure(feed("merge.xml", items) + "|");
        update(id);
        assertEquals(25, titles(id, null, SHOWN, null).size());

        // The next fetch holds only New, so all 25 earlier items drop out of the feed.
        feed("merge.xml", item("New", 28));
        update(id);
        // Only New is shown, yet 21 rows remain: New plus 20 hidden dropped messages, the other 5
        // being deleted.
        assertEquals(List.of("New"), titles(id, null, SHOWN, null));
        assertEquals(21, titles(id, null, null, null).size());

        // I24 comes back in the feed, so its kept row is shown again without adding a row, leaving
        // 21.
        feed("merge.xml", item("New", 28), item("I24", 25));
        update(id);
        assertEquals(List.of("New", "I24"), titles(id, null, SHOWN, null));
        assertEquals(21, titles(id, null, null, null).size());
    }

    @Test
    public void aFailingFetchKeepsTheStoredMessagesAndShowsTheErrorUntilTheNextGoodOne() throws Exception {
        // One good fetch first, so a stored message exists when the later fetch fails.
        int id = configure(feed("failing.xml", item("A", 1)) + "|");
        update(id);

        // Unclosed XML makes the next fetch fail.
        WidgetHost.serve("failing.xml", "<rss><channel><item><title>broken");
        update(id);
        // The error row comes first and the stored A stays last; any rows between are not checked.
        List<String> shown = titles(id, null, SHOWN, null);
        assertEquals("An error occurred:", shown.get(0));
        assertEquals("A", shown.get(shown.size() - 1));

        // A good fetch replaces the error row with the feed's messages, newest first.
        feed("failing.xml", item("A", 1), item("B", 2));
        update(id);
        assertEquals(List.of("B", "A"), titles(id, null, SHOWN, null));
    }

    private Article store(int widget, String title, int day, String category, int visible, String google, boolean shown, boolean read) {
        Article a = new Article();
        a.setTitle(title);
        // The day counts whole days from the epoch, so day 2 is 172800000 ms; only the order of
        // the days matters to the tests.
        a.setDate(new Date(day * 86400000L));
        a.feedCategory = category;
        a.visible = visible;
        // Url and uuid both derive from the category, so rows of one category share a feed in the
        // delete test.
        a.realFeedUrl = "url-" + category;
        a.feedUuid = "feed-" + category;
        a.googleSourceTitle = google;
        a.showInWidget = shown;
        a.read = read;
        a.appWidgetId = widget;
        // Inserted through the widget's own uri, with toContentValues given a fresh default
        // ConfiguratorWidget.
        resolver.insert(MessageDataProvider.buildUri(widget, null), a.toContentValues(new ConfiguratorWidget()));
        return a;
    }

    private List<String> titles(int widget, String selection, String[] args, String order) {
        List<String> out = new ArrayList<String>();
        // Column index 1 is read as the title, so the asserted titles depend on that position in
        // COLUMNS.
        Cursor c = resolver.query(MessageDataProvider.buildUri(widget, null), MessageDataProvider.COLUMNS, selection, args, order);
        while (c.moveToNext()) out.add(c.getString(1));
        c.close();
        return out;
    }

    private List<String> filter(String mode, String category) {
        // Selection "SETCATFILTER" turns the update into a filter call whose two args are the mode
        // and the category; no values are passed.
        resolver.update(MessageDataProvider.buildUri(7, null), null, "SETCATFILTER", new String[] {mode, category});
        // Reads widget 7's rows whose shown flag is 1, the sixth argument, so the result is what
        // the filter left visible.
        return titles(7, null, new String[] {null, null, null, null, null, "1"}, null);
    }

    /** Places an A3 widget and stores its configuration with one Standard feed per "address|category". */
    private int configure(String... feeds) {
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfiguratorWidget config = ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3);
        for (String f : feeds) {
            Feed feed = new Feed();
            feed.feedKind = "GENERAL";
            // Without the -1 limit, split drops a trailing empty field, so "address|" would have
            // no index 1; with it, the category is the empty string.
            feed.feedSource = f.split("\\|")[0];
            feed.category = f.split("\\|", -1)[1];
            feed.displayName = "";
            config.feeds.add(feed);
        }
        // Saved under the widget's id, where step and the later loads find it.
        config.save(host.app, id);
        return id;
    }

    /** The widget's scheduled update, as its alarm delivers it. */
    private void update(int id) throws Exception {
        // The widget uri as data and the id array as extra follow the form of the system's update
        // broadcast; settle runs before the test reads the provider.
        host.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setData(WidgetUtils.getWidgetUri(id))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        host.settle();
    }

    /** Sends a category caption's step to the widget, as the caption's click does, and returns the filter then set. */
    private String step(int id, int offset) throws Exception {
        // An explicit intent to the A3 class carrying the widget id and the step's offset.
        host.broadcast(new Intent(ScrollableRssWidgetA3.ACTION_FILTER_CATEGORY).setClass(host.app, ScrollableRssWidgetA3.class)
                .setData(WidgetUtils.getWidgetUri(id)).putExtra("appWidgetId", id).putExtra(ScrollableRssWidgetA3.EXTRA_OFFSET, offset));
        // Reads back the filter the step saved, which the next step starts from.
        return ConfiguratorWidget.load(host.app, id).categoryFilter;
    }
}
