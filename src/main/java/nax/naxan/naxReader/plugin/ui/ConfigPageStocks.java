/*
 * Configures a stocks portfolio feed for one home-screen widget. onCreate reads the widget id,
 * entry id and feed XML from the intent, and finishes early unless it has both a valid widget id
 * and a parsable feed. It then loads the portfolio stored as XML in the feed's feedSource and
 * fills the rows from portfolio and feed. The positions live in a PortfolioRowsAdapter shown by
 * positionsRow, which also receives replies from activities started here. OK and back both call
 * saveSettings, which writes everything into the portfolio and feed and returns the feed key,
 * while cancel returns only the widget id.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.PrefArrayRow;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ValueChangeListener;
import nax.naxan.naxReader.specific.stocks.Portfolio;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;

public class ConfigPageStocks extends Activity implements ValueChangeListener {
    /**
     * Remains INVALID_APPWIDGET_ID when the intent lacks it, which makes onCreate finish; it is
     * returned in both the OK and the cancel result.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private PrefEditTextRow currencyRow;
    private PrefEditTextRow categoryRow;
    private PrefEditTextRow captionRow;
    private PrefCheckBoxRow showContentRow;
    private PrefOptionListRow showModeRow;
    private PrefCheckBoxRow preloadLinksRow;
    private PrefColorRow colorRow;

    private PrefArrayRow positionsRow;
    private ArrayRowModel positionAdapter;
    private boolean dataChanged = false;
    private Portfolio portfolio;
    private Button okButton;
    private Button cancelButton;

    /**
     * -1 means the caller passed no entry id, which onCreate treats as a new entry and marks as
     * changed.
     */
    private int entryId = -1;

    private Feed feed = null;

    private View.OnClickListener okListener = new ConfigPageStocksOkListener(this);
    private View.OnClickListener cancelListener = new ConfigPageStocksCancelListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracking starts before anything can finish the page, so even pages that close at once
        // record a page view.
        AnalyticsTracker.startTracker("UA-00000000-0", this);
        AnalyticsTracker.trackPageView("ConfigPageStocks");

        super.onCreate(savedInstanceState);
        // Default result, so each early finish reports cancel without a widget id;
        // sendCancelResult adds the id for the cancel button.
        this.setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        String rowData = null;

        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            rowData = extras.getString("EXTRA_ROWDATA");
            entryId = extras.getInt(ConfigurationCentral.ENTRY_ID_EXTRA, -1);
        }

        if (entryId == -1) {
            dataChanged = true;
        }

        try {
            // A parse failure is printed and leaves feed null, which the check below turns into
            // finish().
            feed = Feed.fromXml(rowData);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        };

        // finish() does not stop onCreate, so it returns here rather than go on with a null feed.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID ||
                feed == null) {
            this.finish();
            return;
        }

        this.setContentView(R.layout.configpagestocks);

        Resources resources = this.getResources();

        currencyRow = (PrefEditTextRow) findViewById(R.id.Currency);
        showModeRow = (PrefOptionListRow) findViewById(R.id.showMode);
        categoryRow = (PrefEditTextRow) findViewById(R.id.FeedCategory);
        captionRow = (PrefEditTextRow) findViewById(R.id.FeedCaption);
        showContentRow = (PrefCheckBoxRow) findViewById(R.id.showcontent);
        preloadLinksRow = (PrefCheckBoxRow) findViewById(R.id.preloadLinks);
        colorRow = (PrefColorRow) findViewById(R.id.ColorBar);
        positionsRow = (PrefArrayRow) findViewById(R.id.wpArr);

        okButton = (Button) findViewById(R.id.GoogleNewsOK);
        cancelButton = (Button) findViewById(R.id.GoogleNewsCancel);

        // If loading throws, the page finishes as for a missing feed.
        try {
            // The feed's feedSource holds the portfolio as XML; if it cannot be loaded the page
            // closes with the canceled result.
            portfolio = PortfolioManager.loadPortfolio(feed.feedSource);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.finish();
            return;
        };

        currencyRow.setValue(portfolio.currency);
        showModeRow.setValue(portfolio.showMode);
        categoryRow.setValue(feed.category);
        captionRow.setValue(feed.displayName);
        showContentRow.setChecked(feed.showContent);
        preloadLinksRow.setChecked(feed.preloadLinks);
        colorRow.setColor(feed.feedColor);

        // Listeners are attached after the rows are filled, so filling does not mark the data
        // changed.
        currencyRow.addChangeListener(this);
        showModeRow.addListener(this);
        categoryRow.addChangeListener(this);
        captionRow.addChangeListener(this);
        showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        colorRow.setChangeListener(this);

        positionsRow.addChangeListener(this);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapter's items are the working copy of the positions that positionsRow edits;
        // saveSettings later copies them back into the portfolio.
        positionAdapter = new PortfolioRowsAdapter(this, resources);

        positionAdapter.items.addAll(portfolio.positions);
        // positionsRow gets this activity; replies to activities started through it arrive in
        // onActivityResult below.
        positionsRow.setActivity(this);
        positionsRow.setEntries(positionAdapter);
    }

    /**
     * Back saves like OK, so leaving with back never discards changes.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackEvent("ConfigPageStocks", "Button", "Back", 0);
        saveSettings();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every reply is forwarded whatever its resultCode, and only the request code and data
        // reach the row.
        positionsRow.handleEntryResult(requestCode, data);
    }

    @Override
    public final void onValueChanged(Object oldv, Object newv) {
        dataChanged = true;
    }

    /**
     * Order matters: the portfolio first gets its positions and settings and is serialized into
     * feed.feedSource, then the feed's own fields are updated, and only then is the key taken from
     * the fully updated feed.
     */
    final void saveSettings() {
            Log.d("TIMER", "TIME1");
            // Called with the feed object before any of its fields are changed below.
            WidgetUtils.sendClearMessagesAction(this, widgetId, feed);
            Log.d("TIMER", "TIME2");

            // Only whether category and caption are filled is recorded, as 1 or 0, not the text
            // itself.
            AnalyticsTracker.trackEvent("ConfigPageStocks", "Data_category", "", TextUtils.isEmpty(this.categoryRow.getValue()) ? 0 : 1);
            AnalyticsTracker.trackEvent("ConfigPageStocks", "Data_displayName", "", TextUtils.isEmpty(this.captionRow.getValue()) ? 0 : 1);
            AnalyticsTracker.trackEvent("ConfigPageStocks", "Data_ShowContent", this.showContentRow.isChecked() ? "yes" : "no", 0);
            AnalyticsTracker.trackEvent("ConfigPageStocks", "Data_PreloadLinks", this.preloadLinksRow.isChecked() ? "yes" : "no", 0);
            AnalyticsTracker.trackEvent("ConfigPageStocks", "Data_colorBar", "Color " + this.colorRow.getColor(), 0);

            Log.d("TIMER", "TIME3");

            // Positions are rebuilt in adapter order; every item must be a PortfolioPosition, or
            // the cast throws ClassCastException.
            portfolio.positions.clear();
            for (RowData row : (ArrayList<RowData>) positionAdapter.items) {
                portfolio.positions.add((PortfolioPosition)row);
            };

            Log.d("TIMER", "TIME4");

            // The caption serves as the portfolio title as well as the feed's display name.
            portfolio.title = captionRow.getValue();
            portfolio.currency = currencyRow.getValue();
            portfolio.showMode = showModeRow.getValue();

            Log.d("TIMER", "TIME5");

            try {
                // On failure the error is printed and feedSource keeps the old portfolio XML,
                // while the feed fields below are still updated.
                feed.feedSource = PortfolioManager.portfolioToXml(portfolio);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            };

            Log.d("TIMER", "TIME6");

            feed.category = (categoryRow.getValue() != null ? categoryRow.getValue().toString() : "");
            feed.displayName = (captionRow.getValue() != null ? captionRow.getValue().toString() : "");
            feed.showContent = showContentRow.isChecked();
            feed.preloadLinks = preloadLinksRow.isChecked();
            feed.feedColor = colorRow.getColor();

            Log.d("TIMER", "TIME7");

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        result.putExtra(ConfigurationCentral.ENTRY_ID_EXTRA, entryId);

        Log.d("TIMER", "TIME8");

        String key = null;
        try {
            // If getKey throws, key stays null and the OK result carries a null EXTRA_ROWDATA.
            key = feed.getKey();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        };

        Log.d("TIMER", "TIME9");

        result.putExtra("EXTRA_ROWDATA", key);
        setResult(RESULT_OK, result);
    }

    /**
     * Used by the cancel button to set a canceled result that still carries the widget id, unlike
     * the bare default set in onCreate.
     */
    static void sendCancelResult(ConfigPageStocks page) {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, page.widgetId);
        page.setResult(RESULT_CANCELED, result);
    }
}
