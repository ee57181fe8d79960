package com.galtedor.photoeditorlab.mainmenu.negative;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtedor.photocutpasteplus.editor.filter.ImageFilters;

/**
 * The 18 negative effects, each a variation on the colour negative. Each returns a new bitmap and
 * leaves its argument untouched; alpha is kept.
 */
public class NegativeEffects {

	private interface PixelOperation {
		int apply(int alpha, int red, int green, int blue);
	}

	private static Bitmap mapPixels(Bitmap src, PixelOperation operation) {
		return ImageFilters.mapPixels(src, c -> operation.apply(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c)));
	}

	private static int clamp(double value) {
		return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
	}

	private static int luminance(int r, int g, int b) {
		return (int) (0.299 * r + 0.587 * g + 0.114 * b);
	}

	/** The plain colour negative. */
	public static Bitmap negative0(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - r, 255 - g, 255 - b));
	}

	/** Black and white negative. */
	public static Bitmap negative1(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> {
			int l = 255 - luminance(r, g, b);
			return Color.argb(a, l, l, l);
		});
	}

	/** Only red inverted. */
	public static Bitmap negative2(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - r, g, b));
	}

	/** Only green inverted. */
	public static Bitmap negative3(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, r, 255 - g, b));
	}

	/** Only blue inverted. */
	public static Bitmap negative4(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, r, g, 255 - b));
	}

	/** Red and green inverted. */
	public static Bitmap negative5(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - r, 255 - g, b));
	}

	/** Green and blue inverted. */
	public static Bitmap negative6(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, r, 255 - g, 255 - b));
	}

	/** Red and blue inverted. */
	public static Bitmap negative7(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - r, g, 255 - b));
	}

	/** Sepia negative: the black and white negative in brown tones. */
	public static Bitmap negative8(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> {
			int l = 255 - luminance(r, g, b);
			return Color.argb(a, clamp(l * 1.07 + 20), clamp(l * 0.74 + 10), clamp(l * 0.43));
		});
	}

	/** Negative with the channels turned one way: red from green, green from blue, blue from red. */
	public static Bitmap negative9(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - g, 255 - b, 255 - r));
	}

	/** Negative with the channels turned the other way: red from blue, green from red, blue from green. */
	public static Bitmap negative10(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, 255 - b, 255 - r, 255 - g));
	}

	/** Solarize: only the bright half of each channel is inverted. */
	public static Bitmap negative11(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, r > 127 ? 255 - r : r,
				g > 127 ? 255 - g : g, b > 127 ? 255 - b : b));
	}

	/** Negative with doubled contrast. */
	public static Bitmap negative12(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, clamp((127 - r) * 2 + 128),
				clamp((127 - g) * 2 + 128), clamp((127 - b) * 2 + 128)));
	}

	/** Brightened negative. */
	public static Bitmap negative13(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, clamp(255 - r + 70),
				clamp(255 - g + 70), clamp(255 - b + 70)));
	}

	/** Darkened negative. */
	public static Bitmap negative14(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, clamp((255 - r) * 0.55),
				clamp((255 - g) * 0.55), clamp((255 - b) * 0.55)));
	}

	/** Posterized negative: four levels per channel. */
	public static Bitmap negative15(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> Color.argb(a, (255 - r) / 64 * 85,
				(255 - g) / 64 * 85, (255 - b) / 64 * 85));
	}

	/** Blue-toned negative: the black and white negative in shades of blue. */
	public static Bitmap negative16(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> {
			int l = 255 - luminance(r, g, b);
			return Color.argb(a, clamp(l * 0.3), clamp(l * 0.7), l);
		});
	}

	/** Two-tone negative: dark parts white, bright parts black. */
	public static Bitmap negative17(Bitmap src) {
		return mapPixels(src, (a, r, g, b) -> {
			int l = luminance(r, g, b) < 128 ? 255 : 0;
			return Color.argb(a, l, l, l);
		});
	}
}
