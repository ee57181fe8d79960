/*
 * Draws the shared editor image centred in the view and erases it along finger strokes. Touch
 * events build a Path, and when the finger lifts the path is stored with the brush width in force
 * at that moment. Every redraw paints the image first, then replays all stored strokes and the
 * stroke in progress with a CLEAR paint, which turns those pixels transparent. EditorState.bitmap
 * itself is never changed here. getBitmap renders the view, erasures included, into an image-sized
 * bitmap for the caller to keep.
 */
package com.galtedor.photoeditorlab.mainmenu.erase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photoeditorlab.utils.state.EditorState;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoEraserView extends View {

    private Paint paint;
    private int strokeWidth = 10;
    private List<Stroke> strokes;
    Path currentPath = null;

    public PhotoEraserView(Context context) {
        super(context);
        initPaint();
    }

    public PhotoEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PhotoEraserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public PhotoEraserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * The guard makes sure the paint and the stroke list are created only once, while the software
     * layer is set on every call.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            strokes = new ArrayList<Stroke>();
        }
        // Software layer so the CLEAR xfermode erases to transparency
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public Bitmap getBitmap() {
        // Snapshot is the size of the source image, shifted by where onDraw centres it, so an image
        // larger than the view keeps all its rows.
        Bitmap image = EditorState.bitmap;
        // EditorState.bitmap must be non-null, because its size is read before anything is drawn.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This undoes onDraw's offset using the same integer division. With a 1080x1920 view and
        // an 800x600 image, onDraw places the image at (140, 660), so translating by (-140, -660)
        // puts it at the bitmap origin. An image 1200 wide in the same view gets an offset of -60
        // and a shift of +60.
        canvas.translate(-((getWidth() - image.getWidth()) / 2), -((getHeight() - image.getHeight()) / 2));
        // draw runs onDraw, so the CLEAR strokes cut holes in this ARGB_8888 bitmap just as they
        // do on screen.
        this.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image goes down first so that the strokes drawn after it clear its pixels. With no
        // image, only the strokes are drawn.
        if (EditorState.bitmap != null) {
            canvas.drawBitmap(EditorState.bitmap, (getWidth() - EditorState.bitmap.getWidth()) / 2,
                    (getHeight() - EditorState.bitmap.getHeight()) / 2, null);
        }

        for (Stroke stroke : strokes) {
            // The shared paint's width is reset for each stroke, so every stroke keeps the width
            // it was drawn with.
            paint.setStrokeWidth(stroke.getWidth());
            canvas.drawPath(stroke.getPath(), paint);
        }

        if (currentPath != null) {
            // The stroke in progress uses the current width, so moving the seek bar mid-stroke
            // changes that stroke.
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so multi-pointer actions fall to the default case and
        // only trigger a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new path and drops any path that was never committed.
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The null check covers a move that has no preceding press, such as one arriving
                // after a lift.
                if (currentPath != null) {
                    currentPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    Stroke stroke = new Stroke();
                    stroke.setPath(currentPath);
                    // The width is captured when the finger lifts, not when the stroke starts.
                    stroke.setWidth(strokeWidth);
                    strokes.add(stroke);
                    currentPath = null;
                }
                break;
            default:
                break;
        }
        // The view redraws after every event so the path shows as it grows. Returning true keeps
        // the move and up events coming to this view.
        invalidate();
        return true;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Pairs a committed path with the width it was drawn at. The empty path made by the
     * constructor is replaced through setPath.
     */
    private class Stroke {

        private Path path;
        private int width;

        public Stroke() {
            path = new Path();
        }

        public Path getPath() {
            return path;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public int getWidth() {
            return width;
        }

    }
}
