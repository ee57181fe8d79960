package com.galtedor.photocutpasteplus.editor;

/**
 * Holds the zoom level of a view; only the level can be changed from outside.
 */
public class ZoomHelper {

    private int zoomLevel = 0;
    private ZoomListener listener;

    public interface ZoomListener {

    }

    public ZoomHelper(ZoomListener listener) {
        this.listener = listener;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
