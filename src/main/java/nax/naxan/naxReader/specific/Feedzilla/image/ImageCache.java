/*
 * Process-wide two-level bitmap cache keyed by URL. Bitmaps go into the strong LRU map, which
 * hands its evicted entries to the static soft-reference map. Lookups check the strong map first
 * and then the soft map.
 */
package nax.naxan.naxReader.specific.Feedzilla.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageCache {
	private static ImageCache instance = new ImageCache();
	/**
	 * Static and concurrent, because BitmapLruCache writes to it during eviction while the soft
	 * map is read outside the lock.
	 */
	static final ConcurrentHashMap softCache = new ConcurrentHashMap(25);
	private final HashMap lruCache = new BitmapLruCache(this);

	private ImageCache() {
	}

	/**
	 * A null bitmap is not stored, and the return value is always null.
	 */
	public final Bitmap put(String key, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (this.lruCache) {
				this.lruCache.put(key, bitmap);
			}
		}
		return null;
	}

	public final Bitmap get(String key) {
		return getCached(key);
	}

	private Bitmap getCached(String key) {
		synchronized (this.lruCache) {
			Bitmap bitmap = (Bitmap) this.lruCache.get(key);
			if (bitmap != null) {
				// Removing and re-putting the entry moves it to the most recently used end.
				this.lruCache.remove(key);
				this.lruCache.put(key, bitmap);
				return bitmap;
			}
		}
		SoftReference softReference = (SoftReference) softCache.get(key);
		if (softReference != null) {
			Bitmap softBitmap = (Bitmap) softReference.get();
			if (softBitmap != null) {
				return softBitmap;
			}
			// Its bitmap was collected, so the stale entry is dropped and null is returned.
			softCache.remove(key);
		}
		return null;
	}

	public static ImageCache getInstance() {
		return instance;
	}
}
