package com.galtedor.photoeditorlab.mainmenu.filter;

import static com.galtedor.photocutpasteplus.editor.filter.ImageFilters.mapPixels;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.galtedor.photocutpasteplus.editor.filter.ConvolutionKernel;

import java.util.Random;

/**
 * The filters of FilterProcessor. Each returns a new bitmap and leaves its argument untouched.
 */
public class BitmapFilter {

	private static int clamp(double value) {
		return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
	}

	private static int luminance(int color) {
		return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
	}

	private static Bitmap convolve(Bitmap src, double[][] weights, double divisor, double offset) {
		ConvolutionKernel kernel = new ConvolutionKernel(3);
		kernel.setKernel(weights);
		kernel.divisor = divisor;
		kernel.offset = offset;
		return ConvolutionKernel.convolve(src, kernel);
	}

	/**
	 * Raises one channel (1 red, 2 green, 3 blue) by the given percent.
	 */
	public static Bitmap boostColor(Bitmap src, final int channel, float percent) {
		final double factor = 1 + percent / 100.0;
		return mapPixels(src, c -> Color.argb(Color.alpha(c),
				channel == 1 ? clamp(Color.red(c) * factor) : Color.red(c),
				channel == 2 ? clamp(Color.green(c) * factor) : Color.green(c),
				channel == 3 ? clamp(Color.blue(c) * factor) : Color.blue(c)));
	}

	/**
	 * Adds the value to every colour channel.
	 */
	public static Bitmap adjustBrightness(Bitmap src, final int value) {
		return mapPixels(src, c -> Color.argb(Color.alpha(c), clamp(Color.red(c) + value),
				clamp(Color.green(c) + value), clamp(Color.blue(c) + value)));
	}

