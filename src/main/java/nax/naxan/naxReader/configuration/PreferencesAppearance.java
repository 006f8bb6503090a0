/*
 * Activity that edits one widget's appearance settings: it fills its preference rows from the
 * extras of the launching intent and, in returnSettings, writes them back under the same keys into
 * a RESULT_OK intent. onCreate presets a canceled result, binds every row, reads the page format,
 * fills the option lists and loaded values, and only then attaches listeners. The package-visible
 * rows are read and changed by separate listener classes that receive this activity, for example
 * PreferenceChangeHandler adjusting the shown icons when big buttons change. Each setting is also
 * reported to AnalyticsTracker when returnSettings runs.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.logic.ui.RowLayout;
import nax.naxan.naxReader.logic.ui.WidgetTheme;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.preferences.PrefCheckBoxListRow;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;

public class PreferencesAppearance extends Activity {
    /**
     * Package-private so the listener classes in this package can read and change these rows.
     */
    PrefCheckBoxRow scrollableCheckBox;
    PrefOptionListRow widgetLayoutList;
    PrefOptionListRow categoryModeList;
    PrefCheckBoxListRow shownIconsList;
    PrefCheckBoxRow bigButtons;
    PrefOptionListRow widgetTitleTextSize;
    PrefColorRow widgetTitleColor;

    private PrefEditTextRow widgetCaption;
    private PrefOptionListRow widgetBackground;
    private PrefOptionListRow imageSizeList;
    private PrefOptionListRow rowLayoutList;
    private PrefOptionListRow newsEntryTitleTextSize;
    private PrefColorRow newsEntryTitleColor;
    private PrefOptionListRow newsEntrySummaryTextSize;
    private PrefColorRow newsEntrySummaryColor;
    private PrefOptionListRow newsEntryFooterTextSize;
    private PrefColorRow newsEntryFooterColor;

    private Button okButton;
    private Button cancelButton;

    /**
     * Created during construction with this activity as argument, before onCreate binds any of the
     * rows they work with.
     */
    private View.OnClickListener cancelListener = new AppearanceCancelListener(this);
    private View.OnClickListener okListener = new PreferencesAppearanceOkListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsTracker.startTracker("UA-XXXXXXXX-X", this);
        AnalyticsTracker.trackPageView("PreferencesAppearance");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configpageappearance);

        final Bundle bundle = getIntent().getExtras();
        // Preset so that leaving without returnSettings reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        widgetCaption = (PrefEditTextRow) findViewById(R.id.WidgetCaption);
        scrollableCheckBox = (PrefCheckBoxRow) findViewById(R.id.IsScrollableWidget);
        widgetLayoutList = (PrefOptionListRow) findViewById(R.id.widgetLayout);
        widgetBackground = (PrefOptionListRow) findViewById(R.id.widgetBackground);
        categoryModeList = (PrefOptionListRow) findViewById(R.id.CategoryMode);
        shownIconsList = (PrefCheckBoxListRow) findViewById(R.id.ShownIcons);
        bigButtons = (PrefCheckBoxRow) findViewById(R.id.BigButtons);

        widgetTitleTextSize = (PrefOptionListRow) findViewById(R.id.widgetTitleTextsize);
        widgetTitleColor = (PrefColorRow) findViewById(R.id.widgetTitleColor);

        imageSizeList = (PrefOptionListRow) findViewById(R.id.imageSize);
        rowLayoutList = (PrefOptionListRow) findViewById(R.id.rowLayout);

        newsEntryTitleTextSize = (PrefOptionListRow) findViewById(R.id.newsEntryTitleTextsize);
        newsEntryTitleColor = (PrefColorRow) findViewById(R.id.newsEntryTitleColor);
        newsEntrySummaryTextSize = (PrefOptionListRow) findViewById(R.id.newsEntrySummaryTextsize);
        newsEntrySummaryColor = (PrefColorRow) findViewById(R.id.newsEntrySummaryColor);
        newsEntryFooterTextSize = (PrefOptionListRow) findViewById(R.id.newsEntryFooterTextsize);
        newsEntryFooterColor = (PrefColorRow) findViewById(R.id.newsEntryFooterColor);

        okButton = (Button) findViewById(R.id.OK);
        cancelButton = (Button) findViewById(R.id.Cancel);

        // WMODE must hold the exact name of a PageFormat constant, otherwise valueOf throws
        // IllegalArgumentException; it is read before addValues because addLayoutEntriesToWidget
        // hands pageFormat to the layout filter.
        pageFormat = PageFormat.valueOf(bundle.getString("WMODE"));

        addValues(bundle);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);

        // An A3 format forces scrolling on and locks the checkbox, overriding the SCROLLABLE value
        // loaded just before.
        if (pageFormat == PageFormat.A3) {
            scrollableCheckBox.setChecked(true);
            scrollableCheckBox.setEnabled(false);
        } else {
            scrollableCheckBox.setEnabled(true);
        }
        // Listeners are attached only after loadSettings has set the initial values;
        // notifyListeners then passes the initial WIDGETLAYOUT once, with null as the previous
        // value, so the selection listener sees the starting layout as if it had just been chosen.
        scrollableCheckBox.addChangeListener(new AppearanceRefreshListener(this));
        widgetLayoutList.addListener(new AppearanceSelectionListener(this));
        widgetLayoutList.notifyListeners(null, bundle.getString("WIDGETLAYOUT"));
        shownIconsList.addChangeListener(new AppearanceCategoryListener(this));
        bigButtons.addChangeListener(new PreferenceChangeHandler(this));
    }

    /**
     * Fills the option lists first, then loads the saved values into the rows.
     */
    private void addValues(final Bundle bundle) {
        addLayoutEntriesToWidget();
        addBackgroundEntriesToBackground();
        loadSettings(bundle);
    }

    /**
     * Set in onCreate from the WMODE extra before addValues; null until then.
     */
    private PageFormat pageFormat;

    private void addBackgroundEntriesToBackground() {
        ArrayList<String> bg = new ArrayList<String>();
        ArrayList<String> bgval = new ArrayList<String>();
        // Each theme's name is shown and its key in WidgetTheme.styles is stored as the value; the
        // order follows the map's key iteration order.
        for (String name : WidgetTheme.styles.keySet()) {
            WidgetTheme theme = WidgetTheme.styles.get(name);
            bg.add(theme.name);
            bgval.add(name);
        }
        widgetBackground.setEntries(bg, bgval);
    }

    private void addLayoutEntriesToWidget() {
        ArrayList<String> rowEntries = new ArrayList<String>();
        ArrayList<String> rowValues = new ArrayList<String>();

        // Row layouts use key as the shown entry and name as the stored value, the reverse of the
        // main layout presets below.
        for (RowLayout row : RowLayout.rows) {
            rowEntries.add(row.key);
            rowValues.add(row.name);
        }

        rowLayoutList.setEntries(rowEntries, rowValues);

        ArrayList<String> mainEntries = new ArrayList<String>();
        ArrayList<String> mainValues = new ArrayList<String>();
        for (MainLayoutStructure mainLayout : MainLayoutStructure.presets) {
            mainEntries.add(mainLayout.name);
            mainValues.add(mainLayout.key);
        }

        widgetLayoutList.setEntries(mainEntries, mainValues);
        // The filter receives pageFormat, so it must already be set when this runs.
        widgetLayoutList.setFilter(new AppearanceFilterProvider(this, pageFormat));
    }

    private void loadSettings(final Bundle bundle) {
        scrollableCheckBox.setChecked(bundle.getBoolean("SCROLLABLE"));
        widgetCaption.setValue(bundle.getString("WIDGETCAPTION"));
        widgetLayoutList.setValue(bundle.getString("WIDGETLAYOUT"));
        widgetBackground.setValue(bundle.getString("WIDGETBACKGROUND"));
        categoryModeList.setValue(bundle.getString("CATEGORYMODE"));

        // Icons are stored as a bit mask, 7 when the extra is missing; each entry value is a bit
        // that is selected when fully contained in the mask, e.g. mask 5 with values 1, 2 and 4
        // selects 1 and 4 because 5 & 2 is 0.
        final int shownIcons = bundle.getInt("SHOWNICONS", 7);
        ArrayList<String> selected = new ArrayList<String>();
        // Entry values must be decimal integer strings; parseInt throws NumberFormatException
        // otherwise.
        for (String val : (List<String>) shownIconsList.entryValues) {
            final int checkedValue = Integer.parseInt(val);

            if ((checkedValue & shownIcons) == checkedValue) {
                selected.add(val);
            }
        }

        shownIconsList.setSelected(selected);
        bigButtons.setChecked(bundle.getBoolean("BIGBUTTONS"));

        widgetTitleTextSize.setValue(bundle.getString("WIDGETTITLETEXTSIZE"));
        // Missing color extras read as 0 from getInt, as do the other colors below.
        widgetTitleColor.setColor(bundle.getInt("WIDGETTITLECOLOR"));

        // IMAGESIZE arrives as an int and is turned into a string to match the option values.
        imageSizeList.setValue(Integer.toString(bundle.getInt("IMAGESIZE")));
        rowLayoutList.setValue(bundle.getString("ROWLAYOUT"));

        newsEntryTitleTextSize.setValue(bundle.getString("NEWSENTRYTITLETEXTSIZE"));
        newsEntryTitleColor.setColor(bundle.getInt("NEWSENTRYTITLECOLOR"));
        newsEntrySummaryTextSize.setValue(bundle.getString("NEWSENTRYSUMMARYTEXTSIZE"));
        newsEntrySummaryColor.setColor(bundle.getInt("NEWSENTRYSUMMARYCOLOR"));
        newsEntryFooterTextSize.setValue(bundle.getString("NEWSENTRYFOOTERTEXTSIZE"));
        newsEntryFooterColor.setColor(bundle.getInt("NEWSENTRYFOOTERCOLOR"));
    }

    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, which finishes the activity, so the RESULT_OK
        // intent is in place when the result is delivered.
        returnSettings();
        super.onBackPressed();
    }

    /**
     * Package-private so other classes in this package can call it; it sets the result but does
     * not finish the activity.
     */
    final void returnSettings() {
        // Every setting is reported as its own analytics event; colors are sent as text such as
        // "Color 255".
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Button", "Back", 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_WidgetLayout", widgetLayoutList.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_Scrollable", scrollableCheckBox.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_WidgetBackground", widgetBackground.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_CategoryMode", categoryModeList.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_BigButtons", bigButtons.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_RowLayout", rowLayoutList.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_ImageSize", imageSizeList.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_widgetTitleTextsize", widgetTitleTextSize.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_widgetTitleColor", "Color " + widgetTitleColor.getColor(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntryTitleTextsize", newsEntryTitleTextSize.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntryTitleColor", "Color " + newsEntryTitleColor.getColor(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntrySummaryTextsize", newsEntrySummaryTextSize.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntrySummaryColor", "Color " + newsEntrySummaryColor.getColor(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntryFooterTextsize", newsEntryFooterTextSize.getValue(), 0);
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_newsEntryFooterColor", "Color " + newsEntryFooterColor.getColor(), 0);

        Intent answerIntent = new Intent();

        answerIntent.putExtra("WIDGETCAPTION", widgetCaption.getValue());
        answerIntent.putExtra("WIDGETLAYOUT", widgetLayoutList.getValue());
        answerIntent.putExtra("WIDGETBACKGROUND", widgetBackground.getValue());
        answerIntent.putExtra("CATEGORYMODE", categoryModeList.getValue());

        // Rebuilds the bit mask by OR-ing the selected values: "1" and "4" give 5, an empty
        // selection gives 0, and duplicates leave the result unchanged.
        final ArrayList<String> selected = shownIconsList.getSelectedValues();
        int shownIcons = 0;
        for (String v : selected) {
            shownIcons = shownIcons | Integer.parseInt(v);
        }

        answerIntent.putExtra("SHOWNICONS", shownIcons);
        // The mask goes in the numeric value field of the event, with an empty label.
        AnalyticsTracker.trackEvent("PreferencesAppearance", "Data_ShownIcons", "", shownIcons);

        answerIntent.putExtra("BIGBUTTONS", bigButtons.isChecked());
        answerIntent.putExtra("WIDGETTITLETEXTSIZE", widgetTitleTextSize.getValue());
        answerIntent.putExtra("WIDGETTITLECOLOR", widgetTitleColor.getColor());
        answerIntent.putExtra("IMAGESIZE", imageSizeList.getValue());
        answerIntent.putExtra("ROWLAYOUT", rowLayoutList.getValue());
        answerIntent.putExtra("SCROLLABLE", scrollableCheckBox.isChecked());

        answerIntent.putExtra("NEWSENTRYTITLETEXTSIZE", newsEntryTitleTextSize.getValue());
        answerIntent.putExtra("NEWSENTRYTITLECOLOR", newsEntryTitleColor.getColor());
        answerIntent.putExtra("NEWSENTRYSUMMARYTEXTSIZE", newsEntrySummaryTextSize.getValue());
        answerIntent.putExtra("NEWSENTRYSUMMARYCOLOR", newsEntrySummaryColor.getColor());
        answerIntent.putExtra("NEWSENTRYFOOTERTEXTSIZE", newsEntryFooterTextSize.getValue());
        answerIntent.putExtra("NEWSENTRYFOOTERCOLOR", newsEntryFooterColor.getColor());

        // Only this call turns the preset canceled result into RESULT_OK carrying all settings.
        setResult(RESULT_OK, answerIntent);
    }
}
