/*
 * Tests BitmapFilter's helpers using Robolectric's application context. They cover resolving a
 * picked uri to a file path and decoding it, decoding at a reduced sample size from a path, and
 * scaling a bitmap to fit a box. Images come from TestImages and are either written to the cache
 * directory or inserted through the MediaStore, so each uri refers to a real image of known size.
 */
package com.galtedor.photoeditorlab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A file uri gives its path; a MediaStore content uri its DATA column; anything else null. */
    @Test
    public void realPathAndLoadingOfFileAndContentUris() throws Exception {
        // For a file uri, getRealPath returns the path unchanged and loadBitmap decodes it at full
        // size.
        File file = TestImages.writePng(context.getCacheDir(), "pick.png", TestImages.redBlue(40, 20));
        assertEquals(file.getPath(), BitmapFilter.getRealPath(context, Uri.fromFile(file)));
        assertEquals(40, BitmapFilter.loadBitmap(context, Uri.fromFile(file)).getWidth());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert gives a content uri, and writing the PNG through the resolver stores data
        // behind that row for getRealPath to locate.
        Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(picked)) {
            TestImages.redBlue(30, 10).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = BitmapFilter.getRealPath(context, picked);
        // Decoding the returned path directly proves that it names the 30x10 file just written.
        assertEquals(30, BitmapFactory.decodeFile(path).getWidth());
        assertEquals(10, BitmapFilter.loadBitmap(context, picked).getHeight());
        // No row with id 999 was inserted, so the lookup finds nothing and returns null.
        assertNull(BitmapFilter.getRealPath(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
    }

    /** The largest power-of-two sample that keeps both sides at least the requested size. */
    @Test
    public void decodeSampledBitmapPicksTheSampleSize() throws Exception {
        String path = TestImages.writePng(context.getCacheDir(), "big.png", TestImages.redBlue(400, 200)).getPath();
        // For 400x200 asked at 100x50, sample 4 gives 100x50, still meeting both sides, while 8
        // would give 50x25, so sample 4 is kept.
        assertEquals(100, BitmapFilter.decodeSampledBitmap(path, 100, 50).getWidth());
        // For 150x60, sample 2 gives 200x100, while sample 4 gives a width of 100, below 150, so
        // sample 2 is kept.
        assertEquals(200, BitmapFilter.decodeSampledBitmap(path, 150, 60).getWidth());
        // A request larger than the image leaves the sample at 1.
        assertEquals(400, BitmapFilter.decodeSampledBitmap(path, 800, 800).getWidth());
    }

    /**
     * The smaller ratio decides the scale: for 400x200 in 100x100 the ratios are 100/400=0.25 and
     * 100/200=0.5, giving 100x50, and the tall case mirrors this.
     */
    @Test
    public void fitToScreenKeepsAspectAndNeverEnlarges() {
        Bitmap wide = TestImages.redBlue(400, 200);
        Bitmap fitted = BitmapFilter.fitToScreen(wide, 100, 100);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap tall = BitmapFilter.fitToScreen(TestImages.redBlue(200, 400), 100, 100);
        assertEquals(50, tall.getWidth());
        assertEquals(100, tall.getHeight());
        // An image already inside the box comes back as the same instance, not a copy.
        assertSame(wide, BitmapFilter.fitToScreen(wide, 1000, 1000));
        // A null bitmap gives null rather than an exception.
        assertNull(BitmapFilter.fitToScreen(null, 100, 100));
    }
}
