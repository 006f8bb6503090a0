/*
 * Robolectric tests that drive the feed settings pages reached from ConfigurationCentral's feeds
 * row: the plain feed page and the news-search page, plus the news-search plugin's address
 * building and item loading. Each page test places a widget, opens setup through HomeScreen, adds
 * or edits a feed, reads the Feed the page sends back, hands that result to central with
 * WidgetHost.returnResult and, where it saves, checks the rows the widget then shows. The helpers
 * at the top find views by id, tag or text and go through WidgetHost for clicks, typing and
 * dialogs.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.plugin.GoogleNewsSearchPlugin;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleNewsSearch;
import nax.naxan.naxReader.plugin.ui.ConfigPageStandard;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feed pages opened from ConfigurationCentral's feeds row: plain feed and news search. */
@RunWith(RobolectricTestRunner.class)
public class FeedPagesTest {

    /**
     * Clicks the row, which is expected to open a choice dialog, then picks the item whose text is
     * label.
     */
    static void pick(Activity page, int rowId, String label) {
        WidgetHost.click(page, rowId);
        WidgetHost.chooseItem(WidgetHost.dialog(), label);
    }

    /** Taps the colour row, taps the swatch of this colour in the picker and presses its OK. */
    static void pickColor(Activity page, int color) {
        // The picker's views have no ids, so the swatch is found by its colour tag and OK by its
        // text.
        WidgetHost.click(page, R.id.ColorBar);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Integer.equals needs the exact colour of a swatch; Color.RED and Color.GREEN are the hue
        // 0 and hue 120 swatches of the picker's full-colour row. The swatch must be clicked
        // before OK, which hands over whatever is selected at that moment.
        clickWhere(picker, v -> Integer.valueOf(color).equals(v.getTag()));
        clickWhere(picker, v -> v instanceof Button && "OK".equals(((Button) v).getText().toString()));
    }

