package com.galtedor.photocutpasteplus.editor;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saved stickers: PNG files in the app's stickers folder, named by the caller. Saving under an
 * existing name replaces that sticker.
 */
public class StickerStorage {

    private static File getStickerDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoCutPaste/Stickers");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap, scaled to width x height, as name.png; returns the file's path, or null
     * when it could not be written.
     */
    public static String saveSticker(Bitmap bitmap, int width, int height, String name) {
        Bitmap sized = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            sized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File file = new File(getStickerDirectory(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            sized.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * The saved stickers, newest first.
     */
    public static List<File> listStickers() {
        File[] files = getStickerDirectory().listFiles((dir, fileName) -> fileName.endsWith(".png"));
        List<File> stickers = new ArrayList<File>();
        if (files != null) {
            stickers.addAll(Arrays.asList(files));
        }
        stickers.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return stickers;
    }
}
