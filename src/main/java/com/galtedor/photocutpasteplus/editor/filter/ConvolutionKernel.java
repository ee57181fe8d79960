/*
 * Holds a square weight grid with a divisor and an offset, and slides a 3x3 window of it over a
 * bitmap. For each inner pixel it sums the weighted channels, scales and offsets them, clamps each
 * to 0..255 and writes a new bitmap of the same size and config.
 */
package com.galtedor.photocutpasteplus.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionKernel {
    /**
     * Added to each channel after dividing; the default of 1 raises every channel by one level.
     */
    public double offset = 1.0;
    public double divisor = 1.0;
    public double[][] kernel;

    /**
     * Only the top-left 3x3 of the grid is read or set, so size must be at least 3.
     */
    public ConvolutionKernel(int size) {
        kernel = new double[size][size];
    }

    // Applies the 3x3 kernel to every inner pixel; the one-pixel border stays transparent.
    public static Bitmap convolve(Bitmap source, ConvolutionKernel kernel) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        int computed_color = 0;
        int center = 1;
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(width, height, source.getConfig());
        int matrix_size = 3;
        int[][] pixels = new int[matrix_size][matrix_size];

        // Each window starts at (x, y) and writes its center at (x+1, y+1). Example: width 5 gives
        // x = 0..2, so columns 1..3 are written. An image narrower or shorter than 3 gets no
        // pixels written.
        for (int y = 0; y < height - (matrix_size - 1); ++y) {
            for (int x = 0; x < width - (matrix_size - 1); ++x) {
                for (int i = 0; i < matrix_size; ++i) {
                    for (int j = 0; j < matrix_size; ++j) {
                        // i steps along x and j along y, so kernel[i][j] weighs column x+i, row
                        // y+j.
                        pixels[i][j] = source.getPixel(x + i, y + j);
                    }
                }
                // Alpha is copied from the center pixel and is not filtered.
                alpha = Color.alpha(pixels[center][center]);
                red = 0;
                green = 0;
                blue = 0;
                for (int i = 0; i < matrix_size; ++i) {
                    for (int j = 0; j < matrix_size; ++j) {
                        // The compound assignment casts each double product sum back to int, so
                        // the total is truncated after every term.
                        red += Color.red(pixels[i][j]) * kernel.kernel[i][j];
                        green += Color.green(pixels[i][j]) * kernel.kernel[i][j];
                        blue += Color.blue(pixels[i][j]) * kernel.kernel[i][j];
                    }
                }
                // Example: with an identity kernel, divisor 1 and offset 1, a channel of 254
                // becomes 255, and 255 becomes 256, which is then clamped to 255.
                red = (int) ((red / kernel.divisor) + kernel.offset);
                green = (int) ((green / kernel.divisor) + kernel.offset);
                blue = (int) ((blue / kernel.divisor) + kernel.offset);
                red = (red < 0) ? 0 : ((red > 255) ? 255 : red);
                green = (green < 0) ? 0 : ((green > 255) ? 255 : green);
                blue = (blue < 0) ? 0 : ((blue > 255) ? 255 : blue);
                computed_color = Color.argb(alpha, red, green, blue);
                bmOut.setPixel(x + 1, y + 1, computed_color);
            }
        }
        return bmOut;
    }

    /**
     * Only 3x3 values are copied, so k needs at least three rows of three.
     */
    public void setKernel(double[][] k) {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                kernel[i][j] = k[i][j];
            }
        }
    }
}
