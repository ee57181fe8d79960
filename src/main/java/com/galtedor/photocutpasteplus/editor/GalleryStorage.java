/*
 * Resolves the app's PhotoCutPaste folder under the external Pictures directory, creating it when
 * absent.
 */
package com.galtedor.photocutpasteplus.editor;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder of saved pictures, under the device's Pictures folder.
 */
public class GalleryStorage {

    private static final String APP_FOLDER = "PhotoCutPaste";

    public static File getAppDirectory() {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), APP_FOLDER);
        // mkdirs returns false when the folder already exists or cannot be made; the result is
        // ignored, so the path is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static String getAppDirectoryPath(Context context) {
        return getAppDirectory().getAbsolutePath();
    }
}
