/*
 * Draws the shared EditorState image fitted and centered in the view, with user pan, pinch zoom
 * and rotation, through a paint that carries opacity and a color matrix. Touch events feed both a
 * local pan handler and the zoom and rotation detectors, whose callbacks store the current scale
 * and angle and stop panning. updateBitmapRect must compute sourceRect and destRect before
 * anything is drawn, and getBitmapImage reuses the same drawing to produce the saved result.
 */
package com.galtedor.photoeditorlab.mainmenu.adjustment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.photoviewer.RotationGestureDetector;
import com.galtedor.photocutpasteplus.photoviewer.ZoomGestureDetector;
import com.galtedor.photoeditorlab.utils.state.EditorState;

@SuppressLint("NewApi")
public class AdjustmentView extends View implements RotationGestureDetector.OnRotateListener,
        ZoomGestureDetector.OnZoomListener {

    @SuppressWarnings("unused")
    int viewWidth, viewHeight; // View size.
    private Paint paint;
    /**
     * Current view transform: scale and rotation are taken straight from the detectors, while pan
     * accumulates drag deltas in pixels.
     */
    private float scale = 1;
    private float rotation = 0;
    private float panX = 0;
    private float panY = 0;
    private RotationGestureDetector rotateHandler;
    private ZoomGestureDetector scaleHandler;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Set on ACTION_DOWN and cleared by the zoom or rotation callbacks, so panning stops until the
     * next finger down.
     */
    private boolean touching = false;
    /**
     * Full bitmap bounds and the fitted, centered target inside the view; both stay null until
     * updateBitmapRect runs with an image.
     */
    private Rect sourceRect;
    private Rect destRect;

    public enum ScaleMode {
        CROP, FIT
    }

    public AdjustmentView(Context context) {
        super(context);
        initGestures();
    }

    public AdjustmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public AdjustmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures();
    }

    /**
     * Compute rectangle for a given image resource after applying scaling mode.
     *
     * @param width
     *            Image width
     * @param height
     *            Image height
     * @param viewWidth
     *            View width
     * @param viewHeight
     *            View height
     */
    public static Rect computeScaledRect(int width, int height, int viewWidth,
                                         int viewHeight, ScaleMode scaleMode) {
        // FIT keeps the image aspect. A 1000x500 image in an 800x800 view has aspect 2 > 1, giving
        // 800x400, while a 500x1000 image gives 400x800. Any other mode fills the whole view.
        if (scaleMode == ScaleMode.FIT) {
            float imageAspect = (float) width / height;
            float viewAspect = (float) viewWidth / viewHeight;
            if (imageAspect > viewAspect) {
                return new Rect(0, 0, viewWidth,
                        (int) (viewWidth / imageAspect));
            } else {
                return new Rect(0, 0, (int) (viewHeight * imageAspect),
                        viewHeight);
            }
        } else {
            return new Rect(0, 0, viewWidth, viewHeight);
        }

    }

    public static Rect computeScaledRectFor(Rect imageRect, int viewWidth,
                                            int viewHeight, ScaleMode scaleMode) {
        return computeScaledRect(imageRect.width(), imageRect.height(),
                viewWidth, viewHeight, scaleMode);
    }

    /**
     * Only a move while touching changes panX and panY; each delta is truncated to whole pixels
     * before it is added.
     */
    private void handleTouch(MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) m.getX();
                lastTouchY = (int) m.getY();
                touching = true;
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = (int) m.getX();
                lastTouchY = (int) m.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    int dx = (int) (m.getX() - lastTouchX);
                    int dy = (int) (m.getY() - lastTouchY);
                    panX += dx;
                    panY += dy;
                    lastTouchX = (int) m.getX();
                    lastTouchY = (int) m.getY();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                lastTouchX = (int) m.getX();
                lastTouchY = (int) m.getY();
                break;
        }
    }

    private void initGestures() {
        if (rotateHandler == null)
            rotateHandler = new RotationGestureDetector(this);
        if (scaleHandler == null)
            scaleHandler = new ZoomGestureDetector(this);
        paint = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Called from onSizeChanged and after the first layout. In an 800x800 view, an 800x400 fit is
     * moved to top 200 so it is centered. Does nothing when there is no image.
     */
    public void updateBitmapRect() {
        if (EditorState.bitmap != null) {
            sourceRect = new Rect(0,0, EditorState.bitmap.getWidth(), EditorState.bitmap.getHeight());
            destRect = AdjustmentView.computeScaledRectFor(sourceRect,this.getWidth(),this.getHeight(), AdjustmentView.ScaleMode.FIT);
            destRect.offsetTo((this.getWidth() - destRect.width()) / 2, (this.getHeight() - destRect.height()) / 2);
            invalidate();
        }
    }

    /**
     * Red, green and blue are multiplied by contrast and brightness is added, while alpha is kept.
     * For example, contrast 2 and brightness 10 turn red 100 into 210, with results clamped to
     * 255. Each call replaces the previous filter.
     */
    public void applyColorMatrix(float contrast, float brightness) {
        float[] matrix = new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0,
        };
        ColorMatrix m = new ColorMatrix(matrix);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(m);
        paint.setColorFilter(f);
        invalidate();
    }

    public void setBlurRadius(int radius) {
        invalidate();
    }

    public void applyColorBalance(int r, int g, int b) {
    }

    @Override
    public void onRotate(RotationGestureDetector rotationDetector) {
        // Stores the detector's angle as is rather than adding to it; onZoom does the same with
        // scale.
        rotation = rotationDetector.getRotation();
        touching = false;
    }

    @Override
    public void onZoom(ZoomGestureDetector detector) {
        scale = detector.getScaleFactor();
        touching = false;
    }

    /**
     * Renders the whole view, with filter, opacity and transforms, into an ARGB bitmap and then
     * cuts out destRect; updateBitmapRect must have run, or destRect is null.
     */
    public Bitmap getBitmapImage()
    {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return Bitmap.createBitmap(bitmap, destRect.left, destRect.top, destRect.width(), destRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (EditorState.bitmap != null && sourceRect != null && destRect != null) {
            // Clearing to transparent leaves every area the image does not cover transparent in
            // the saved capture as well.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.save();
            // Pan is applied first, then zoom and rotation about the view center.
            canvas.translate(panX, panY);
            canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(EditorState.bitmap, sourceRect, destRect, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // A new size recomputes the centered target rectangle.
        updateBitmapRect();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        handleTouch(m);
        scaleHandler.handleTouch(m);
        rotateHandler.handleTouch(m);
        invalidate();
        // Returning true keeps the later events of each gesture coming to this view.
        return true;
    }

    public void setOpacity(int alpha) {
        // Paint alpha applies when the bitmap is drawn, so it also ends up in the saved capture.
        paint.setAlpha(alpha);
        invalidate();
    }
}
