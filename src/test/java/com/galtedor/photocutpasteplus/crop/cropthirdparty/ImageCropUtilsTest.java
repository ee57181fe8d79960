/*
 * Checks ImageCropUtils.cropCenter on three red-and-blue sources: one too small for the target,
 * one larger, and one only slightly wider, which fixes where the target window falls in each case.
 */
package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCropUtilsTest {

    /** A too-small source is centred unscaled between transparent bands. */
    @Test
    public void cropCenterPadsSmallAndCutsLargeSources() {
        Bitmap out = ImageCropUtils.cropCenter(new Matrix(), TestImages.redBlue(100, 300), 200, 200, false);
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        // The 100x300 source is narrower than the 200-wide target, so it sits at x 50 to 150: x 10
        // and 190 are transparent, 60 is red and 140 is blue.
        assertEquals(0, Color.alpha(out.getPixel(10, 100)));
        assertEquals(Color.RED, out.getPixel(60, 100));
        assertEquals(Color.BLUE, out.getPixel(140, 100));
        assertEquals(0, Color.alpha(out.getPixel(190, 100)));

        // A larger source is scaled to cover the target and its middle cut out; near scale 1 it is only cut.
        Bitmap big = ImageCropUtils.cropCenter(new Matrix(), TestImages.redBlue(400, 200), 100, 100, false);
        assertEquals(100, big.getWidth());
        assertEquals(100, big.getHeight());
        // 400x200 into 100x100 scales by half to 200x100, and the middle 100 columns span the
        // red-blue line at x 50.
        assertEquals(Color.RED, big.getPixel(40, 50));
        assertEquals(Color.BLUE, big.getPixel(60, 50));

        Bitmap wide = TestImages.redBlue(210, 100);
        // A green mark at source x 5: the scale stays 1 because the height already fits, and
        // cutting 210 columns to 200 around the centre drops 5 on each side, so the mark lands at
        // x 0.
        wide.setPixel(5, 0, Color.GREEN);
        Bitmap cut = ImageCropUtils.cropCenter(new Matrix(), wide, 200, 100, false);
        assertEquals(200, cut.getWidth());
        assertEquals(Color.GREEN, cut.getPixel(0, 0));
        assertEquals(Color.BLUE, cut.getPixel(199, 99));
    }
}
