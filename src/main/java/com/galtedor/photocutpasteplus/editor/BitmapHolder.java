package com.galtedor.photocutpasteplus.editor;

import android.graphics.Bitmap;

/**
 * The image passed between the start screen, the cutters and the paste screen.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
