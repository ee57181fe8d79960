/*
 * Turns the changing distance between two fingers into a scale factor that starts at 1 and never
 * falls below minScale, also 1. The span is seeded at ACTION_POINTER_DOWN. Each two-finger move
 * compares the current span with the previous one, adjusts the factor additively and notifies the
 * listener. scaleFactor is never reset, so zoom carries across gestures, while the spans reset
 * when fingers lift.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import android.view.MotionEvent;

public class ZoomGestureDetector {
    private float scaleFactor = 1f, scaleDelta, previousSpan = 0, currentSpan = 0;
    private float startX1, startY1, startX2, startY2, minScale = 1f;
    private int pointerCount = 0, primaryPointerId, secondaryPointerId;
    private OnZoomListener listener;

    public ZoomGestureDetector(OnZoomListener listener) {
        this.listener = listener;
        primaryPointerId = -1;
        secondaryPointerId = -1;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean handleTouch(MotionEvent ev) {
        pointerCount = ev.getPointerCount();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final int pointerIndex = ev.getActionIndex();
                primaryPointerId = ev.getPointerId(pointerIndex);
                break;

            case MotionEvent.ACTION_MOVE:
                // The same guard as in rotation: both ids must be set and at least two pointers
                // must be down.
                if (primaryPointerId != -1 && secondaryPointerId != -1 && pointerCount > 1) {
                    final float x1 = ev.getX(ev.findPointerIndex(primaryPointerId));
                    final float y1 = ev.getY(ev.findPointerIndex(primaryPointerId));
                    final float x2 = ev.getX(ev.findPointerIndex(secondaryPointerId));
                    final float y2 = ev.getY(ev.findPointerIndex(secondaryPointerId));
                    currentSpan = (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
                    // Grow or shrink the scale by the ratio of the new span to the previous one
                    if (previousSpan < currentSpan) {
                        // Example: a span going from 100 to 120 gives a delta of 1.2, so the
                        // factor rises by 0.2.
                        scaleDelta = currentSpan / previousSpan;
                        scaleFactor += scaleDelta - 1;
                        previousSpan = currentSpan;
                    } else if (previousSpan > currentSpan) {
                        // Example: a span going from 120 to 100 also gives 1.2, so the factor
                        // falls by 0.2 and an equal spread and pinch cancel out. Equal spans leave
                        // the factor unchanged.
                        scaleDelta = previousSpan / currentSpan;
                        scaleFactor -= scaleDelta - 1;
                        previousSpan = currentSpan;
                    }
                    // Example: 1.1 minus 0.3 gives 0.8, which is clamped to 1, so the image never
                    // shrinks below its fitted size.
                    scaleFactor = (scaleFactor >= minScale) ? scaleFactor : minScale;
                    if (listener != null)
                        listener.onZoom(this);
                }
                break;


            case MotionEvent.ACTION_UP:
                primaryPointerId = -1;
                // The spans reset, while scaleFactor keeps its value for the next gesture.
                previousSpan = 0;
                currentSpan = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = ev.getPointerId(ev.getActionIndex());
                startX1 = ev.getX(ev.findPointerIndex(primaryPointerId));
                startY1 = ev.getY(ev.findPointerIndex(primaryPointerId));
                startX2 = ev.getX(ev.findPointerIndex(secondaryPointerId));
                startY2 = ev.getY(ev.findPointerIndex(secondaryPointerId));
                // Both spans start at the distance measured as the second finger lands, so the
                // first move compares against that distance.
                currentSpan = (float) Math.sqrt(Math.pow(Math.abs(startX1 - startX2), 2) + Math.pow(Math.abs(startY1 - startY2), 2));
                previousSpan = (float) Math.sqrt(Math.pow(Math.abs(startX1 - startX2), 2) + Math.pow(Math.abs(startY1 - startY2), 2));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, the one still down becomes the first.
                if (ev.getPointerId(ev.getActionIndex()) == primaryPointerId)
                    primaryPointerId = secondaryPointerId;
                secondaryPointerId = -1;
                // Once the second id is cleared, the move guard stops any use of these zero spans
                // until a new ACTION_POINTER_DOWN.
                previousSpan = 0;
                currentSpan = 0;
                break;
        }
        return true;
    }

    public interface OnZoomListener {
        void onZoom(ZoomGestureDetector zoomDetector);
    }
}
