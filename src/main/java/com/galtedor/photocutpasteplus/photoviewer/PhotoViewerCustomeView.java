/*
 * Shows one decoded image, fitted and centred, and lets the user drag, pinch-zoom and twist it.
 * onTouchEvent passes each event to its own drag handling and then to a ZoomGestureDetector and a
 * RotationGestureDetector. Those detectors call back onZoom and onRotate, which copy their running
 * totals into scale and rotation and cancel dragging. onDraw applies the pan, then scales and
 * rotates about the canvas centre, then draws into dstRect. The image is decoded only once both a
 * path and a size are known, from setImagePath or onSizeChanged, whichever comes second.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi")
public class PhotoViewerCustomeView extends View implements
        RotationGestureDetector.OnRotateListener,
        ZoomGestureDetector.OnZoomListener {
    public enum ScaleMode {CROP, FIT}

    /**
     * Both stay 0 until the first onSizeChanged, and setImagePath uses that to tell whether the
     * view has been sized.
     */
    int viewWidth, viewHeight;

    private Bitmap bitmap;
    /**
     * srcRect always covers the whole bitmap, and dstRect is the fitted, centred area in view
     * coordinates.
     */
    private Rect srcRect, dstRect;
    private String imagePath;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Pan offsets build up from drag deltas, while scale and rotation mirror the detectors'
     * totals.
     */
    private float translateY = 0.0f;
    private float translateX = 0.0f;
    private float scale = 1.0f;
    private float rotation = 0.0f;
    private boolean dragging = false;

    private RotationGestureDetector rotationDetector;
    private ZoomGestureDetector scaleDetector;

    public PhotoViewerCustomeView(Context context) {
        super(context);
        if (rotationDetector == null)
            rotationDetector = new RotationGestureDetector(this);
        if (scaleDetector == null)
            scaleDetector = new ZoomGestureDetector(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    public PhotoViewerCustomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (rotationDetector == null)
            rotationDetector = new RotationGestureDetector(this);
        if (scaleDetector == null)
            scaleDetector = new ZoomGestureDetector(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    public PhotoViewerCustomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (rotationDetector == null)
            rotationDetector = new RotationGestureDetector(this);
        if (scaleDetector == null)
            scaleDetector = new ZoomGestureDetector(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * FIT keeps the source aspect and fills the limiting side. For 400x200 into 300x300 the aspect
     * is 2.0, which is above 1.0, giving 300x150. For 200x400 the aspect is 0.5, giving 150x300.
     * CROP returns the full destination size and ignores the source. The result always sits at the
     * origin, so callers offset it.
     */
    public static Rect calculateRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode scaleMode) {
        Rect rect;
        if (scaleMode == ScaleMode.FIT) {
            float aspect = (float) srcWidth / (float) srcHeight;
            float newAspect = (float) dstWidth / (float) dstHeight;
            if (aspect > newAspect) {
                rect = new Rect(0, 0, dstWidth, (int) (dstWidth / aspect));
            } else {
                rect = new Rect(0, 0, (int) (dstHeight * aspect), dstHeight);
            }
        } else {
            rect = new Rect(0, 0, dstWidth, dstHeight);
        }
        return rect;
    }

    public static Rect calculateRect(Rect rectIn, int dstWidth, int dstHeight, ScaleMode scaleMode) {
        return calculateRect(rectIn.width(), rectIn.height(), dstWidth, dstHeight, scaleMode);
    }

    /**
     * Once a bitmap exists, later calls do nothing. If decoding returns null, the bitmap stays
     * null and the next call tries again.
     */
    private void loadBitmap(int vw, int vh) {
        if (imagePath != null && bitmap == null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect = calculateRect(srcRect, vw, vh, ScaleMode.FIT);
                // This centres the fitted rect: 300x150 in a 300x300 view moves to (0,75).
                dstRect.offsetTo((vw - dstRect.width()) / 2, (vh - dstRect.height()) / 2);
            }
            invalidate();
        }
    }

    /**
     * getAction() is compared unmasked. ACTION_POINTER_UP therefore matches only when the pointer
     * at index 0 lifts, because other indices are packed into the value.
     */
    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // onZoom and onRotate clear dragging, and only ACTION_DOWN sets it again. After a
                // pinch or twist, panning stops until a new first touch.
                if (dragging) {
                    // Deltas are truncated to whole pixels, and the last position is stored as
                    // int.
                    final int deltaX = (int) (ev.getX() - lastTouchX);
                    final int deltaY = (int) (ev.getY() - lastTouchY);
                    translateX += deltaX;
                    translateY += deltaY;
                    lastTouchX = (int) ev.getX();
                    lastTouchY = (int) ev.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                break;
        }
    }

    @Override
    public void onRotate(RotationGestureDetector detector) {
        // getRotation already includes the earlier gestures' total, so the value is assigned, not
        // added.
        rotation = detector.getRotation();
        dragging = false;
    }

    @Override
    public void onZoom(ZoomGestureDetector detector) {
        scale = detector.getScaleFactor();
        dragging = false;
    }

    public Bitmap getBitmapImage() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The software layer is cleared before each frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.save();
            // The translation is applied outermost, so a drag moves the image by the finger
            // distance whatever the zoom.
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Only the first size with a path decodes and fits the image. Later size changes keep the
        // existing dstRect, because a bitmap already exists.
        loadBitmap(w, h);
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // All three handlers see every event. Returning true claims the gesture, so later moves
        // and ups keep arriving.
        scaleDetector.handleTouch(ev);
        rotationDetector.handleTouch(ev);
        invalidate();
        return true;
    }

    public void setImagePath(String path) {
        imagePath = path;
        // Before the first layout, decoding waits for onSizeChanged.
        if (viewWidth > 0 & viewHeight > 0) {
            loadBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

}
