/*
 * Builds the RemoteViews for one home-screen widget from its stored ConfiguratorWidget and sends
 * them to AppWidgetManager. The create factory loads the configuration and picks a layout through
 * MainLayoutStructure.forWidget and a drawable set from WidgetTheme. It then shows, hides and
 * binds the buttons, sets caption colours, sizes and texts, and sets up a remote list, a scrolling
 * row list or a static list of message rows. The returned instance is adjusted through chainable
 * setters such as progress, status, captions and refresh button, and finally sent with pushUpdate,
 * which also fires any scroll close and start broadcasts prepared during create. Two static maps
 * keep per-widget-id state across instances within the process: whether the scroll setup was done,
 * and whether the refresh button is hidden.
 */
package nax.naxan.naxReader.logic.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.WidgetIntents;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.widgets.MessageWidgetService;
import nax.naxan.naxReader.widgets.ScrollableRssWidget;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

public final class WidgetStyler {

    /**
     * Widget ids whose scroll list has been set up. applyRowLayout skips the Standard-format
     * scroll setup for an id already present, while a forced-scrolling create prepares it again.
     * Shared by every instance in the process.
     */
    private static HashMap scrollingWidgets = new HashMap();
    /**
     * Maps a widget id to whether the refresh button is hidden. hideRefreshButton stores true and
     * updateRefreshButton stores false. create reads the flag so a rebuilt view keeps the button
     * hidden while it is true.
     */
    private static HashMap refreshingWidgets = new HashMap();

    /**
     * Built in create from the chosen layout; every setter edits it and pushUpdate sends it. Stays
     * null when no configuration was found.
     */
    private RemoteViews views;
    private Context context;
    /**
     * A null value marks a bare styler made without configuration; pushUpdate then does nothing.
     */
    private ConfiguratorWidget configurator;
    /**
     * Scroll start and close broadcasts. They stay null unless the scrolling row list was prepared
     * in this instance, and pushUpdate sends only the non-null ones.
     */
    private Intent startIntent;
    private Intent closeIntent;
    private int widgetId;
    /**
     * Messages for the static, non-scrolling rows; when null, the row list is left as it is.
     */
    private ArrayList messages;
    /**
     * Left at 0 when create receives a null maxItems.
     */
    private int maxItems;

    /**
     * Layout resource plus flags telling which parts the chosen layout has; almost every view
     * change below is guarded by one of these flags.
     */
    private MainLayoutStructure styleInfo;

    /**
     * Same as the full factory but without forced scrolling, so an id already in scrollingWidgets
     * does not get its scroll intents prepared again.
     */
    public static WidgetStyler create(int widgetId, Context context, ConfiguratorWidget conf,  Integer maxItems, ArrayList messages){
        return create(widgetId, context, conf, false, maxItems, messages);
    }

    // Each icon has its own bit in shownIcons.
    private static boolean isIconShown(int shownIcons, int iconType) {
        // Bit 1 is mark-all-as-read, bit 2 is refresh and bit 4 is configure. For example,
        // shownIcons 6 shows refresh and configure but not mark-all-as-read. Any other view id
        // gives false.
        boolean showIt = false;
        if (iconType == R.id.Configure) {
            showIt = (shownIcons & 4) == 4;
        } else if (iconType == R.id.markAllAsRead) {
            showIt = (shownIcons & 1) == 1;
        } else if (iconType == R.id.refreshButton) {
            showIt = (shownIcons & 2) == 2;
        }
        return showIt;
    }

