/*
 * Exercises the paste screen with hand-built touch events and Robolectric shadows. open puts a
 * green 100x200 background in BitmapHolder, saves one sticker and runs the main looper for two
 * seconds. addSticker taps the first entry in the sticker bar and returns the newest item on the
 * PasteScreenView. touch, tap and drag build finger MotionEvents and send them straight to
 * onTouchEvent, and pickColor drives the latest colour dialog. Results are read from
 * getBitmapForSave, from item bitmaps, from files under GalleryStorage, and from the toast and
 * media scanner shadows.
 */
package com.galtedor.photocutpasteplus.paste;

import static android.view.MotionEvent.*;
import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.assertProposesToday;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.editor.filter.ImageFilters;
import com.galtedor.photocutpasteplus.view.ImageItem;
import com.galtedor.photocutpasteplus.view.PasteScreenView;
import com.textedit.text.TextEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class StickerPasteScreenTest {
    /**
     * setUp rebuilds these before each test, with a 60x40 red|blue sticker saved.
     */
    private StickerPasteScreen activity;
    private PasteScreenView view;

    @Before
    public void setUp() {
        activity = open(TestImages.redBlue(60, 40));
        view = activity.findViewById(R.id.stickerview);
    }

    /** The paste screen as MainActivity opens it, on a green background, with one saved sticker. */
    public static StickerPasteScreen open(Bitmap sticker) {
        // The background reaches the screen only through the static BitmapHolder, since the
        // activity is built with no intent.
        BitmapHolder.bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        BitmapHolder.bitmap.eraseColor(Color.GREEN);
        StickerStorage.saveSticker(sticker, sticker.getWidth(), sticker.getHeight(), "sticker");
        StickerPasteScreen activity = Robolectric.buildActivity(StickerPasteScreen.class).setup().get();
        // Two seconds of main-looper time let work posted or delayed during setup run before the
        // screen is touched.
        idle(2000);
        return activity;
    }

    public static ImageItem addSticker(StickerPasteScreen activity) {
        ((LinearLayout) activity.findViewById(R.id.linearLayout_effects)).getChildAt(0).performClick();
        List<Object> images = ((PasteScreenView) activity.findViewById(R.id.stickerview)).getImages();
        // The newest item is last in getImages, which holds plain Objects, so the result is cast.
        return (ImageItem) images.get(images.size() - 1);
    }

    /** A touch event; xy holds x, y for each finger. */
    public static MotionEvent touch(long time, int action, float... xy) {
        // Each finger takes two floats; integer division ignores an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // A pointer's id is its position in xy, so the first pair always has id 0.
            props[i].id = i;
            props[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // The down time is 0, the event time is the given time, x and y precision are 1, and the
        // source is the touchscreen.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    public static void tap(View view, long time, float x, float y) {
        // A tap is a drag of zero distance: down, a move in place and up, 20 ms apart.
        drag(view, time, x, y, 0, 0);
    }

    public static void drag(View view, long time, float x, float y, float dx, float dy) {
        // The events go directly to onTouchEvent, without dispatch, so only the view's own touch
        // handling runs.
        view.onTouchEvent(touch(time, ACTION_DOWN, x, y));
        view.onTouchEvent(touch(time + 20, ACTION_MOVE, x + dx, y + dy));
        view.onTouchEvent(touch(time + 40, ACTION_UP, x + dx, y + dy));
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock ahead by millis and runs every task that is due by
        // then, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int barId, int itemId) {
        // The item is looked up inside the given bar, and one second of idling lets the work that
        // the click posts run.
        activity.findViewById(barId).findViewById(itemId).performClick();
        idle(1000);
    }

    private static AlertDialog dialog() {
        // Returns the dialog that Robolectric recorded as shown last; the callers here need it to
        // be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Sets the red, green and blue sliders of the open ColorPickerDialog and presses OK. */
    private static void pickColor(int... rgb) {
        ViewGroup sliders = (ViewGroup) shadowOf(dialog()).getView();
        // k advances through rgb only at SeekBar children, so the sliders get red, green and blue
        // in their order and other children are skipped.
        for (int i = 0, k = 0; i < sliders.getChildCount(); i++) {
            if (sliders.getChildAt(i) instanceof SeekBar) ((SeekBar) sliders.getChildAt(i)).setProgress(rgb[k++]);
        }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** A sticker from the bar lands in the middle; a drag moves it, a pinch scales and turns it. */
    @Test
    public void stickerFromBarIsDraggedPinchedAndRotated() {
        // The sticker bar is already open when the screen appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontal_scrolview_sticker).getVisibility());
        ImageItem item = addSticker(activity);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A new item is centred in the view, to within a pixel.
        assertEquals(cx, item.getCenterX(), 1);
        assertEquals(cy, item.getCenterY(), 1);

        // The drag starts 10 px right of centre, inside the 60x40 sticker, and moves by (30,20),
        // so the centre moves by the same amount.
        drag(view, 1000, cx + 10, cy, 30, 20);
        assertEquals(cx += 30, item.getCenterX(), 0.01);
        assertEquals(cy += 20, item.getCenterY(), 0.01);

        // This is POINTER_DOWN for pointer index 1, because the index is stored in the action bits
        // above ACTION_POINTER_INDEX_SHIFT.
        int second = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(touch(2000, ACTION_DOWN, cx - 20, cy));
        view.onTouchEvent(touch(2010, second, cx - 20, cy, cx + 20, cy));
        view.onTouchEvent(touch(2100, ACTION_MOVE, cx, cy - 40, cx, cy + 40));
        // CANCEL ends the gesture without another move.
        view.onTouchEvent(touch(2200, ACTION_CANCEL, cx, cy - 40, cx, cy + 40));
        // turned a quarter clockwise at twice the size: the red left half is now above the centre
        Bitmap picture = view.getBitmapForSave();
        // At twice the size the sticker is 120x80, and turned a quarter it is 80 wide and 120
        // tall. So 50 px above centre is in the red half and 50 below is in the blue half. 50
        // right of centre is past its 40 px half-width, on the green background.
        assertEquals(Color.RED, picture.getPixel((int) cx, (int) cy - 50));
        assertEquals(Color.BLUE, picture.getPixel((int) cx, (int) cy + 50));
        assertEquals(Color.GREEN, picture.getPixel((int) cx + 50, (int) cy));
    }

    /** A double tap opens the item menu; each button changes the sticker as named. */
    @Test
    public void itemMenuFiltersFlipsAlphaAndDelete() throws Exception {
        ImageItem item = addSticker(activity);
        float x = item.getCenterX(), y = item.getCenterY();
        // The buttons are in the same order as filters; delete is last, at index 6, and has no
        // filter.
        int[] buttons = {R.id.imageview_flip_h, R.id.imageview_flip_v, R.id.button_b_and_w,
                R.id.imageview_sepia_blue, R.id.imageview_sepia_green, R.id.imageview_sepia_red, R.id.imageview_delete};
        List<UnaryOperator<Bitmap>> filters = Arrays.asList(ImageFilters::flipHorizontal, ImageFilters::flipVertical,
                ImageFilters::blackAndWhite, ImageFilters::sepiaBlue, ImageFilters::sepiaGreen, ImageFilters::sepiaRed);
        for (int i = 0; i < buttons.length; i++) {
            // Two taps 100 ms apart on the item count as a double tap, and each round starts a
            // second later so earlier taps cannot join it.
            tap(view, 1000 * i, x, y);
            tap(view, 1000 * i + 100, x, y);
            Dialog menu = dialog();
            assertTrue(menu.isShowing());
            // Runs pending main-looper work before the labels' line counts are read.
            idle(0);
            for (int id : buttons) { // each label on one line on a 320 dp screen
                assertEquals(1, ((TextView) menu.findViewById(id)).getLineCount());
            }
            // A filter button must give the item a new bitmap object equal to the named filter
            // applied to the old bitmap.
            Bitmap before = item.getBitmap();
            if (i == 6) {
                SeekBar alpha = menu.findViewById(R.id.seekbar_alpha);
                assertEquals(255, alpha.getProgress());
                // At alpha 0 the sticker no longer shows in the saved picture, so the green
                // background appears at its centre.
                alpha.setProgress(0);
                assertEquals(Color.GREEN, view.getBitmapForSave().getPixel((int) x, (int) y));
                menu.findViewById(buttons[i]).performClick();
                assertTrue(view.getImages().isEmpty());
            } else {
                menu.findViewById(buttons[i]).performClick();
                // The filtered bitmap may arrive later, so the loop polls within a bound until the
                // item's bitmap reference changes.
                waitFor(() -> item.getBitmap() != before);
                assertTrue(filters.get(i).apply(before).sameAs(item.getBitmap()));
            }
            // Every button, delete included, closes the menu.
            assertFalse(menu.isShowing());
        }
    }

    /** A landscape background turns the screen without making it anew, so the background stays drawable. */
    @Test
    public void landscapeBackgroundTurnsTheScreenInPlace() {
        // A 200x100 background is wider than tall, so the screen must ask for landscape.
        BitmapHolder.bitmap = TestImages.redBlue(200, 100);
        ActivityController<StickerPasteScreen> controller = Robolectric.buildActivity(StickerPasteScreen.class).setup();
        StickerPasteScreen screen = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless it handles the change itself, so
        // assertSame shows that the screen handled it in place.
        controller.configurationChange(landscape);
        assertSame(screen, controller.get());
        assertFalse(BitmapHolder.bitmap.isRecycled());
    }

    /** Text opens TextEditActivity; its text comes back drawn in the picked colour on transparent, as an item. */
    @Test
    public void textFromTextEditIsAddedAsItem() {
        // The Text item starts TextEditActivity; the test then builds that activity itself and
        // feeds its result back.
        click(R.id.bottom_navigation_paste_screen, R.id.action_text);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), started.getComponent().getClassName());

        TextEditActivity edit = Robolectric.buildActivity(TextEditActivity.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.edittext_text)).setText("Hi");
        edit.onClickColor(null);
        // The values 0, 0, 255 give pure blue.
        pickColor(0, 0, 255);
        edit.onClickOk(null);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // receiveResult sends the edit screen's result intent back to the paste screen, matched to
        // the request that started it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        assertEquals(1, view.getImages().size());
        ImageItem item = (ImageItem) view.getImages().get(0);
        Bitmap text = item.getBitmap();
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        // Counts the pixels that are exactly blue and those that are fully transparent; smoothed
        // edge pixels count as neither.
        int blue = 0, clear = 0;
        for (int pixel : pixels) {
            blue += pixel == Color.BLUE ? 1 : 0;
            clear += pixel == 0 ? 1 : 0;
        }
        // There must be enough blue for visible text, more clear pixels than blue ones, and at
        // least 90% of all pixels must be one of the two.
        assertTrue(blue > 30 && clear > blue && clear + blue > pixels.length * 0.9);
        // The text item's top-left corner sits at a third of the view's width and height, so its
        // centre is that point plus half the bitmap's size.
        assertEquals(view.getWidth() / 3 + text.getWidth() / 2f, item.getCenterX(), 0.01);
        assertEquals(view.getHeight() / 3 + text.getHeight() / 2f, item.getCenterY(), 0.01);
    }

    /** In draw mode a stroke is drawn in the picked colour and width; undo takes it away, redo brings it back. */
    @Test
    public void drawModeStrokeColourUndoRedo() {
        // Draw mode shows the drawing toolbar, which holds colour, undo and redo.
        click(R.id.bottom_navigation_paste_screen, R.id.action_draw);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_drawing_tool).getVisibility());
        click(R.id.draw_navigation_paste_screen, R.id.action_color);
        pickColor(0, 0, 255);
        ((SeekBar) activity.findViewById(R.id.seekbar_erase_stroke)).setProgress(30);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        // This is a horizontal stroke through the vertical middle, from x 20 to width minus 20,
        // since 20 + (2x - 40) = 2x - 20.
        drag(view, 1000, 20, y, 2 * x - 40, 0);
        // The pixel 12 px below the stroke's line is blue, so a width set to 30 reaches at least
        // that far.
        assertEquals(Color.BLUE, view.getBitmapForSave().getPixel(x, y + 12));

        click(R.id.draw_navigation_paste_screen, R.id.action_undo);
        // Undo brings back the green background under the stroke.
        assertEquals(Color.GREEN, view.getBitmapForSave().getPixel(x, y));
        click(R.id.draw_navigation_paste_screen, R.id.action_redo);
        assertEquals(Color.BLUE, view.getBitmapForSave().getPixel(x, y));
    }

    /** Save writes the picture under the typed name, the other button also to the gallery; back asks first. */
    @Test
    public void saveNamedFileAndToGalleryAndBackAsks() throws Exception {
        addSticker(activity);
        // In the first round the positive button saves only to the app folder. In the second the
        // negative button also passes the file to the media scanner.
        String[] names = {"mine", "shown"};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 2; i++) {
            click(R.id.bottom_navigation_paste_screen, R.id.action_save);
            assertProposesToday(dialog().findViewById(R.id.save_edittext));
            ((EditText) dialog().findViewById(R.id.save_edittext)).setText(names[i]);
            dialog().getButton(buttons[i]).performClick();
            String path = new File(GalleryStorage.getAppDirectory(), names[i] + ".png").getPath();
            // The save reports its full path in a toast, so the test waits for that toast before
            // it decodes the file.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(path));
            Bitmap picture = BitmapFactory.decodeFile(path);
            assertEquals(view.getWidth(), picture.getWidth());
            // A point 10 px left of centre lies on the red half of the pasted sticker.
            assertEquals(Color.RED, picture.getPixel(view.getWidth() / 2 - 10, view.getHeight() / 2));
            assertEquals(i == 1, ShadowMediaScannerConnection.getSavedPaths().contains(path));
        }

        activity.onBackPressed(); // closes the sticker bar first
        idle(1000);
        // The second back press asks first: the negative button keeps the screen and the positive
        // button finishes it.
        activity.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
