/*
 * Drives the pencil cutter, which traces at a pencil tip set apart from a draggable handle, on a
 * fixed 480x800 dp screen so that view sizes are predictable. The test turns the pencil, drags its
 * handle along a square path, cuts, saves and then presses NO on the follow-up offer. It checks
 * the saved sticker and that the shared picture is released. A second test closes the screen with
 * Cancel.
 */
package com.galtedor.photocutpasteplus.crop.pencilcut;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PencilCutActivityTest {

    /** turn the pencil, drag its handle round a square, Cut -> Crop, Save: trimmed cut saved; NO closes. */
    @Test
    public void turnedPencilTracesCutThatIsSaved() throws Exception {
        BitmapHolder.bitmap = TestImages.redBlue(200, 200);
        PencilCutActivity activity = Robolectric.buildActivity(PencilCutActivity.class).setup().get();
        idleMainLooper();
        activity.findViewById(R.id.appcompatbutton_got_it).performClick();
        PencilCropperView view = activity.findViewById(R.id.cropperview);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // The tip starts at the centre; a quarter turn puts the 48 px handle left-below it.
        menu.performIdentifierAction(R.id.action_change_pencil_direction, 0);
        // The handle centre is measured from the view centre: x minus 50, two 48 px widths, plus
        // 24 for half the handle; y plus 50, 96, plus 24. For example, a view 400 wide gives x =
        // 200-50-48-48+24 = 78.
        float hx = view.getWidth() / 2 - 50 - 48 - 48 + 24, hy = view.getHeight() / 2 + 50 + 96 + 24;
        int s = 60;
        // Offsets from the handle move it left, up and right along three sides of an s-by-s
        // square; the last point repeats the one before, so the up event adds no movement.
        float[][] moves = {{0, 0}, {-s, 0}, {-s, -s}, {0, -s}, {0, -s}};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < moves.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each side is traced in half-pixel steps, which the pencil must follow exactly.
            for (int step = 1; action == MotionEvent.ACTION_MOVE && step < 2 * s; step++) {
                // With s=60, f runs from 1/120 to 119/120 of a side, so each move event sits half
                // a pixel further along from the previous corner toward the next one.
                float f = step / (2f * s);
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, hx + moves[i - 1][0] + f * (moves[i][0] - moves[i - 1][0]),
                        hy + moves[i - 1][1] + f * (moves[i][1] - moves[i - 1][1]), 0));
            }
            // Then the corner itself is sent, carrying the down, move or up action.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, hx + moves[i][0], hy + moves[i][1], 0));
        }
        assertTrue(menu.findItem(R.id.action_cut).isVisible());
        menu.performIdentifierAction(R.id.action_cut, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        assertTrue(menu.findItem(R.id.action_save).isVisible());
        menu.performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> !StickerStorage.listStickers().isEmpty());
        assertEquals(1, StickerStorage.listStickers().size());
        Bitmap sticker = BitmapFactory.decodeFile(StickerStorage.listStickers().get(0).getPath());
        // The trimmed sticker is at least s wide and under s+50 in each direction, and its centre
        // lies in the red half.
        assertTrue(sticker.getWidth() >= s && sticker.getWidth() < s + 50 && sticker.getHeight() < s + 50);
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        // NO on the follow-up dialog must release the shared picture, leaving BitmapHolder null,
        // and finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertNull(BitmapHolder.bitmap);
        assertTrue(activity.isFinishing());
    }

    /** Cancel closes the pencil cutter. */
    @Test
    public void cancelCloses() {
        BitmapHolder.bitmap = TestImages.redBlue(200, 200);
        PencilCutActivity activity = Robolectric.buildActivity(PencilCutActivity.class).setup().get();
        // Cancel must close the screen even with the hint still up and no looper idle.
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