    /**
     * Depth-first search that clicks the first matching view and returns what performClick
     * returned; a matching view's children are not searched, and a non-group view runs the loop
     * zero times.
     */
    static boolean clickWhere(View v, Predicate<View> p) {
        if (p.test(v)) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickWhere(((ViewGroup) v).getChildAt(i), p)) return true;
        }
        return false;
    }

    /** Types into the edit dialog that is already open and presses OK. */
    static void typeInOpenDialog(String text) {
        // Expects the custom view of the open dialog to hold the EditText as its first child.
        AlertDialog d = WidgetHost.dialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(text);
        WidgetHost.press(d, DialogInterface.BUTTON_POSITIVE);
    }

    static String value(Activity page, int id) {
        return ((PrefEditTextRow) page.findViewById(id)).getValue();
    }

    /**
     * Asserting RESULT_OK first makes a cancelled page fail here rather than inside the XML parse
     * of EXTRA_ROWDATA.
     */
    static Feed resultFeed(Activity page) {
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA"));
    }

    /**
     * The captions of the entries in the feeds list, in list order.
     */
    static List<String> listed(Activity central) {
        return WidgetHost.texts(central.findViewById(R.id.feedsArr), R.id.ArrayRowCaption);
    }

    /**
     * ConfigOK saves; settle lets background work finish and fireDueAlarms runs any update that
     * was scheduled, so the widget's rows are filled afterwards.
     */
    static void saveWidget(WidgetHost host, Activity central) throws Exception {
        WidgetHost.click(central, R.id.ConfigOK);
        host.settle();
        host.fireDueAlarms();
    }

    /**
     * A minimal RSS 2.0 channel with one item per title, each item's link ending in its title;
     * rss("One", "Two") gives two items in that order.
     */
    static String rss(String... titles) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>");
        for (String t : titles) b.append("<item><title>").append(t).append("</title><link>http://example.org/").append(t).append("</link></item>");
        return b.append("</channel></rss>").toString();
    }

    @Test
    public void standardPageAddsEditsAndCancelsAFeed() throws Exception {
        WidgetHost host = new WidgetHost();
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        String url = WidgetHost.serve("standard.xml", rss("One", "Two", "Three"));
        Activity central = HomeScreen.openSetup(host, widgetId);

        Activity page = HomeScreen.addFeed(central, R.string.StandardFeed, ConfigPageStandard.class);
        WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), url.substring("http://".length()));
        WidgetHost.type(page.findViewById(R.id.FeedCaption), "My caption");
        WidgetHost.type(page.findViewById(R.id.FeedCategory), "News");
        // Each click flips a box from the page's default; the expected false, false, true below
        // mean images and content start checked and preloading starts unchecked.
        WidgetHost.click(page, R.id.showimages);
        WidgetHost.click(page, R.id.showcontent);
        WidgetHost.click(page, R.id.preloadLinks);
        pick(page, R.id.wordCount, "5");
        pick(page, R.id.messageCount, "10");
        pickColor(page, Color.RED);
        WidgetHost.click(page, R.id.StandardOK);
        Feed f = resultFeed(page);
        // The plain feed page saves its feed with kind GENERAL.
        assertEquals(Arrays.asList(url, "News", "My caption", "GENERAL"), Arrays.asList(f.feedSource, f.category, f.displayName, f.feedKind));
        assertEquals(Arrays.asList(false, false, true, 5, 10, Color.RED),
                Arrays.asList(f.showImages, f.showContent, f.preloadLinks, f.maxWordCount, f.maxMessageCount, f.feedColor));
        WidgetHost.returnResult(central, page);
        assertEquals(Arrays.asList(url), listed(central));

        // Editing opens the page with the feed; Back keeps the change and replaces the entry.
        central.findViewById(R.id.feedsArr).findViewById(R.id.ArrayRowEditButton).performClick();
        // The edit button starts the same page class again, this time filled from the stored feed.
        page = WidgetHost.next(central, ConfigPageStandard.class).get();
        assertEquals(Arrays.asList(url, "My caption"), Arrays.asList(value(page, R.id.StandardFeedUrl), value(page, R.id.FeedCaption)));
        WidgetHost.type(page.findViewById(R.id.FeedCaption), "Renamed");
        page.onBackPressed();
        assertEquals("Renamed", resultFeed(page).displayName);
        // Entry id 0 is the index of the only entry in the list, sent back so central replaces it
        // instead of adding a second one.
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra(ConfigurationCentral.ENTRY_ID_EXTRA, -1));
        WidgetHost.returnResult(central, page);

        // Cancel returns RESULT_CANCELED and leaves the list as it was.
        central.findViewById(R.id.feedsArr).findViewById(R.id.ArrayRowEditButton).performClick();
        page = WidgetHost.next(central, ConfigPageStandard.class).get();
        WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), "http://elsewhere.example/");
        // The changed address must not reach the list, which is checked after the cancelled result
        // is returned.
        WidgetHost.click(page, R.id.StandardCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        WidgetHost.returnResult(central, page);
        assertEquals(Arrays.asList(url), listed(central));

        saveWidget(host, central);
        // The widget shows the served items in feed order.
        assertEquals(Arrays.asList("One", "Two", "Three"), host.rows(widgetId));
        // The row's provider text is the feed's caption, so the rename made on Back has reached
        // the widget.
        assertEquals(Arrays.asList("Renamed"), WidgetHost.texts(host.rowViews(widgetId).get(0), R.id.rssInfoProvider));
        host.shutdown();
    }

    @Test
    public void newsSearchPageAddsATopicFeedThatFillsTheWidget() throws Exception {
        // Serves the news-search answers the saved topic is fetched from.
        stubserver.StubServers.start();
        WidgetHost host = new WidgetHost();
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        Activity central = HomeScreen.openSetup(host, widgetId);

        // A new row opens the topic editor at once; the topic also becomes caption and category.
        Activity page = HomeScreen.addFeed(central, R.string.GoogleNewsSearch, ConfigPageGoogleNewsSearch.class);
        // The topic dialog is already open on a new row, so the text goes straight into it.
        typeInOpenDialog("football");
        WidgetHost.click(page, R.id.showcontent);
        pick(page, R.id.wordCount, "10");
        pick(page, R.id.messageCount, "5");
        pickColor(page, Color.GREEN);
        WidgetHost.click(page, R.id.GoogleNewsOK);
        Feed f = resultFeed(page);
        // The one topic becomes source, category and caption, and the kind is GOOGLE.
        assertEquals(Arrays.asList("football", "football", "football", "GOOGLE"), Arrays.asList(f.feedSource, f.category, f.displayName, f.feedKind));
        assertEquals(Arrays.asList(true, 10, 5, Color.GREEN), Arrays.asList(f.showContent, f.maxWordCount, f.maxMessageCount, f.feedColor));
        WidgetHost.returnResult(central, page);
        // The list shows the search name followed by the topic.
        assertEquals(Arrays.asList("Google News Search: football"), listed(central));

        central.findViewById(R.id.feedsArr).findViewById(R.id.ArrayRowEditButton).performClick();
        page = WidgetHost.next(central, ConfigPageGoogleNewsSearch.class).get();
        assertEquals("football", value(page, R.id.GoogleNewsSearchTopic));
        WidgetHost.click(page, R.id.GoogleNewsCancel);
        // Cancelling is checked without returning the result to central.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        saveWidget(host, central);
        assertEquals(Arrays.asList("Football: Munich wins the cup final in extra time - Example Sport"), host.rows(widgetId));
        host.shutdown();
    }

    /**
     * Flattens the page into one string: mode value, headlines checked and enabled, topic value
     * and enabled, then caption; "1 headlines true/on topic null/off null" reads mode 1, headlines
     * checked and usable, no topic and topic row disabled, no caption.
     */
    static String rowState(Activity page) {
        PrefCheckBoxRow headlines = (PrefCheckBoxRow) page.findViewById(R.id.showheadlines);
        return ((PrefOptionListRow) page.findViewById(R.id.GoogleNewsMode)).getValue() + " headlines " + headlines.isChecked() + "/"
                + (headlines.isEnabled() ? "on" : "off") + " topic " + value(page, R.id.GoogleNewsSearchTopic) + "/"
                + (page.findViewById(R.id.GoogleNewsSearchTopic).isEnabled() ? "on" : "off") + " " + value(page, R.id.FeedCaption);
    }

    @Test
    public void newsSearchRowsFollowModeHeadlinesAndTopic() throws Exception {
        WidgetHost host = new WidgetHost();
        Activity central = HomeScreen.openSetup(host, host.place(ScrollableRssWidgetA3.class));
        Activity page = HomeScreen.addFeed(central, R.string.GoogleNewsSearch, ConfigPageGoogleNewsSearch.class);
        // Before any topic is typed the page starts in mode 1 with headlines on.
        assertEquals("1 headlines true/on topic null/off null", rowState(page));
        typeInOpenDialog("apple");
        // A typed topic switches to mode 0, unchecks and disables headlines, enables the topic row
        // and copies the topic into the caption.
        assertEquals("0 headlines false/off topic apple/on apple", rowState(page));
        pick(page, R.id.GoogleNewsMode, "Headlines");
        // Choosing Headlines clears and disables the topic and sets the caption to Headlines.
        assertEquals("1 headlines true/on topic /off Headlines", rowState(page));
        WidgetHost.click(page, R.id.showheadlines);
        // Unchecking headlines goes back to mode 0 and enables the topic row, keeping the
        // Headlines caption.
        assertEquals("0 headlines false/off topic /on Headlines", rowState(page));
        // An empty topic turns the page back to headlines.
        WidgetHost.type(page.findViewById(R.id.GoogleNewsSearchTopic), "");
        assertEquals("1 headlines true/on topic /off Headlines", rowState(page));

        // Headlines with no caption: saved with an empty source, listed under the headlines name.
        WidgetHost.type(page.findViewById(R.id.FeedCaption), "");
        // Back keeps the page's values and sends them as a result, as the next lines check.
        page.onBackPressed();
        assertEquals("", resultFeed(page).feedSource);
        WidgetHost.returnResult(central, page);
        assertEquals(Arrays.asList("Google News Search: Headlines"), listed(central));
    }

    /**
     * Points the plugin's Feed at topic and count and returns the loaded titles with everything
     * from the first " - " cut off, so "A - Source" becomes "A".
     */
    static List<String> titles(GoogleNewsSearchPlugin plugin, String topic, int count) {
        Feed f = plugin.getFeed();
        f.feedSource = topic;
        f.maxMessageCount = count;
        List<String> titles = new ArrayList<String>();
        for (Object a : plugin.loadItems(3, f)) titles.add(((Article) a).getTitle().replaceAll(" - .*", ""));
        return titles;
    }

    @Test
    public void newsAddressAndItsAnswers() throws Exception {
        stubserver.StubServers.start();
        WidgetHost host = new WidgetHost();
        // The count goes into num, the topic into q with its space encoded as +; a null topic
        // builds no address at all.
        assertEquals("http://news.google.com/news?num=3&hl=us&q=cup+final&output=atom", WidgetUtils.buildGoogleNewsUrl(host.app, "cup final", 3));
        assertNull(WidgetUtils.buildGoogleNewsUrl(host.app, null, 3));

        GoogleNewsSearchPlugin plugin = new GoogleNewsSearchPlugin(host.app);
        assertEquals(Arrays.asList("Space telescope finds water on distant planet", "Stock markets close higher after bank data",
                "New tablet from Apple expected in autumn"), titles(plugin, "", 3));
        // A count of -1 or 0 sets no limit: all five stories of the answer come back.
        assertEquals(5, titles(plugin, "", -1).size());
        assertEquals(5, titles(plugin, "", 0).size());
        // The expectations show a story must contain every word of the topic: "rescue teams"
        // matches a story whose title holds neither word, and bank and rain each occur, but in
        // different stories, so none is returned.
        assertEquals(Arrays.asList("New tablet from Apple expected in autumn"), titles(plugin, "Apple tablet", -1));
        assertEquals(Arrays.asList("Heavy rain floods river towns in Bavaria"), titles(plugin, "rescue teams", -1));
        assertTrue(titles(plugin, "bank rain", -1).isEmpty());
    }

    @Test
    public void aStoryThatLeavesTheNewsSearchAndComesBackIsShownAgain() throws Exception {
        stubserver.StubServers.start();
        WidgetHost host = new WidgetHost();
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfiguratorWidget config = ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3);
        Feed f = new GoogleNewsSearchPlugin(host.app).getFeed();
        f.feedSource = "";
        config.feeds.add(f);
        List<Integer> shown = new ArrayList<Integer>();
        // Each pass saves the new count, delivers an update for this widget alone, lets it finish
        // and records how many rows are shown.
        for (int count : new int[] {3, 2, 3}) {
            f.maxMessageCount = count;
            config.save(host.app, id);
            host.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setData(WidgetUtils.getWidgetUri(id))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            host.settle();
            shown.add(host.rows(id).size());
        }
        assertEquals(Arrays.asList(3, 2, 3), shown);
        host.shutdown();
    }
}
