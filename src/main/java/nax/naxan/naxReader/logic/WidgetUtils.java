/*
 * Static helpers for the reader's home-screen widgets. They schedule update alarms, send actions
 * to the reader service as intents, and build widget URIs and click pending intents. They also
 * query the message content provider into Article lists, download and cache scaled images and
 * color swatches, delete cached files by filter, and read backed-up widget configurations. The app
 * data and backup directories are the only shared static state, and they are created lazily on
 * first use. Many helpers put the widget id, and sometimes a row index, into an intent's data URI,
 * so that pending intents for different widgets or rows are not treated as the same one.
 */
package nax.naxan.naxReader.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationXWebview;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.configuration.XWebview;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.specific.GoogleReader.AuthException;
import nax.naxan.naxReader.source.PluginRegistry;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Selector;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members.
 */
public final class WidgetUtils {
	/**
	 * Null until the first getAppDataDir call, then reused for the rest of the process.
	 */
	private static File appDataDir = null;
	private static File backupDir = null;

	/**
	 * Keeps the first numWords space-separated words and appends "..." only when text goes on past
	 * them. For example, "a bb ccc dd" with numWords 2 gives "a bb...", while "a bb" with numWords
	 * 2 comes back unchanged.
	 */
	public static String trimToWords(String text, int numWords) {
		// A count of zero or less returns the input untouched, even when it is null, because this
		// check runs before the null check.
		if (numWords - 1 < 0)
			return text;

		if (text == null)
			return null;

		int ixFrom = 0;
		// Each pass steps one past the last space found and searches for the next one. For "a bb
		// ccc dd" the passes find index 1, then index 4, so after numWords passes ixFrom is the
		// space that ends the last kept word.
		for (int i = 0; i <= numWords - 1; i++) {
			ixFrom++;
			ixFrom = text.indexOf(' ', ixFrom);

			if (ixFrom < 0)
				break;
		}

		// A negative index means the text ran out of spaces before numWords words were counted, so
		// no ellipsis is added.
		if (ixFrom >= 0)
			text = text.substring(0, ixFrom);
		else
			return text;

		text += "..."; // Ellipsize

		return text;
	}

