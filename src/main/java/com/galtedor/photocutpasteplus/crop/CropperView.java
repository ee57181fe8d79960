/*
 * Lets the user trace a freehand outline over an image and then cut the image to the inside or the
 * outside of that outline. setImage must run after layout, because it sizes the image from
 * getWidth and getHeight, and before any touch, because it creates the loupe and zoom helpers that
 * onTouchEvent uses. Touches add points to cropPath in view coordinates, but only points that land
 * on the image. finishPath closes the outline and opens a dialog; the chosen action maps the path
 * back through the inverse of the pan, zoom and rotation, renders a view-sized bitmap, and resets
 * the transform. onDraw applies that same transform to the image but draws the path untransformed.
 */
package com.galtedor.photocutpasteplus.crop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.editor.ActionListener;
import com.galtedor.photocutpasteplus.editor.CircleLoupe;
import com.galtedor.photocutpasteplus.editor.ZoomHelper;

@SuppressLint("NewApi")
public class CropperView extends View implements ZoomHelper.ZoomListener, CropZoomController.TouchListener {
    private Bitmap image;
    /**
     * Where the image is drawn on the view before pan, zoom and rotation are applied.
     */
    public Rect cropBounds;
    /**
     * Source rectangle in the image's own pixels; it always covers the whole current image.
     */
    private Rect imageBounds;
    /**
     * The outline being traced, in view coordinates; null means no trace is in progress.
     */
    private Path cropPath;
    private CropListener cutApplyListener;
    private ActionListener viewTouchListener;
    /**
     * lastTouchX and lastTouchY hold the point where the outline began, which finishPath uses to
     * close it.
     */
    private float zoom = 1.0f, lastTouchX, lastTouchY, rotation;
    private boolean enabled = false;
    private Paint strokePaint;
    private CircleLoupe loupe;
    private CropZoomController zoomController;
    private ZoomHelper viewTouchHelper;
    private int offsetX, offsetY;
    /**
     * Kept as a field, so isPointInside reuses the same matrix object on every call.
     */
    private Matrix transformMatrix = new Matrix();

    public CropperView(Context context) {
        super(context);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CropperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Draws a blurred alpha mask of maskSource and paints source over it, keeping only the covered area.
    private static Bitmap applyFeatherMask(Bitmap maskSource, Bitmap source, Rect srcRect, Rect cropBounds) {
        // The result has the size of maskSource, which applyCrop passes as a view-sized bitmap.
        Bitmap result = Bitmap.createBitmap(maskSource.getWidth(), maskSource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint blurPaint = new Paint();
        blurPaint.setMaskFilter(new BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL));
        int[] blurOffset = new int[2];
        // With a blur paint, extractAlpha returns a larger bitmap. blurOffset receives the
        // negative offset at which to draw it so it lines up with maskSource.
        Bitmap newAlphaMask = maskSource.extractAlpha(blurPaint, blurOffset);
        Paint white = new Paint();
        white.setAntiAlias(true);
        white.setColor(Color.WHITE);
        white.setAlpha(255);
        canvas.save();
        // The clip drops the part of the blur halo that falls outside the image area.
        canvas.clipRect(cropBounds);
        canvas.drawBitmap(newAlphaMask, blurOffset[0], blurOffset[1], white);
        if (newAlphaMask != null && !newAlphaMask.isRecycled()) {
            newAlphaMask.recycle();
            System.gc();
        }
        Paint paintToPreserveAlpha = new Paint();
        // SRC_ATOP keeps the destination alpha, so the image pixels take the blurred mask's soft
        // edge.
        paintToPreserveAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, srcRect, cropBounds, paintToPreserveAlpha);
        return result;
    }

    /**
     * Rectangles larger than half the view in either dimension are scaled to fill the view's
     * width, or its height if that would be too tall, keeping their aspect ratio. Smaller ones
     * keep their size. Both are centered. Example: 2000x1000 in a 1080x1920 view gives a height of
     * 1000/2000*1080 = 540, which is within 1920, so the result is 1080x540, moved to (0, 960-270
     * = 690).
     */
    private Rect fitRectToView(Rect rect, float viewWidth, float viewHeight) {
        Rect result;
        if (rect != null && (rect.width() > viewWidth / 2 || rect.height() > viewHeight / 2)) {
            float height = (float) rect.height() / (float) rect.width() * viewWidth;
            float width;
            if (height > viewHeight) {
                width = (float) rect.width() / (float) rect.height() * viewHeight;
                height = viewHeight;
            } else {
                width = viewWidth;
            }
            result = new Rect(0, 0, (int) width, (int) height);
            result.offsetTo((int) (viewWidth / 2 - result.centerX()), (int) (viewHeight / 2 - result.centerY()));
        } else {
            result = new Rect(rect);
            result.offsetTo((int) (viewWidth / 2 - result.centerX()), (int) (viewHeight / 2 - result.centerY()));
        }
        return result;
    }

