/*
 * Checks that trimTransparent crops a bitmap to the box around its non-transparent pixels, and
 * returns null when there are none.
 */
package com.galtedor.photocutpasteplus.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCropperTest {

    /** The result spans the visible pixels, even faint ones; an all-transparent bitmap gives null. */
    @Test
    public void trimsToVisiblePixels() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap has every pixel zero, so nothing is visible and the result must
        // be null.
        assertNull(BitmapCropper.trimTransparent(bitmap));

        bitmap.setPixel(3, 2, Color.RED);
        bitmap.setPixel(12, 7, Color.argb(1, 0, 0, 255));
        Bitmap trimmed = BitmapCropper.trimTransparent(bitmap);
        // The box spans x 3..12 and y 2..7, so it is 10 by 6, and the alpha-1 pixel at (12,7)
        // moves to (9,5).
        assertEquals(10, trimmed.getWidth());
        assertEquals(6, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        assertEquals(1, Color.alpha(trimmed.getPixel(9, 5)));
    }
}
