/*
 * Maps a filter position to one BitmapFilter call with fixed arguments and returns that call's
 * result. Positions 0 to 29 each have a case, and any position outside that range returns null,
 * which callers treat as no result. Both callers here run it on a background task: once on the
 * shared thumbnail for previews, and once on the full editor image when a filter is picked. A
 * given position therefore gives the same filter in the preview and on the image.
 */
package com.galtedor.photoeditorlab.mainmenu.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FilterProcessor {

	public static Bitmap applyFilter(int position, Bitmap bitmap) {
		// This stays null when no case matches, for example at position 30 or -1.
		Bitmap outBitmap = null;
		// The position comes from a thumbnail's index in the effect list, so reordering the cases
		// changes which filter each thumbnail shows and applies.
		switch (position) {

		case 0:
			outBitmap = BitmapFilter.boostColor(bitmap, 3, 67.00f);
			break;

		case 1:
			outBitmap = BitmapFilter.adjustBrightness(bitmap, 80);
			break;

		case 2:
			outBitmap = BitmapFilter.applyBoxBlur(bitmap, 2);
			break;

		case 3:
			outBitmap = BitmapFilter.applyInvert(bitmap);
			break;

		case 4:
			outBitmap = BitmapFilter.applyGreyscale(bitmap);
			break;

		case 5:
			outBitmap = BitmapFilter.applyColorFilter(bitmap, 255.0, 0.0, 0.0);
			break;

		case 6:
			outBitmap = BitmapFilter.applyColorFilter(bitmap, 0.0, 255.0, 0.0);
			break;

		case 7:
			outBitmap = BitmapFilter.applyColorFilter(bitmap, 0.0, 0.0, 255.0);
			break;

		case 8:
			outBitmap = BitmapFilter.adjustContrast(bitmap, 100.0);
			break;

		case 9:
			outBitmap = BitmapFilter.applyShading(bitmap, Color.CYAN);
			break;

		case 10:
			outBitmap = BitmapFilter.applyShading(bitmap, Color.YELLOW);
			break;

		case 11:
			outBitmap = BitmapFilter.applyShading(bitmap, Color.GREEN);
			break;

		case 12:
			outBitmap = BitmapFilter.sharpen(bitmap, 70d);
			break;

		case 13:
			outBitmap = BitmapFilter.applyEmboss(bitmap);
			break;

		case 14:
			outBitmap = BitmapFilter.applyEngrave(bitmap);
			break;

		case 15:
			outBitmap = BitmapFilter.applySmooth(bitmap);
			break;

		case 16:
			outBitmap = BitmapFilter.applyMeanRemoval(bitmap);
			break;

        // This is the same method as case 0 with different arguments, and case 18 is the same
        // again.
        case 17:
            outBitmap = BitmapFilter.boostColor(bitmap, 1, 40f);
            break;

		case 18:
            outBitmap = BitmapFilter.boostColor(bitmap, 2, 30f);
            break;

		case 19:
			outBitmap = BitmapFilter.applyNoise(bitmap);
			break;

		case 20:
			outBitmap = BitmapFilter.applyGamma(bitmap, 1.8, 1.8, 1.8);
			break;

		case 21:
			outBitmap = BitmapFilter.applyHighlight(bitmap);
			break;

		case 22:
			outBitmap = BitmapFilter.applyRotation(bitmap, 45.0f);
			break;

        case 23:
            outBitmap = BitmapFilter.applyHue(bitmap, 1);
            break;

		case 24:

			// Cases 24 and 25 differ only in the value passed: 64 versus 32.
			outBitmap = BitmapFilter.reduceColorDepth(bitmap, 64);
			break;

		case 25:
			outBitmap = BitmapFilter.reduceColorDepth(bitmap, 32);
			break;

		case 26:
			// Cases 26 to 28 share the first argument of 10 and differ only in the three factors
			// after it.
			outBitmap = BitmapFilter.applySepiaTone(bitmap, 10, 1.5, 0.6, 0.12);
			break;

		case 27:
			outBitmap = BitmapFilter.applySepiaTone(bitmap, 10, 0.88, 2.45, 1.43);
			break;

        case 28:
            outBitmap = BitmapFilter.applySepiaTone(bitmap, 10, 1.2, 0.87, 2.1);
            break;

		case 29:
			outBitmap = BitmapFilter.applySaturation(bitmap, 100);
			break;
		}
		return outBitmap;
	}
}
