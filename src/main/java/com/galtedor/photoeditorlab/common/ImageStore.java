package com.galtedor.photoeditorlab.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last effect preview in a PNG file private to the app.
 */
public class ImageStore {

    private static final String FILE_NAME = "last_preview.png";

    public static void saveBitmap(Context context, Bitmap bitmap) {
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last saved preview, or null when none was saved.
     */
    public static Bitmap loadBitmap(Context context) {
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
