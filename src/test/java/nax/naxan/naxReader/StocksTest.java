/*
 * Walks through the stocks setup as a user would: it adds a stocks feed in ConfigurationCentral,
 * fills in the portfolio page and its stock pages, and reads back the returned feed and portfolio.
 * The stock page's symbol check runs against the local quotes server started in openCentral, and
 * the last flow lets the widget update and render the portfolio report. Each test gets a fresh
 * widget and a ConfigurationCentral with the licence already accepted. A stock page is filled,
 * left with Back and handed to its portfolio page with returnResult; that portfolio page is then
 * handed on to central the same way.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.plugin.ui.ConfigPageStock;
import nax.naxan.naxReader.plugin.ui.ConfigPageStocks;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.specific.stocks.Portfolio;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * The stocks jobs as a person does them: the portfolio page opened from ConfigurationCentral's
 * feeds row, the stock page with its symbol check against the local quotes stand-in, and the
 * widget showing the portfolio report.
 */
@RunWith(RobolectricTestRunner.class)
public class StocksTest {
    private WidgetHost host;
    private int widgetId;
    private Activity central;

    @Before
    public void openCentral() {
        StubServers.start();
        host = new WidgetHost();
        widgetId = host.place(ScrollableRssWidgetA3.class);
        // Opens ConfigurationCentral before each test and accepts its licence dialog.
        central = HomeScreen.openSetup(host, widgetId);
    }

    private ConfigPageStocks addStocksFeed() {
        return HomeScreen.addFeed(central, R.string.Stocks, ConfigPageStocks.class);
    }

    /**
     * Clicking either the add button or an existing position row starts a stock page; this returns
     * the page that was started.
     */
    private static ConfigPageStock openStock(ConfigPageStocks page, View clicked) {
        clicked.performClick();
        return WidgetHost.next(page, ConfigPageStock.class).get();
    }

    /** Types the symbol (its check runs), amount and buying rate, then leaves by Back. */
    private static void fill(ConfigPageStocks page, ConfigPageStock stock, String symbol, String amount, String rate) {
        // Pass null to edit an existing position and keep its symbol. Otherwise finishTasks lets
        // the symbol check complete, so the title is filled in before Back.
        if (symbol != null) {
            WidgetHost.type(stock.findViewById(R.id.StockSymbol), symbol);
            WidgetHost.finishTasks();
        }
        WidgetHost.type(stock.findViewById(R.id.Amount), amount);
        WidgetHost.type(stock.findViewById(R.id.BuyingRate), rate);
        // Back ends the stock page with RESULT_OK and its position, and returnResult delivers it
        // to the portfolio page's list.
        stock.onBackPressed();
        WidgetHost.returnResult(page, stock);
    }

    private static View positionRow(Activity page, int index) {
        // Position rows are the children of the list in display order, so after a delete the
        // indexes of the later rows shift.
        return ((ViewGroup) page.findViewById(R.id.PrefArrayRowList)).getChildAt(index);
    }

    private static Portfolio portfolioOf(Activity page) throws Exception {
        // The feedSource of the returned feed holds the portfolio data, which PortfolioManager
        // reads back.
        return PortfolioManager.loadPortfolio(Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA")).feedSource);
    }

    /**
     * A depth-first search that returns the first match in tree order, or null. If tag is
     * non-null, only tag equality counts and the text is ignored; otherwise it looks for a Button
     * whose text equals the given text.
     */
    private static View find(View v, Object tag, String text) {
        if (tag != null ? tag.equals(v.getTag()) : v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), tag, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void portfolioPageSetsFieldsAddsEditsRemovesPositionsAndReturnsTheFeed() throws Exception {
        ConfigPageStocks page = addStocksFeed();
        WidgetHost.type(page.findViewById(R.id.Currency), "USD");
        page.findViewById(R.id.showMode).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "First stock only");
        WidgetHost.type(page.findViewById(R.id.FeedCaption), "Tech");
        WidgetHost.type(page.findViewById(R.id.FeedCategory), "Money");
        WidgetHost.click(page, R.id.showcontent);
        WidgetHost.click(page, R.id.preloadLinks);
        // ColorBar opens a picker dialog. Its swatches carry their colour as tag, so the boxed
        // Color.RED matches the red swatch, and OK confirms the choice.
        WidgetHost.click(page, R.id.ColorBar);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), Color.RED, null).performClick();
        find(picker.getWindow().getDecorView(), null, "OK").performClick();

