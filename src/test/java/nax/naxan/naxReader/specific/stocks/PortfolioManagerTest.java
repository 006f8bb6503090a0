/*
 * Tests the stocks report: PortfolioManager reading quotes into positions, the totals in the
 * report title, and how each show mode picks the title, summary and links. The quote test runs
 * after StubServers.start() and also feeds CsvReader directly. The report tests build a
 * two-position EUR portfolio with portfolio(). They render its HTML with Html.fromHtml to compare
 * the text a user sees.
 */
package nax.naxan.naxReader.specific.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Html;

import java.io.StringReader;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import nax.naxan.naxReader.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** The rules the stocks report rests on: reading the quotes, the report's sums and its show modes. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioManagerTest {

    @Test
    public void quotesKeepQuotedCommasTakeNaAndReadEasternAfternoonTimes() throws Exception {
        StubServers.start();
        Portfolio p = new Portfolio();
        // NOSUCH is expected to get no quote, so its position keeps no title or date.
        for (String symbol : new String[] { "SIE.DE", "IBM", "AAPL", "NOSUCH" }) p.positions.add(new PortfolioPosition("", symbol, ""));
        PortfolioManager.forPortfolio(p).updateQuotes();
        PortfolioPosition sie = p.positions.get(0), ibm = p.positions.get(1), aapl = p.positions.get(2), none = p.positions.get(3);

        // The comma stays inside the name field, and a percent change given as not available reads
        // as NaN.
        assertEquals("SIEMENS AG, NA", sie.title);
        assertEquals(77.5, sie.value, 0);
        assertTrue(Double.isNaN(sie.percentchange));
        // Percent changes are kept as fractions, so 0.0051 stands for 0.51 %.
        assertEquals(0.0051, aapl.percentchange, 1e-9);
        // Quote times are US Eastern (GMT-04:00 in June): 4:00pm is 20:00 GMT, 12:30pm is 16:30 GMT.
        assertEquals(Instant.parse("2013-06-14T20:00:00Z"), aapl.valuedate.toInstant());
        assertEquals(Instant.parse("2013-06-14T16:30:00Z"), ibm.valuedate.toInstant());
        assertNull(none.title);
        assertNull(none.valuedate);

        // A quote inside an unquoted field is text and opens no quoted field.
        CsvReader csv = new CsvReader(new StringReader("ABC,5\" Disk Co,1.5\nDEF,Def Inc,2"), (byte) 0);
        // The field holding 5" stays one field with its quote mark, and the next line still starts
        // a new record.
        assertEquals(Arrays.asList("ABC", "5\" Disk Co", "1.5"), Arrays.asList(csv.readRecord()));
        assertEquals("DEF", csv.readRecord()[0]);
    }

    private static Portfolio portfolio(String showMode) {
        Portfolio p = new Portfolio();
        p.title = "Mine";
        p.currency = "EUR";
        p.showMode = showMode;
        // Alpha is 10 shares bought at 100, now 120, up 0.02. Beta is 4 shares bought at 50, now
        // 25, down 0.5.
        p.positions.add(position("Alpha", "AAA", 10, 100, 120, 0.02));
        p.positions.add(position("Beta", "BBB", 4, 50, 25, -0.5));
        return p;
    }

    private static PortfolioPosition position(String title, String symbol, double amount, double rate, double value, double change) {
        PortfolioPosition pp = new PortfolioPosition(title, symbol, "EUR");
        pp.amount = amount;
        pp.buyingrate = rate;
        pp.value = value;
        pp.percentchange = change;
        // The deprecated Date constructor counts years from 1900 and months from 0. So this is 14
        // June 2013 at 16:00 local time, shown as Jun 14, 2013.
        pp.valuedate = new Date(113, 5, 14, 16, 0);
        return pp;
    }

    private static String shown(String html) {
        return Html.fromHtml(html).toString();
    }

    @Test
    public void reportSumsValuesAndGainsOverAllPositions() {
        Portfolio p = portfolio(Portfolio.SHOWMODE_PORTFOLIO);
        // 10 x 120 + 4 x 25; gain 10 x 20 - 4 x 25 on a basis of 10 x 100 + 4 x 50.
        String title = PortfolioManager.forPortfolio(p).buildReport().getTitle();
        // Worth is 1,200 + 100 = 1,300. The gain is 200 - 100 = +100 on a 1,200 basis, which is
        // 8.33 %, shown in green.
        assertEquals("Mine: 1,300.00 EUR # +100.00 EUR (8.33 %)", shown(title));
        assertTrue(title, title.contains("<font color=#00ff00>+100.00 EUR"));
        // With Alpha at 100 its gain is 0. Worth is 1,000 + 100 = 1,100, and the gain is -100 on
        // the same 1,200 basis, -8.33 %, shown in red.
        p.positions.get(0).value = 100;
        title = PortfolioManager.forPortfolio(p).buildReport().getTitle();
        assertEquals("Mine: 1,100.00 EUR # -100.00 EUR (-8.33 %)", shown(title));
        assertTrue(title, title.contains("<font color=#ff0000>-100.00 EUR"));
    }

    @Test
    public void showModesChooseWhatTheReportShows() {
        // Percent changes are shown times 100 with two decimals: 0.02 as 2.00 % and -0.5 as -50.00
        // %.
        String alpha = "Alpha(AAA): 120.00 EUR (2.00 %) - Jun 14, 2013", beta = "Beta(BBB): 25.00 EUR (-50.00 %) - Jun 14, 2013";
        // Each position links to the quote page of its symbol.
        String aaa = "http://finance.yahoo.com/q?s=AAA", bbb = "http://finance.yahoo.com/q?s=BBB";

        Article report = PortfolioManager.forPortfolio(portfolio(Portfolio.SHOWMODE_PORTFOLIO)).buildReport();
        assertEquals(alpha + "\n" + beta, shown(report.getSummary()));
        assertEquals(Arrays.asList(aaa, bbb), report.getLinks());

        // First-stock-only mode puts the first position, without its symbol, in the title. It
        // leaves the summary empty and keeps one link.
        report = PortfolioManager.forPortfolio(portfolio(Portfolio.SHOWMODE_FIRSTSTOCKONLY)).buildReport();
        assertEquals("Alpha: 120.00 EUR (2.00 %) - Jun 14, 2013", shown(report.getTitle()));
        assertEquals("", report.getSummary());
        assertEquals(Arrays.asList(aaa), report.getLinks());

        // Multiple-stocks mode titles the report with the portfolio name alone, without totals.
        report = PortfolioManager.forPortfolio(portfolio(Portfolio.SHOWMODE_MULTIPLESTOCKS)).buildReport();
        assertEquals("Mine", report.getTitle());
        // Only the portfolio mode drops the last line's <br>.
        assertEquals(alpha + "\n" + beta + "\n", shown(report.getSummary()));
        assertEquals(Arrays.asList(aaa, bbb), report.getLinks());
    }
}
