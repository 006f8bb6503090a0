/*
 * Tests the Feedzilla image code: ImageLoader's on-disk cache of downloaded images, and
 * ImageCache's in-memory bitmaps. The first test back-dates cache files to chosen ages. It reads
 * the age rule from whether the view ends up showing the 10-pixel-wide cached file or a freshly
 * loaded image. The second test fills ImageCache past its hard limit and checks where the oldest
 * bitmap went.
 */
package nax.naxan.naxReader.specific.Feedzilla.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nax.naxan.naxReader.WidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private static final long HOUR = 3600000L;

    @Test
    public void filesOlderThanAnHourGoAtFirstUseAndLaterFilesServeUpTo72Hours() throws Exception {
        StubServers.start();
        // Resetting cacheChecked makes the next display count as the first use, so the purge of
        // old files runs in this test.
        WidgetHost.setStatic(ImageLoader.class, "cacheChecked", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://api.feedzilla.com/v1/articles/1/image.png?expiry=";
        File stale = file(activity, base + "stale", 2 * HOUR);
        File recent = file(activity, base + "recent", HOUR / 2);

        // The first display of the process drops the files older than an hour.
        final ImageView view = new ImageView(activity);
        // A width of 10 means the 10x10 file from disk was shown. A downloaded image is expected
        // at the width 40 given here.
        ImageLoader.display(view, base + "recent", 40);
        assertFalse(stale.exists());
        assertTrue(recent.exists());
        assertEquals(10, width(view));

        // Later a file serves until it is 72 hours old; an older one is downloaded again.
        file(activity, base + "aged", 71 * HOUR);
        ImageLoader.display(view, base + "aged", 40);
        assertEquals(10, width(view));
        File expired = file(activity, base + "expired", 73 * HOUR);
        ImageLoader.display(view, base + "expired", 40);
        WidgetHost.waitFor(() -> width(view) == 40);
        // The download rewrote the expired file, so its time is now recent.
        assertTrue(expired.lastModified() > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void fiftyBitmapsStayHeldAndOlderOnesAreKeptSoftly() {
        ImageCache cache = ImageCache.getInstance();
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Puts 51 bitmaps, one more than the fifty held.
        for (int i = 0; i <= 50; i++) {
            bitmaps.add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
            cache.put("lru" + i, bitmaps.get(i));
        }
        assertTrue(ImageCache.softCache.containsKey("lru0"));
        assertFalse(ImageCache.softCache.containsKey("lru1"));
        // get still finds the oldest bitmap, now in the soft cache.
        assertSame(bitmaps.get(0), cache.get("lru0"));
    }

    /** A 10x10 PNG as the cached image file of the address, this old. */
    private static File file(Activity activity, String url, long age) throws Exception {
        // The name the loader is expected to use for this address's cache file.
        File f = activity.getFileStreamPath(url.hashCode() + ".urlimage");
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", f);
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    private static int width(ImageView view) {
        Bitmap b = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b == null ? 0 : b.getWidth();
    }
}
