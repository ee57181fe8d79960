package com.galtedor.photoeditorlab.utils.state;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The image every editor screen reads and writes, the uri it came from and a small thumbnail of it
 * for the effect previews.
 */
public class EditorState {
    public static Bitmap bitmap;
    public static Uri photoUri;
    public static Bitmap thumbnail;
}