    // Maps the view point back through pan, zoom and rotation and tests it against the image bounds.
    private boolean isPointInside(int x, int y) {
        // Undoes onDraw's translate, scale and rotate in reverse order, so the touch lands in the
        // same frame as cropBounds.
        transformMatrix.postTranslate(-offsetX, -offsetY);
        transformMatrix.postScale(1 / zoom, 1 / zoom, getWidth() / 2, getHeight() / 2);
        transformMatrix.postRotate(360 - rotation, getWidth() / 2, getHeight() / 2);
        float[] mappedPoints = {x, y};
        transformMatrix.mapPoints(mappedPoints);
        return cropBounds.contains((int) mappedPoints[0], (int) mappedPoints[1]);
    }

    /**
     * Nothing happens without a traced outline. The path is clipped onto a view-sized canvas and
     * the image is drawn through it; that bitmap then serves as the alpha source for the feathered
     * result.
     */
    private void applyCrop() {
        if (cropPath != null) {
            cropPath = getCalculatedPath();

            if (cropPath != null) {
                Bitmap croppedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas clipCanvas = new Canvas(croppedBitmap);
                clipCanvas.clipPath(cropPath);
                clipCanvas.drawBitmap(image, imageBounds, cropBounds, null);
                image = applyFeatherMask(croppedBitmap, image, imageBounds, cropBounds);

                // The new bitmap is view-sized and already holds the pan, zoom and rotation that
                // were undone, so the bounds become the full view. For a W by H view, (W-W)/2
                // gives 0, so cropBounds starts at the origin.
                imageBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
                cropBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
                cropBounds.set((getWidth() - cropBounds.width()) / 2, (getHeight() - cropBounds.height()) / 2, (getWidth() + cropBounds.width()) / 2, (getHeight() + cropBounds.height()) / 2);
                cropPath = null;
                // The transform is reset because it is now part of the pixels; the zoom helpers
                // are reset with it so that they agree with these fields.
                zoom = 1;
                rotation = 0;
                offsetX = 0;
                offsetY = 0;
                zoomController.setScale(1);
                viewTouchHelper.setZoomLevel(0);
            }
        }
    }

    /**
     * Same steps as applyCrop, but with a DIFFERENCE clip, so only the image outside the outline
     * is kept, and without feathering.
     */
    private void applyInvertCrop() {
        if (cropPath != null) {
            cropPath = getCalculatedPath();


            if (cropPath != null) {

                Bitmap cropedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas clipCanvas = new Canvas(cropedBitmap);
                clipCanvas.clipPath(cropPath, Region.Op.DIFFERENCE);

                clipCanvas.drawBitmap(image, imageBounds, cropBounds, null);
                image = cropedBitmap;

                imageBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
                cropBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
                cropBounds.set((getWidth() - cropBounds.width()) / 2, (getHeight() - cropBounds.height()) / 2, (getWidth() + cropBounds.width()) / 2, (getHeight() + cropBounds.height()) / 2);
                cropPath = null;
                zoom = 1;
                rotation = 0;
                offsetX = 0;
                offsetY = 0;
                zoomController.setScale(1);
                viewTouchHelper.setZoomLevel(0);
            }
        }
    }

