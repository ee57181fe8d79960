/*
 * Measures how far the line between the first and second finger has turned, and reports the total
 * turn in degrees. The starting line is captured at ACTION_POINTER_DOWN. Each ACTION_MOVE with
 * both pointers recomputes rotationDelta against that line and notifies the listener. When the
 * second finger lifts the delta is folded into accumulatedRotation, so the next two-finger turn
 * continues from the same angle.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private float accumulatedRotation = 0, rotationDelta = 0;
    private float startX1, startY1, startX2, startY2;
    private int pointerCount = 0, primaryPointerId, secondaryPointerId;
    private OnRotateListener listener;

    public RotationGestureDetector(OnRotateListener listener) {
        this.listener = listener;
        primaryPointerId = -1;
        secondaryPointerId = -1;
    }

    // Angle in degrees between the current and the starting pointer line, kept within -180..180
    private float angleBetween(float curX2, float curY2, float curX1, float curY1, float startX2, float startY2, float startX1, float startY1) {
        // Example: a start line along +x gives atan2 0, and a current line pointing straight down
        // screen gives 90, so the result is 90.
        float angle = (float) Math.toDegrees(((float) Math.atan2((curY2 - curY1),
                (curX2 - curX1)) - (float) Math.atan2((startY2 - startY1),
                (startX2 - startX1)))) % 360;
        // This wraps into -180..180. For example, -270 becomes 90 and 200 becomes -160.
        return angle < -180.0f ? angle + 360.0f : angle > 180.0f ? angle - 360.0f : angle;
    }

    public float getRotation() {
        // The total stays live during a gesture: committed turns plus the turn in progress.
        return accumulatedRotation + rotationDelta;
    }

    public boolean handleTouch(MotionEvent ev) {
        pointerCount = ev.getPointerCount();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final int pointerIndex = ev.getActionIndex();
                primaryPointerId = ev.getPointerId(pointerIndex);
                break;

            case MotionEvent.ACTION_MOVE:
                // A rotation is computed only while both ids are known and at least two pointers
                // are down.
                if (primaryPointerId != -1 && secondaryPointerId != -1 && pointerCount > 1) {
                    final float x1 = ev.getX(ev.findPointerIndex(primaryPointerId));
                    final float y1 = ev.getY(ev.findPointerIndex(primaryPointerId));
                    final float x2 = ev.getX(ev.findPointerIndex(secondaryPointerId));
                    final float y2 = ev.getY(ev.findPointerIndex(secondaryPointerId));
                    rotationDelta = angleBetween(x2, y2, x1, y1, startX2, startY2, startX1, startY1);
                    if (listener != null)
                        listener.onRotate(this);
                }
                break;


            case MotionEvent.ACTION_UP:
                // The turn was already committed when the second finger lifted.
                accumulatedRotation += rotationDelta;
                rotationDelta = 0;
                primaryPointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The new pointer comes from getActionIndex, and both fingers' positions at this
                // moment define the start line.
                secondaryPointerId = ev.getPointerId(ev.getActionIndex());
                startX1 = ev.getX(ev.findPointerIndex(primaryPointerId));
                startY1 = ev.getY(ev.findPointerIndex(primaryPointerId));
                startX2 = ev.getX(ev.findPointerIndex(secondaryPointerId));
                startY2 = ev.getY(ev.findPointerIndex(secondaryPointerId));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The turn so far is committed, since a new second finger starts a new line. When
                // the first finger lifts, the one still down becomes the first.
                accumulatedRotation += rotationDelta;
                rotationDelta = 0;
                if (ev.getPointerId(ev.getActionIndex()) == primaryPointerId)
                    primaryPointerId = secondaryPointerId;
                secondaryPointerId = -1;
                break;
        }
        return true;
    }

    public interface OnRotateListener {
        void onRotate(RotationGestureDetector rotationDetector);
    }
}
