package com.galtedor.photoeditorlab.cropthirdparty;

import android.graphics.Bitmap;

import com.galtedor.photoeditorlab.utils.state.EditorState;

/**
 * The shape crop on the editor's image: the crop is cut from EditorState.bitmap and replaces it.
 */
public class CropImage extends com.galtedor.photocutpasteplus.crop.cropthirdparty.CropImage {

    @Override
    protected Bitmap getSourceBitmap() {
        return EditorState.bitmap;
    }

    @Override
    protected void onCropped(Bitmap result) {
        EditorState.bitmap = result;
    }
}