        fill(page, openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton)), "AAPL", "10", "400");
        fill(page, openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton)), "MSFT", "5", "30");
        fill(page, openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton)), "GOOG", "1", "900");
        // Reopens the second row (MSFT) with no symbol, changing only its amount and rate.
        fill(page, openStock(page, positionRow(page, 1)), null, "7", "31");
        // Deletes the third row (GOOG); the position is removed only after the confirmation
        // dialog's positive button is pressed.
        positionRow(page, 2).findViewById(R.id.ArrayRowDeleteButton).performClick();
        WidgetHost.press(WidgetHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("AAPL", "MSFT"), WidgetHost.texts(page.findViewById(R.id.PrefArrayRowList), R.id.ArrayRowCaption));

        WidgetHost.click(page, R.id.GoogleNewsOK);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Feed feed = Feed.fromXml(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA"));
        // One click each leaves showContent false and preloadLinks true. The caption and the
        // category are stored in the feed's displayName and category.
        assertEquals("STOCKS_YAHOO|Money|Tech|false|true|" + Color.RED,
                feed.feedKind + "|" + feed.category + "|" + feed.displayName + "|" + feed.showContent + "|" + feed.preloadLinks + "|" + feed.feedColor);
        Portfolio portfolio = portfolioOf(page);
        assertEquals("Tech|USD|" + Portfolio.SHOWMODE_FIRSTSTOCKONLY, portfolio.title + "|" + portfolio.currency + "|" + portfolio.showMode);
        StringBuilder positions = new StringBuilder();
        for (PortfolioPosition pp : portfolio.positions) positions.append(pp.symbol + " " + pp.usertitle + " " + pp.amount + " " + pp.buyingrate + ";");
        // Each usertitle comes from the symbol check. Amounts and rates are stored as doubles, so
        // "7" reads back as 7.0.
        assertEquals("AAPL Apple Inc. 10.0 400.0;MSFT Microsoft Corporation 7.0 31.0;", positions.toString());

        WidgetHost.returnResult(central, page);
        // Central's row caption names the feed kind followed by the symbols of the remaining
        // positions.
        assertEquals(Arrays.asList("Stocks (AAPL, MSFT)"), WidgetHost.texts(central.findViewById(R.id.PrefArrayRowList), R.id.ArrayRowCaption));
    }

    @Test
    public void portfolioPageBackKeepsChangesAndCancelDropsThem() throws Exception {
        ConfigPageStocks page = addStocksFeed();
        WidgetHost.type(page.findViewById(R.id.Currency), "EUR");
        // Back keeps the typed currency: the page ends with RESULT_OK and the portfolio holds EUR.
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("EUR", portfolioOf(page).currency);
        WidgetHost.returnResult(central, page);

        positionRow(central, 0).performClick();
        page = WidgetHost.next(central, ConfigPageStocks.class).get();
        assertEquals("EUR", ((PrefEditTextRow) page.findViewById(R.id.Currency)).getValue());
        WidgetHost.type(page.findViewById(R.id.Currency), "USD");
        // Cancel returns RESULT_CANCELED, so central keeps the saved row data and the next open
        // still shows EUR.
        WidgetHost.click(page, R.id.GoogleNewsCancel);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        WidgetHost.returnResult(central, page);

        positionRow(central, 0).performClick();
        page = WidgetHost.next(central, ConfigPageStocks.class).get();
        assertEquals("EUR", ((PrefEditTextRow) page.findViewById(R.id.Currency)).getValue());
    }

    @Test
    public void stockPageChecksTheSymbolAndReturnsThePosition() throws Exception {
        ConfigPageStocks page = addStocksFeed();
        ConfigPageStock stock = openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton));
        PrefEditTextRow title = (PrefEditTextRow) stock.findViewById(R.id.Stocktitle);

        WidgetHost.type(stock.findViewById(R.id.StockSymbol), "NOSUCH");
        WidgetHost.finishTasks();
        // An unknown symbol only produces a toast and leaves the title empty.
        assertEquals("NOSUCH not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", title.getValue());

        WidgetHost.type(stock.findViewById(R.id.StockSymbol), "SIE.DE");
        WidgetHost.finishTasks();
        assertEquals("SIE.DE ok", ShadowToast.getTextOfLatestToast());
        assertEquals("SIEMENS AG, NA", title.getValue());

        WidgetHost.type(stock.findViewById(R.id.Currency), "EUR");
        // A comma is accepted as the decimal mark, so "2,5" and "80,25" are stored as 2.5 and
        // 80.25.
        WidgetHost.type(stock.findViewById(R.id.Amount), "2,5");
        WidgetHost.type(stock.findViewById(R.id.BuyingRate), "80,25");
        stock.onBackPressed();
        assertTrue(stock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stock).getResultCode());
        Intent result = shadowOf(stock).getResultIntent();
        // -1 marks a newly added position; the default of 0 passed to getIntExtra keeps a missing
        // extra from passing the check.
        assertEquals(-1, result.getIntExtra("EXTRA_ENTRYID", 0));
        PortfolioPosition pp = PortfolioManager.loadPosition(result.getStringExtra("EXTRA_ROWDATA"));
        assertEquals("SIE.DE|SIEMENS AG, NA|EUR|2.5|80.25", pp.symbol + "|" + pp.usertitle + "|" + pp.currency + "|" + pp.amount + "|" + pp.buyingrate);
    }

    @Test
    public void widgetShowsThePortfolioReportFromTheQuotes() throws Exception {
        ConfigPageStocks page = addStocksFeed();
        WidgetHost.type(page.findViewById(R.id.Currency), "USD");
        page.findViewById(R.id.showMode).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "Portfolio");
        WidgetHost.type(page.findViewById(R.id.FeedCaption), "Mine");
        fill(page, openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton)), "AAPL", "10", "400");
        fill(page, openStock(page, page.findViewById(R.id.ArrayAddEntryImageButton)), "MSFT", "100", "35");
        WidgetHost.click(page, R.id.GoogleNewsOK);
        WidgetHost.returnResult(central, page);
        WidgetHost.click(central, R.id.ConfigOK);
        host.settle();
        // fireDueAlarms runs the first update, which builds one report row for the portfolio in
        // Portfolio mode.
        host.fireDueAlarms();

        // 10 x 431.77 + 100 x 34.40; gain 10 x 31.77 - 100 x 0.60 on a basis of 7500.
        assertEquals(Arrays.asList("Mine: 7,757.70 USD # +257.70 USD (3.44 %)"), host.rows(widgetId));
        // The row's text holds one line per position, each with the quote and its change. The row
        // above shows the gain as 257.70 / 7500 = 3.436 %, printed as 3.44 %.
        String lines = WidgetHost.texts(host.rowViews(widgetId).get(0), R.id.rssText).get(0);
        assertTrue(lines, lines.contains("Apple Inc.(AAPL): 431.77 (0.51 %) - ") && lines.contains("\nMicrosoft Corporation(MSFT): 34.40 (-0.03 %) - "));
        host.shutdown();
    }

    @Test
    public void pagesOpenedWithoutFeedOrPositionFinishCanceled() {
        Intent noFeed = new Intent(host.app, ConfigPageStocks.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Opened with only a widget id and no row data, the page finishes at once with
        // RESULT_CANCELED.
        Activity page = Robolectric.buildActivity(ConfigPageStocks.class, noFeed).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        Activity stock = Robolectric.buildActivity(ConfigPageStock.class, new Intent(host.app, ConfigPageStock.class)).setup().get();
        assertTrue(stock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stock).getResultCode());

        // Row data that cannot be read as a portfolio or a position finishes the page the same way.
        Feed broken = new Feed();
        broken.feedSource = "no portfolio";
        // noFeed is reused here with row data added whose source cannot be read as a portfolio.
        page = Robolectric.buildActivity(ConfigPageStocks.class, noFeed.putExtra("EXTRA_ROWDATA", broken.getKey())).setup().get();
        assertTrue(page.isFinishing());
        stock = Robolectric.buildActivity(ConfigPageStock.class, new Intent(host.app, ConfigPageStock.class).putExtra("EXTRA_ROWDATA", "no position")).setup().get();
        assertTrue(stock.isFinishing());
    }
}
