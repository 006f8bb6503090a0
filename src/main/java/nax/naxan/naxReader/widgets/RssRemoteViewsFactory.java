/*
 * Supplies the rows of one widget's list. onDataSetChanged queries the article cursor for the
 * widget id taken from the intent, or requeries it on later calls. It then records the row count
 * and loads every row into a position-keyed Article cache. getViewAt and getItemId read articles
 * from that cache. getViewAt fills a RemoteViews row, taking layout, colours and text sizes from
 * the widget's ConfiguratorWidget. The cursor is kept across refreshes and closed in onDestroy.
 */
package nax.naxan.naxReader.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.SortOrder;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.logic.ui.RowLayout;
import nax.naxan.naxReader.model.Article;

final class RssRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Comes from EXTRA_APPWIDGET_ID, or is INVALID_APPWIDGET_ID when the intent has none. It is
	 * used both to load the config and as the last path segment of the query URI.
	 */
	private int widgetId;
	private Context context;
	/**
	 * Opened by the first onDataSetChanged, requeried on later calls and closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Stays null if the constructor's load throws FeedException; onDataSetChanged loads it again.
	 */
	private ConfiguratorWidget widgetConfig=null;
	/**
	 * A 1x1 ARGB_8888 bitmap filled with colour 0, which is fully transparent; it is shown
	 * wherever an article has no readable image or colour file.
	 */
	private Bitmap emptyBitmap =null;

	/**
	 * Position to Article; cleared on every data refresh so rows never outlive the cursor
	 * contents.
	 */
	private HashMap itemCache = new HashMap();
	/**
	 * Row count from the last successful query or requery, and 0 until then, so getCount reports
	 * an empty list before the first refresh.
	 */
	private int itemCount =0 ;

	public RssRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		try {
			widgetConfig = ConfiguratorWidget.load(this.context , this.widgetId);
		} catch (FeedException e) {
			e.printStackTrace();
		}

		//no image create empty bitmap
		if (this.emptyBitmap == null) {
			this.emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(this.emptyBitmap);
			canvas.drawColor(0);
		}
	}

	@Override
	public final void onCreate() {
	}

	@Override
	public final void onDestroy() {
		// In onDestroy() you should tear down anything that was setup for your data source,
		// eg. cursors, connections, etc.
		if (this.cursor != null) {
			this.cursor.close();
		}
	}

	@Override
	public final int getCount() {
		return this.itemCount;
	}

	@Override
	public final RemoteViews getViewAt(int position) {
		// position will always range from 0 to getCount() - 1.

		final int layoutId = RowLayout.findByKey(widgetConfig.rowLayout).layoutId;
		
		Article art = loadItem(position);

		final RemoteViews rv;

		if (art != null) {
			// Construct a remote views item based on the widget item XML file
			rv = new RemoteViews(context.getPackageName(), layoutId);

			rv.setTextViewText(R.id.rssCaption, Html
					.fromHtml(art.getTitle()));

			rv.setTextViewText(R.id.rssText, Html.fromHtml(art
					.buildSummary(widgetConfig)));

			rv.setTextViewText(R.id.rssDate, art
					.getDateText());


			rv.setTextViewText(R.id.rssInfoProvider, art
					.displayFeedSource);

			// cached image if present, else the empty bitmap
			Bitmap workingBitmap = emptyBitmap;

			if (art.getCachedImage()!=null) {
				// The cached-image URI loses its leading "file:/", so "file:/data/img.png" becomes
				// the path "/data/img.png". The transparent bitmap stays when that file does not
				// exist.
				File imageCache = new File(art.getCachedImage().toString().replaceFirst("file:/", "/"));

				if (imageCache != null && imageCache.exists()) {
					workingBitmap = BitmapFactory.decodeFile(art.getCachedImage().toString().replaceFirst("file:/", "/"));
				}
			}
			rv.setImageViewBitmap(R.id.rssImage, workingBitmap);

			// repeat for color
			workingBitmap = emptyBitmap;
			
			// The same path conversion applies to the feed colour image shown in rssColor.
			if (art.getFeedColorUri()!=null) {
				File imageCache = new File(art
						.getFeedColorUri().toString()
						.replaceFirst("file:/", "/"));

				if (imageCache != null && imageCache.exists()) {
					workingBitmap = BitmapFactory.decodeFile(art
							.getFeedColorUri().toString()
							.replaceFirst("file:/", "/"));
				}
			}
			rv.setImageViewBitmap(R.id.rssColor, workingBitmap);

			// fill-in intent for the pending intent template of the collection view,
			// the item is found via its position

			rv.setOnClickFillInIntent(R.id.LinearLayout03, WidgetUtils.buildItemClickIntent(position));

			// Text sizes map "small" to 9, an empty setting to 11 and "big" to 13; any other value
			// keeps the size from the row layout. The footer colour and size apply to both rssDate
			// and rssInfoProvider.
			rv.setTextColor(R.id.rssCaption,widgetConfig.newsEntryTitleColor);
			if (widgetConfig.newsEntryTitleTextsize.equals("small")) {
				rv.setFloat(R.id.rssCaption, "setTextSize", 9);
			}else if (widgetConfig.newsEntryTitleTextsize.equals("")) {
				rv.setFloat(R.id.rssCaption, "setTextSize", 11);
			}else if (widgetConfig.newsEntryTitleTextsize.equals("big")) {
				rv.setFloat(R.id.rssCaption, "setTextSize", 13);
			}

			rv.setTextColor(R.id.rssText,widgetConfig.newsEntrySummaryColor);
			if (widgetConfig.newsEntrySummaryTextsize.equals("small")) {
				rv.setFloat(R.id.rssText, "setTextSize", 9);
			}else if (widgetConfig.newsEntrySummaryTextsize.equals("")) {
				rv.setFloat(R.id.rssText, "setTextSize", 11);
			}else if (widgetConfig.newsEntrySummaryTextsize.equals("big")) {
				rv.setFloat(R.id.rssText, "setTextSize", 13);
			}

			rv.setTextColor(R.id.rssDate,widgetConfig.newsEntryFooterColor);
			if (widgetConfig.newsEntryFooterTextsize.equals("small")) {
				rv.setFloat(R.id.rssDate, "setTextSize", 9);
			}else if (widgetConfig.newsEntryFooterTextsize.equals("")) {
				rv.setFloat(R.id.rssDate, "setTextSize", 11);
			}else if (widgetConfig.newsEntryFooterTextsize.equals("big")) {
				rv.setFloat(R.id.rssDate, "setTextSize", 13);
			}

			rv.setTextColor(R.id.rssInfoProvider,widgetConfig.newsEntryFooterColor);
			if (widgetConfig.newsEntryFooterTextsize.equals("small")) {
				rv.setFloat(R.id.rssInfoProvider, "setTextSize", 9);
			}else if (widgetConfig.newsEntryFooterTextsize.equals("")) {
				rv.setFloat(R.id.rssInfoProvider, "setTextSize", 11);
			}else if (widgetConfig.newsEntryFooterTextsize.equals("big")) {
				rv.setFloat(R.id.rssInfoProvider, "setTextSize", 13);
			}
		} else {
			// A position the cursor cannot reach yields null instead of a row.
			rv = null;
		}

		return rv;
	}

	@Override
	public final RemoteViews getLoadingView() {
		// If you return null here, you will get the default loading view.
		return null;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	/**
	 * Load once! Articles are cached by position.
	 * 
	 * @param position
	 * @return the article, or null if the cursor has no such row
	 */
	private Article loadItem(int position) {
		// we clone the content values, implement article by contentvalues
		Article art = null;
		// Only non-null articles are cached, so a position whose moveToPosition failed is tried
		// again on the next call.
		if (itemCache.get(position) != null) {
			art = (Article) itemCache.get(position);
		} else {
			if (this.cursor.moveToPosition(position)) {
				ContentValues cv = new ContentValues();
				// Copies the current row's columns into cv, which Article.fillFrom reads to build
				// the article.
				DatabaseUtils.cursorRowToContentValues(this.cursor, cv);
				
				art = new Article();
				art.fillFrom(cv);
				itemCache.put(position, art);
			}
		}

		return art;
	}

	@Override
	public final long getItemId(int position) {
		Article art = loadItem(position);

		// read state is part of the id so changed items are redrawn
		UUID entryUuid = UUID.fromString(art.entryId.replaceAll("ERROR_",""));
		// Any "ERROR_" text is removed from entryId, and the rest must parse as a UUID or
		// UUID.fromString throws IllegalArgumentException. Only the high 64 bits are used: with
		// high bits 100, the id is 100 while unread and 101 once read.
		return entryUuid.getMostSignificantBits()+(art.read?1:0);
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	private void preloadItems() {
		// Reads every row into itemCache up front, so later lookups hit the cache instead of
		// moving the cursor; itemCount must already be set.
		for (int i = 0 ; i<this.itemCount; i++) {
			loadItem(i);
		}
	}


	public final void onDataSetChanged() {
		Log.i("HC-Debugs","widget "+widgetId+" # onDataSetChanged");

		// Cleared first so that preloadItems rebuilds every position from the refreshed rows.
		itemCache.clear();

		if (this.cursor != null) {
			// Later refreshes reuse the cursor and its original query. The config is reloaded
			// afterwards, and a failed load keeps the previous one.
			this.cursor.requery();
			this.itemCount = this.cursor.getCount();
			preloadItems();
			try {
				this.widgetConfig = ConfiguratorWidget.load(this.context , this.widgetId);
			} catch (Exception e) {
			}
		} else {

			// On the first refresh, rows sort by the widget's configured order, or by date when
			// its config cannot be loaded.
			String orderBy = SortOrder.DATE_ORDER.toString();
			String[] whereArgs = WidgetUtils.buildQueryArgs();

			try {
				this.widgetConfig = ConfiguratorWidget.load(this.context , this.widgetId);
				orderBy = this.widgetConfig.sortOrder.toString();
			} catch (FeedException e) {
			}

			try {

				// Looper.prepare sits inside the try, so if it or the query throws, the catch
				// leaves itemCount and the list as they were.
				Looper.prepare();

				// The query URI is CONTENT_URI with the widget id appended, for example ".../5"
				// for widget 5; the selection is null and whereArgs come from WidgetUtils.
				this.cursor = this.context
						.getContentResolver()
						.query(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer
								.toString(this.widgetId) ),
								MessageDataProvider.COLUMNS, null,
								whereArgs, orderBy); 

				this.itemCount = this.cursor.getCount();
				preloadItems();

			} catch (Exception e) {
				// leave the list empty
			}

			Log.i("HC-Debugs","widget "+widgetId+" # onDataSetChanged fertig");

		}
	}
}
