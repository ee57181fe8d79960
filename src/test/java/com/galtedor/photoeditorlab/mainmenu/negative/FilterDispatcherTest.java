/*
 * Checks FilterDispatcher.applyFilter, which maps a negative-effect string resource id to a bitmap
 * transform. It runs all 18 ids over one six-pixel row holding primaries, mixed colours and a
 * half-transparent pixel, so that effects which differ only on some colours still produce distinct
 * rows.
 */
package com.galtedor.photoeditorlab.mainmenu.negative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtedor.photocutpasteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterDispatcherTest {

    /** The 18 negative effects are pairwise different, keep alpha and leave the source as it was. */
    @Test
    public void negativeEffectsArePairwiseDifferent() {
        int[] ids = {R.string.negative_0, R.string.negative_1, R.string.negative_2, R.string.negative_3,
                R.string.negative_4, R.string.negative_5, R.string.negative_6, R.string.negative_7,
                R.string.negative_8, R.string.negative_9, R.string.negative_10, R.string.negative_11,
                R.string.negative_12, R.string.negative_13, R.string.negative_14, R.string.negative_15,
                R.string.negative_16, R.string.negative_17};
        // The last colour has alpha 128, so every effect can be checked for keeping alpha.
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.rgb(100, 150, 200), Color.rgb(200, 180, 40),
                Color.argb(128, 30, 60, 90)};
        Bitmap source = Bitmap.createBitmap(colors, 6, 1, Bitmap.Config.ARGB_8888);
        int[][] results = new int[ids.length][6];
        for (int i = 0; i < ids.length; i++) {
            FilterDispatcher.applyFilter(ids[i], source).getPixels(results[i], 0, 6, 0, 0, 6, 1);
            assertEquals(128, Color.alpha(results[i][5]));
            // Each result is compared with every earlier one, so all 18*17/2 = 153 pairs are
            // checked once.
            for (int j = 0; j < i; j++) {
                assertFalse("negative " + j + " and " + i, Arrays.equals(results[i], results[j]));
            }
        }
        // Effect 0 turns red (255, 0, 0) into cyan (0, 255, 255), a plain per-channel inversion.
        assertEquals(Color.CYAN, results[0][0]);
        assertEquals(Color.RED, source.getPixel(0, 0));
        // A string id outside the negative set yields null.
        assertNull(FilterDispatcher.applyFilter(R.string.main_menu_negative, source));
    }
}
