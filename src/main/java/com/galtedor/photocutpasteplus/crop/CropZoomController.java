/*
 * Holds zoom and pan state for cropping: scale, offsets, two pointer ids, a mode and a zoom
 * factor. Only scale can be changed from outside.
 */
package com.galtedor.photocutpasteplus.crop;

public class CropZoomController {

    private float scale=1;
    private float offsetX=0;
    private float offsetY=0;
    private int pointerId;
    private int secondPointerId;
    private int mode=0;
    private float zoom=1;
    private TouchListener listener;
    public interface TouchListener{

    }
    public CropZoomController(TouchListener listener){
        this.listener=listener;
        // Both pointer ids start at -1, a value no MotionEvent pointer id takes.
        this.pointerId=-1;
        this.secondPointerId=-1;
    }

    public void setScale(float scale){
        this.scale=scale;
    }
}
