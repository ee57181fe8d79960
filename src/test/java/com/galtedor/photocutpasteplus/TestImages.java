/*
 * Supplies a two-colour bitmap and a helper that saves any bitmap as a PNG file, creating the
 * directory first; tests hand the returned file to the code under test as a picture to decode.
 */
package com.galtedor.photocutpasteplus;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures for the tests: a left half red and a right half blue, so flips and cuts show. */
public final class TestImages {

    private TestImages() {
    }

    public static Bitmap redBlue(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < height; y++) {
            // With an odd width the blue half is the larger one: width 5 gives red at x 0 to 1 and
            // blue at x 2 to 4.
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    public static File writePng(File dir, String name, Bitmap bitmap) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
