/*
 * Checks the stroke history of DrawingSettings by feeding it synthetic touch sequences and
 * rendering it into a 100x100 bitmap. Each stroke is a horizontal line from x 10 to 90 at a chosen
 * y, and pixels are sampled at x 50, on the lines and between them. The test covers undo and redo
 * on an empty history, per-stroke colour and width, and a new stroke discarding the undone ones.
 */
package com.galtedor.photocutpasteplus.view;

import static android.view.MotionEvent.*;
import static com.galtedor.photocutpasteplus.paste.StickerPasteScreenTest.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingSettingsTest {

    /**
     * Down, move and up with rising event times, so one finished path is recorded.
     */
    private static void stroke(DrawingSettings drawing, float y) {
        drawing.onTouchEvent(touch(0, ACTION_DOWN, 10, y));
        drawing.onTouchEvent(touch(10, ACTION_MOVE, 90, y));
        drawing.onTouchEvent(touch(20, ACTION_UP, 90, y));
    }

    private static Bitmap render(DrawingSettings drawing) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Strokes keep their colour; undo and redo on nothing do nothing; a new stroke drops what was undone. */
    @Test
    public void strokesKeepColourAndNewStrokeClearsRedo() {
        DrawingSettings drawing = new DrawingSettings();
        drawing.undo();
        drawing.redo();
        stroke(drawing, 20);
        // Colour and width set now apply only to later strokes; the first stroke must stay in the
        // default red.
        drawing.setColor(Color.BLUE);
        drawing.setStrokeWidth(20);
        stroke(drawing, 60);
        Bitmap both = render(drawing);
        assertEquals(Color.RED, both.getPixel(50, 20));
        // A 20 px wide blue stroke centred on y 60 spans about 50 to 70, so row 69 is inside it
        // while row 40 stays empty.
        assertEquals(Color.BLUE, both.getPixel(50, 69));
        assertEquals(0, both.getPixel(50, 40));

        // Two strokes and three undos: the extra undo must be ignored.
        drawing.undo();
        drawing.undo();
        drawing.undo();
        assertEquals(0, render(drawing).getPixel(50, 20));
        drawing.redo();
        assertEquals(Color.RED, render(drawing).getPixel(50, 20));
        // This stroke at y 40 uses the last colour set, blue, and clears the redo list, so the
        // following redo brings nothing back and y 60 stays empty.
        stroke(drawing, 40);
        drawing.redo();
        Bitmap after = render(drawing);
        assertEquals(Color.BLUE, after.getPixel(50, 40));
        assertEquals(0, after.getPixel(50, 60));
    }
}
