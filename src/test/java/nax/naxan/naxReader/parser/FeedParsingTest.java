/*
 * Loads RSS and Atom text served by WidgetHost through StandardPlugin.loadItems and checks the
 * Article list that comes back. The load helper fills the plugin's own Feed with an address and a
 * message limit and always passes widget id 7. The cases cover encoding, HTML in summaries, dates
 * from several elements and zones, link choice, the message limit, and failures that turn into a
 * single error Article.
 */
package nax.naxan.naxReader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.plugin.StandardPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RSS and Atom feeds as the update worker loads them through StandardPlugin and FeedParser. */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {
    private final StandardPlugin plugin = new StandardPlugin(RuntimeEnvironment.getApplication());

    /**
     * The Feed object comes from the plugin, so its other settings keep the plugin's defaults. The
     * 7 is later checked as the id stamped on each Article.
     */
    private ArrayList<Article> load(String address, int maxMessages) {
        Feed feed = plugin.getFeed();
        feed.feedSource = address;
        feed.maxMessageCount = maxMessages;
        return plugin.loadItems(7, feed);
    }

    @Test
    public void rssItemsKeepTitleLinkNamespacedDateAndPlainSummary() {
        // The declared encoding is ISO-8859-1 and the bytes are encoded the same way. The é in the
        // title only survives if the parser honours the declaration.
        String rss = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>C</title>"
                + "<item><title>Caf\u00e9 opens</title><link>http://example.org/a</link>"
                + "<description>&lt;p&gt;Fresh &lt;b&gt;coffee&lt;/b&gt;&lt;/p&gt;</description>"
                + "<content:encoded>&lt;div&gt;Long text&lt;/div&gt;</content:encoded><dc:date>2025-03-01T08:30:00Z</dc:date></item>"
                + "<item><title>Second</title><link>http://example.org/b</link><pubDate>Sat, 01 Mar 2025 09:30:00 +0100</pubDate></item>"
                + "</channel></rss>";
        // The scheme is cut from the served address, so the load must work with a bare host and
        // path.
        ArrayList<Article> items = load(WidgetHost.serve("p.rss", rss.getBytes(StandardCharsets.ISO_8859_1)).replace("http://", ""), 10);

        assertEquals(2, items.size());
        Article first = items.get(0);
        assertEquals("Caf\u00e9 opens", first.getTitle());
        assertEquals(Arrays.asList("http://example.org/a"), first.getLinks());
        // The escaped HTML of description becomes plain text in the summary. content:encoded
        // becomes the description, unescaped but with its tags kept.
        assertEquals("Fresh coffee", first.getSummary());
        assertEquals("<div>Long text</div>", first.getDescription());
        // 1740817800000 ms is 2025-03-01 08:30 UTC, the dc:date. The second item's pubDate of
        // 09:30 +0100 is the same instant.
        assertEquals(new Date(1740817800000L), first.getDate());
        assertEquals(new Date(1740817800000L), items.get(1).getDate());
        assertEquals(7, first.appWidgetId);
    }

    @Test
    public void atomEntriesTakeTheHtmlLinkAndStopAtTheMessageCount() {
        String atom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
                + "<entry><title>One</title><link rel=\"enclosure\" type=\"image/png\" href=\"http://example.org/1.png\"/>"
                + "<link rel=\"alternate\" type=\"text/html\" href=\"http://example.org/1\"/><id>u1</id>"
                + "<updated>2025-03-01T08:30:00.250+01:00</updated><summary type=\"html\">&lt;i&gt;Short&lt;/i&gt;</summary></entry>"
                + "<entry><title>Two</title><link href=\"http://example.org/2\"/><id>u2</id><updated>2025-03-02T08:30:00Z</updated>"
                + "<source><title>S</title><updated>2025-01-01T00:00:00Z</updated></source></entry>"
                + "<entry><title>Three</title><link href=\"http://example.org/3\"/><id>u3</id><updated>2025-03-03T08:30:00Z</updated></entry>"
                + "</feed>";
        // A limit of 2 leaves the third entry out.
        ArrayList<Article> items = load(WidgetHost.serve("p.atom", atom), 2);

        assertEquals(2, items.size());
        assertEquals("One", items.get(0).getTitle());
        // Of the first entry's two links, the text/html alternate is taken and the enclosure is
        // skipped.
        assertEquals(Arrays.asList("http://example.org/1"), items.get(0).getLinks());
        assertEquals("Short", items.get(0).getSummary());
        // 08:30:00.250 at +01:00 is 07:30:00.250 UTC, which is 1740814200250 ms with the
        // milliseconds kept.
        assertEquals(new Date(1740814200250L), items.get(0).getDate());
        assertEquals("Two", items.get(1).getTitle());
        // The entry's own updated time, a day after the first entry's, wins over the 2025-01-01
        // time inside its source element.
        assertEquals(new Date(1740904200000L), items.get(1).getDate());
    }

    @Test
    public void theEncodingIsTakenFromTheDeclarationInEitherQuotes() {
        String rss = "<rss version=\"2.0\"><channel><title>C</title><item><title>Caf\u00e9 encoding</title></item></channel></rss>";
        // The same Latin-1 body, with the declaration in single quotes.
        String ticks = "<?xml version='1.0' encoding='ISO-8859-1'?>\n" + rss;
        assertEquals("Caf\u00e9 encoding", load(WidgetHost.serve("q.rss", ticks.getBytes(StandardCharsets.ISO_8859_1)), 10).get(0).getTitle());
        assertEquals("Caf\u00e9 encoding", load(WidgetHost.serve("q.rss", "<?xml version=\"1.0\"?>" + rss), 10).get(0).getTitle());
    }

    @Test
    public void unreadableFeedsBecomeOneErrorItem() {
        // Renaming the served file after serving gives an address with nothing behind it.
        ArrayList<Article> missing = load(WidgetHost.serve("p.rss", "x").replace("p.rss", "gone.rss"), 10);
        assertEquals(1, missing.size());
        assertTrue(missing.get(0).isError());

        // The .invalid top-level domain never resolves, so this reaches the unknown-host case,
        // whose error item carries its own title.
        ArrayList<Article> noHost = load("http://no-such-host.invalid/feed", 10);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.UnknownHostTitle), noHost.get(0).getTitle());
        assertTrue(noHost.get(0).isError());
    }
}