	/**
	 * Sets a repeating alarm that broadcasts an app widget update for this one widget, or cancels
	 * it when seconds is zero or negative. With seconds 1800 and startNow false, the first
	 * broadcast comes 1,800,000 ms from now and then repeats at that interval.
	 */
	public static void scheduleWidgetUpdate(Context context, int appWidgetId, int seconds, boolean startNow) {
		Intent intentUpdate = new Intent();
		intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		// The per-widget data URI keeps this alarm's pending intent apart from the ones for other
		// widgets, so each widget has its own schedule.
		intentUpdate.setData(WidgetUtils.getWidgetUri(appWidgetId));

		// FLAG_CANCEL_CURRENT drops an earlier matching pending intent and builds a new one
		// carrying the current extras.
		PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (seconds > 0) {
			// ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device when the alarm
			// is due.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					startNow ? SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime() + seconds * 1000,
					seconds * 1000, pendingIntentUpdate);
		} else {
			alarmManager.cancel(pendingIntentUpdate);
		}
	}

	/**
	 * The same as sendServiceActionWithExtras with a null stringInfo and an intInfo of 0.
	 */
	public static void sendServiceAction(Context context, int appWidgetId, String todoAction, String key) {
		sendServiceActionWithExtras(context, appWidgetId, todoAction, key, null, 0);
	}

	/**
	 * Packs the widget id, action name, sender key and the two extra values into an intent for
	 * naxRssReaderService. The extra keys used here are the names the service has to read back.
	 * startService either starts the service or hands the intent to the running instance.
	 */
	public static void sendServiceActionWithExtras(Context context, int appWidgetId, String todoAction, String key,
			String stringInfo, int intInfo) {
		Intent serviceIntent = new Intent(context, naxRssReaderService.class);
		serviceIntent.putExtra("appWidgetId", appWidgetId);
		serviceIntent.putExtra("naxReaderAction", todoAction);
		serviceIntent.putExtra("naxReaderSender", key);
		serviceIntent.putExtra("stringInfo", stringInfo);
		serviceIntent.putExtra("intInfo", intInfo);
		context.startService(serviceIntent);
	}

	/**
	 * Stops the reader service. A later sendServiceAction call starts it again.
	 */
	public static void stopReaderService(Context context) {
		Intent serviceIntent = new Intent(context, naxRssReaderService.class);
		context.stopService(serviceIntent);
	}

	public static Uri getWidgetUri(int appWidgetId) {
		return Uri.withAppendedPath(Uri.parse("nax.naxan.naxReader://widget/id/"), String.valueOf(appWidgetId));
	}

	public static Uri getWidgetUriForPath(int appWidgetId, String path) {
		return Uri.withAppendedPath(Uri.parse("nax.naxan.naxReader://widget/id/"), String.valueOf(appWidgetId) + "/" + path);
	}

	/**
	 * Attaches a broadcast to ScrollableRssWidgetA3 carrying the action, widget id and row offset.
	 * A null index sends offset 0.
	 */
	public static void setClickPendingIntent(RemoteViews widgetViews, int clickTargetResId, String todoAction, int appWidgetId, Context context, Integer indexInt) {
		Intent intentActionPerformed = new Intent(context, ScrollableRssWidgetA3.class);
		intentActionPerformed.setAction(todoAction);
		intentActionPerformed.putExtra("appWidgetId", appWidgetId);
		intentActionPerformed.putExtra(ScrollableRssWidgetA3.EXTRA_OFFSET, indexInt != null ? indexInt : 0);
		String postFix = indexInt != null ? "_" + indexInt : "";
		// Widget 7 with index 3 gets data ".../widget/id/7_3". Without the index in the data, rows
		// of one widget would match the same pending intent.
		intentActionPerformed.setData(Uri.withAppendedPath(Uri.parse("nax.naxan.naxReader://widget/id/"), String.valueOf(appWidgetId) + postFix));

		// With flags 0, an existing matching pending intent is returned as it is and keeps its
		// original extras. This is why the data above has to differ per row.
		PendingIntent pendingIntentActionPerformed = PendingIntent.getBroadcast(context, 0, intentActionPerformed,
				0);
		widgetViews.setOnClickPendingIntent(clickTargetResId, pendingIntentActionPerformed);
	}

	/**
	 * Returns the message at absoluteIndex in the widget's current sort order, or null. The index
	 * is passed to the provider as the selection string, together with the standard query
	 * arguments.
	 */
	public static Article getMessageByIndex(Context context, int appWidgetId, int absoluteIndex)
	{
		// A negative index returns null without running a query.
		if (absoluteIndex < 0) return null;
		String[] queryArgs = buildQueryArgs();
		Cursor getMessageCursor = null;
		try
		{
			ConfiguratorWidget config = ConfiguratorWidget.load(context, appWidgetId);
			getMessageCursor = context.getContentResolver().query(
					Uri.withAppendedPath(MessageDataProvider.CONTENT_URI,
							Integer.toString(appWidgetId)), MessageDataProvider.COLUMNS,
							"" + absoluteIndex, queryArgs, config.sortOrder.toString());

			// For an empty cursor both isBeforeFirst and isAfterLast report true, so the check
			// below returns null.
			getMessageCursor.moveToFirst();

			if (!getMessageCursor.isBeforeFirst() && !getMessageCursor.isAfterLast())
			{
				ContentValues map = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(getMessageCursor, map);

				Article article = new Article();
				article.fillFrom(map);

				return article;
			}
			else return null;
		}
		catch (FeedException e)
		{
			// A FeedException is printed and the method returns null instead of throwing.
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Runs on every path, including the returns inside the try block, so the cursor is
			// always closed.
			if (getMessageCursor != null) getMessageCursor.close();
		}
	}

	public static void sendOpenLinkAction(Context context, int appWidgetId, int messageIndex) {
		// The message index travels in the intInfo extra.
		sendServiceActionWithExtras(context.getApplicationContext(), appWidgetId,
				TodoAction.TODO_ACTION_OPENLINK.toString(), "async_openLinkByIndex", null, messageIndex);
	}

	public static void sendClearMessagesAction(Context context, int appWidgetId, Feed feedFilterOrNull) {
		// With a feed, its uuid goes as stringInfo. Without one, stringInfo is null.
		if (feedFilterOrNull != null)
			sendServiceActionWithExtras(context.getApplicationContext(), appWidgetId,
				TodoAction.TODO_ACTION_CLEARMESSAGES.toString(), "async_clearMessages", feedFilterOrNull.uuid.toString(), 0);
		else
			sendServiceActionWithExtras(context.getApplicationContext(), appWidgetId,
				TodoAction.TODO_ACTION_CLEARMESSAGES.toString(), "async_clearMessages", null, 0);
	}

	public static void sendMarkAllAsReadAction(Context context, int appWidgetId) {
		sendServiceActionWithExtras(context.getApplicationContext(), appWidgetId,
				TodoAction.TODO_ACTION_MARKALLASREAD.toString(), "async_markAllAsRead", null, 0);
	}

	/**
	 * Six positional arguments read by MessageDataProvider: slots 1 and 5 are "1" and the rest are
	 * null. loadFeedMessages builds its own array and sets only slot 4.
	 */
	public static String[] buildQueryArgs() {
		String[] queryArgs = new String[6];
		queryArgs[1] = "1";
		queryArgs[5] = "1";
		return queryArgs;
	}

	/**
	 * Integer math truncates. On a 1080-pixel-wide screen, 50 gives 540, 33 gives 356 (35640 /
	 * 100), and 200 gives 2160.
	 */
	public static int getScreenWidthPercent(Context context, int percent) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenWidthPercent = (metrics.widthPixels * percent) / 100;
		return screenWidthPercent;
	}

	/**
	 * Returns false for a null bitmap without creating a file. With a null format the image is
	 * written as JPEG at quality 75. Once the stream is opened the file exists, even if compress
	 * then returns false.
	 */
	private static boolean saveBitmap(File imageFile, Bitmap thumb, CompressFormat desiredFormat) throws IOException {
		if (thumb == null)
			return false;
		if (desiredFormat == null)
			desiredFormat = CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(imageFile);
		boolean compress = thumb.compress(desiredFormat, 75, out);
		out.flush();
		out.close();
		return compress;
	}

	/**
	 * Returns a locally cached version of the image, if there is one, else it downloads the image.
	 * 
	 * @param suffix
	 *            An id to make this file unique.
	 * 
	 * @param maxWidthPercentScreen
	 *            Sets the size of the image relative to the screen. 100% means full screen width, 50% means half screen width. 200% means double screen width (thats pretty big.) And so on.
	 * 
	 * @return null if the image could not be downloaded or saved.
	 * @throws IOException
	 *             if writing the image file fails.
	 */
	public static File downloadAndCacheImage(Context context, String imageUrl, File targetdir, String suffix,
			int maxWidthPercentScreen) throws IOException {
		// The lock key is built per image URL, so the exists check and the write that follows are
		// grouped by URL; the file name is the MD5 hex of the URL plus "_", the suffix and ".IMG".
		synchronized (("cacheImageLocally____" + imageUrl).intern()) {
			// The "_" + suffix part of the name is the same "_" + id form that deleteFilesWithId
			// passes to its filter.
			String filename = md5Hex(imageUrl) + "_" + suffix + ".IMG";
			File imageFile = new File(targetdir, filename);
			// A cached file is returned without checking its size or contents.
			if (!imageFile.exists()) {
				byte[] bitmapBytes = downloadBytes(imageUrl);
				// A failed download leaves the method returning null and writes no file.
				if (bitmapBytes == null)
					imageFile = null;
				else {
					// Stays null when no subsampling is needed, which means a full-size decode.
					BitmapFactory.Options options = null;
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without allocating
						// pixels.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);

						if (opts.outWidth != -1) // -1: the bounds could not be decoded (an SVG file, for example); no sampling then.
						{
							int width = opts.outWidth;
							int height = opts.outHeight;

							int size = getScreenWidthPercent(context, maxWidthPercentScreen);

							boolean bothWidthAndHeightSmallerThanDesiredSize = width <= size
									&& height <= size;

							if (!bothWidthAndHeightSmallerThanDesiredSize) {
								int newWidth;
								float scale = 0;

								if (width >= height) {
									scale = size * 1f / width;
								} else {
									scale = size * 1f / height;
								}

								newWidth = (int) Math.floor(scale * width);

								// Take a 3000x2000 image with size 540. The scale is 0.18,
								// newWidth is 540 and ratio is round(5.56) = 6. The decoder rounds
								// a sample size down to a power of two, so it decodes at 750x500.
								int ratio = Math.round((float) width / newWidth);
								options = new BitmapFactory.Options();
								options.inSampleSize = ratio;
							}
						}
					}

					Bitmap scaled;
					{
						Bitmap bitmap;
						// Images that already fit inside size on both sides are decoded at full
						// resolution.
						if (options == null)
							bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
						else
							bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

						// Scale the larger side to maxWidthPercentScreen of the screen width, keeping the aspect ratio.
						{
							// Bytes that cannot be decoded give a null bitmap. saveBitmap then
							// returns false, so the method returns null.
							if (bitmap == null)
								scaled = null;
							else {
								// This second pass sets the exact final size: the 750x500 decode
								// from the example above becomes 540x360. Images smaller than size
								// are scaled up the same way, so a 100x50 image becomes 540x270.
								int size = getScreenWidthPercent(context, maxWidthPercentScreen);

								int width = bitmap.getWidth();
								int height = bitmap.getHeight();

								float scale = 0;

								if (width >= height) {
									scale = size * 1f / width;
								} else {
									scale = size * 1f / height;
								}

								int newWidth = (int) Math.floor(width * scale);
								int newHeight = (int) Math.floor(height * scale);

								scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
							}
						}
					}

					// The image is stored as JPEG even though the file name ends in ".IMG".
					boolean success = saveBitmap(imageFile, scaled, null);
					if (!success)
						imageFile = null;
				}
			}
			// Null when the download, decode or save failed. Otherwise this is the cached or newly
			// written file.
			return imageFile;
		}
	}

	/**
	 * Resolves to Android/data/nax.naxan.naxReader/files on external storage. The mkdirs result is
	 * not checked.
	 */
	public static File getAppDataDir() {
		if (appDataDir == null) {
			appDataDir = Environment.getExternalStorageDirectory();
			appDataDir = new File(appDataDir, "/Android/data/nax.naxan.naxReader/files");
			appDataDir.mkdirs();
		}
		return appDataDir;
	}

	/**
	 * Creates the backup folder on external storage the first time it is called and caches it
	 * after that. The mkdirs result is not checked.
	 */
	public static File getBackupDir() {
		if (backupDir == null) {
			backupDir = Environment.getExternalStorageDirectory();
			backupDir = new File(backupDir, "/AtomaRssBackups");
			backupDir.mkdirs();
		}
		return backupDir;
	}

	/**
	 * With id 7 the filter receives "_7". The return value is the number of files listed, whether
	 * or not each delete succeeded. It is 0 when listFiles returns null, as it does for a missing
	 * directory.
	 */
	public static int deleteFilesWithId(File dir, int id) {
		String idStr = "_" + id;
		File[] files = dir.listFiles(new SuffixWithImgFilter(idStr));
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
			return files.length;
		}
		return 0;
	}

	/**
	 * Deletes every file accepted by PrefixFilter for the given pattern. The return value counts
	 * listed files, not successful deletes.
	 */
	public static int deleteFilesMatching(File dir, String globPattern) {
		File[] files = dir.listFiles(new PrefixFilter(globPattern));
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
			return files.length;
		}
		return 0;
	}

	/**
	 * When a listener is given, it gets onProgress(k, n) after the k-th delete. Three files give
	 * (1,3), (2,3) and (3,3).
	 */
	public static int deleteAllFiles(File dir, ProgressListener progressListener) {
		File[] files = dir.listFiles(new WebCacheFileFilter());
		if (files != null) {
			int progress = 1;
			for (File file : files) {
				file.delete();

				if (progressListener != null) {
					progressListener.onProgress(progress, files.length);
					progress++;
				}
			}
			return files.length;
		}
		return 0;
	}

	/**
	 * Deletes every file accepted by SuffixFilter for the given pattern and returns how many were
	 * listed.
	 */
	public static int deleteFilesContaining(File dir, String globPattern) {
		File[] files = dir.listFiles(new SuffixFilter(globPattern));
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
			return files.length;
		}
		return 0;
	}

	/**
	 * Works the same way as deleteAllFiles but uses ImgFileFilter to choose the files.
	 */
	public static int deleteAllFilesWithCallback(File dir, ProgressListener progressListener) {
		File[] files = dir.listFiles(new ImgFileFilter());
		if (files != null) {
			int progress = 1;
			for (File file : files) {
				file.delete();

				if (progressListener != null) {
					progressListener.onProgress(progress, files.length);
					progress++;
				}
			}
			return files.length;
		}
		return 0;
	}

	private static Object lock = new Object();

	/**
	 * Returns an MD5 represented in hex format.
	 */
	public static String md5Hex(String string) {
		String md5String;
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of a non-ASCII string
			// depends on that setting.
			digester.update(string.getBytes());
			byte[] messageDigest = digester.digest();
			StringBuffer md5Buffer = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Each byte is masked to 0..255, and toHexString adds no leading zero. For the
				// bytes 0x0a and 0xff this appends "a" and "ff", so the result can be shorter than
				// 32 characters. Cached image names are built from this output, so changing the
				// format would leave existing cache files unmatched.
				md5Buffer.append(Integer.toHexString(messageDigest[i] & 0xFF));
			}
			md5String = md5Buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md5String = "";
		}
		return md5String;
	}

	/**
	 * Returns the response body, or null on any exception. downloadAndCacheImage treats null as a
	 * failed download.
	 */
	private static byte[] downloadBytes(String iconUrl) {
		try {
			String url;
			if (!iconUrl.startsWith("http")) {
				url = "http://" + iconUrl;
			} else {
				url = iconUrl;
			}

			HttpRequest request = new HttpRequest();
			request.get(url);
			byte[] responseBytes = request.readBytes();
			return responseBytes;
		} catch (Exception e) {
			return null;
		}
	}

	// Builds a Google News Atom search URL for the category, using the device's country.
	public static String buildGoogleNewsUrl(Context context, String categoryName, int maxResolve) {
		// A null category gives a null URL.
		if (categoryName == null)
			return null;

		String googleUrlPrefix = "http://news.google.com/news?num=" + maxResolve + "&hl=";
		String url = googleUrlPrefix + context.getResources().getConfiguration().locale.getCountry().toLowerCase()
				+ "&q=" + URLEncoder.encode(categoryName) + "&output=atom";
		return url;
	}

	public static String downloadText(String realUrl) throws IOException, AuthException {
		String url;
		if (!realUrl.startsWith("http") && !realUrl.startsWith("file://")) {
			url = "http://" + realUrl;
		} else {
			url = realUrl;
		}

		HttpRequest request = new HttpRequest();
		request.get(url);
		String responseText = request.readString();

		return responseText;
	}

	/**
	 * Uses the same URL rule as downloadText but returns the body as an in-memory stream.
	 */
	public static ByteArrayInputStream downloadStream(String realUrl) throws IOException, AuthException {
		String url;
		if (!realUrl.startsWith("http") && !realUrl.startsWith("file://")) {
			url = "http://" + realUrl;
		} else {
			url = realUrl;
		}

		HttpRequest request = new HttpRequest();
		request.get(url);
		ByteArrayInputStream responseText = request.openStream();

		return responseText;
	}

	/**
	 * Multiplies the color's own alpha by alphaByte / 255 and rebuilds the color from its HSV
	 * values. Alpha 255 with alphaByte 128 gives 128, and alpha 200 with alphaByte 128 gives 100
	 * (25600 / 255 truncated).
	 */
	public static int withAlpha(int androidColor, int alphaByte) {
		int alpha = Color.alpha(androidColor);

		alpha = (alpha * alphaByte) / 255;

		float[] hsv = new float[3];
		Color.colorToHSV(androidColor, hsv);

		int newColor = Color.HSVToColor(alpha, hsv);

		return newColor;
	}

	/**
	 * Opaque black (-16777216) maps to "COLORFILE___COLOR_-16777216.IMG" in the app data
	 * directory. Opaque colors are negative ints, so a minus sign is normal in these names.
	 */
	private static File getColorFile(int androidColor) {
		File appData = getAppDataDir();
		String filename = "___COLOR_" + androidColor + ".IMG";
		return new File(appData, "COLORFILE" + filename);
	}

	/**
	 * On first use, writes a 5x5 PNG filled with the color and then reuses it. The file is
	 * returned whatever saveBitmap reports.
	 */
	public static File getColorSwatchFile(int androidColor) throws IOException {
		File colorFile = getColorFile(androidColor);
		synchronized (colorFile) {
			if (!colorFile.exists()) {
				Bitmap bitmap = Bitmap.createBitmap(5, 5, Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(androidColor);
				saveBitmap(colorFile, bitmap, CompressFormat.PNG);

			}
			return colorFile;
		}
	}

	public static String extractFirstImageUrl(String htmlSummary) {
		// Parses the HTML with an empty base URI and takes the first img element that has a src.
		// The attribute is returned as written, so relative paths stay relative. Returns null when
		// there is no such image.
		Iterator images = Selector.select("img[src]", Parser.parse(htmlSummary, "")).iterator();
		return images.hasNext() ? ((Element) images.next()).attr("src") : null;
	}

	/**
	 * Returns all messages of one feed. Only query slot 4 is set, to the feed uuid. A null config
	 * passes a null sort order to the provider.
	 */
	public static ArrayList loadFeedMessages(Context context, int appWidgetId, ConfiguratorWidget config, Feed feed) {
		String[] queryArgs = new String[6];
		queryArgs[4] = feed.uuid.toString();
		ArrayList list = new ArrayList();
		Cursor getLoadMessages = null;
		try
		{
			getLoadMessages = context.getContentResolver().query(
					Uri.withAppendedPath(MessageDataProvider.CONTENT_URI,
							Integer.toString(appWidgetId)), MessageDataProvider.COLUMNS,
							null, queryArgs, config != null ? config.sortOrder.toString() : null);

			getLoadMessages.moveToFirst();
			// For an empty cursor isAfterLast is already true, so the result is an empty list.
			while (!getLoadMessages.isAfterLast())
			{
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(getLoadMessages,
						contentValues);

				Article article = new Article();
				article.fillFrom(contentValues);
				list.add(article);

				getLoadMessages.moveToNext();
			}
		}
		finally
		{
			if (getLoadMessages != null) getLoadMessages.close();
		}

		return list;
	}

	/**
	 * Builds an Article that describes the exception and tags it with the failing URL and, when a
	 * feed is given, the feed's identity and color.
	 */
	public static Article createErrorMessage(Context context, Exception ex, int appWidgetId,
			String realUrl, Feed feed) {
		Article errorMessage = new Article(context, ex, appWidgetId);
		errorMessage.realFeedUrl = realUrl;
		if (feed != null)
		{
			errorMessage.feedUuid = feed.uuid.toString();
			errorMessage.displayFeedSource = feed.displayName;
			errorMessage.feedCategory = feed.category;
			errorMessage.setFeedColor(feed.feedColor);
		}

		// Only errors that end up with this generic title are sent to analytics, with the URL and
		// the exception text.
		if (errorMessage.getTitle().equals("An error occurred:"))
			AnalyticsTracker.trackEvent("UNKNOWN_EXCEPTION", "URL: " + errorMessage.realFeedUrl, "EXCEPTION: "
					+ ex.toString(), 0);

		return errorMessage;
	}

	/**
	 * Clears references to cached files that no longer exist on disk and sets dateEstimated
	 * whenever something changes. It then makes sure the color swatch URI points to the existing
	 * file for getFeedColorAlpha.
	 */
	static void repairMessageFiles(Article article) {
		if (article.getCachedImage() != null) {
			File file = new File(article.getCachedImage());
			if (!file.exists()) {
				article.dateEstimated = true;
				article.setCachedImage(null);
			}
		}

		if (article.getLocalCacheLink() != null) {
			File file = new File(article.getLocalCacheLink());
			if (!file.exists()) {
				article.dateEstimated = true;
				article.setLocalCacheLink(null);
			}
		}

		// The swatch is rebuilt when its URI is missing, when the file is gone, or when the URI is
		// not the file for the current color value.
		if (article.getFeedColorUri() == null || !new File(article.getFeedColorUri()).exists()
				|| !article.getFeedColorUri().equals(WidgetUtils.getColorFile(article.getFeedColorAlpha()).toURI())) {
			article.dateEstimated = true;
			// Cleared first so that the URI stays null when writing the swatch throws.
			article.setFeedColorUri((URI) null);

			try {
				article.setFeedColorUri(WidgetUtils.getColorSwatchFile(article.getFeedColorAlpha()).toURI());
			} catch (IOException e) {
				e.printStackTrace();
				// The color uri stays empty.
			}
		}
	}

	/**
	 * A widget counts as scrollable either by its flag or by using the A3 page format.
	 */
	public static boolean isScrollableWidget(ConfiguratorWidget config) {
		return config.isScrollable || config.wmode == PageFormat.A3;
	}

	/**
	 * Returns Root and Unread, followed by the categories each configured feed's plugin reports,
	 * in feed order. configOrNull is dereferenced without a null check.
	 */
	public static ArrayList loadCategories(Context context, int appWidgetId, ConfiguratorWidget configOrNull) {
		ArrayList categories = new ArrayList();

		categories.add(Category.getRoot());
		categories.add(Category.createUnread(context));

		for (Feed feed : configOrNull.feeds) {
			ArrayList feedCategories;
			try {
				feedCategories = PluginRegistry.getInstance(context).findPlugin(feed).loadPage(appWidgetId, feed);
			} catch (Exception e) {
				// A failing plugin is reported as a BUG event with the feed kind and the exception
				// message. That feed then adds no categories and the loop carries on with the next
				// feed.
				AnalyticsTracker.trackEvent("BUG",
						"Helpers.getCategories",
						feed == null ? "Feed null" : "" + feed.feedKind + " # Exc:"
								+ e.getMessage(), 0);
				e.printStackTrace();
				feedCategories = new ArrayList();
			}
			// Categories from different feeds are merged without duplicates, as decided by
			// Category.equals. Root and Unread always come first.
			for (Category category : (ArrayList<Category>) feedCategories)
			{
				if (!categories.contains(category)) categories.add(category);
			}
		}

		return categories;
	}

	/**
	 * Reloads every category through the plugins on each call and returns the first one whose
	 * categoryId equals the argument, or null.
	 */
	public static Category findCategory(Context context, int appWidgetId, ConfiguratorWidget config, String categoryId) {
		ArrayList<Category> allCategories = loadCategories(context, appWidgetId, config);
		for (Category category : allCategories)
		{
			if (category.categoryId.equals(categoryId)) return category;
		}
		return null;
	}

	/**
	 * Opens the URI with ACTION_VIEW. For an ad it adds a "new_window" extra and first blocks the
	 * calling thread for 6 seconds. An interrupt is printed and the link still opens.
	 */
	public static void openUrl(Context context, String uri, boolean isAd) {
		Intent i = new Intent();
		if (isAd) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("new_window", true);
			i.putExtras(bundle);
			try {
				Thread.sleep(6000, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(uri));
		context.startActivity(i);
	}

	/**
	 * Fill-in intent that carries only the item-click action and the row position.
	 */
	public static Intent buildItemClickIntent(int position) {
		Intent fillInIntent = new Intent();
		fillInIntent.setAction("mobi.intuitit.android.hpp.ACTION_ITEM_CLICK");
		fillInIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS", position);
		return fillInIntent;
	}

	static Intent buildWebviewIntent(Context context, int appWidgetId, String selectedFeedUrl, String realFeedUrl, String keywordsOrEmpty,
			String title, int index) {
		Intent intent = new Intent(context, XWebview.class);
		// NEW_TASK lets a non-activity context start XWebview. CLEAR_TOP with SINGLE_TOP reuses an
		// XWebview already at the top and hands it the new extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, selectedFeedUrl);
		intent.putExtra(ConfigurationXWebview.extraSelectedFeedIndex, index);
		intent.putExtra(ConfigurationXWebview.extraSelectedFeedRealUrl, realFeedUrl);
		intent.putExtra(ConfigurationXWebview.extraSelectedFeedTitle, title);
		intent.putExtra(ConfigurationXWebview.extraStartMode, ConfigurationXWebview.extraStartModeShowfeedentry);
		intent.putExtra(ConfigurationXWebview.extraKeywords, keywordsOrEmpty);
		return intent;
	}

	/**
	 * Builds one row for each message in the window from currentIndexOfBuffer to the smaller of
	 * messages.size() and currentIndexOfBuffer + lengthOfBuffer. With 10 messages, start 8 and
	 * length 5, only rows 8 and 9 are built.
	 */
	public static ArrayList buildBackupRemoteViews(int appWidgetId, Context context, int currentIndexOfBuffer, ArrayList messages, int lengthOfBuffer) {
		ArrayList views = new ArrayList();
		for (int i = currentIndexOfBuffer; i < Math.min(messages.size(), currentIndexOfBuffer + lengthOfBuffer); i++) {
			Article message = (Article) messages.get(i);

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.row_backup);
			rv.setTextViewText(R.id.rssCaption, Html.fromHtml(message.getTitle()));
			// A summary that is empty after HTML parsing gives null text. Otherwise a leading
			// "<br>" puts the summary on its own line.
			rv.setTextViewText(
					R.id.rssText,
					TextUtils.isEmpty(Html.fromHtml(message.getSummary())) ? null : Html.fromHtml("<br>"
							+ message.getSummary()));
			rv.setTextViewText(R.id.rssDate, Html.fromHtml(message.getDateText()));
			rv.setTextViewText(R.id.rssInfoProvider, message.displayFeedSource);

			// Drops the scheme prefix so the view gets a plain path: "file:/sdcard/x.IMG" becomes
			// "/sdcard/x.IMG".
			if (message.getCachedImage() != null)
				rv.setImageViewUri(R.id.rssImage, Uri.parse(message.getCachedImage().toString()
						.replaceFirst("file:/", "/")));

			if (message.getFeedColorUri() != null)
				rv.setImageViewUri(R.id.rssColor, Uri.parse(message.getFeedColorUri().toString()
						.replaceFirst("file:/", "/")));

			// The row is added before its click handlers are set. The list holds this same object,
			// so the later calls still apply to it.
			views.add(rv);

			Intent fillInIntent = new Intent();
			fillInIntent.setAction("mobi.intuitit.android.hpp.ACTION_ITEM_CLICK");
			fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
			fillInIntent.putExtra("appWidgetId", appWidgetId);
			fillInIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS", i);
			fillInIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", R.layout.row_backup);
			// The "_" + i suffix gives every row its own pending intent, which matters because
			// flags 0 would otherwise reuse the first row's extras.
			fillInIntent.setData(Uri.withAppendedPath(Uri.parse("nax.naxan.naxReader://widget/id/"),
					String.valueOf(appWidgetId) + "_" + String.valueOf(i)));

			PendingIntent pendingIntentArticleViewed = PendingIntent.getBroadcast(context, 0, fillInIntent, 0);

			rv.setOnClickPendingIntent(R.id.rssCaption, pendingIntentArticleViewed);
			rv.setOnClickPendingIntent(R.id.rssText, pendingIntentArticleViewed);
			rv.setOnClickPendingIntent(R.id.rssDate, pendingIntentArticleViewed);
			rv.setOnClickPendingIntent(R.id.LinearLayout03, pendingIntentArticleViewed);
		}
		return views;
	}

	/**
	 * Moves the index and clamps it to 0..maxIndex-1, or to 0 when maxIndex is zero or less. With
	 * maxIndex 10: 3 - 5 = -2 becomes 0, and 8 + 5 = 13 becomes 9. With maxIndex 0 the second
	 * check yields -1, which the last check turns back into 0.
	 */
	public static int clampIndex(int theIndex, int moveToHowMuch, int maxIndex)
	{
		theIndex += moveToHowMuch;

		if (theIndex < 0) theIndex = 0;
		if (theIndex >= maxIndex) theIndex = maxIndex - 1;
		if (theIndex < 0) theIndex = 0;

		return theIndex;
	}

	/**
	 * Shows a chooser titled with R.string.ShareLink for a plain-text send with the title as
	 * subject.
	 */
	public static void shareText(Context ctx, String articleBody, String articleTitle) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
		emailIntent.putExtra(Intent.EXTRA_TEXT, articleBody);
		ctx.startActivity(Intent.createChooser(emailIntent, ctx.getResources().getString(R.string.ShareLink)));
	}

	/**
	 * Replaces any existing content of the file and writes with the platform default charset.
	 */
	public static void writeTextFile(File file, String string) throws IOException {
		FileWriter fileWriter = new FileWriter(file);
		fileWriter.append(string);
		fileWriter.close();
	}

	/**
	 * Strips as many trailing characters as ".atomarss" has, so "home.atomarss" becomes "home".
	 * Returns an empty list when the directory cannot be listed.
	 */
	public static ArrayList listBackupNames() {
		ArrayList result = new ArrayList();
		File[] files = getBackupDir().listFiles(new AtomarssFileFilter());
		if (files != null) {
			for (File file : files) {
				result.add(file.getName().substring(0, file.getName().length() - ".atomarss".length()));
			}
		}
		return result;
	}

	/**
	 * Reads the named file from the backup directory and parses it with
	 * ConfiguratorWidget.fromXml. Each line gets the system line separator appended, so the text
	 * ends with one and Windows-style line ends are normalized.
	 */
	public static ConfiguratorWidget readWidgetConfig(String backupFile) throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
			ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException,
			NodeException, SAXException, XmlPullParserException, Exception {
		File file = new File(getBackupDir(), backupFile);
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line).append(System.getProperty("line.separator"));
		}
		bufferedReader.close();

		ConfiguratorWidget configurator = ConfiguratorWidget.fromXml(sb.toString());
		return configurator;
	}

	/**
	 * Reads the backup the same way as readWidgetConfig, then deletes it. The text is parsed only
	 * if the delete succeeded, otherwise the result is null. Since deletion comes first, a parse
	 * exception leaves the file already removed.
	 */
	public static ConfiguratorWidget readAndDeleteWidgetConfig(String backupFile) throws IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException,
			ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {
		File file = new File(getBackupDir(), backupFile);
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line).append(System.getProperty("line.separator"));
		}
		bufferedReader.close();

		return file.delete() ? ConfiguratorWidget.fromXml(sb.toString()) : null;
	}

	/**
	 * Returns every message of the widget in its configured sort order, using the standard query
	 * arguments.
	 */
	public static ArrayList loadMessages(Context context, ConfiguratorWidget config, int appWidgetId) {
		ArrayList list = new ArrayList();

		Cursor getCursor = null;

		try
		{
			String[] queryArgs = buildQueryArgs();

			getCursor = context.getContentResolver().query(
					Uri.withAppendedPath(MessageDataProvider.CONTENT_URI,
							Integer.toString(appWidgetId)), MessageDataProvider.COLUMNS,
							null, queryArgs, config.sortOrder.toString());

			getCursor.moveToFirst();
			while (!getCursor.isBeforeFirst() && !getCursor.isAfterLast())
			{
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(getCursor, contentValues);
				Article article = new Article();
				article.fillFrom(contentValues);
				list.add(article);
				getCursor.moveToNext();
			}
		}
		finally
		{
			if (getCursor != null) getCursor.close();
		}
		return list;
	}

	/**
	 * For an article already marked read, this only sets readStored and dateEstimated. Otherwise
	 * it looks up the article's hash in the read-message provider and marks the article read when
	 * any row matches. readStored is not changed on that path.
	 */
	public static void refreshReadState(Context context, Article article)
	{
		if (article.read)
		{
			article.readStored = true;
			article.dateEstimated = true;
		}
		else
		{
			Cursor getRead = null;

			try
			{
				getRead = context.getContentResolver().query(MessageReadDataProvider.CONTENT_URI,
						MessageReadDataProvider.COLUMNS, "MD5 = '" + article.computeHash() + "'", null, null);
				int count = getRead.getCount();
				if (count > 0)
				{
					article.read = true;
					article.dateEstimated = true;
				}
			}
			finally
			{
				if (getRead != null) getRead.close();
			}
		}
	}
}
