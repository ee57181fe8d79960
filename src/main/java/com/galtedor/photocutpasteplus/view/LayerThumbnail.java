package com.galtedor.photocutpasteplus.view;

import android.graphics.Bitmap;

/**
 * A small picture of one pasted layer and its place in the layer list.
 */
public class LayerThumbnail {
    private int index;
    private Bitmap thumbnail;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
