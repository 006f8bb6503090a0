/*
 * Gives ImageCache a bounded access-ordered map of bitmaps that spills evicted bitmaps into the
 * shared soft-reference map.
 */
package nax.naxan.naxReader.specific.Feedzilla.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruCache extends LinkedHashMap {
	private ImageCache imageCache;

	BitmapLruCache(ImageCache imageCache) {
		// The third argument, true, orders entries by access, so the eldest entry is the least
		// recently used one. The 25 is only the initial capacity.
		super(25, 0.75f, true);
		this.imageCache = imageCache;
	}

	// Entries pushed out of the hard cache move into the soft-reference cache
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		// Eviction starts when the 51st entry is inserted, so at most 50 bitmaps are held
		// strongly.
		if (size() > 50) {
			String key = (String) eldest.getKey();
			ImageCache.softCache.put(key, new SoftReference((Bitmap) eldest.getValue()));
			return true;
		}
		return false;
	}
}