    /**
     * Inverts onDraw's transform in the same way as isPointInside; rotating by 360 - rotation
     * equals rotating by -rotation. Example: zoom 2, no pan or rotation, view 1000x1000: point
     * (700,500) maps to (500 + 200/2, 500) = (600,500). It transforms cropPath in place, so each
     * path must pass through here only once.
     */
    private Path getCalculatedPath() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(1 / zoom, 1 / zoom, getWidth() / 2, getHeight() / 2);
        matrix.postRotate(360 - rotation, getWidth() / 2, getHeight() / 2);
        cropPath.transform(matrix);
        return cropPath;
    }

    public void showCropDialog(final Context context) {

        // The dialog cannot be cancelled, so one of the three buttons always runs, and each one
        // clears cropPath. Both listeners must be set before this is called.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

        dlgAlert.setMessage("Do you want to crop? ");
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("Crop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyCrop();
                invalidate();
                dialog.dismiss();
                cropPath = null;
                cutApplyListener.onPathStarted();
                viewTouchListener.onStop();
            }
        });
        dlgAlert.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cropPath = null;
                dialog.dismiss();
                cutApplyListener.onPathCleared();
                viewTouchListener.onReset();
            }
        });
        dlgAlert.setNegativeButton("Invert Crop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyInvertCrop();
                invalidate();
                dialog.dismiss();
                cropPath = null;
                cutApplyListener.onPathFinished();
                viewTouchListener.onStop();
            }
        });
        final AlertDialog alert = dlgAlert.create();
        alert.show();

    }

    public void setImage(Bitmap image) {
        // Setting an image also resets the paints, the loupe and the zoom helpers.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        loupe = new CircleLoupe();

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        // Dashed white outline: 20 px drawn, then 35 px skipped.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 35}, 0));
        loupe.setPaint(strokePaint);

        // The previous bitmap is recycled, so callers must not keep using it after passing a new
        // one.
        if (this.image != null) {
            this.image.recycle();
        }
        this.image = image;
        imageBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
        cropBounds = new Rect(0, 0, image.getWidth(), image.getHeight());
        cropBounds.set((getWidth() - cropBounds.width()) / 2, (getHeight() - cropBounds.height()) / 2, (getWidth() + cropBounds.width()) / 2, (getHeight() + cropBounds.height()) / 2);
        // This fitted, centered rectangle is the draw destination that is kept.
        cropBounds = fitRectToView(imageBounds, getWidth(), getHeight());
        cropPath = null;
        // The loupe and the helpers are created only here, so touches before setImage would hit
        // null.
        zoomController = new CropZoomController(this);
        viewTouchHelper = new ZoomHelper(this);
        invalidate();
    }

    /**
     * Closes the outline back to its starting point and asks what to do with it. Returns false
     * when nothing was traced, so the caller can react.
     */
    public boolean finishPath() {
        boolean result;
        if (cropPath != null) {
            cropPath.lineTo(lastTouchX, lastTouchY);
            showCropDialog(getContext());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void clearPath() {
        cropPath = null;
        invalidate();
    }

    public Bitmap getBitmap() {
        // imageBounds is the whole image in its own pixels; after a cut that is the area cropBounds
        // covers.
        return Bitmap.createBitmap(image, imageBounds.left, imageBounds.top, imageBounds.width(), imageBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null && !image.isRecycled()) {
            // Canvas operations apply to drawing in reverse, so points are rotated, then scaled,
            // then panned; getCalculatedPath undoes them in the opposite order.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(zoom, zoom, getWidth() / 2, getHeight() / 2);
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(image, imageBounds, cropBounds, null);
            canvas.restore();
            if (cropPath != null) {
                // The path is drawn after restore, in raw view coordinates, because that is how
                // the touches were recorded.
                canvas.drawPath(cropPath, strokePaint);
                loupe.draw(canvas, image, zoom, 3.0f, offsetX, offsetY, rotation, cropPath, cropBounds);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The loupe follows every event, including points that are not added to the path.
        loupe.setTouchPoint(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isPointInside((int) event.getX(), (int) event.getY()) && cropPath != null) {
                    cropPath.lineTo(event.getX(), event.getY());
                }
                // Lifting the finger keeps the path open; only finishPath closes it.
                viewTouchListener.onStart();
                break;
            case MotionEvent.ACTION_DOWN:
                // A new outline starts only when the first touch lands on the image.
                if (cropPath == null) {
                    if (isPointInside((int) event.getX(), (int) event.getY())) {
                        cropPath = new Path();
                        cropPath.moveTo(event.getX(), event.getY());
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                } else if (isPointInside((int) event.getX(), (int) event.getY()) && cropPath != null) {
                    cropPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointInside((int) event.getX(), (int) event.getY()) && cropPath != null) {
                    cropPath.lineTo(event.getX(), event.getY());
                }
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }

    public void setOnCutApplyListener(CropListener cutApplyListener) {
        this.cutApplyListener = cutApplyListener;
    }

    public void setViewTouchListener(ActionListener v) {
        this.viewTouchListener = v;
    }
}
