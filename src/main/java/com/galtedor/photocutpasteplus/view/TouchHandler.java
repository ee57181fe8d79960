/*
 * onTouchEvent refreshes TouchState first, then acts on the event. anchor copies the item's
 * present transform into start through the listener. move adds the finger offset, span ratio and
 * angle change to start, and passes the result in current to listener.dragItem. Items are held
 * only as Object references; the listener finds, reads and moves them. Tap history in lastTapItem
 * and lastTapTime carries over from one gesture to the next.
 */
package com.galtedor.photocutpasteplus.view;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches into item moves: one finger drags the item under it, two fingers scale and rotate
 * it about their midpoint, and a second tap on the same item within the double tap time calls
 * onItemLongPress.
 */
public class TouchHandler {
    /**
     * Read once, when the class is loaded.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Measured in the event's pixel coordinates, per axis.
     */
    private static final int TAP_SLOP = 20;

    private final TouchListener listener;
    private final TouchState touchState = new TouchState();
    private final ImageItem.ImageItemCallback start = new ImageItem.ImageItemCallback();
    private final ImageItem.ImageItemCallback current = new ImageItem.ImageItemCallback();
    /**
     * Null when the down landed on no item, or once a gesture ends. Move events then change
     * nothing.
     */
    private Object item;
    private int anchorPoints;
    private float startX;
    private float startY;
    private float startSpan;
    private float startAngle;
    private float downX;
    private float downY;
    private boolean tap;
    private Object lastTapItem;
    private long lastTapTime;

    public TouchHandler(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Updating first means findObjectAt and anchor see the fingers of this event, without the
        // finger that is lifting.
        touchState.update(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                item = listener.findObjectAt(touchState);
                // The second tap must hit the same object within the timeout, counted from the
                // previous up. For example, up at 1000 ms and down at 1200 ms with a 300 ms
                // timeout calls onItemLongPress. item is left null, so the moves that follow do
                // nothing.
                if (item != null && item == lastTapItem && event.getEventTime() - lastTapTime <= DOUBLE_TAP_TIMEOUT) {
                    lastTapItem = null;
                    Object pressed = item;
                    item = null;
                    listener.onItemLongPress(pressed, touchState);
                    return true;
                }
                downX = touchState.getX();
                downY = touchState.getY();
                tap = true;
                anchor();
                // Called even when no item was found.
                listener.onItemDrag(item, touchState);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tap = false;
                // Re-anchoring is needed because getX switches between a single finger and the
                // midpoint of two. Without it the item would jump by half the finger span when a
                // finger is added or lifted.
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position, so slow drift past 20 px on either axis also
                // ends the tap.
                if (Math.abs(touchState.getX() - downX) > TAP_SLOP || Math.abs(touchState.getY() - downY) > TAP_SLOP) {
                    tap = false;
                }
                if (item != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a clean tap is remembered for a double tap, but the time is stored on every
                // up.
                lastTapItem = tap ? item : null;
                lastTapTime = event.getEventTime();
                item = null;
                // A null item tells the listener the drag is over.
                listener.onItemDrag(null, touchState);
                break;
            case MotionEvent.ACTION_CANCEL:
                lastTapItem = null;
                item = null;
                listener.onItemDrag(null, touchState);
                break;
        }
        return true;
    }

    /**
     * Takes the item's present transform and the fingers' positions as the start of the gesture;
     * done again whenever a finger is added or lifted.
     */
    private void anchor() {
        // With no item under the finger there is nothing to anchor, and start keeps its old
        // values.
        if (item == null) {
            return;
        }
        listener.applyTransform(item, start);
        startX = touchState.getX();
        startY = touchState.getY();
        // Capped at 2 because only the first two fingers drive the gesture.
        anchorPoints = Math.min(touchState.getNumTouchPoints(), 2);
        if (anchorPoints == 2) {
            startSpan = touchState.getSpan();
            startAngle = touchState.getAngle();
        }
    }

    private void move() {
        float scale = start.getScale();
        float scaleX = start.getScaleX();
        float scaleY = start.getScaleY();
        float angle = start.getRotation();
        // Scale and angle change only while a two-finger anchor still has two fingers down. The
        // startSpan check avoids dividing by zero when both fingers start on the same point.
        if (anchorPoints == 2 && touchState.getNumTouchPoints() >= 2 && startSpan > 0) {
            // A span going from 200 to 300 gives a ratio of 1.5, so a start scale of 2 becomes 3.
            float ratio = touchState.getSpan() / startSpan;
            if (start.updateScale) {
                scale *= ratio;
            }
            if (start.updateScaleXY) {
                scaleX *= ratio;
                scaleY *= ratio;
            }
            if (start.updateAngle) {
                angle += touchState.getAngle() - startAngle;
            }
        }
        // The new centre is the anchored centre moved by how far the finger point has gone since
        // the anchor. The update flags are passed on unchanged from start.
        current.set(start.getX() + touchState.getX() - startX, start.getY() + touchState.getY() - startY,
                start.updateScale, scale, start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
        listener.dragItem(item, current, touchState);
    }

    public interface TouchListener {
        /**
         * Returns null for empty space; applyTransform must fill the callback with the item's
         * present transform. dragItem's result is not used here.
         */
        Object findObjectAt(TouchState touchState);

        void applyTransform(Object item, ImageItem.ImageItemCallback callback);

        boolean dragItem(Object item, ImageItem.ImageItemCallback callback, TouchState touchState);

        void onItemDrag(Object item, TouchState touchState);

        void onItemLongPress(Object item, TouchState touchState);
    }

    /**
     * The fingers on the screen: their positions and sizes, and whether any is down. getX and getY
     * give the first finger, or the midpoint of the first two.
     */
    public static class TouchState {
        /**
         * At most 10 fingers are kept; any others are dropped.
         */
        private static final int MAX_POINTS = 10;
        private float[] xs = new float[MAX_POINTS];
        private float[] ys = new float[MAX_POINTS];
        private float[] sizes = new float[MAX_POINTS];
        private int numPoints;
        private boolean down;

        void update(MotionEvent event) {
            int action = event.getActionMasked();
            // On ACTION_POINTER_UP the lifting finger is still in the event. Skipping it makes
            // numPoints count only the fingers that stay down.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
                if (i == lifted) {
                    continue;
                }
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                sizes[numPoints] = event.getSize(i);
                numPoints++;
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(TouchState other) {
            // All 10 slots are copied, including ones beyond numPoints.
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.sizes, 0, sizes, 0, MAX_POINTS);
            numPoints = other.numPoints;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float getX() {
            // Fingers at (100, 200) and (300, 400) give x = 200. With no points left, xs[0] still
            // holds the last value written there.
            return numPoints >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return numPoints >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float getSpan() {
            // Uses only the first two slots: fingers at (0, 0) and (300, 400) give 500.
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        float getAngle() {
            // The angle, in radians, of the line from the first finger to the second.
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }

        public float[] getXs() {
            // These are the internal arrays; only the first getNumTouchPoints entries belong to
            // the last event.
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getSizes() {
            return sizes;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }
    }
}
