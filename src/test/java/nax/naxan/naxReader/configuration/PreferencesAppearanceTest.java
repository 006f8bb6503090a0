/*
 * Tests for the appearance page that opens from the widget setup. They check that it starts with
 * the widget's values, and that OK and back return the changes into central.widget while cancel
 * returns nothing. They also check how the layout list is filtered by page format and by the
 * scrollable box, and which controls a chosen layout locks. The helpers drive the option dialogs,
 * the multi-choice icon dialog and the colour picker much as a user would, so each test works
 * through taps and chosen labels.
 */
package nax.naxan.naxReader.configuration;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAppearanceTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own host.
     */
    final WidgetHost host = new WidgetHost();

    /**
     * Taps the appearance link and returns the page that the setup activity started.
     */
    static PreferencesAppearance openAppearance(ConfigurationCentral central) {
        WidgetHost.click(central, R.id.AppearanceLink);
        return WidgetHost.next(central, PreferencesAppearance.class).get();
    }

    static PrefOptionListRow option(PreferencesAppearance page, int id) {
        return (PrefOptionListRow) page.findViewById(id);
    }

    /**
     * Taps the row and picks the dialog item by its visible label; the tests then check the stored
     * value it maps to.
     */
    static void choose(PreferencesAppearance page, int id, String label) {
        page.findViewById(id).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), label);
    }

    /**
     * Lists the labels the row's dialog offers, and dismisses the dialog so the next tap starts
     * clean.
     */
    static List<String> offered(PreferencesAppearance page, int id) {
        page.findViewById(id).performClick();
        List<String> labels = new ArrayList<String>();
        for (CharSequence item : shadowOf(WidgetHost.dialog()).getItems()) labels.add(item.toString());
        WidgetHost.dialog().dismiss();
        return labels;
    }

    /** Ticks or unticks the icon with this value in the shown-icons dialog. */
    static void toggleIcon(PreferencesAppearance page, String value) {
        page.shownIconsList.performClick();
        // The item position is the value's index in entryValues, so the value "2" ticks whichever
        // item stands at that index.
        shadowOf(WidgetHost.dialog()).clickOnItem(page.shownIconsList.entryValues.indexOf(value));
        WidgetHost.dialog().dismiss();
    }

    /** Taps the colour row, taps the swatch at this place in the picker and presses OK; returns the colour. */
    static int pickColor(PreferencesAppearance page, int id, int swatch) {
        // The picker is found as the latest dialog shown, and its swatches by walking all of its
        // views.
        page.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<View>();
        collect(picker.getWindow().getDecorView(), views);
        List<View> swatches = new ArrayList<View>();
        // Swatches are the views whose tag is an Integer. Their order is the depth-first order of
        // collect, so swatch 13 is the fourteenth such view.
        for (View v : views) if (v.getTag() instanceof Integer) swatches.add(v);
        swatches.get(swatch).performClick();
        // Presses the button whose text is the platform's OK string, which closes the picker and
        // applies the colour.
        for (View v : views) if (v instanceof Button && ((Button) v).getText().toString().equals(page.getString(android.R.string.ok))) v.performClick();
        assertFalse(picker.isShowing());
        // The swatch's tag is the colour it stands for, which the test compares with the widget
        // afterwards.
        return (Integer) swatches.get(swatch).getTag();
    }

    /**
     * Pre-order walk: a parent comes before its children, which keeps the swatch order fixed for
     * the given layout.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void okReturnsTheValuesAndCentralTakesThemIntoTheWidget() {
        int id = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = ConfigurationCentralTest.openAccepted(id);
        PreferencesAppearance page = openAppearance(central);
        // The page opens with the widget's values.
        assertEquals(central.widget.mainLayoutStructure, option(page, R.id.widgetLayout).getValue());
        assertEquals("" + central.widget.imageSize, option(page, R.id.imageSize).getValue());

        WidgetHost.type(page.findViewById(R.id.WidgetCaption), "My news");
        choose(page, R.id.widgetLayout, "Standard >3.0");
        choose(page, R.id.widgetBackground, "Smoked");
        choose(page, R.id.CategoryMode, "Five categories");
        toggleIcon(page, "2");
        page.bigButtons.performClick();
        choose(page, R.id.imageSize, "20 % of the screen width");
        choose(page, R.id.rowLayout, "Image Left");
        choose(page, R.id.widgetTitleTextsize, "Big");
        choose(page, R.id.newsEntryTitleTextsize, "Small");
        choose(page, R.id.newsEntrySummaryTextsize, "Big");
        choose(page, R.id.newsEntryFooterTextsize, "Small");
        int titleColor = pickColor(page, R.id.widgetTitleColor, 0);
        int entryColor = pickColor(page, R.id.newsEntryTitleColor, 13);
        int summaryColor = pickColor(page, R.id.newsEntrySummaryColor, 30);
        int footerColor = pickColor(page, R.id.newsEntryFooterColor, 59);
        WidgetHost.click(page, R.id.OK);
        // Without handing the result back, central.widget would keep its old values.
        WidgetHost.returnResult(central, page);

        ConfiguratorWidget w = central.widget;
        // Labels map to stored values: "Standard >3.0" to "Honeycomb Standard", "Five categories"
        // to "Show 5 categories", and "20 % of the screen width" to 20. isScrollable stays true
        // because A3 locks it.
        assertEquals(Arrays.asList("My news", true, "Honeycomb Standard", "Smoked", "Show 5 categories", 5, false, 20, "Image Left"),
                Arrays.asList(w.widgetCaption, w.isScrollable, w.mainLayoutStructure, w.mainLayout, w.categoryMode, w.shownIcons, w.bigButtons, w.imageSize, w.rowLayout));
        assertEquals(Arrays.asList("big", "small", "big", "small"),
                Arrays.asList(w.widgetTitleTextsize, w.newsEntryTitleTextsize, w.newsEntrySummaryTextsize, w.newsEntryFooterTextsize));
        assertEquals(Arrays.asList(titleColor, entryColor, summaryColor, footerColor),
                Arrays.asList(w.widgetTitleColor, w.newsEntryTitleColor, w.newsEntrySummaryColor, w.newsEntryFooterColor));
        // The colour row still holds the picked colour after the page closed.
        assertEquals(((PrefColorRow) page.findViewById(R.id.widgetTitleColor)).getColor(), titleColor);

        // The page's values reach storage only when the setup's OK saves the widget.
        WidgetHost.click(central, R.id.ConfigOK);
        assertEquals("Smoked", ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3).mainLayout);
    }

    @Test
    public void backReturnsTheValuesCancelReturnsNothing() {
        ConfigurationCentral central = ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class));
        PreferencesAppearance page = openAppearance(central);
        choose(page, R.id.CategoryMode, "Five categories");
        // Back returns the changed values just as OK does.
        page.onBackPressed();
        WidgetHost.returnResult(central, page);
        assertEquals("Show 5 categories", central.widget.categoryMode);

        page = openAppearance(central);
        choose(page, R.id.CategoryMode, "No categories");
        // Cancel returns RESULT_CANCELED, and the widget keeps the value taken in before.
        WidgetHost.click(page, R.id.Cancel);
        assertEquals(RESULT_CANCELED, shadowOf(page).getResultCode());
        WidgetHost.returnResult(central, page);
        assertEquals("Show 5 categories", central.widget.categoryMode);
    }

    @Test
    public void a3LocksScrollableOffersA3LayoutsAndALayoutLocksWhatItCannotShow() {
        PreferencesAppearance page = openAppearance(ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class)));
        // On an A3 widget the scrollable box is ticked and cannot be changed.
        assertTrue(page.scrollableCheckBox.isChecked());
        assertFalse(page.scrollableCheckBox.isEnabled());
        // Only the three A3 layouts are offered; the second label does end in a space.
        assertEquals(Arrays.asList("Standard >3.0", "Extended >3.0 ", "Pure >3.0"), offered(page, R.id.widgetLayout));

        // The pure layout forces big buttons on, clears the shown icons, sets one category and
        // disables all five controls it has no use for.
        choose(page, R.id.widgetLayout, "Pure >3.0");
        assertTrue(page.bigButtons.isChecked());
        assertEquals(Arrays.asList(false, false, false, false, false),
                Arrays.asList(page.bigButtons.isEnabled(), page.shownIconsList.isEnabled(), page.categoryModeList.isEnabled(),
                        page.widgetTitleTextSize.isEnabled(), page.widgetTitleColor.isEnabled()));
        assertTrue(page.shownIconsList.getSelectedValues().isEmpty());
        assertEquals("Show 1 categories", page.categoryModeList.getValue());

        // Switching to the extended layout enables the same five controls again.
        choose(page, R.id.widgetLayout, "Extended >3.0 ");
        assertEquals(Arrays.asList(true, true, true, true, true),
                Arrays.asList(page.bigButtons.isEnabled(), page.shownIconsList.isEnabled(), page.categoryModeList.isEnabled(),
                        page.widgetTitleTextSize.isEnabled(), page.widgetTitleColor.isEnabled()));
    }

    @Test
    public void beforeA3TheLayoutsFollowTheScrollableBox() {
        int id = host.place(ScrollableRssWidgetA3.class);
        // A widget stored with scrollable off, so the layouts for the older format follow the box
        // instead of the A3 list.
        ConfiguratorWidget saved = ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.Standard);
        saved.isScrollable = false;
        saved.save(host.app, id);
        PreferencesAppearance page = openAppearance(ConfigurationCentralTest.openAccepted(id));
        assertEquals("Standard Extended", page.widgetLayoutList.getValue());
        assertTrue(page.scrollableCheckBox.isEnabled());
        assertEquals(Arrays.asList("Standard", "Standard Extended", "Standard Pure"), offered(page, R.id.widgetLayout));

        // Ticking the box changes the filter; the layout it now refuses moves to the first it takes.
        page.scrollableCheckBox.performClick();
        assertEquals(Arrays.asList("Standard"), offered(page, R.id.widgetLayout));
        // "Standard Extended" is no longer offered once the box is ticked, so the value moves to
        // "Standard", the first layout still offered.
        assertEquals("Standard", page.widgetLayoutList.getValue());
    }

    @Test
    public void bigButtonsAndTheSettingsIconKeepTheSettingsReachable() {
        PreferencesAppearance page = openAppearance(ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class)));
        // Big buttons start ticked, so this click turns them off and makes room for the two
        // couplings checked below.
        page.bigButtons.performClick();
        assertFalse(page.bigButtons.isChecked());
        // Unticking the settings icon turns big buttons back on (AppearanceCategoryListener) ...
        toggleIcon(page, "4");
        assertTrue(page.bigButtons.isChecked());
        // ... and turning big buttons off ticks the settings icon again (PreferenceChangeHandler).
        page.bigButtons.performClick();
        assertTrue(page.shownIconsList.getSelectedValues().contains("4"));
    }
}
