/*
 * Drives the eraser screen with real touch events. open saves a 200x100 red|blue sticker, places
 * the same bitmap in BitmapHolder, and starts EraseScreen with the sticker's path. The tests then
 * stroke across the PhotoEraserView and read alpha values from its bitmap. They cover stroke width
 * from the seek bar, undo and redo, the help screen, and saving back over the sticker file, after
 * which the screen finishes and BitmapHolder is cleared.
 */
package com.galtedor.photocutpasteplus.erase;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseScreenTest {

    /**
     * These three fields are set by open, and each test calls open before anything else.
     */
    private EraseScreen activity;
    private PhotoEraserView eraser;
    private String path;

    private void open() {
        // Both the static BitmapHolder and the saved file are prepared before the activity is
        // built; the save check later expects the holder to be null.
        BitmapHolder.bitmap = TestImages.redBlue(200, 100);
        path = StickerStorage.saveSticker(BitmapHolder.bitmap, 200, 100, "sticker1");
        activity = Robolectric.buildActivity(EraseScreen.class, new Intent().putExtra("imagepath", path)).setup().get();
        // Runs the main-looper work posted during setup, so it is done before the eraser view is
        // read.
        idleMainLooper();
        eraser = activity.findViewById(R.id.photo_eraser_view);
    }

    private void stroke(float y) {
        long down = SystemClock.uptimeMillis();
        // Three points across the view at height y: 20 px inside the view's left field, the middle
        // of the view, and 20 px inside its right field.
        float[] xs = {eraser.left + 20, eraser.getWidth() / 2f, eraser.right - 20};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP, and any point between them is MOVE; event
            // times step by 1 ms from the same down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            eraser.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xs[i], y, 0));
        }
    }

    private int alphaAt(float dy) {
        // Returns the alpha at the view's horizontal centre, dy below its vertical centre; strokes
        // pass through that column, so 0 means erased and 255 means untouched.
        return Color.alpha(eraser.getBitmap().getPixel(eraser.getWidth() / 2, (int) (eraser.getHeight() / 2 + dy)));
    }

    /** a wide stroke erases, undo/redo, help opens, Save writes over the sticker. */
    @Test
    public void erasedStrokeIsSavedOverTheSticker() throws Exception {
        open();
        ((AppCompatSeekBar) activity.findViewById(R.id.seekbar_erase_stroke)).setProgress(40);
        for (int id : new int[]{R.id.button_erase_cancel, R.id.button_erase_help, R.id.button_erase_undo,
                R.id.button_erase_redo, R.id.button_erase_save}) { // each label on one line on a 320 dp screen
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
        }
        // With the seek bar at 40, the stroke must erase the pixel 15 px from its line but not the
        // one 30 px away.
        stroke(eraser.getHeight() / 2f);
        assertEquals(0, alphaAt(15));
        assertEquals(255, alphaAt(30));
        // Undo brings the stroke's pixels back, and redo erases them again.
        activity.findViewById(R.id.button_erase_undo).performClick();
        assertEquals(255, alphaAt(0));
        activity.findViewById(R.id.button_erase_redo).performClick();
        assertEquals(0, alphaAt(0));

        activity.findViewById(R.id.button_erase_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertNotNull(Robolectric.buildActivity(EraseHelp.class, help).setup().get().findViewById(android.R.id.content));

        activity.findViewById(R.id.button_erase_save).performClick();
        // The activity may finish only some time after Save, so waitFor polls until isFinishing is
        // true.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertNull(BitmapHolder.bitmap);
        // There is still one sticker, because the save overwrote sticker1 and added no file.
        assertEquals(1, StickerStorage.listStickers().size());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file has the eraser view's width, its centre is erased, and the red top-left
        // quarter is still opaque red.
        assertEquals(eraser.getWidth(), saved.getWidth());
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, 2));
    }

    /** A new stroke drops the redo history; undo with nothing left does nothing. */
    @Test
    public void newStrokeClearsRedo() {
        open();
        // Strokes 30 px above centre, undoes it, then strokes 30 px below. The new stroke must
        // drop the undone one, so the redo that follows brings nothing back.
        stroke(eraser.getHeight() / 2f - 30);
        activity.onClickUndo(null);
        stroke(eraser.getHeight() / 2f + 30);
        activity.onClickRedo(null);
        assertEquals(255, alphaAt(-30));
        assertEquals(0, alphaAt(30));
        // The first undo removes the lower stroke. The second has nothing left to undo and must
        // change nothing.
        activity.onClickUndo(null);
        activity.onClickUndo(null);
        assertEquals(255, alphaAt(30));
    }
}
