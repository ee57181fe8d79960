/*
 * Holds one line of text placed on screen as a box around a center point, with scale and rotation,
 * and draws it on a canvas. init reads the display size first, because every placement check
 * compares the box with that size, then places the text in the rectangle it is given;
 * placeFromPointer later moves it from a pointer callback. A placement stores position, scales and
 * rotation only when the box keeps at least 100 pixels on screen, sets the paint's text size from
 * the scale, and takes the right edge from the measured text width. draw and contains then use the
 * stored box.
 */
package com.galtedor.photocutpasteplus.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ShapeItem {
    private boolean locked;
    private int screenWidth;
    private int screenHeight;
    private float posX;
    private float posY;
    /**
     * Edges of the text box in screen pixels; right comes from the measured text width, not from
     * the width field.
     */
    private float top;
    private float bottom;
    /**
     * Size of the rectangle passed to init, truncated to whole pixels; placement halves it with
     * integer division, so a width of 101 counts as 50 on each side.
     */
    private int width;
    private int height;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String text;
    public int textColor;
    // The base size is the paint's own default text size; placement scales it.
    private float textSize = paint.getTextSize();
    /**
     * Only bit 2 is read, by placeFromPointer.
     */
    private int flags;
    private boolean needsLayout;
    private float left;
    private float right;

    private void measureScreen(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // In landscape the longer display side becomes the width. Metrics of 1080 by 1920 give
        // width 1920 and height 1080.
        screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private boolean tryPlace(float x, float y, float scaleX, float scaleY, float rotation) {
        float left = x - width / 2 * scaleX;
        float right = x + width / 2 * scaleX;
        float top = y - height / 2 * scaleY;
        float bottom = y + height / 2 * scaleY;
        // The box must keep at least 100 pixels inside the screen on each axis. With a screen
        // width of 1080, width 200, scale 1 and x 1200, left is 1100, above 980, so the move is
        // refused and every field keeps its old value.
        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100) {
            return false;
        }
        posX = x;
        posY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        // Text size follows scaleX, or scaleY when scaleX is 0, or the base size when both are 0,
        // as on the first placement from init.
        this.getPaint().setTextSize(textSize * ((scaleX == 0) ? ((scaleY == 0) ? 1 : scaleY) : scaleX));
        // The measured text width replaces the computed right edge, so contains matches the drawn
        // text.
        this.right = this.left + this.getPaint().measureText(text);
        this.bottom = bottom;
        return true;
    }

    private boolean tryPlaceWithBounds(float x, float y, float scaleX, float scaleY, float rotation, float left, float right, float top, float bottom) {
        float effLeft = x - width / 2 * scaleX;
        float effRight = x + width / 2 * scaleX;
        float effTop = y - height / 2 * scaleY;
        float effBottom = y + height / 2 * scaleY;
        // Any nonzero explicit edge makes all four explicit edges the box; only when all four are
        // 0 is the box built from center, size and scale.
        if (left != 0 || right != 0 || top != 0 || bottom != 0) {
            effLeft = left;
            effRight = right;
            effTop = top;
            effBottom = bottom;
        }
        if (effLeft > screenWidth - 100 || effRight < 100 || effTop > screenHeight - 100 || effBottom < 100) {
            return false;
        }
        posX = x;
        posY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = effLeft;
        this.top = effTop;
        this.getPaint().setTextSize(textSize * ((scaleX == 0) ? ((scaleY == 0) ? 1 : scaleY) : scaleX));
        this.right = this.left + this.getPaint().measureText(text);
        this.bottom = effBottom;
        // Unlike tryPlace, this also applies the text color.
        getPaint().setColor(textColor);

        return true;
    }

    public float getPosX() {
        return posX;
    }

    public void init(Resources resources, float x, float y, RectF maxRect) {
        measureScreen(resources);
        width = (int) maxRect.width();
        height = (int) maxRect.height();
        if (needsLayout) {
            needsLayout = false;
        }
        // Scales of 0 keep the base text size; the result is ignored, so a rejected box leaves
        // position and edges at their previous values.
        tryPlaceWithBounds(x, y, 0, 0, 0, maxRect.left, maxRect.right, maxRect.top, maxRect.bottom);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        float centerX = (this.right + this.left) / 2f;
        float centerY = (this.bottom + this.top) / 2f;

        this.getPaint().setColor(this.textColor);

        // Re-measured on every draw so the box follows changes to the text or text size.
        this.right = this.left + this.getPaint().measureText(text);

        canvas.translate(centerX, centerY);
        // rotation is stored in radians and the canvas rotates in degrees around the box center;
        // save and restore keep the rotation out of later drawing.
        canvas.rotate(rotation * 180f / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        // The bottom edge serves as the text baseline.
        canvas.drawText(text, left, bottom, getPaint());
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        // Edges are inclusive and rotation is ignored, so the hit test uses the unrotated box.
        return (x >= left && x <= right && y >= this.top && y <= this.bottom);
    }

    public boolean placeFromPointer(ImageItem.ImageItemCallback callback) {
        // flag bit 2 selects separate x and y scales instead of one uniform scale
        return tryPlace(callback.getX(), callback.getY(), (flags & 2) != 0 ? callback.getScaleX() : callback.getScale(), (flags & 2) != 0 ? callback.getScaleY() : callback.getScale(), callback.getRotation());
    }

    public float getPosY() {
        return posY;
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

    public Paint getPaint() {
        return paint;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return false;
    }
}
