/*
 * Exercises FilterProcessor.applyFilter, which takes a filter position and a bitmap and returns a
 * new filtered bitmap, or null for an unknown position. The first test runs many positions on one
 * flat-coloured image and reads only its centre pixel. The second builds images with a sharp
 * boundary, because neighbourhood filters have no visible effect on a uniform image.
 */
package com.galtedor.photoeditorlab.mainmenu.filter;

import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filters of FilterProcessor: BitmapFilter, and ConvolutionKernel under the 3x3 ones. */
@RunWith(RobolectricTestRunner.class)
public class FilterProcessorTest {

    /** Colour filters on a uniform (100, 150, 200) image: {position, r, g, b}. */
    @Test
    public void colourFiltersChangeEachPixelAsNamed() {
        // At 5x5 the centre pixel (2,2) has a full 3x3 neighbourhood, so the 3x3 filters see only
        // the uniform colour there and give a predictable value.
        Bitmap mid = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        mid.eraseColor(Color.rgb(100, 150, 200));
        int[][] expected = {{0, 100, 150, 255}, {17, 140, 150, 200}, {18, 100, 195, 200}, {1, 180, 230, 255},
                {3, 155, 105, 55}, {4, 140, 140, 140}, {5, 100, 0, 0}, {6, 0, 150, 0}, {7, 0, 0, 200},
                {8, 17, 217, 255}, {9, 0, 150, 200}, {10, 100, 150, 0}, {11, 0, 150, 0}, {20, 152, 190, 223},
                {21, 104, 157, 209}, {23, 150, 100, 200}, {24, 128, 128, 192}, {25, 96, 160, 192},
                {26, 155, 146, 141}, {27, 148, 164, 154}, {28, 152, 148, 161}, {29, 0, 100, 200},
                {13, 127, 127, 127}, {14, 95, 95, 95}, {15, 101, 151, 201}};
        for (int[] e : expected) {
            // Every entry filters the same source bitmap, which is why the next check can confirm
            // that none of the filters wrote into it.
            assertNear(Color.rgb(e[1], e[2], e[3]), FilterProcessor.applyFilter(e[0], mid).getPixel(2, 2));
        }
        assertEquals(Color.rgb(100, 150, 200), mid.getPixel(2, 2));
        // Position 15 gives 0, fully transparent, at the corner, while at the centre it gave (101,
        // 151, 201), so this filter treats border pixels differently.
        assertEquals(0, FilterProcessor.applyFilter(15, mid).getPixel(0, 0));
        // Position 30 is past the last filter and yields null instead of throwing.
        assertNull(FilterProcessor.applyFilter(30, mid));
        // This filter's output is not fixed, so only a relation is checked: red and blue must move
        // by the same offset from 100 and 200.
        int noisy = FilterProcessor.applyFilter(19, mid).getPixel(2, 2);
        assertEquals(Color.red(noisy) - 100, Color.blue(noisy) - 200);
        // This is the double overload with a delta of 1, so any width from 6 to 8 passes.
        assertEquals(7, FilterProcessor.applyFilter(22, mid).getWidth(), 1);
    }

    /** At an edge: blur mixes, highlight keeps dark pixels, sharpen and mean removal raise contrast. */
    @Test
    public void edgeFilters() {
        Bitmap redBlue = TestImages.redBlue(8, 4);
        // The blurred pixel holds both red and blue, so colour from both sides of the boundary was
        // mixed.
        assertNear(Color.rgb(153, 0, 102), FilterProcessor.applyFilter(2, redBlue).getPixel(3, 1));
        assertEquals(Color.RED, FilterProcessor.applyFilter(21, redBlue).getPixel(0, 0));
        int[] step = new int[18];
        for (int i = 0; i < step.length; i++) {
            // The image is 6 wide, so i % 6 is the column: columns 0 to 2 are grey 100 and columns
            // 3 to 5 are grey 150, putting the edge between x=2 and x=3.
            step[i] = i % 6 < 3 ? Color.rgb(100, 100, 100) : Color.rgb(150, 150, 150);
        }
        Bitmap edge = Bitmap.createBitmap(step, 6, 3, Bitmap.Config.ARGB_8888);
        // Position 12 pushes the two sides of the edge apart, so the dark side drops to about 98
        // and the light side rises to about 151.
        assertNear(Color.rgb(98, 98, 98), FilterProcessor.applyFilter(12, edge).getPixel(2, 1));
        assertNear(Color.rgb(151, 151, 151), FilterProcessor.applyFilter(12, edge).getPixel(3, 1));
        // Position 16 drives the same edge to its extremes: pure black on the dark side and pure
        // white on the light side.
        assertEquals(Color.BLACK, FilterProcessor.applyFilter(16, edge).getPixel(2, 1));
        assertEquals(Color.WHITE, FilterProcessor.applyFilter(16, edge).getPixel(3, 1));
    }
}
