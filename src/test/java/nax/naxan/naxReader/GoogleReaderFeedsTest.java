/*
 * Drives the widget's setup screens through WidgetHost to add reader-service feeds, either by
 * login and password or by a device account from AccountManager, then runs the update service and
 * checks the widget rows, the stored rows and the read marks held by ReaderStub. setUp starts the
 * stub servers, resets the reader state, registers two accounts, gives only the first a token and
 * places one widget. The helpers run in a fixed order: addFeed, then passwordPage or accountPage,
 * then save, and later refresh. ConfigurationCentral is opened once per test and reused. Tests
 * that start the update service stop it with host.shutdown at the end.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.NamedColors;
import nax.naxan.naxReader.plugin.GoogleReaderFeedPlugin;
import nax.naxan.naxReader.plugin.GoogleReaderOAuthFeedPlugin;
import nax.naxan.naxReader.plugin.GoogleReaderSubFeedConfig;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleReaderOAuth;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleReaderPWAuth;
import nax.naxan.naxReader.specific.GoogleReader.AuthException;
import nax.naxan.naxReader.specific.GoogleReader.ReaderHttpClient;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReaderStub;
import stubserver.StubServers;

/**
 * Reader service feeds, by password (ClientLogin) and by device account (AccountManager), against
 * the local reader stand-in (stubs/data/reader.xml): pages, folders, rows, read marks, 401.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleReaderFeedsTest {
    /**
     * The only registered account of type "com.google"; accountPage asserts that the chooser lists
     * just this name, so the second account set up in setUp is left out.
     */
    static final Account ACCOUNT = new Account("reader.tester@googlemail.com", "com.google");
    /**
     * Both titles come from the same source and belong to the News folder, so they show up in the
     * folder test and share one colour in the colouring test.
     */
    static final String COUNCIL = "Council agrees next year's budget", RAIL = "Rail works close the north line for a week";
    /**
     * The whole reading list, in the order the widget shows it; with a count of 5 the rows are
     * READING_LIST.subList(0, 5).
     */
    static final List<String> READING_LIST = Arrays.asList("Battery test: five phones, one charge", COUNCIL,
            "Tuesday: light rain, 9 degrees", "Notes from the workshop", RAIL, "Monday: windy, 7 degrees",
            "New library opens its doors", "What the latest system update changes");

    /**
     * Rebuilt by setUp before every test; JUnit creates a new instance per test method, so none of
     * these fields carries over between tests.
     */
    WidgetHost host;
    AccountManager accounts;
    int widgetId;
    /**
     * Null until the first addFeed call, which opens ConfigurationCentral and stores it here for
     * the rest of the test.
     */
    Activity central;

    @Before
    public void setUp() {
        StubServers.start();
        // Clears the server's state for this test;
        // passwordClientSignsInAgainAfterItsTokenIsRefused also calls reset in the middle of a
        // test, so that a token issued earlier is refused.
        ReaderStub.reset();
        host = new WidgetHost();
        accounts = AccountManager.get(host.app);
        shadowOf(accounts).addAccount(ACCOUNT);
        shadowOf(accounts).addAccount(new Account("someone@example.org", "com.example"));
        // Only ACCOUNT gets a "reader" token; refusedTokenIsInvalidatedAndANewOneAskedFor later
        // replaces it with other values.
        accounts.setAuthToken(ACCOUNT, "reader", "oauth-valid-token-1");
        widgetId = host.place(ScrollableRssWidgetA3.class);
    }

    /** Adds a feed of this kind in ConfigurationCentral (opened first, licence accepted). */
    <T extends Activity> T addFeed(int kindName, Class<T> page) {
        // The licence dialog only comes up when ConfigurationCentral is first opened. Later calls
        // reuse the same activity, so every feed added in one test goes into the same list.
        if (central == null) {
            Intent open = new Intent(host.app, ConfigurationCentral.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            central = Robolectric.buildActivity(ConfigurationCentral.class, open).setup().get();
            WidgetHost.press(WidgetHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        }
        WidgetHost.click(central, R.id.ArrayAddEntryImageButton);
        // The kind is chosen by its label text. WidgetHost.next then takes the activity that
        // central started and expects it to be of class page.
        WidgetHost.chooseItem(WidgetHost.dialog(), central.getString(kindName));
        return WidgetHost.next(central, page).get();
    }

    /**
     * Fills in the login and the password and leaves every other option at its default; the page
     * is returned unsaved, so the caller decides between OK, Back and Cancel.
     */
    ConfigPageGoogleReaderPWAuth passwordPage(String password) {
        ConfigPageGoogleReaderPWAuth page = addFeed(R.string.GoogleReader, ConfigPageGoogleReaderPWAuth.class);
        WidgetHost.type(page.findViewById(R.id.GoogleReaderLogin), ACCOUNT.name);
        WidgetHost.type(page.findViewById(R.id.GoogleReaderPasswort), password);
        return page;
    }

    /** Opens the account page, picks the account from its list and ticks these folders. */
    ConfigPageGoogleReaderOAuth accountPage(String... folders) {
        ConfigPageGoogleReaderOAuth page = addFeed(R.string.GoogleReaderOAuth, ConfigPageGoogleReaderOAuth.class);
        AlertDialog accountList = WidgetHost.dialog();
        assertEquals(Arrays.asList(ACCOUNT.name), Arrays.asList(shadowOf(accountList).getItems()));
        WidgetHost.chooseItem(accountList, ACCOUNT.name);
        // Choosing the account starts work off the main thread. finishTasks lets that work
        // complete, so the folder dialog opened next lists the server's folders.
        WidgetHost.finishTasks();
        page.findViewById(R.id.grfolder).performClick();
        AlertDialog folderList = WidgetHost.dialog();
        // The no-restriction entry comes first, followed by the folders in the server's order.
        assertEquals(Arrays.asList(page.getString(R.string.norestriction), "News", "Tech", "Blogs"),
                Arrays.asList(shadowOf(folderList).getItems()));
        // With no folders given, nothing is ticked and the feed stays unrestricted;
        // accountFeedWithoutRestrictionShowsTheReadingList depends on this.
        for (String folder : folders) WidgetHost.chooseItem(folderList, folder);
        if (folders.length > 0) WidgetHost.chooseItem(folderList, page.getString(R.string.norestriction));
        return page;
    }

    /** Presses OK on the page and on ConfigurationCentral, and lets the first update run. */
    Feed save(Activity page) throws Exception {
        WidgetHost.click(page, R.id.GoogleNewsOK);
        // The result code is read before it is handed back, because central only receives the
        // page's result through returnResult.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        WidgetHost.returnResult(central, page);
        WidgetHost.click(central, R.id.ConfigOK);
        host.settle();
        // settle lets the service start after ConfigOK; fireDueAlarms then runs the first update,
        // which fills the widget rows.
        host.fireDueAlarms();
        // Parses the same row data that the page returned to central, so the test sees the saved
        // settings.
        return Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA"));
    }

    /**
     * The widget's refresh button, once the system has stopped the idle service: a running
     * service's worker may still hold the last update's run id and skip this one.
     */
    void refresh() throws Exception {
        host.shutdown();
        // An explicit intent aimed at the widget class, carrying this widget's id, just as the
        // refresh button would send it.
        host.deliver(new Intent(ScrollableRssWidgetA3.ACTION_REFRESH).setClass(host.app, ScrollableRssWidgetA3.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        host.settle();
    }

    @Test
    public void passwordFeedFillsTheWidgetAndSendsWhatIsReadThere() throws Exception {
        ConfigPageGoogleReaderPWAuth page = passwordPage("stub-secret-1");
        // Each click flips its checkbox; the asserts below show that both end up false.
        page.findViewById(R.id.showimages).performClick();
        page.findViewById(R.id.showcontent).performClick();
        page.findViewById(R.id.messageCount).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "5");
        Feed feed = save(page);
        assertEquals(ACCOUNT.name, feed.googleReaderEmail);
        assertEquals("stub-secret-1", feed.googleReaderPassword);
        assertFalse(feed.showImages || feed.showContent);
        assertEquals(5, feed.maxMessageCount);
        // The count of 5 limits the rows to the first five items of the reading list.
        assertEquals(READING_LIST.subList(0, 5), host.rows(widgetId));

        // Taps the second row. The read mark is only sent on the next update, so the server shows
        // the item unread until refresh runs.
        host.tapRow(widgetId, 1);
        assertFalse(ReaderStub.isRead("5d0cfa30041d4348"));
        refresh();
        assertTrue(ReaderStub.isRead("5d0cfa30041d4348"));
        host.shutdown();
    }

    @Test
    public void passwordPageReturnsTheFeedOnBackAndCancelsOnCancel() {
        ConfigPageGoogleReaderPWAuth page = passwordPage("stub-secret-1");
        // Back saves just as OK does: the page ends with RESULT_OK and returns the feed built from
        // the fields typed so far.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(ACCOUNT.name, Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA")).googleReaderEmail);
        // The first page is handed back so that central can start the second page on the next
        // addFeed.
        WidgetHost.returnResult(central, page);

        page = passwordPage("stub-secret-1");
        WidgetHost.click(page, R.id.GoogleNewsCancel);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void wrongPasswordShowsNotLoggedIn() throws Exception {
        save(passwordPage("wrong-password"));
        // A refused login leaves exactly one row, the NotLoggedIn text, and no items.
        assertEquals(Arrays.asList(host.app.getString(R.string.NotLoggedIn)), host.rows(widgetId));
        host.shutdown();
    }

    @Test
    public void accountFeedKeepsOneSubFeedPerChosenFolder() throws Exception {
        ConfigPageGoogleReaderOAuth page = accountPage("News", "Blogs");
        page.findViewById(R.id.messageCount).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "5");
        GoogleReaderSubFeedConfig config = GoogleReaderSubFeedConfig.fromXml(save(page).feedSource);
        // The message count set on the page ends up on the sub-feed config rather than on the
        // outer feed.
        assertEquals(5, config.subFeeds.get(0).maxMessageCount);
        assertEquals("GACCOUNT_" + ACCOUNT.name, config.accountnamePrefixed);
        assertEquals(2, config.subFeeds.size());
        // Each chosen folder becomes a sub-feed whose source is a label path under the user id the
        // server reports.
        assertEquals("user/04815162342108153421/label/News", config.subFeeds.get(0).feedSource);
        assertEquals("Blogs", config.subFeeds.get(1).displayName);
        // Only items from the News and Blogs folders appear, merged into a single list of four
        // rows.
        assertEquals(Arrays.asList(COUNCIL, "Notes from the workshop", RAIL, "New library opens its doors"), host.rows(widgetId));
        List<View> rows = host.rowViews(widgetId);
        // Each row's provider text is the folder name, then " - ", then the item's source title.
        assertEquals("News - Example News", ((TextView) rows.get(0).findViewById(R.id.rssInfoProvider)).getText().toString());
        assertEquals("Blogs - Example Blog", ((TextView) rows.get(1).findViewById(R.id.rssInfoProvider)).getText().toString());
        host.shutdown();
    }

    @Test
    public void accountFeedWithoutRestrictionShowsTheReadingList() throws Exception {
        Feed feed = save(accountPage());
        // With no folders chosen, feedSource holds just the prefixed account name rather than a
        // sub-feed config.
        assertEquals("GACCOUNT_" + ACCOUNT.name, feed.feedSource);
        assertEquals(READING_LIST, host.rows(widgetId));
        host.shutdown();
    }

    @Test
    public void aZeroCountReadsAsMuchAsNoCount() {
        Feed f = new Feed();
        f.googleReaderEmail = ACCOUNT.name;
        f.googleReaderPassword = "stub-secret-1";
        f.maxMessageCount = 0;
        // Calls the plugin directly, with no widget UI; a count of 0 yields all eight items
        // instead of none.
        assertEquals(READING_LIST.size(), new GoogleReaderFeedPlugin(host.app).loadItems(widgetId, f).size());
        f.googleReaderEmail = "";
        // Switching to the account plugin: the login name is cleared and the source becomes the
        // prefixed account name.
        f.feedSource = "GACCOUNT_" + ACCOUNT.name;
        // The account's token comes through the main looper, so the account feed loads on a worker as in the app.
        List<Object> items = new java.util.Vector<Object>();
        Thread worker = new Thread(() -> items.addAll(new GoogleReaderOAuthFeedPlugin(host.app).loadItems(widgetId, f)));
        worker.start();
        WidgetHost.waitFor(() -> !worker.isAlive());
        assertEquals(READING_LIST.size(), items.size());
    }

    @Test
    public void rowsAreLabelledAndColouredByTheirSource() throws Exception {
        save(passwordPage("stub-secret-1"));
        Map<String, String[]> sources = new HashMap<String, String[]>();
        sources.put(COUNCIL, new String[] {"Example News", "feed/http://news.example.org/rss"});
        // RAIL shares COUNCIL's array, since both items come from the same source.
        sources.put(RAIL, sources.get(COUNCIL));
        sources.put(READING_LIST.get(0), new String[] {"Tech & Gadgets", "feed/http://tech.example.net/atom.xml"});
        sources.put(READING_LIST.get(2), new String[] {"Daily Weather", "feed/http://weather.example.org/daily.rss"});
        sources.put(READING_LIST.get(3), new String[] {"Example Blog", "feed/http://blog.example.com/feed"});
        // Rows whose title is not in the map are skipped; each mapped row must read the fixed
        // service prefix followed by its source title.
        for (View row : host.rowViews(widgetId)) {
            String[] source = sources.get(((TextView) row.findViewById(R.id.rssCaption)).getText().toString());
            if (source != null) assertEquals("Google Reader - " + source[0], ((TextView) row.findViewById(R.id.rssInfoProvider)).getText().toString());
        }
        // Reads this widget's stored rows from the content provider, fetching only the title and
        // the colour columns.
        Cursor c = host.app.getContentResolver().query(MessageDataProvider.buildUri(widgetId, null), new String[] {"TITLE", "FEEDCOLORCOLOR"}, null, null, null);
        int checked = 0;
        while (c.moveToNext()) {
            String[] source = sources.get(c.getString(0));
            if (source == null) continue;
            // The colour comes from the source's stream id through NamedColors.pickColor, so the
            // two items from one source get the same colour.
            assertEquals(NamedColors.pickColor(source[1]).color, c.getInt(1));
            checked++;
        }
        c.close();
        // All five mapped titles must have been found; without this count, a missing row would let
        // the loop pass without checking anything.
        assertEquals(5, checked);
        host.shutdown();
    }

    @Test
    public void readMarksGoOnlyForItemsNewlyReadInTheWidget() throws Exception {
        save(accountPage("News"));
        // This item is already marked read on the server when the widget first loads.
        assertTrue(ReaderStub.isRead("8b1e77c2a9f05d13"));
        // After the first load, another client marks it unread on the server.
        markUnreadElsewhere("8b1e77c2a9f05d13");
        host.tapRow(widgetId, host.rows(widgetId).indexOf(COUNCIL));
        refresh();
        assertTrue(ReaderStub.isRead("5d0cfa30041d4348"));
        // Only the newly tapped item is sent as read. The item that was read at load time and
        // later unmarked elsewhere is not marked read again.
        assertFalse(ReaderStub.isRead("8b1e77c2a9f05d13"));
        host.shutdown();
    }

    @Test
    public void refusedTokenIsInvalidatedAndANewOneAskedFor() throws Exception {
        // Registers an authenticator for the account type, which the token calls in this test go
        // through.
        shadowOf(accounts).addAuthenticator("com.google");
        ConfigPageGoogleReaderOAuth page = accountPage();
        // The page has already loaded the folders with the working token; the replacement token is
        // used only from the first update on.
        accounts.setAuthToken(ACCOUNT, "reader", "oauth-expired-token");
        save(page);
        assertEquals(Arrays.asList(host.app.getString(R.string.NotLoggedIn)), host.rows(widgetId));
        // No token is left for the account, so the refused token was invalidated rather than kept.
        assertNull(accounts.peekAuthToken(ACCOUNT, "reader"));

        accounts.setAuthToken(ACCOUNT, "reader", "oauth-valid-token-2");
        // The next update asks for a token again, gets the new one and loads the full list.
        refresh();
        assertEquals(READING_LIST, host.rows(widgetId));
        host.shutdown();
    }

    @Test
    public void passwordClientSignsInAgainAfterItsTokenIsRefused() throws Exception {
        ReaderHttpClient client = new ReaderHttpClient(host.app, ACCOUNT.name, "stub-secret-1");
        // The first fetch signs in with the password and keeps the token it gets back.
        client.fetchAtomStream(1);
        // The server forgets every token it has issued, so the client's stored token is now
        // refused.
        ReaderStub.reset();
        try {
            client.fetchAtomStream(1);
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof AuthException);
        }
        // After the AuthException the client signs in again by itself, so this fetch succeeds.
        client.fetchAtomStream(1);
    }

    /** Another reader of the same account marks the item unread. */
    static void markUnreadElsewhere(String itemId) throws Exception {
        // First fetches an edit token, authorized as the same account but with a token separate
        // from the widget's.
        HttpURLConnection token = (HttpURLConnection) new URL("https://www.google.com/reader/api/0/token").openConnection();
        token.setRequestProperty("Authorization", "GoogleLogin auth=oauth-valid-token-2");
        String t = new String(token.getInputStream().readAllBytes(), "UTF-8");
        HttpURLConnection edit = (HttpURLConnection) new URL("https://www.google.com/reader/api/0/edit-tag").openConnection();
        edit.setRequestProperty("Authorization", "GoogleLogin auth=oauth-valid-token-2");
        // setDoOutput turns the request into a POST that carries the form body.
        edit.setDoOutput(true);
        try (OutputStream out = edit.getOutputStream()) {
            // Form fields: i is the item id, r the state label to remove, and T the edit token
            // fetched above.
            out.write(("i=" + itemId + "&r=user/-/state/com.google/read&T=" + t).getBytes("UTF-8"));
        }
        // A 200 response confirms that the server has dropped the read state.
        assertEquals(200, edit.getResponseCode());
    }
}