    /**
     * Sets only the id; on its own this is the result for the no-configuration case.
     */
    private WidgetStyler(int widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * Returns a fully styled instance, or a bare one holding only the id when no configuration is
     * available. With withScrolling set, the scroll intents are prepared even for a widget id
     * already recorded in scrollingWidgets.
     */
    public static WidgetStyler create(int widgetId,
                                      Context context,
                                      ConfiguratorWidget conf,
                                      boolean withScrolling,
                                      Integer maxItems,
                                      ArrayList messages) {
        try {
            // The stored configuration replaces the conf argument. The argument is used only when
            // loading throws, and it may itself be null.
            conf = ConfiguratorWidget.load(context,widgetId);
        } catch (FeedException e) {
            Log.d("WidgetStyler ", "using confFallback");
            e.printStackTrace();
        }


        if (conf == null) {
            // No widget configuration available for this widget id.
            // There is nothing to do.
            return new WidgetStyler(widgetId);
        } else {
            WidgetStyler ws = new WidgetStyler(widgetId);
            ws.messages = messages;

            if (maxItems != null) {
                ws.maxItems = maxItems;
            }

            ws.styleInfo = MainLayoutStructure.forWidget(conf);
            ws.views = new RemoteViews(context.getPackageName(), ws.styleInfo.layoutId);
            ws.context = context;
            ws.configurator = conf;
            ws.startIntent = null;
            ws.closeIntent = null;

            // The drawable set is picked by the configured main layout name, using the keys of
            // WidgetTheme.styles.
            WidgetTheme theme = (WidgetTheme) WidgetTheme.styles.get(ws.configurator.mainLayout);

            ws.views.setImageViewResource(R.id.wbgImage, theme.backgroundImage);

            if (ws.styleInfo.showHeaderImage) {
                ws.views.setImageViewResource(R.id.wHeaderImage, theme.titleImage);
            }
            if (ws.styleInfo.showFooterImage) {
                ws.views.setImageViewResource(R.id.wFooterImage, theme.statusImage);
            }
            if (ws.styleInfo.showHeaderSeparator) {
                ws.views.setImageViewResource(R.id.Kopftrenner, theme.separatorImage);
            }

            int whatToShow = ws.configurator.shownIcons;

            if (ws.styleInfo.showRefreshButton) {
                // Show or hide the refresh button and bind it to its handler.

                if (isIconShown(whatToShow, R.id.refreshButton)) {
                    ws.views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.refreshButton, ScrollableRssWidget.ACTION_REFRESH,
                        ws.widgetId, ws.context, null);
                } else {
                    // INVISIBLE keeps the small button's space in the layout, whereas the big
                    // variants below use GONE and give up their space.
                    ws.views.setViewVisibility(R.id.refreshButton, View.INVISIBLE);
                }

            }

            if (ws.styleInfo.showBigRefreshButton) {

                // Show or hide the big refresh button and bind it to its handler.

                if (ws.configurator.bigButtons) {
                    // Big buttons follow only the bigButtons setting, not the shownIcons bits.
                    ws.views.setViewVisibility(R.id.refreshButtonBig, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.refreshButtonBig,
                        ScrollableRssWidget.ACTION_REFRESH, ws.widgetId, ws.context, null);
                } else {
                    ws.views.setViewVisibility(R.id.refreshButtonBig, View.GONE);
                }

            }

            if (ws.styleInfo.showConfigureButton) {
                // Show or hide the configuration button and bind it to its handler.
                if (isIconShown(whatToShow, R.id.Configure)) {
                    ws.views.setViewVisibility(R.id.Configure, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.Configure, ScrollableRssWidget.ACTION_CONFIGURE, ws.widgetId, ws.context, null);
                } else {
                    ws.views.setViewVisibility(R.id.Configure, View.INVISIBLE);
                }
            }

            if (ws.styleInfo.showBigConfigureButton) {
                // Show or hide the big configuration button and bind it to its handler.

                if (ws.configurator.bigButtons) {
                    ws.views.setViewVisibility(R.id.ConfigureBig, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.ConfigureBig, ScrollableRssWidget.ACTION_CONFIGURE, ws.widgetId, ws.context, null);
                } else {
                    ws.views.setViewVisibility(R.id.ConfigureBig, View.GONE);
                }

            }

            if (ws.styleInfo.showScrollButtons) {

                // The arrows are bound whenever the layout has them; whether they are drawn is
                // decided later by blankScrollArrows or showScrollArrows.
                WidgetUtils.setClickPendingIntent(ws.views, R.id.UpButton, ScrollableRssWidget.ACTION_UP, ws.widgetId, ws.context, null);
                WidgetUtils.setClickPendingIntent(ws.views, R.id.DownButton, ScrollableRssWidget.ACTION_DOWN, ws.widgetId, ws.context, null);

            }

            if (ws.styleInfo.showMarkAllAsRead) {
                // Show or hide the mark all as read button.
                if (isIconShown(whatToShow, R.id.markAllAsRead)) {
                    ws.views.setViewVisibility(R.id.markAllAsRead, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.markAllAsRead, "nax.naxan.naxReader.ACTION_WIDGET_MARKALLASREAD", ws.widgetId, ws.context, null);
                } else {
                    ws.views.setViewVisibility(R.id.markAllAsRead, View.INVISIBLE);
                }
            }

            if (ws.styleInfo.showBigMarkAllAsRead) {
                // Show or hide the big mark all as read button and bind it to its handler.
                if (ws.configurator.bigButtons) {
                    ws.views.setViewVisibility(R.id.markAllAsReadBig, View.VISIBLE);
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.markAllAsReadBig, "nax.naxan.naxReader.ACTION_WIDGET_MARKALLASREAD", ws.widgetId, ws.context, null);
                } else {
                    ws.views.setViewVisibility(R.id.markAllAsReadBig, View.GONE);
                }

            }

            // With showCategories set, the caption gets a different extra below, so this binding
            // is skipped to avoid it being overwritten.
            if (ws.styleInfo.showTitleBar) {
                if (!ws.styleInfo.showCategories) {
                    WidgetUtils.setClickPendingIntent(ws.views, R.id.WidgetCaption, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, 1);
                }
            }
            if (ws.styleInfo.showCategories) {
                // The extras -2 to 2 match the offsets of the five slots around the current
                // category that updateCaptions fills in five-category mode, with the caption as
                // the leftmost slot.
                WidgetUtils.setClickPendingIntent(ws.views, R.id.WidgetCaption, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, -2);
                WidgetUtils.setClickPendingIntent(ws.views, R.id.Cat2, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, -1);
                WidgetUtils.setClickPendingIntent(ws.views, R.id.Cat3, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, 0);
                WidgetUtils.setClickPendingIntent(ws.views, R.id.Cat4, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, 1);
                WidgetUtils.setClickPendingIntent(ws.views, R.id.Cat5, ScrollableRssWidget.ACTION_FILTER_CATEGORY, ws.widgetId, ws.context, 2);
            }

            // Modify the color of the widget title bar
            int titleColor = ws.configurator.widgetTitleColor;

            if (ws.styleInfo.showTitleBar) {
                ws.views.setTextColor(R.id.WidgetCaption, titleColor);
            }

            if (ws.styleInfo.showCategories) {
                ws.views.setTextColor(R.id.WidgetCaption, titleColor);
                ws.views.setTextColor(R.id.Cat2, titleColor);
                ws.views.setTextColor(R.id.Cat3, titleColor);
                ws.views.setTextColor(R.id.Cat4, titleColor);
                ws.views.setTextColor(R.id.Cat5, titleColor);
            }

            if (ws.styleInfo.showStatusBar) {
                // The status bar text reuses the title colour.
                ws.views.setTextColor(R.id.StatusBar, titleColor);
            }

            // Modify the textsize of the widget title bar
            String titletextsize = ws.configurator.widgetTitleTextsize;
            // Only "small" (10) and "big" (14) are recognised; null, empty or any other value gets
            // 12. With categories, all five caption views are sized even if updateCaptions hides
            // some of them.
            if (titletextsize != null && !titletextsize.equals("") && titletextsize.equals("small")) {
                if (ws.styleInfo.showCategories) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 10);
                    ws.views.setFloat(R.id.Cat2, "setTextSize", 10);
                    ws.views.setFloat(R.id.Cat3, "setTextSize", 10);
                    ws.views.setFloat(R.id.Cat4, "setTextSize", 10);
                    ws.views.setFloat(R.id.Cat5, "setTextSize", 10);
                } else if (ws.styleInfo.showTitleBar) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 10);
                }
            } else if (titletextsize != null && !titletextsize.equals("") && titletextsize.equals("big")) {
                if (ws.styleInfo.showCategories) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 14);
                    ws.views.setFloat(R.id.Cat2, "setTextSize", 14);
                    ws.views.setFloat(R.id.Cat3, "setTextSize", 14);
                    ws.views.setFloat(R.id.Cat4, "setTextSize", 14);
                    ws.views.setFloat(R.id.Cat5, "setTextSize", 14);
                } else if (ws.styleInfo.showTitleBar) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 14);
                }
            } else {
                if (ws.styleInfo.showCategories) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 12);
                    ws.views.setFloat(R.id.Cat2, "setTextSize", 12);
                    ws.views.setFloat(R.id.Cat3, "setTextSize", 12);
                    ws.views.setFloat(R.id.Cat4, "setTextSize", 12);
                    ws.views.setFloat(R.id.Cat5, "setTextSize", 12);
                } else if (ws.styleInfo.showTitleBar) {
                    ws.views.setFloat(R.id.WidgetCaption, "setTextSize", 12);
                }
            }

            // If we have a category to take the title from, let's take the
            // category title as the widget title for display.

            ws.updateCaptions();

            // The containsKey check comes first so a missing entry is never unboxed. A true flag
            // left by hideRefreshButton keeps the button hidden in the rebuilt view; otherwise
            // updateRefreshButton applies the icon bits.
            if (refreshingWidgets.containsKey(ws.widgetId) && (Boolean) refreshingWidgets.get(ws.widgetId)) {
                ws.hideRefreshButton();
            }else{
                ws.updateRefreshButton(ws.configurator.shownIcons);
            }

            // Resolves the per-row layout, whose layoutId is passed to the scroll intents as the
            // item layout.
            RowLayout rowLayout = RowLayout.findByKey(conf.rowLayout);/**
             * Update scroll setup
             */
            if (withScrolling){
                Log.d("resetScrollingLayout ", "SCROLLING FORCED");
                // The A3 format uses the remote collection adapter. The id is recorded here too,
                // though applyRowLayout does not check the map for this case.
                if (ws.configurator.wmode.equals(PageFormat.A3) && ws.styleInfo.showRemoteList) {
                    ws.setupRemoteList();
                    // Remove the scroll arrows.
                    ws.blankScrollArrows();
                    scrollingWidgets.put(ws.widgetId, true);
                } else if ( ws.configurator.isScrollable &&
                        ws.configurator.wmode.equals(PageFormat.Standard) &&
                        ws.styleInfo.showRowList) {

                    ws.prepareCloseIntent(rowLayout.layoutId);
                    ws.prepareStartIntent(rowLayout.layoutId);
                    // Remove the scroll arrows.
                    ws.blankScrollArrows();
                    scrollingWidgets.put(ws.widgetId, true);
                } else {
                    // Display the scroll arrows.
                    ws.showScrollArrows();
                }

            } else {
                // In the normal path the Standard-format scroll intents are prepared only once per
                // widget id.
                ws.applyRowLayout(rowLayout);
            }


            return ws;
        }
    }

    /**
     * Used whenever a list scrolls by itself; the arrow click bindings made in create stay in
     * place.
     */
    private WidgetStyler blankScrollArrows() {
        if (styleInfo.showScrollButtons) {
            // Replace the arrows with a blank 1x1 bitmap.
            views.setImageViewBitmap(R.id.UpButton, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
            views.setImageViewBitmap(R.id.DownButton, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        }
        return this;
    }

    private WidgetStyler showScrollArrows() {
        if (styleInfo.showScrollButtons) {
            views.setImageViewResource(R.id.UpButton, R.drawable.nachoben_ani);
            views.setImageViewResource(R.id.DownButton, R.drawable.nachunten_ani);
        }
        return this;
    }

    public WidgetStyler showProgress() {
        if (styleInfo.showProgressBar) {
            // Max 100, progress 0 and indeterminate true, so the bar shows activity without a
            // value.
            views.setProgressBar(R.id.progressBar, 100, 0, true);
            views.setViewVisibility(R.id.progressBarFrame, View.VISIBLE);
        }
        return this;
    }

    public WidgetStyler hideProgress() {
        if (styleInfo.showProgressBar) {
            views.setViewVisibility(R.id.progressBarFrame, View.GONE);
        }
        return this;
    }

    /**
     * Shows the refresh button and clears the hidden flag only when the layout has the button and
     * bit 2 of shownIcons is set. Otherwise both the flag and the visibility are left untouched.
     */
    public WidgetStyler updateRefreshButton(int shownIcons) {

        if (styleInfo.showRefreshButton && isIconShown(shownIcons, R.id.refreshButton)) {
            views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
            refreshingWidgets.put(widgetId, false);
        }
            return this;

    }

    /**
     * Stores true for this id, so the next create keeps the button hidden until
     * updateRefreshButton runs.
     */
    public WidgetStyler hideRefreshButton() {
        if (styleInfo.showRefreshButton ) {
            views.setViewVisibility(R.id.refreshButton, View.INVISIBLE);
            refreshingWidgets.put(widgetId, true);
        }
        return this;
    }

    /**
     * A determinate bar; current is capped at maxValue, so current 12 with maxValue 10 shows a
     * full bar.
     */
    public WidgetStyler showLoadingProgress(int current, int maxValue) {
        if (styleInfo.showLoadingBar) {
            views.setProgressBar(R.id.loadingProgressBar, maxValue, Math.min(maxValue, current), false);
            views.setViewVisibility(R.id.loadingProgressBarFrame, View.VISIBLE);
        }
        return this;
    }

    public WidgetStyler hideLoadingProgress() {
        if (styleInfo.showLoadingBar) {
            views.setViewVisibility(R.id.loadingProgressBarFrame, View.GONE);
        }
        return this;
    }
    /**
     * Maps the category mode text to how many caption slots to fill; null or unmatched text gives
     * 5.
     */
    private static int categoryCountFor(String categoryMode){
        int categoryCount = 5;
        if(categoryMode != null) {
            if (categoryMode.equals("Show 5 categories")) {
                categoryCount = 5;
            } else if (categoryMode.equals("Show 3 categories")) {
                categoryCount = 3;
            } else if (categoryMode.equals("Show 1 categories")) {
                categoryCount = 1;
            } else if (categoryMode.equals("Don't show categories")) {
                categoryCount = 0;
            }
        }
        return categoryCount;
    }
    /**
     * With showCategories, fills up to five caption slots with the categories around the current
     * one. Otherwise it sets the single caption text. A root category or a null current shows
     * widgetCaption.
     */
    public WidgetStyler updateCaptions(){
        // May be null; then, as with a root category, the configured widget caption is shown.
        Category current = WidgetUtils.findCategory(context, widgetId, configurator, configurator.categoryFilter);

        if(styleInfo.showCategories){
            final int categoryCount = categoryCountFor(configurator.categoryMode);
            List<Category> cats = WidgetUtils.loadCategories(context, widgetId, configurator);
            // Returns -1 when current is null or not in the list, so the centre slot then wraps to
            // the last category.
            int indexOfCurrent = cats.indexOf(current);

            // Pick the categories around the current one, wrapping around the list.
            Category[] categoryArray = new Category[categoryCount];

            for (int i = 0; i < categoryArray.length; ++i) {
                // Offsets start at -(n-1)/2: for n = 5 they run -2 to 2, for n = 3 they run -1 to
                // 1, and for n = 1 there is only 0.
                int offset = i - (categoryArray.length - 1) / 2;
                int idx = indexOfCurrent + offset;
                // Example with 4 categories, current at index 0 and five slots: idx -2, -1, 0, 1,
                // 2 become 2, 3, 0, 1, 2.
                if (idx < 0)
                    idx += cats.size();
                if (idx >= cats.size())
                    idx -= cats.size();
                // One add or subtract is not enough when the list is shorter than the offset span.
                // For example, size 2, index -1 and offset -2 give -3, which becomes -1, and then
                // (-1+2)%2 gives 1.
                if (idx < 0 || idx >= cats.size())
                    idx = (idx + cats.size()) % cats.size();

                categoryArray[i] = cats.get(idx);
            }
            // Maps slot position to the TextView that shows it.
            HashMap<Integer, Integer> catKeys = new HashMap<Integer, Integer>();

            if (categoryCount == 5) {
                views.setViewVisibility(R.id.WidgetCaption, View.VISIBLE);
                views.setViewVisibility(R.id.Cat2, View.VISIBLE);
                views.setViewVisibility(R.id.Cat3, View.VISIBLE);
                views.setViewVisibility(R.id.Cat4, View.VISIBLE);
                views.setViewVisibility(R.id.Cat5, View.VISIBLE);
                catKeys.put(0, R.id.WidgetCaption);
                catKeys.put(1, R.id.Cat2);
                catKeys.put(2, R.id.Cat3);
                catKeys.put(3, R.id.Cat4);
                catKeys.put(4, R.id.Cat5);
            }
            // Three slots use the middle views Cat2 to Cat4, whose click extras -1, 0 and 1 match
            // the offsets of those slots.
            if (categoryCount == 3) {
                views.setViewVisibility(R.id.WidgetCaption, View.GONE);
                views.setViewVisibility(R.id.Cat2, View.VISIBLE);
                views.setViewVisibility(R.id.Cat3, View.VISIBLE);
                views.setViewVisibility(R.id.Cat4, View.VISIBLE);
                views.setViewVisibility(R.id.Cat5, View.GONE);

                catKeys.put(0, R.id.Cat2);
                catKeys.put(1, R.id.Cat3);
                catKeys.put(2, R.id.Cat4);
            }
            // A single slot is written to Cat4 only.
            if (categoryCount == 1) {
                catKeys.put(0, R.id.Cat4);
                views.setViewVisibility(R.id.WidgetCaption, View.GONE);
                views.setViewVisibility(R.id.Cat2, View.GONE);
                views.setViewVisibility(R.id.Cat3, View.GONE);
                views.setViewVisibility(R.id.Cat4, View.VISIBLE);
                views.setViewVisibility(R.id.Cat5, View.GONE);
            }
            // With no slots, every caption view is hidden and the loop below has nothing to write.
            if (categoryCount == 0) {
                views.setViewVisibility(R.id.WidgetCaption, View.GONE);
                views.setViewVisibility(R.id.Cat2, View.GONE);
                views.setViewVisibility(R.id.Cat3, View.GONE);
                views.setViewVisibility(R.id.Cat4, View.GONE);
                views.setViewVisibility(R.id.Cat5, View.GONE);
            }
            int textViewIndex = 0;
            for (Category cat : categoryArray) {
                // Slots hold list entries, so null comes only from a null list element and shows
                // the literal text "<null>".
                if(cat == null){
                    views.setTextViewText(catKeys.get(textViewIndex), "<null>");
                }else if (cat != null && !cat.isRoot()) {
                    views.setTextViewText(catKeys.get(textViewIndex), Html.fromHtml(cat.name));
                } else {
                    // Root categories show the widget caption, parsed as HTML like the category
                    // names.
                    views.setTextViewText(catKeys.get(textViewIndex), Html.fromHtml(configurator.widgetCaption));
                }
                ++textViewIndex;

            }
        }else if (styleInfo.showTitleBar){
            // Without the category row, "Don't show categories" hides the single caption. Other
            // modes set its text as plain text, not HTML.
            if(categoryCountFor(configurator.categoryMode) == 0){
                views.setViewVisibility(R.id.WidgetCaption, View.GONE);
            }

            else if (current != null && !current.isRoot()) {
                views.setTextViewText(R.id.WidgetCaption, current.name);
            } else {
                views.setTextViewText(R.id.WidgetCaption, configurator.widgetCaption);
            }
        }
        return this;
    }

    /**
     * Chooses the list type from page format and scrollability. The Standard-format scroll intents
     * are prepared only on the first call for a widget id, so later calls leave startIntent and
     * closeIntent null and pushUpdate sends no broadcasts.
     */
    private WidgetStyler applyRowLayout(RowLayout rowLayout) {

        if (configurator.wmode.equals(PageFormat.A3) && styleInfo.showRemoteList) {
            setupRemoteList();
            // Remove the scroll arrows.
            blankScrollArrows();
        } else if (configurator.isScrollable && configurator.wmode.equals(PageFormat.Standard) && styleInfo.showRowList) {
            if (!scrollingWidgets.containsKey(widgetId)) {
                prepareCloseIntent(rowLayout.layoutId);
                prepareStartIntent(rowLayout.layoutId);
                // Remove the scroll arrows.
                blankScrollArrows();
                scrollingWidgets.put(widgetId, true);
            }
        } else {
            /* hide the warning when the widget is not scrollable */
            if (!configurator.isScrollable) {
                views.setViewVisibility(R.id.warning, View.GONE);
            }

            // Display the scroll arrows.
            showScrollArrows();

            // Static fallback: rows built by WidgetUtils from the messages, maxItems and
            // nonScrollPaintMessageCount replace all children of rssListe. Removing the old
            // children first keeps rows from piling up across updates.
            if (messages != null) {
                ArrayList newViews = WidgetUtils.buildBackupRemoteViews(widgetId, context, maxItems, messages, configurator.nonScrollPaintMessageCount);
                views.removeAllViews(R.id.rssListe);
                for (RemoteViews newView : (ArrayList<RemoteViews>) newViews) {
                    views.addView(R.id.rssListe, newView);
                }
            }


        }
        return this;
    }

    /**
     * Binds the hcList collection view to MessageWidgetService and routes item clicks to
     * ScrollableRssWidgetA3 through one broadcast template.
     */
    private void setupRemoteList() {
        Intent intent = new Intent(context, MessageWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // The data URI carries a hash of the entry style settings.
        StringBuilder sb = new StringBuilder();
        sb.append(configurator.newsEntryTitleColor).append("-").append(configurator.newsEntryTitleTextsize).append("-")
                .append(configurator.newsEntryFooterColor).append("-").append(configurator.newsEntryFooterTextsize).append("-")
                .append(configurator.newsEntrySummaryColor).append("-").append(configurator.newsEntrySummaryTextsize);
        // Android reuses a list factory for intents that compare equal, data included. A changed
        // entry colour or text size therefore gives a new URI and a fresh factory, while equal
        // settings give the same hash and URI.
        intent.setData(WidgetUtils.getWidgetUriForPath(widgetId, String.valueOf(sb.toString().hashCode())));

        views.setRemoteAdapter(widgetId, R.id.hcList, intent);
        views.setEmptyView(R.id.hcList, R.id.emptyView);

        Intent openIntent = new Intent(context, ScrollableRssWidgetA3.class);
        openIntent.setAction("mobi.intuitit.android.hpp.ACTION_ITEM_CLICK");
        openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The per-widget data URI keeps each widget's PendingIntent distinct even though all use
        // request code 0; FLAG_UPDATE_CURRENT then refreshes its extras in place.
        openIntent.setData(WidgetUtils.getWidgetUri(widgetId));
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setPendingIntentTemplate(R.id.hcList, openPendingIntent);
    }

    public WidgetStyler setStatus(String status) {
        if (styleInfo.showStatusBar) {
            views.setTextViewText(R.id.StatusBar, status);
        }
        return this;
    }

    /**
     * Order: views first, then the close broadcast, a 200 ms pause, the start broadcast, another
     * 200 ms pause and the start broadcast again. The sleeps run on the calling thread, so a call
     * may block about 400 ms. An interrupt only prints its trace and the sequence goes on.
     */
    public WidgetStyler pushUpdate() {
        if (configurator != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

            if (closeIntent != null) {
                context.sendBroadcast(closeIntent);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (startIntent != null) {
                context.sendBroadcast(startIntent);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(startIntent);

            }
        }
        return this;
    }

    /**
     * Carries the same view, layout, data URI and query extras as the start intent and differs
     * only in its action.
     */
    private void prepareCloseIntent(int rowStyle) {
        closeIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
        closeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", R.id.rssListeContainer);
        closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", true);
        closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_LAYOUT_ID", R.layout.listview);
        closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_ID", rowStyle);

        // Appends the widget id as a path segment, so id 17 gives CONTENT_URI/17 and each widget
        // gets its own data URI.
        Uri dataStorageUri = Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId));
        WidgetIntents.addQueryExtras(closeIntent, dataStorageUri, new String[]{null, "1", null, null, null, "1"}, configurator);
        WidgetIntents.addViewExtras(closeIntent);
    }

    private void prepareStartIntent(int rowStyle) {
        // No start intent is made for a negative id, so pushUpdate then sends only the close
        // broadcast.
        if (widgetId >= 0) {
            startIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", R.id.rssListeContainer);
            startIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", true);
            startIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_LAYOUT_ID", R.layout.listview);
            startIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_ID", rowStyle);

            Uri dataStorageUri = Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId));
            WidgetIntents.addQueryExtras(startIntent, dataStorageUri, new String[]{null, "1", null, null, null, "1"}, configurator);
            WidgetIntents.addViewExtras(startIntent);
        }
    }
}
