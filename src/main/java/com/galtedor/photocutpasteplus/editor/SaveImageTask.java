/*
 * Saves a bitmap as a PNG file on a background thread and reports the outcome with a toast on the
 * UI thread. doInBackground writes the file into GalleryStorage's folder and, when toGallery is
 * set, asks the media scanner to index it. It returns the absolute path, or null when the write
 * fails, and onPostExecute picks its message from that result.
 */
package com.galtedor.photocutpasteplus.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as name.png into the app's picture folder; with toGallery it is also added to
 * the device's MediaStore through the media scanner. A toast tells where it went.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final Bitmap bitmap;
    private final String name;
    private final boolean toGallery;

    public SaveImageTask(Activity activity, Bitmap bitmap, String name, boolean toGallery) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.name = name;
        this.toGallery = toGallery;
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = new File(GalleryStorage.getAppDirectory(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        if (toGallery) {
            // scanFile returns at once and indexes the file asynchronously; no completion callback
            // is given.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        String message;
        // null means the write failed, and in that case the scan was skipped as well.
        if (path == null) {
            message = "Could not save the image.";
        } else if (toGallery) {
            message = "Saved to " + path + " and added to the gallery.";
        } else {
            message = "Saved to " + path;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
