/*
 * Robolectric tests of the news directory flow: the ConfigPageFeedzilla settings page, the
 * culture, category and article screens, and the widget rows and MessageDataProvider columns
 * filled from a saved directory feed. Each test starts StubServers in @Before; serverAnswersErrors
 * points the stubs.dir system property at a folder whose data file lists nothing, so every request
 * fails, and @After points it back so one test's error mode cannot carry into the next. Screens
 * that load in the background are polled with WidgetHost.waitFor, and results between activities
 * are passed by hand through open and answer, since Robolectric does not start a requested
 * activity by itself.
 */
package nax.naxan.naxReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.plugin.ui.ConfigPageFeedzilla;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.ArticleList;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.CategorySelection;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.CultureSelection;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * The news directory jobs against the local directory stand-in (stubs/data/feedzilla.txt): the
 * feed's settings page, culture and category choice, the article list and the widget's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedzillaTest {
    /**
     * A fresh host per test, made after the servers start.
     */
    private WidgetHost host;

    @Before
    public void start() {
        StubServers.start();
        host = new WidgetHost();
    }

    @Test
    public void chosenSubcategoryIsStoredAndTheWidgetShowsItsArticles() throws Exception {
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        // ConfigurationCentral opens for this widget id with a dialog already showing; pressing
        // its positive button comes before the feeds row is used.
        Activity central = Robolectric.buildActivity(ConfigurationCentral.class,
                new Intent(host.app, ConfigurationCentral.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        WidgetHost.press(WidgetHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        Activity page = addFeedzillaFeed(central);
        // request is static and each open overwrites it, so the page's own request is kept here
        // for answering central later.
        Intent pageRequest = request;

        // The browser link starts the culture list; its answer is the directory's choice.
        WidgetHost.click(page, R.id.openFeedzillaBrowser);
        // The browser is only started for a result; the test answers it with the extras
        // CultureSelection hands back.
        Intent browser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CultureSelection.class.getName(), browser.getComponent().getClassName());
        shadowOf(page).receiveResult(browser, Activity.RESULT_OK, new Intent()
                .putExtra("culture_code", culture("en_us")).putExtra("category", category(26, "Sports"))
                .putExtra("subcategory", subcategory(26, 1301, "Football")));
        // The subcategory's display name fills the caption and the category's the category row.
        assertEquals(Arrays.asList("Football"), WidgetHost.texts(page.findViewById(R.id.FeedCaption), R.id.ValueView));
        assertEquals(Arrays.asList("Sports"), WidgetHost.texts(page.findViewById(R.id.FeedCategory), R.id.ValueView));
        page.findViewById(R.id.showcontent).performClick();
        WidgetHost.click(page, R.id.GoogleNewsOK);
        // Hands the page's result to central and lets the main looper run what that posts.
        answer(central, pageRequest, page);
        // The first update meets error answers: the widget shows no rows, and no error row.
        serverAnswersErrors(true);
        WidgetHost.click(central, R.id.ConfigOK);
        host.settle();
        host.fireDueAlarms();
        assertEquals(0, host.rows(widgetId).size());
        serverAnswersErrors(false);
        // The refresh broadcast makes the widget load again, now with working answers.
        host.broadcast(new Intent(ScrollableRssWidgetA3.ACTION_REFRESH).setClass(host.app, ScrollableRssWidgetA3.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        // The subcategory's articles, newest first, with summary, link, date, source and image.
        assertEquals(Arrays.asList("Striker signs four-year contract", "Munich wins the cup final"), host.rows(widgetId));
        assertEquals(Arrays.asList("The club confirmed the transfer on Thursday.", "A late header in extra time decided the final."),
                column(widgetId, "SUMMARY"));
        assertEquals(Arrays.asList("http://sport.example.org/2013/06/13/transfer", "http://sport.example.org/2013/06/11/cup-final"),
                column(widgetId, "LINK"));
        assertEquals(Arrays.asList("Example Sport", "Example Sport"), column(widgetId, "GOOGLESOURCETITLE"));
        // Dates are stored as epoch milliseconds in text; the first value is the larger, matching
        // newest first.
        assertEquals(Arrays.asList("1371115800000", "1370961600000"), column(widgetId, "INTERNALDATE"));
        // An article without an image gets an empty string, not null.
        assertEquals(Arrays.asList("", "http://api.feedzilla.com/v1/articles/1/image.png"), column(widgetId, "IMAGELINK"));
        ImageView image = (ImageView) host.rowViews(widgetId).get(1).findViewById(R.id.rssImage);
        // The second row's image must hold a bitmap wider than one pixel.
        assertTrue(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1);
        host.shutdown();
    }

    @Test
    public void pageBackSavesTheRowsAndCancelCancels() throws Exception {
        int widgetId = host.place(ScrollableRssWidgetA3.class);
        Activity central = Robolectric.buildActivity(ConfigurationCentral.class,
                new Intent(host.app, ConfigurationCentral.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        WidgetHost.press(WidgetHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        ConfigPageFeedzilla page = addFeedzillaFeed(central);
        page.findViewById(R.id.preloadLinks).performClick();
        page.findViewById(R.id.messageCount).performClick();
        WidgetHost.chooseItem(WidgetHost.dialog(), "10");
        page.findViewById(R.id.ColorBar).performClick();
        // The dialog's root layout: child 0 is the preview strip, child 1 the first swatch row,
        // whose first swatch is hue 0 at full colour, Color.RED, and the last child holds the
        // buttons, OK first.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) picker.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) picker.getChildAt(picker.getChildCount() - 1)).getChildAt(0).performClick();
        // Back stores the settings with RESULT_OK, and the XML is then checked piece by piece.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        String xml = shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA");
        for (String row : new String[] {"<preloadLinks>true</preloadLinks>", "<maxMessageCount>10</maxMessageCount>",
                "<feedColor>" + Color.RED + "</feedColor>", "<feedKind>FEEDZILLANEWSBROWSER</feedKind>"}) {
            assertTrue(xml, xml.contains(row));
        }

        // A second page for the cancel path: no row data and RESULT_CANCELED.
        page = addFeedzillaFeed(central);
        WidgetHost.click(page, R.id.GoogleNewsCancel);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getResultIntent().getStringExtra("EXTRA_ROWDATA"));
    }

    @Test
    public void cultureListShowsFlagsAndHandsBackTheCategoryChoice() throws Exception {
        CultureSelection cultures = Robolectric.buildActivity(CultureSelection.class).setup().get();
        final ListView list = (ListView) cultures.findViewById(R.id.cultureList);
        // The list loads in the background; three rows means the directory's two cultures and the
        // added one.
        WidgetHost.waitFor(() -> list.getChildCount() == 3);
        // The directory's cultures and the Japan entry the app adds, each with its flag.
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            codes.addAll(WidgetHost.texts(list.getChildAt(i), R.id.culture_code));
            // Each row must have a flag drawable, the added culture included.
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.countryimg)).getDrawable());
        }
        assertEquals(Arrays.asList("en_us", "de_de", "ja"), codes);

        // Position 2 is the ja row, the one the app adds.
        list.performItemClick(list.getChildAt(2), 2, 2);
        CategorySelection categories = open(cultures, CategorySelection.class);
        final ExpandableListView groups = (ExpandableListView) categories.findViewById(R.id.categoryList);
        // ja has two category groups.
        WidgetHost.waitFor(() -> groups.getChildCount() == 2);
        assertEquals("スポーツ", WidgetHost.texts(groups.getChildAt(0), R.id.categoryname).get(0));
        groups.getChildAt(0).findViewById(R.id.selectForFeed).performClick();
        // Delivers the category screen's choice to the culture screen, which finishes with its own
        // result carrying it on.
        answer(cultures, request, categories);
        assertTrue(cultures.isFinishing());
        Intent choice = shadowOf(cultures).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cultures).getResultCode());
        assertEquals("ja", ((Culture) choice.getParcelableExtra("culture_code")).culture_code);
        assertEquals(226, ((Category) choice.getParcelableExtra("category")).category_id);
        // Choosing a whole category sends no subcategory.
        assertNull(choice.getParcelableExtra("subcategory"));
    }

    @Test
    public void categoryListExpandsToSubcategoriesAndTheFirstCanBeChosen() throws Exception {
        CategorySelection selection = categorySelection("en_us");
        ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.categoryList);
        // Once Sports is open, names lists groups and children in screen order: Sports, its two
        // subcategories, then Science.
        expand(list, 0, "Football");
        assertEquals(Arrays.asList("Sports", "Football", "Tennis", "Science"), names(list));

        // Row 1 is Football, the first subcategory of Sports.
        list.getChildAt(1).findViewById(R.id.selectForFeed).performClick();
        assertTrue(selection.isFinishing());
        Intent choice = shadowOf(selection).getResultIntent();
        assertEquals("en_us", ((Culture) choice.getParcelableExtra("culture_code")).culture_code);
        assertEquals(26, ((Category) choice.getParcelableExtra("category")).category_id);
        assertEquals(1301, ((SubCategory) choice.getParcelableExtra("subcategory")).subcategory_id);
    }

    @Test
    public void articleListShowsArticlesWithImagesAndOpensOne() throws Exception {
        CategorySelection selection = categorySelection("en_us");
        ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.categoryList);
        // A category's show-content button lists all its articles, newest first.
        list.getChildAt(0).findViewById(R.id.showContent).performClick();
        ArticleList articles = Robolectric.buildActivity(ArticleList.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) articles.findViewById(R.id.articleList);
        // Images load after the text, so the wait also covers the second row's picture.
        WidgetHost.waitFor(() -> rows.getChildCount() == 3 && imageShown(rows.getChildAt(1)));
        assertEquals(Arrays.asList("Striker signs four-year contract", "The club confirmed the transfer on Thursday.", "Example Sport"),
                texts(rows.getChildAt(0), R.id.title, R.id.content, R.id.source));
        assertEquals("Munich wins the cup final", WidgetHost.texts(rows.getChildAt(1), R.id.title).get(0));
        assertFalse(imageShown(rows.getChildAt(0)));
        // Tapping an article starts an ACTION_VIEW for its link.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent view = shadowOf(articles).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://sport.example.org/2013/06/11/cup-final", view.getDataString());

        // A subcategory row opens that subcategory's articles.
        expand(list, 0, "Tennis");
        // Row 2 is Tennis, counting Sports and Football before it; the id passed is the one the
        // list reports for that row.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        articles = Robolectric.buildActivity(ArticleList.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        final ListView tennis = (ListView) articles.findViewById(R.id.articleList);
        WidgetHost.waitFor(() -> tennis.getChildCount() == 1);
        assertEquals("New champion at the Paris final", WidgetHost.texts(tennis.getChildAt(0), R.id.title).get(0));
    }

    @Test
    public void recreatedListsKeepTheirCultureAndChoice() throws Exception {
        // As after a rotation, each screen is made again from the state it saved.
        CategorySelection selection = Robolectric.buildActivity(CategorySelection.class,
                new Intent().putExtra("culture_code", culture("de_de"))).setup().recreate().get();
        final ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.categoryList);
        WidgetHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Sport", "Wissenschaft"), names(list));
        list.getChildAt(0).findViewById(R.id.showContent).performClick();
        // The article screen is recreated too and must still show the de_de category's article.
        ArticleList articles = Robolectric.buildActivity(ArticleList.class, shadowOf(selection).getNextStartedActivity()).setup().recreate().get();
        final ListView rows = (ListView) articles.findViewById(R.id.articleList);
        WidgetHost.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Muenchen gewinnt das Pokalfinale", WidgetHost.texts(rows.getChildAt(0), R.id.title).get(0));
    }

    @Test
    public void errorAnswersShowRetryAndRetryLoadsAgain() throws Exception {
        // Categories, subcategories and articles, each first met with an error answer.
        serverAnswersErrors(true);
        // With errors on, the categories fail: the retry button shows and no adapter is set.
        final CategorySelection selection = Robolectric.buildActivity(CategorySelection.class,
                new Intent().putExtra("culture_code", culture("en_us"))).setup().get();
        final ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.categoryList);
        WidgetHost.waitFor(() -> selection.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        assertNull(list.getExpandableListAdapter());

        serverAnswersErrors(false);
        WidgetHost.click(selection, R.id.retryButton);
        // Retry with working answers fills both groups.
        WidgetHost.waitFor(() -> list.getChildCount() == 2);

        // A failed subcategory load shows the row's retry button; retry loads them.
        serverAnswersErrors(true);
        // Group 1 is Science; its failed load shows an error row in place of subcategories.
        expand(list, 1, "Error...");
        serverAnswersErrors(false);
        // Row 2 is that error row, after the two group rows.
        list.getChildAt(2).findViewById(R.id.retryButton).performClick();
        WidgetHost.waitFor(() -> names(list).contains("Space"));

        serverAnswersErrors(true);
        list.getChildAt(0).findViewById(R.id.showContent).performClick();
        // The article screen also fails first and shows its own retry button.
        final ArticleList articles = Robolectric.buildActivity(ArticleList.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) articles.findViewById(R.id.articleList);
        WidgetHost.waitFor(() -> articles.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        serverAnswersErrors(false);
        WidgetHost.click(articles, R.id.retryButton);
        WidgetHost.waitFor(() -> rows.getChildCount() == 3);
    }

    // ---- helpers ----

    private static final String DATA = System.getProperty("stubs.dir", "stubs");

    /** Points the directory stand-in at an empty data file (every address then answers 404), or back. */
    private static void serverAnswersErrors(boolean errors) throws java.io.IOException {
        // The empty data folder lives in the system temp directory and is written again on each
        // call, so it exists whichever mode is chosen.
        File broken = new File(System.getProperty("java.io.tmpdir"), "feedzilla-errors");
        new File(broken, "data").mkdirs();
        Files.write(new File(broken, "data/feedzilla.txt").toPath(), "# nothing is known\n".getBytes());
        // Only the property changes; DATA, read when the class loads, is the value put back.
        System.setProperty("stubs.dir", errors ? broken.getPath() : DATA);
    }

    @After
    public void serverAnswersAgain() throws java.io.IOException {
        serverAnswersErrors(false);
    }

    /**
     * Set by open and read by tests that answer the activity that did the opening.
     */
    private static Intent request;

    /** Starts the activity that `from` started for a result first, keeping its intent in request. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // The next started-for-result intent must target cls; building from that same intent
        // passes its extras through.
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Adds a feed through the feeds row, choosing the news directory, and opens its page. */
    private static ConfigPageFeedzilla addFeedzillaFeed(Activity central) {
        // The add button opens a dialog of feed kinds; choosing the directory starts its settings
        // page for a result.
        WidgetHost.click(central, R.id.ArrayAddEntryImageButton);
        WidgetHost.chooseItem(WidgetHost.dialog(), central.getString(R.string.FeedzillaNewsBrowser));
        return open(central, ConfigPageFeedzilla.class);
    }

    private static void answer(Activity from, Intent request, Activity finished) {
        // The result reaches onActivityResult of from; idling the main looper then runs anything
        // it posted.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CategorySelection categorySelection(String cultureCode) throws InterruptedException {
        CategorySelection selection = Robolectric.buildActivity(CategorySelection.class,
                new Intent().putExtra("culture_code", culture(cultureCode))).setup().get();
        final ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.categoryList);
        // Waits only for the first group rows to appear.
        WidgetHost.waitFor(() -> list.getChildCount() > 0);
        return selection;
    }

    /**
     * Taps the group open, as a person would, until one of its rows shows the name (a row shows
     * "Loading..." when its subcategories did not come within 100 ms; closing and opening the
     * group again redraws it).
     */
    private static void expand(final ExpandableListView list, int group, final String name) throws InterruptedException {
        // At most 30 attempts; a group is collapsed first so the click opens it again, and
        // waitFor(() -> true) lets pending work run once between attempts.
        for (int attempt = 0; attempt < 30 && !names(list).contains(name); attempt++) {
            if (list.isGroupExpanded(group)) list.collapseGroup(group);
            list.performItemClick(list.getChildAt(group), group, list.getItemIdAtPosition(group));
            WidgetHost.waitFor(() -> true);
        }
        // On failure the message lists the names the rows show.
        assertTrue(names(list).toString(), names(list).contains(name));
    }

    /**
     * Reads every visible row, groups and children alike, in screen order.
     */
    private static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) names.addAll(WidgetHost.texts(list.getChildAt(i), R.id.categoryname));
        return names;
    }

    private static boolean imageShown(View row) {
        android.graphics.drawable.Drawable image = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        // True only for a BitmapDrawable that has a bitmap; no drawable or any other kind counts
        // as not shown.
        return image instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) image).getBitmap() != null;
    }

    /**
     * Reads the given ids of one row in the order given.
     */
    private static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) texts.addAll(WidgetHost.texts(row, id));
        return texts;
    }

    private List<String> column(int widgetId, String name) {
        List<String> values = new ArrayList<String>();
        // Reads one named column of the widget's messages in cursor order, which the tests match
        // against the row order; getColumnIndexOrThrow fails the test on an unknown column.
        Cursor c = host.app.getContentResolver().query(MessageDataProvider.buildUri(widgetId, null), null, null, null, null);
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }

    private static Culture culture(String code) {
        // The culture, category and subcategory objects are built by hand with only the fields the
        // screens read.
        Culture c = new Culture();
        c.culture_code = code;
        return c;
    }

    private static Category category(int id, String name) {
        Category c = new Category();
        c.category_id = id;
        c.display_category_name = name;
        return c;
    }

    private static SubCategory subcategory(int categoryId, int id, String name) {
        SubCategory s = new SubCategory();
        s.category_id = categoryId;
        s.subcategory_id = id;
        s.display_subcategory_name = name;
        s.english_subcategory_name = name;
        // The subcategory's url name is its name in lower case, so Football gives football.
        s.url_subcategory_name = name.toLowerCase();
        return s;
    }
}
