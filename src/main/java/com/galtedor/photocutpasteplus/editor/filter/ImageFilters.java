/*
 * Pixel filters that read a bitmap into an ARGB int array, transform it and write a new ARGB_8888
 * bitmap of the same size. mapPixels applies a per-pixel function; tone, applySepia and
 * applyInvert build on it and keep each pixel's alpha, while the flips move whole pixels. pixels
 * and toBitmap are the shared read and write steps.
 */
package com.galtedor.photocutpasteplus.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.IntUnaryOperator;

/**
 * Colour tones and flips for pasted items; each returns a new bitmap and keeps the source's alpha.
 */
public class ImageFilters {

    private static int clamp(int value) {
        // Keeps channel values within 0..255, since the tone offsets and sepia weights can push
        // them past 255.
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    private static int gray(int pixel) {
        // Luma weights summing to 1.0, so white stays 255; the cast truncates, e.g. pure red 255
        // gives 76.
        return (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
    }

    private static int[] pixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        // Stride equals the width, so row y starts at index y * width.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * A new bitmap with the operation applied to every pixel of the source.
     */
    public static Bitmap mapPixels(Bitmap src, IntUnaryOperator operation) {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++) {
            // Overwrites the copied array in place; the source bitmap's own pixels are not
            // written.
            pixels[i] = operation.applyAsInt(pixels[i]);
        }
        return toBitmap(pixels, src.getWidth(), src.getHeight());
    }

    /**
     * The grey value of each pixel, shifted towards a colour by the given amounts per channel.
     */
    private static Bitmap tone(Bitmap src, int addRed, int addGreen, int addBlue) {
        return mapPixels(src, c -> {
            int g = gray(c);
            // The grey value plus a per-channel offset, clamped; e.g. grey 200 with sepiaBlue's
            // (0, 10, 80) gives (200, 210, 255).
            return Color.argb(Color.alpha(c), clamp(g + addRed), clamp(g + addGreen), clamp(g + addBlue));
        });
    }

    public static Bitmap sepiaBlue(Bitmap src) {
        return tone(src, 0, 10, 80);
    }

    public static Bitmap sepiaRed(Bitmap src) {
        return tone(src, 80, 10, 0);
    }

    public static Bitmap sepiaGreen(Bitmap src) {
        return tone(src, 10, 80, 0);
    }

    public static Bitmap blackAndWhite(Bitmap src) {
        // Zero offsets leave all three channels at the grey value.
        return tone(src, 0, 0, 0);
    }

    public static Bitmap applySepia(Bitmap src) {
        return mapPixels(src, c -> {
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            // Each output channel mixes all three inputs; the red and green weights sum above 1,
            // so bright pixels clamp, e.g. white gives (255, 255, 238).
            return Color.argb(Color.alpha(c),
                    clamp((int) (0.393 * r + 0.769 * g + 0.189 * b)),
                    clamp((int) (0.349 * r + 0.686 * g + 0.168 * b)),
                    clamp((int) (0.272 * r + 0.534 * g + 0.131 * b)));
        });
    }

    public static Bitmap applyInvert(Bitmap src) {
        // Flips the colour bits and keeps the alpha byte; e.g. 0x80102030 becomes 0x80EFDFCF.
        return mapPixels(src, c -> (c & 0xFF000000) | (~c & 0x00FFFFFF));
    }

    /**
     * Mirrors left to right.
     */
    public static Bitmap flipHorizontal(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        int[] flipped = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Reads each row from its right end, so column x takes the pixel at width - 1 - x.
                flipped[y * width + x] = pixels[y * width + width - 1 - x];
            }
        }
        return toBitmap(flipped, width, height);
    }

    /**
     * Mirrors top to bottom.
     */
    public static Bitmap flipVertical(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        int[] flipped = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            // Copies whole rows, row y taking source row height - 1 - y, because a vertical flip
            // keeps each row intact.
            System.arraycopy(pixels, (height - 1 - y) * width, flipped, y * width, width);
        }
        return toBitmap(flipped, width, height);
    }
}
