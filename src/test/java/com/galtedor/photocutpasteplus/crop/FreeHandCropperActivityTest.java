/*
 * Drives the free-hand cropper with synthetic touches on its cropper view and with its toolbar
 * menu, starting from a 200x200 red-and-blue picture placed in BitmapHolder. open() sets up the
 * activity, dismisses the first-run hint and stores the view and menu, so it must run before the
 * helpers. traceAndCut draws a closed square path and presses Cut, returning the dialog that asks
 * how to apply the cut. saveAndReadSticker presses Save, waits for the background write and
 * decodes the single stored sticker file.
 */
package com.galtedor.photocutpasteplus.crop;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.erase.EraseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeHandCropperActivityTest {

    private FreeHandCropperActivity activity;
    private CropperView view;
    private Menu menu;

    private void open() {
        BitmapHolder.bitmap = TestImages.redBlue(200, 200);
        activity = Robolectric.buildActivity(FreeHandCropperActivity.class).setup().get();
        // Runs work posted during setup before the hint's button is clicked.
        idleMainLooper();
        activity.findViewById(R.id.appcompatbutton_got_it).performClick();
        view = activity.findViewById(R.id.cropperview);
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Traces a square from (l, t), side s, and presses Cut. */
    private AlertDialog traceAndCut(int l, int t, int s) {
        long down = SystemClock.uptimeMillis();
        // Five points close the square by returning to the start: l=10, t=20, s=30 gives (10,20),
        // (40,20), (40,50), (10,50), (10,20).
        int[][] points = {{l, t}, {l + s, t}, {l + s, t + s}, {l, t + s}, {l, t}};
        for (int i = 0; i < points.length; i++) {
            // The first point is a down, the last an up and the rest are moves, each one
            // millisecond after the one before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, points[i][0], points[i][1], 0));
        }
        // Cut only shows once a path exists, so this also checks that the gesture was taken up.
        assertTrue(menu.findItem(R.id.action_cut).isVisible());
        menu.performIdentifierAction(R.id.action_cut, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Bitmap saveAndReadSticker() throws InterruptedException {
        assertTrue(menu.findItem(R.id.action_save).isVisible());
        menu.performIdentifierAction(R.id.action_save, 0);
        // The sticker file is written in the background, so the test polls for it; exactly one
        // file must exist afterwards.
        waitFor(() -> !StickerStorage.listStickers().isEmpty());
        assertEquals(1, StickerStorage.listStickers().size());
        return BitmapFactory.decodeFile(StickerStorage.listStickers().get(0).getPath());
    }

    /** trace, Cut -> Crop, Save: the trimmed cut is saved and YES opens the eraser on it. */
    @Test
    public void cropSavesTrimmedStickerAndOffersEraser() throws Exception {
        open();
        Rect image = view.cropBounds;
        // A square a quarter of the image width, starting half a side in from the left edge, lies
        // wholly in the red half: a 400 px wide image gives s=100 and x from left+50 to left+150,
        // all before the middle at left+200.
        int s = image.width() / 4;
        traceAndCut(image.left + s / 2, image.centerY() - s / 2, s).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        Bitmap sticker = saveAndReadSticker();
        // The saved sticker is trimmed to the traced square: at least s wide and under s+50 in
        // both directions.
        assertTrue(sticker.getWidth() >= s && sticker.getWidth() < s + 50 && sticker.getHeight() < s + 50);
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        // The next dialog offers the eraser; YES must start EraseScreen with the saved file's
        // absolute path and finish this activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraseScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(StickerStorage.listStickers().get(0).getAbsolutePath(), next.getStringExtra("imagepath"));
        assertTrue(activity.isFinishing());
    }

    /** The bottom Save before any cut saves the whole picture at its own size; Cancel closes. */
    @Test
    public void bottomSaveBeforeCutSavesWholePictureAndCancelCloses() throws Exception {
        open();
        // Saving before any cut writes the picture at its own 200x200 pixels, not at its size on
        // screen.
        activity.findViewById(R.id.button_apply).performClick();
        waitFor(() -> !StickerStorage.listStickers().isEmpty());
        Bitmap sticker = BitmapFactory.decodeFile(StickerStorage.listStickers().get(0).getPath());
        assertEquals(200, sticker.getWidth());
        assertEquals(200, sticker.getHeight());

        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** No drops the outline and leaves the image; Invert Crop clears the inside and keeps the rest. */
    @Test
    public void noKeepsImageAndInvertCropCutsAHole() throws Exception {
        open();
        // Copied so that the checks after No and after Invert Crop compare against the bounds from
        // before any cut.
        Rect image = new Rect(view.cropBounds);
        int s = image.width() / 2;
        traceAndCut(image.centerX() - s / 2, image.centerY() - s / 2, s).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleMainLooper();
        // No (the neutral button) drops the path, so Cut hides again and the image bounds stay as
        // they were.
        assertFalse(menu.findItem(R.id.action_cut).isVisible());
        assertEquals(image, view.cropBounds);

        // The negative button is Invert Crop, applied to a centred square half the image wide that
        // spans both the red and the blue half.
        traceAndCut(image.centerX() - s / 2, image.centerY() - s / 2, s).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        Bitmap sticker = saveAndReadSticker();
        // The inverted result keeps the whole on-screen image rectangle, within one pixel.
        assertEquals(image.width(), sticker.getWidth(), 1);
        assertEquals(image.height(), sticker.getHeight(), 1);
        // Corners outside the traced square keep red on the left and blue on the right, while the
        // centre inside it is fully transparent.
        assertEquals(Color.RED, sticker.getPixel(2, 2));
        assertEquals(Color.BLUE, sticker.getPixel(sticker.getWidth() - 3, 2));
        assertEquals(0, Color.alpha(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
    }
}
