/*
 * Downloads one image URL in the background, scales it to fit a maximum size, and writes it to a
 * private cache file. On the UI thread it stores the result in ImageCache and shows it in every
 * waiting view still assigned to that URL. ImageLoader creates the task and shares with it the
 * static viewUrls and urlViews tables. It also passes in the views list, which may keep growing
 * until onPostExecute reads it.
 */
package nax.naxan.naxReader.specific.Feedzilla.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ImageDownloadTask extends AsyncTask {
	private final String url;
	private final Context context;
	private final String cacheFileName;
	/**
	 * Always null, so a failed download stores nothing and leaves views unchanged.
	 */
	private final Bitmap placeholder;
	private final ImageCache cache;
	private final ArrayList views;

	ImageDownloadTask(String url, Context context, String cacheFileName, ImageCache cache, ArrayList views) {
		super();
		this.url = url;
		this.context = context;
		this.cacheFileName = cacheFileName;
		this.placeholder = null;
		this.cache = cache;
		this.views = views;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// args[0] carries the maximum edge length in pixels.
		return downloadBitmap((Integer[]) args);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap resultBitmap = (Bitmap) result;
		if (resultBitmap == null) {
			resultBitmap = this.placeholder;
		}
		// Removing the URL lets a later display call for it start a new download.
		ImageLoader.urlViews.remove(this.url);
		cache.put(this.url, resultBitmap);
		int i = 0;
		while (i < this.views.size()) {
			ImageView view = (ImageView) this.views.get(i);
			// A view that was reassigned to another URL after the task started is skipped, so it
			// is not overwritten with this image.
			String itemUrl = (String) ImageLoader.viewUrls.get(view);
			if (this.url.equals(itemUrl)) {
				ImageLoader.viewUrls.remove(view);
				if (resultBitmap != null) {
					view.setImageBitmap(resultBitmap);
				}
			}
			i++;
		}
	}

	/**
	 * Returns null on a non-200 status, undecodable data or any exception, which the empty catch
	 * swallows.
	 */
	private Bitmap downloadBitmap(Integer... args) {
		Bitmap resultBitmap = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(this.url));
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream input = entity.getContent();
				Bitmap fullBitmap = ImageLoader.decodeBitmap(this.context, input);
				int maxSize = args[0].intValue();
				Bitmap scaledBitmap = null;
				if (fullBitmap != null) {
					float scale;
					int originalWidth = fullBitmap.getWidth();
					int originalHeight = fullBitmap.getHeight();
					// The longer side is scaled to maxSize. For example, 800x600 with maxSize 200
					// gives scale 0.25 and a 200x150 bitmap; smaller images are scaled up the same
					// way.
					if (originalWidth >= originalHeight) {
						scale = (maxSize * 1.0f) / originalWidth;
					} else {
						scale = (maxSize * 1.0f) / originalHeight;
					}
					int width = (int) Math.floor(originalWidth * scale);
					int height = (int) Math.floor(originalHeight * scale);
					scaledBitmap = Bitmap.createScaledBitmap(fullBitmap, width, height, true);
				}
				// createScaledBitmap may hand back the source bitmap itself
				if (fullBitmap != scaledBitmap) {
					fullBitmap.recycle();
				}
				// The cache file is written only for a decoded image.
				if (scaledBitmap != null) {
					// Mode 0 is Context.MODE_PRIVATE, so this replaces the app-private file
					// ImageLoader reads back. The file is JPEG at quality 60.
					FileOutputStream output = context.openFileOutput(this.cacheFileName, 0);
					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
					output.close();
				}
				input.close();
				resultBitmap = scaledBitmap;
			}
		} catch (Exception e) {
		}
		// Runs after both success and a swallowed exception, because nothing above it rethrows.
		client.getConnectionManager().shutdown();
		return resultBitmap;
	}
}
