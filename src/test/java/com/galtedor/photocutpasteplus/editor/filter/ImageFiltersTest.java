/*
 * Checks each ImageFilters function on a small red|blue bitmap that has a green corner and a
 * transparent corner. The flips must move pixels to their mirrored positions, and invert and black
 * and white must recolour as named. Each sepia tone must let its own channel lead. The source must
 * stay unchanged, and fully transparent pixels must stay transparent.
 */
package com.galtedor.photocutpasteplus.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /**
     * True when main is strictly greater than both other channels; this shows which channel a tint
     * favours.
     */
    private static boolean leads(int main, int other1, int other2) {
        return main > other1 && main > other2;
    }

    /** Flips swap sides; invert, black and white and the tones change colours as named; the source and transparency stay. */
    @Test
    public void filtersChangePixelsAsNamed() {
        // In the 6x4 redBlue image the left half is red and the right half is blue, as the flip
        // checks below show.
        Bitmap src = TestImages.redBlue(6, 4);
        src.setPixel(0, 0, Color.GREEN);
        src.setPixel(5, 3, Color.TRANSPARENT);
        Bitmap h = ImageFilters.flipHorizontal(src);
        Bitmap v = ImageFilters.flipVertical(src);
        // A horizontal flip maps x to 5-x, so green moves from (0,0) to (5,0). A vertical flip
        // maps y to 3-y, so (0,0) goes to (0,3) and the transparent (5,3) goes to (5,0).
        assertEquals(Color.GREEN, h.getPixel(5, 0));
        assertEquals(Color.BLUE, h.getPixel(0, 2));
        assertEquals(Color.GREEN, v.getPixel(0, 3));
        assertEquals(Color.RED, v.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, v.getPixel(5, 0));
        assertEquals(Color.GREEN, src.getPixel(0, 0));

        // The pixel at (1,0) is red, so its inverse is cyan.
        assertEquals(Color.CYAN, ImageFilters.applyInvert(src).getPixel(1, 0));
        int grey = ImageFilters.blackAndWhite(src).getPixel(1, 0);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        int b = ImageFilters.sepiaBlue(src).getPixel(1, 0);
        int g = ImageFilters.sepiaGreen(src).getPixel(1, 0);
        int r = ImageFilters.sepiaRed(src).getPixel(1, 0);
        int sepia = ImageFilters.applySepia(src).getPixel(1, 0);
        assertTrue(leads(Color.blue(b), Color.red(b), Color.green(b)));
        assertTrue(leads(Color.green(g), Color.red(g), Color.blue(g)));
        assertTrue(leads(Color.red(r), Color.green(r), Color.blue(r)));
        // Plain sepia must order the channels with red above green and green above blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        assertEquals(0, Color.alpha(ImageFilters.sepiaBlue(src).getPixel(5, 3)));
        assertEquals(0, Color.alpha(ImageFilters.applyInvert(src).getPixel(5, 3)));
    }
}
