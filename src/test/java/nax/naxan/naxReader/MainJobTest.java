/*
 * Checks the whole path from a served Atom document to the widget: HomeScreen sets up a plain
 * feed, the update runs, and the rows and the stored entries are compared.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main job: a widget set up with one plain feed shows that feed's items as its rows. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    /**
     * The title is reused for the link, the id and the summary, so every entry built from a
     * distinct title is distinct.
     */
    static String entry(String title, String updated) {
        return "<entry><title>" + title + "</title><link href=\"http://example.org/" + title + "\"/>"
                + "<id>urn:" + title + "</id><updated>" + updated + "</updated><summary>About " + title + "</summary></entry>";
    }

    @Test
    public void atomFeedOfFourItemsEndsAsFourRowsNewestFirst() throws Exception {
        // The entries are listed out of order, and Four carries a +02:00 offset; in UTC it is
        // still a day after Three, so it sorts first.
        String atom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Run</title>"
                + entry("One", "2025-06-01T10:00:00Z") + entry("Three", "2025-06-03T10:00:00Z")
                + entry("Two", "2025-06-02T10:00:00Z") + entry("Four", "2025-06-04T10:00:00+02:00") + "</feed>";
        WidgetHost host = new WidgetHost();
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        HomeScreen.setUpWithPlainFeed(host, widgetId, WidgetHost.serve("main.atom", atom));

        assertEquals(Arrays.asList("Four", "Three", "Two", "One"), host.rows(widgetId));
        // Queries the provider path for this widget; all four entries are stored, one for each
        // row.
        Cursor stored = host.app.getContentResolver().query(
                Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, "" + widgetId), null, null, null, null);
        assertEquals(4, stored.getCount());
        stored.close();
        host.shutdown();
    }
}
