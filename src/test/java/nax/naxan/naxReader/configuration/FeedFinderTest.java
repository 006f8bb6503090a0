/*
 * Tests for the in-app browser, both in its feed-finding mode and in its mode for showing one feed
 * entry. showPage stands in for a real WebView: it fires the client's start and finish callbacks
 * and takes the javascript: address the client then loaded. For each HTMLOUT call in that script
 * it evaluates the probe against the page parsed with jsoup and calls the matching interface
 * method with the result. follow adds a tapped link in front of that. The tests check when OK
 * turns on and what the browser returns for one or several feeds. They also check what it hands to
 * other apps and how it moves between entries through the widget's service.
 */
package nax.naxan.naxReader.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nax.naxan.naxReader.HomeScreen;
import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.plugin.ui.ConfigPageStandard;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** ConfigurationXWebview: finding a feed by browsing, and showing an entry. */
@RunWith(RobolectricTestRunner.class)
public class FeedFinderTest {

    /**
     * Does what a WebView does with a page it has loaded: tells the client the page started and
     * finished, then runs the javascript: address the client loaded, whose probes hand their
     * results to the page's HTMLOUT object (only through methods marked @JavascriptInterface).
     */
    static void showPage(ConfigurationXWebview browser, String url, String markup) throws Exception {
        // Each step below works on the browser's own WebView and the client the activity installed
        // on it.
        WebView view = browser.webView;
        ShadowWebView shadow = shadowOf(view);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(view, url, null);
        // Runs whatever onPageStarted posted to the main thread before the page is reported
        // finished, keeping the order a real WebView has.
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageFinished(view, url);
        String script = shadow.getLastLoadedUrl();
        // The client must answer a finished page by loading a javascript: address; the probes
        // below are read from it.
        assertTrue(script.startsWith("javascript:"));
        // Running a javascript: address leaves the page's address as it was.
        ReflectionHelpers.setField(shadow, "originalUrl", url);
        // Markup that starts with an XML prolog goes through the XML parser, so feed documents
        // keep rss, rdf:RDF or feed as their root instead of being wrapped in html and body.
        Document doc = markup.startsWith("<?xml") ? Jsoup.parse(markup, url, Parser.xmlParser()) : Jsoup.parse(markup, url);
        Object out = shadow.getJavascriptInterface("HTMLOUT");
        // Groups are the interface method name, the opening tag literal, the JavaScript expression
        // and the closing tag literal. For example,
        // window.HTMLOUT.m('<x>'+document.documentElement.innerHTML+'</x>'); yields m, <x>, the
        // expression and </x>.
        Matcher call = Pattern.compile("window\\.HTMLOUT\\.(\\w+)\\('(<\\w+>)'\\+(.*?)\\+'(</\\w+>)'\\);").matcher(script);
        while (call.find()) {
            // Looks up the named method with one String parameter on the object registered as
            // HTMLOUT.
            Method method = out.getClass().getMethod(call.group(1), String.class);
            // Since Android 4.2, JavaScript can only reach methods marked @JavascriptInterface, so
            // an unmarked method would pass here but fail on a device.
            assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
            Matcher tag = Pattern.compile("document\\.getElementsByTagName\\('([^']+)'\\)\\[0\\]").matcher(call.group(3));
            String value;
            // innerHTML of the document element is the markup inside the root, which is what
            // html() of the parsed document's first child gives.
            if (call.group(3).equals("document.documentElement.innerHTML")) value = doc.child(0).html();
            else if (tag.matches()) value = doc.getElementsByTag(tag.group(1)).isEmpty() ? "undefined" : "[object Element]";
            else throw new AssertionError("probe " + call.group(3));
            // Passes the value wrapped in the same tags the script would add.
            method.invoke(out, call.group(2) + value + call.group(4));
        }
        // Runs what the interface methods posted to the main thread, such as enabling OK, before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a link in the page: the WebView asks the client, which loads it in place. */
    static void follow(ConfigurationXWebview browser, String url, String markup) throws Exception {
        // Returning true means the client loads the link itself. The address box must then show
        // the new address before the page is shown.
        assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, url));
        assertEquals(url, browser.urlBox.getText().toString());
        showPage(browser, url, markup);
    }

    /**
     * Builds a minimal HTML page whose head carries the given link elements, where the browser
     * looks for feeds.
     */
    static String html(String links) {
        return "<html><head><title>Example</title>" + links + "</head><body><p>Hello</p></body></html>";
    }

    /**
     * Builds a rel="alternate" link element, the form a page uses to announce a feed.
     */
    static String link(String type, String title, String href) {
        return "<link rel=\"alternate\" type=\"" + type + "\" title=\"" + title + "\" href=\"" + href + "\">";
    }

    static String extra(Activity a, String name) {
        return shadowOf(a).getResultIntent().getStringExtra(name);
    }

    @Test
    public void surfingToAPageWithOneFeedFillsTheStandardPage() throws Exception {
        WidgetHost host = new WidgetHost();
        // Widget id 7 is used only as an id here; this test places no widget.
        Activity central = HomeScreen.openSetup(host, 7);
        Activity page = HomeScreen.addFeed(central, R.string.StandardFeed, ConfigPageStandard.class);

        WidgetHost.type(page.findViewById(R.id.StandardFeedUrl), "news.example/index.html");
        WidgetHost.click(page, R.id.StandardFeedSurfButton);
        ConfigurationXWebview browser = WidgetHost.next(page, ConfigurationXWebview.class).get();
        assertEquals("http://news.example/index.html", shadowOf(browser.webView).getLastLoadedUrl());
        // OK stays off until a loaded page reveals a feed.
        assertFalse(browser.okButton.isEnabled());
        showPage(browser, "http://news.example/index.html", html(link("application/rss+xml", "Example &amp; News", "/rss.xml")));
        assertTrue(browser.okButton.isEnabled());
        browser.okButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        WidgetHost.returnResult(page, browser);

        // A single feed fills the address, and its title fills both the caption and the category
        // of the standard page.
        assertEquals(Arrays.asList("http://news.example/rss.xml", "Example & News", "Example & News"),
                Arrays.asList(((PrefEditTextRow) page.findViewById(R.id.StandardFeedUrl)).getValue(),
                        ((PrefEditTextRow) page.findViewById(R.id.FeedCaption)).getValue(),
                        ((PrefEditTextRow) page.findViewById(R.id.FeedCategory)).getValue()));
        WidgetHost.click(page, R.id.StandardOK);
        // The standard page returns the row as XML in EXTRA_ROWDATA, and Feed.fromXml reads it
        // back for the check.
        Feed f = Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA"));
        assertEquals(Arrays.asList("http://news.example/rss.xml", "Example & News"), Arrays.asList(f.feedSource, f.displayName));
    }

    @Test
    public void feedLinksAreFoundOnRssRdfAtomAndHtmlPages() throws Exception {
        WidgetHost host = new WidgetHost();
        Intent open = new Intent(host.app, ConfigurationXWebview.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra(ConfigurationXWebview.extraSelectedFeedUrl, "")
                .putExtra(ConfigurationXWebview.extraStartMode, ConfigurationXWebview.extraStartModeFindfeed);
        ConfigurationXWebview browser = Robolectric.buildActivity(ConfigurationXWebview.class, open).setup().get();
        assertEquals("http://www.google.com", browser.urlBox.getText().toString());

        // A page that is itself a feed is returned by its own address.
        String[][] feeds = {
            {"http://news.example/feed.rss", "<rss version=\"2.0\"><channel><title>R</title><link>http://news.example/</link></channel></rss>"},
            {"http://news.example/feed.rdf", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
                    + "<channel><title>D</title><link>http://news.example/</link></channel></rdf:RDF>"},
            {"http://news.example/feed.atom", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
                    + "<link rel=\"alternate\" type=\"text/html\" href=\"http://news.example/\"/></feed>"},
        };
        // Each feed document carries an XML prolog, so showPage parses it as XML, and OK returns
        // the page's own address.
        for (String[] feed : feeds) {
            follow(browser, feed[0], "<?xml version=\"1.0\"?>" + feed[1]);
            browser.okButton.performClick();
            assertEquals(feed[0], extra(browser, ConfigurationXWebview.extraSelectedFeedUrl));
        }

        // A page without feed links (stylesheets are no feeds) leaves OK off.
        follow(browser, "http://news.example/plain.html", html("<link rel=\"stylesheet\" type=\"text/css\" href=\"/s.css\">"));
        assertFalse(browser.okButton.isEnabled());

        // Several feeds: OK asks which one.
        follow(browser, "http://news.example/", html(link("application/rss+xml", "All", "http://news.example/all.rss")
                + link("application/atom+xml", "Sport", "/sport.atom")));
        // With two feeds, OK opens a chooser listing them by title. Choosing "Sport" returns its
        // href resolved against the page, plus its title.
        browser.okButton.performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "Sport");
        assertEquals(Arrays.asList("http://news.example/sport.atom", "Sport"),
                Arrays.asList(extra(browser, ConfigurationXWebview.extraSelectedFeedUrl), extra(browser, ConfigurationXWebview.extraSelectedFeedTitle)));

        // Other schemes go to the system.
        shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "mailto:news@news.example");
        assertEquals("mailto:news@news.example", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesEitherBrowserOnItsPage() {
        WidgetHost host = new WidgetHost();
        // With activity checking on, starting an intent that no app handles throws
        // ActivityNotFoundException in Robolectric.
        shadowOf(host.app).checkActivities(true);
        Intent open = new Intent(host.app, XWebview.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra(ConfigurationXWebview.extraSelectedFeedUrl, "http://news.example/1").putExtra(ConfigurationXWebview.extraSelectedFeedTitle, "One")
                .putExtra(ConfigurationXWebview.extraStartMode, ConfigurationXWebview.extraStartModeFindfeed);
        WebView reader = (WebView) Robolectric.buildActivity(XWebview.class, open).setup().get().findViewById(R.id.BrowserWebView);
        // The reader and the feed-finding browser must both claim the unknown scheme without the
        // exception escaping, so each stays on its page.
        for (WebView view : new WebView[] {reader, Robolectric.buildActivity(ConfigurationXWebview.class, open).setup().get().webView}) {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuchapp:page"));
        }
    }

    @Test
    public void showEntryModeNavigatesSharesAndOpensTheBrowser() throws Exception {
        WidgetHost host = new WidgetHost();
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        // The second item's title is "Second &amp;amp; more" in XML, which reads as "Second &amp;
        // more", the same text passed as the title extra below.
        String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
                + "<item><title>First</title><link>http://news.example/1</link></item>"
                + "<item><title>Second &amp;amp; more</title><link>http://news.example/2</link></item>"
                + "<item><title>Third</title><link>http://news.example/3</link></item></channel></rss>";
        // The widget is set up with the served feed so that its service can later find the
        // neighbouring entries.
        HomeScreen.setUpWithPlainFeed(host, widgetId, WidgetHost.serve("entries.xml", feed));
        Intent open = new Intent(host.app, ConfigurationXWebview.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(ConfigurationXWebview.extraSelectedFeedUrl, "http://news.example/2")
                .putExtra(ConfigurationXWebview.extraSelectedFeedIndex, 1)
                .putExtra(ConfigurationXWebview.extraSelectedFeedRealUrl, "http://news.example/2")
                .putExtra(ConfigurationXWebview.extraSelectedFeedTitle, "Second &amp; more")
                .putExtra(ConfigurationXWebview.extraStartMode, ConfigurationXWebview.extraStartModeShowfeedentry);
        ConfigurationXWebview browser = Robolectric.buildActivity(ConfigurationXWebview.class, open).setup().get();
        assertEquals("http://news.example/2", shadowOf(browser.webView).getLastLoadedUrl());
        // Entry mode shows the navigation bar and the bottom buttons, hides OK, and loads the
        // entry's real address.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(browser.findViewById(R.id.NavBar).getVisibility(),
                browser.findViewById(R.id.BottomButtons).getVisibility(), browser.okButton.getVisibility()));
        // The title extra still holds an entity, and the entry title must show it decoded.
        assertEquals("Second & more", ((TextView) browser.findViewById(R.id.EntryTitle)).getText().toString());
        assertEquals(browser.getString(R.string.Back), ((Button) browser.findViewById(R.id.BrowserCancelButton)).getText().toString());

        WidgetHost.click(browser, R.id.ButtonShareLink);
        // Sharing starts a chooser; the wrapped intent is a send of the entry's address as text.
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "http://news.example/2"), Arrays.asList(share.getAction(), share.getStringExtra(Intent.EXTRA_TEXT)));
        WidgetHost.click(browser, R.id.ButtonExternalBrowser);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://news.example/2"), Arrays.asList(view.getAction(), view.getDataString()));

        // Next and previous ask the widget's service to open the neighbouring entries.
        WidgetHost.click(browser, R.id.BrowserNext);
        // Lets the widget's service finish before the next started activity is read; that activity
        // is the neighbouring entry, index 2, the third item.
        host.settle();
        assertEquals("http://news.example/3", shadowOf(host.app).getNextStartedActivity().getStringExtra(ConfigurationXWebview.extraSelectedFeedRealUrl));
        WidgetHost.click(browser, R.id.BrowserPrevious);
        host.settle();
        // The browser itself is still at index 1, so previous opens the first item.
        assertEquals("First", shadowOf(host.app).getNextStartedActivity().getStringExtra(ConfigurationXWebview.extraSelectedFeedTitle));
        WidgetHost.click(browser, R.id.BrowserCancelButton);
        assertTrue(browser.isFinishing());
        host.shutdown();
    }
}
