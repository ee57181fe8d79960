/*
 * onTouchEvent builds one stroke per touch sequence. The down event starts a stroke and adds it to
 * the list at once, so draw shows it while the finger is still moving. Move events extend that
 * stroke, and up or cancel ends it. draw paints the list in order, so later strokes cover earlier
 * ones.
 */
package com.galtedor.photocutpasteplus.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Free-hand strokes of the drawing mode, each kept with the colour and width it was drawn with.
 * Undo moves the last stroke to the redo list; a new stroke empties that list.
 */
public class DrawingSettings {
    private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>();
    private Stroke currentStroke;
    private int color = Color.RED;
    private int strokeWidth = 10;

    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Colour and width are copied into the stroke's own Paint here, so setColor or
                // setStrokeWidth only affects strokes begun afterwards.
                currentStroke = new Stroke(color, strokeWidth);
                currentStroke.path.moveTo(x, y);
                // a tap still leaves a dot
                currentStroke.path.lineTo(x + 0.1f, y);
                strokes.add(currentStroke);
                undoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke in progress is ignored, for example one that arrives after
                // an up or cancel.
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the stroke makes any further move events do nothing until the next
                // down.
                currentStroke = null;
                break;
        }
    }

    public void draw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // The redo list works as a stack: with strokes A, B, C, two undos leave A in strokes
            // and C, B in the redo list, and one redo brings back B first.
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        }
    }

    private static class Stroke {
        final Path path = new Path();
        /**
         * The stroke style outlines the path instead of filling it, and the round cap turns the
         * 0.1 px tap segment into a round dot as wide as the stroke.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, int width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