	/**
	 * Averages every pixel with its neighbours up to radius pixels away, first along rows, then
	 * along columns.
	 */
	public static Bitmap applyBoxBlur(Bitmap src, int radius) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		pixels = blurPass(pixels, width, height, radius, 1, width);
		pixels = blurPass(pixels, width, height, radius, width, 1);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, width, 0, 0, width, height);
		return out;
	}

	/**
	 * One blur direction: step is the index distance between neighbours, lineStep between lines.
	 */
	private static int[] blurPass(int[] in, int width, int height, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		int lines = step == 1 ? height : width;
		int length = step == 1 ? width : height;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = in[start + k * step];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					n++;
				}
				out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		return out;
	}

	public static Bitmap applyInvert(Bitmap src) {
		return mapPixels(src, c -> Color.argb(Color.alpha(c), 255 - Color.red(c),
				255 - Color.green(c), 255 - Color.blue(c)));
	}

	public static Bitmap applyGreyscale(Bitmap src) {
		return mapPixels(src, c -> {
			int grey = luminance(c);
			return Color.argb(Color.alpha(c), grey, grey, grey);
		});
	}

	/**
	 * Scales each channel by its value out of 255, so 255, 0, 0 keeps only red.
	 */
	public static Bitmap applyColorFilter(Bitmap src, final double red, final double green, final double blue) {
		return mapPixels(src, c -> Color.argb(Color.alpha(c), clamp(Color.red(c) * red / 255),
				clamp(Color.green(c) * green / 255), clamp(Color.blue(c) * blue / 255)));
	}

	/**
	 * Spreads the channels away from mid grey; the value is a percent, 100 giving four times the
	 * contrast.
	 */
	public static Bitmap adjustContrast(Bitmap src, double value) {
		final double contrast = Math.pow((100 + value) / 100, 2);
		return mapPixels(src, c -> Color.argb(Color.alpha(c),
				clamp(((Color.red(c) / 255.0 - 0.5) * contrast + 0.5) * 255),
				clamp(((Color.green(c) / 255.0 - 0.5) * contrast + 0.5) * 255),
				clamp(((Color.blue(c) / 255.0 - 0.5) * contrast + 0.5) * 255)));
	}

	/**
	 * Keeps of each pixel only the channels the shading colour has.
	 */
	public static Bitmap applyShading(Bitmap src, final int shadingColor) {
		return mapPixels(src, c -> c & (shadingColor | 0xFF000000));
	}

	/**
	 * Sharpens with the given centre weight against its four direct neighbours.
	 */
	public static Bitmap sharpen(Bitmap src, double weight) {
		double[][] weights = { { 0, -2, 0 }, { -2, weight, -2 }, { 0, -2, 0 } };
		return convolve(src, weights, weight - 8, 0);
	}

	public static Bitmap applyEmboss(Bitmap src) {
		double[][] weights = { { -1, 0, -1 }, { 0, 4, 0 }, { -1, 0, -1 } };
		return convolve(src, weights, 1, 127);
	}

	public static Bitmap applyEngrave(Bitmap src) {
		double[][] weights = { { -2, 0, 0 }, { 0, 2, 0 }, { 0, 0, 0 } };
		return convolve(src, weights, 1, 95);
	}

	public static Bitmap applySmooth(Bitmap src) {
		double[][] weights = { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };
		return convolve(src, weights, 9, 1);
	}

	public static Bitmap applyMeanRemoval(Bitmap src) {
		double[][] weights = { { -1, -1, -1 }, { -1, 9, -1 }, { -1, -1, -1 } };
		return convolve(src, weights, 1, 0);
	}

	/**
	 * Brightens or darkens every pixel by a random amount of up to 50.
	 */
	public static Bitmap applyNoise(Bitmap src) {
		final Random random = new Random();
		return mapPixels(src, c -> {
			int noise = random.nextInt(101) - 50;
			return Color.argb(Color.alpha(c), clamp(Color.red(c) + noise),
					clamp(Color.green(c) + noise), clamp(Color.blue(c) + noise));
		});
	}

	/**
	 * Gamma correction per channel; values above 1 lighten the mid tones.
	 */
	public static Bitmap applyGamma(Bitmap src, double red, double green, double blue) {
		final int[] redTable = gammaTable(red);
		final int[] greenTable = gammaTable(green);
		final int[] blueTable = gammaTable(blue);
		return mapPixels(src, c -> Color.argb(Color.alpha(c), redTable[Color.red(c)],
				greenTable[Color.green(c)], blueTable[Color.blue(c)]));
	}

	private static int[] gammaTable(double gamma) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = clamp(255.0 * Math.pow(i / 255.0, 1.0 / gamma) + 0.5);
		}
		return table;
	}

	/**
	 * Lightens the bright parts of the image, the more the brighter they are; dark parts stay.
	 */
	public static Bitmap applyHighlight(Bitmap src) {
		return mapPixels(src, c -> {
			int lum = luminance(c);
			if (lum <= 128) {
				return c;
			}
			double factor = 1 + (lum - 128) / 255.0;
			return Color.argb(Color.alpha(c), clamp(Color.red(c) * factor),
					clamp(Color.green(c) * factor), clamp(Color.blue(c) * factor));
		});
	}

	/**
	 * The image turned by the given degrees, on a canvas large enough to hold it.
	 */
	public static Bitmap applyRotation(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Turns every hue round the colour wheel by level sixths (60 degrees each: red, yellow, green,
	 * cyan, blue, magenta).
	 */
	public static Bitmap applyHue(Bitmap src, final int level) {
		return mapPixels(src, c -> {
			float[] hsv = new float[3];
			Color.colorToHSV(c, hsv);
			hsv[0] = (hsv[0] + level * 60) % 360;
			return Color.HSVToColor(Color.alpha(c), hsv);
		});
	}

	/**
	 * Rounds every channel to the nearest multiple of step, leaving 256 / step levels.
	 */
	public static Bitmap reduceColorDepth(Bitmap src, final int step) {
		return mapPixels(src, c -> Color.argb(Color.alpha(c),
				clamp((Color.red(c) + step / 2) / step * step),
				clamp((Color.green(c) + step / 2) / step * step),
				clamp((Color.blue(c) + step / 2) / step * step)));
	}

	/**
	 * Greyscale tinted by adding depth times each channel's weight.
	 */
	public static Bitmap applySepiaTone(Bitmap src, final int depth, final double red, final double green, final double blue) {
		return mapPixels(src, c -> {
			int grey = luminance(c);
			return Color.argb(Color.alpha(c), clamp(grey + depth * red),
					clamp(grey + depth * green), clamp(grey + depth * blue));
		});
	}

	/**
	 * Raises the saturation by the given percent.
	 */
	public static Bitmap applySaturation(Bitmap src, final int percent) {
		return mapPixels(src, c -> {
			float[] hsv = new float[3];
			Color.colorToHSV(c, hsv);
			hsv[1] = Math.min(1f, hsv[1] * (1 + percent / 100f));
			return Color.HSVToColor(Color.alpha(c), hsv);
		});
	}
}
