/*
 * Holds a bitmap and a transform: a centre, one scale used for both axes, and an angle.
 * TouchHandler sends new transforms through ImageItemCallback to setPosition, which refuses any
 * that would push the picture off screen. draw and containsPoint apply the same transform about
 * the centre: translate, rotate, then scale. That keeps what is drawn and what is hit in step. The
 * screen size used by the bounds check is measured at construction and again on each load.
 */
package com.galtedor.photocutpasteplus.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * A pasted picture on a canvas, placed by centre, scale and rotation (radians), drawn with its own
 * alpha.
 */
public class ImageItem {
    private Bitmap bitmap;
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private float centerX;
    private float centerY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float angle;
    private int alpha = 255;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageItem(Bitmap bitmap, Resources resources) {
        setBitmap(bitmap);
        measureScreen(resources);
    }

    private void measureScreen(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The raw display metrics are ordered by orientation. For example, 1080 by 1920 in
        // landscape gives screenWidth 1920 and screenHeight 1080.
        screenWidth = landscape ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenHeight = landscape ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Places the unscaled, unrotated picture with its top left corner at position.
     */
    public void load(Resources resources, int[] position) {
        measureScreen(resources);
        // A 200 by 100 bitmap at position (50, 80) gets its centre at (150, 130).
        centerX = position[0] + width / 2f;
        centerY = position[1] + height / 2f;
        scaleX = 1;
        scaleY = 1;
        angle = 0;
    }

    /**
     * Returns false without moving the item when the new box would not reach at least 100 px in
     * from every screen edge, as ShapeItem does.
     */
    public boolean setPosition(ImageItemCallback callback) {
        float scale = callback.getScale();
        // The box is checked unrotated. With width 200 and scale 1.5 the half-width is 150. So x =
        // 0 gives right = 150 and is accepted, while x = -60 gives right = 90 and is refused.
        float left = callback.getX() - width / 2f * scale;
        float right = callback.getX() + width / 2f * scale;
        float top = callback.getY() - height / 2f * scale;
        float bottom = callback.getY() + height / 2f * scale;
        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100) {
            return false;
        }
        centerX = callback.getX();
        centerY = callback.getY();
        // Only the uniform scale is used, for both axes; the callback's separate x and y scales
        // are not read here.
        scaleX = scale;
        scaleY = scale;
        angle = callback.getRotation();
        return true;
    }

    /**
     * Hit test in the item's own rotated frame.
     */
    public boolean containsPoint(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        // Rotating the offset by minus the angle undoes the item's rotation. At angle π/2, a point
        // 50 px below the centre comes out at local x 50, local y 0. A 200 by 100 picture
        // therefore contains it.
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        // The edges count as inside.
        return Math.abs(localX) <= width * scaleX / 2 && Math.abs(localY) <= height * scaleY / 2;
    }

    public void draw(Canvas canvas) {
        // save and restore keep this item's transform from reaching whatever is drawn next on the
        // canvas.
        canvas.save();
        canvas.translate(centerX, centerY);
        // The angle is kept in radians, while Canvas.rotate takes degrees.
        canvas.rotate(angle * 180f / (float) Math.PI);
        canvas.scale(scaleX, scaleY);
        paint.setAlpha(alpha);
        // Drawing at minus half the size puts the bitmap's middle on the translated origin, which
        // is the item's centre.
        canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, paint);
        canvas.restore();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Width and height are cached from the bitmap. A bitmap of another size changes the box
        // and the hit area but keeps the centre.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Nothing selects an item; applyToSelected falls back to the last one.
     */
    public boolean isSelected() {
        return false;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * A position, scale and angle handed between TouchHandler and the items. The update flags say
     * which of uniform scale, separate x/y scales and angle a gesture may change.
     */
    public static class ImageItemCallback {
        private float x;
        private float y;
        private float scale = 1;
        private float scaleX = 1;
        private float scaleY = 1;
        private float rotation;
        /**
         * These flags are package-visible so that TouchHandler.move can read which parts of the
         * transform a gesture may change.
         */
        boolean updateScale;
        boolean updateScaleXY;
        boolean updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
                        float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.rotation = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getRotation() {
            return rotation;
        }
    }
}
