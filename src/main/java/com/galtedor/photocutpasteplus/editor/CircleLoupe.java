package com.galtedor.photocutpasteplus.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A round magnifier drawn in a top corner of the view while a finger is down: it shows the image
 * and the traced path around the finger, enlarged. It moves to the other top corner when the
 * finger comes near it.
 */
public class CircleLoupe {

    private Paint paint;
    private final Paint borderPaint;
    private float touchX;
    private float touchY;
    private boolean touching = false;

    public CircleLoupe() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setTouchPoint(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
    }

    /**
     * Draws the image as the view does (bounds, then pan offset, zoom and rotation about the
     * view's centre) and the path in view coordinates, both magnified around the touch point.
     */
    public void draw(Canvas canvas, Bitmap bitmap, float zoom, float magnification, float offsetX, float offsetY,
                     float rotation, Path path, Rect bounds) {
        if (!touching || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float radius = Math.min(width, height) / 6f;
        float centerY = radius + 10;
        float centerX = radius + 10;
        // Moves to the right corner when the finger is over the left one.
        if (touchX < centerX + radius * 1.5f && touchY < centerY + radius * 1.5f) {
            centerX = width - radius - 10;
        }
        Path circle = new Path();
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);

        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.DKGRAY);
        canvas.translate(centerX, centerY);
        canvas.scale(magnification, magnification);
        canvas.translate(-touchX, -touchY);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(zoom, zoom, width / 2f, height / 2f);
        canvas.rotate(rotation, width / 2f, height / 2f);
        canvas.drawBitmap(bitmap, null, bounds, null);
        canvas.restore();
        if (path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
    }
}
