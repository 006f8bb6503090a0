/*
 * Shows a remote image in an ImageView. It tries the memory cache first, then a per-URL file
 * cache, then an ImageDownloadTask. Concurrent requests for one URL are merged into a single
 * download. viewUrls records the URL each view currently wants, and urlViews records the views
 * waiting on each in-flight URL. Every call site of display should run on the UI thread, since
 * both tables and ImageCache are reached without further coordination.
 */
package nax.naxan.naxReader.specific.Feedzilla.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public final class ImageLoader {
	private static Resources resources;
	private static DisplayMetrics displayMetrics;
	private static boolean cacheChecked = false;
	static Hashtable viewUrls = new Hashtable();
	static Hashtable urlViews = new Hashtable();

	/**
	 * On the first call the context must be an Activity, because of the cast used to read display
	 * metrics.
	 */
	static Bitmap decodeBitmap(Context context, InputStream input) {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			AssetManager assetManager = context.getAssets();
			resources = new Resources(assetManager, displayMetrics, null);
		}

		return BitmapFactory.decodeStream(input);
	}

	public static void display(final ImageView view, final String url, final int maxSize) {
		Context context = view.getContext();
		// Once per process, drop cached image files older than an hour
		if (!cacheChecked) {
			cacheChecked = true;
			try {
				String[] files = context.getFilesDir().list();
				if (files != null) {
					int count = files.length;
					int i = 0;
					while (i < count) {
						if (files[i].endsWith(".urlimage")) {
							File file = new File(context.getFilesDir(), files[i]);
							// 3600000 ms is 60 × 60 × 1000, so a file must be at most one hour old
							// to survive this sweep.
							if (System.currentTimeMillis() > (file.lastModified() + 3600000L)) {
								file.delete();
							}
						}
						i++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (view != null) {
			// Clearing the old mapping stops an earlier download for this view from overwriting
			// the new request.
			viewUrls.remove(view);
		}
		// The strings "", "null" and "NULL" are treated like a missing URL, and the view is
		// cleared.
		if (url != null && !url.equals("") && !url.equals("null") && !url.equals("NULL")) {
			ImageCache cache = ImageCache.getInstance();
			Bitmap cachedBitmap = cache.get(url);
			if (cachedBitmap != null) {
				if (view != null) {
					view.setImageBitmap(cachedBitmap);
					return;
				}
				return;
			}
			// The file name is the URL's hash code, which can be negative, for example
			// "-12345.urlimage". URLs with equal hashes share one file.
			final String fileName = url.hashCode() + ".urlimage";
			File cacheFile = context.getFileStreamPath(fileName);
			if (cacheFile.exists()) {
				try {
					// 259200000 ms is 72 hours, so a cache file older than three days falls
					// through to a new download.
					if (259200000L == 2147483647L || System.currentTimeMillis() < (cacheFile.lastModified() + 259200000L)) {
						FileInputStream input = context.openFileInput(fileName);
						Bitmap fileBitmap = decodeBitmap(context, input);
						input.close();
						if (view != null) {
							view.setImageBitmap(fileBitmap);
						}
						cache.put(url, fileBitmap);
						return;
					}
				} catch (Exception e) {
				}
			}
			if (view != null) {
				// Clearing the image avoids showing a recycled view's old picture while the
				// download runs.
				view.setImageBitmap(null);
			}
			if (view != null) {
				viewUrls.put(view, url);
			}
			// When a download for this URL is already pending, the view only joins its list.
			// Otherwise the new list is registered, and exactly one task starts with it.
			ArrayList views = (ArrayList) urlViews.get(url);
			if (views != null) {
				if (view != null) {
					views.add(view);
				}
			} else {
				views = new ArrayList();
				if (view != null) {
					views.add(view);
				}
				urlViews.put(url, views);
				new ImageDownloadTask(url, context, fileName, cache, views).execute(new Integer[]{Integer.valueOf(maxSize)});
			}
		} else if (view != null) {
			view.setImageBitmap(null);
		}
	}
}
