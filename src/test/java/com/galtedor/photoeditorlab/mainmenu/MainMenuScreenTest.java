/*
 * Exercises the editor's main menu and each tool screen it launches; the edited image is shared
 * through the static EditorState.bitmap. Before each test, a 120x60 picture is written to the
 * cache folder and the menu is started on its uri. A tool test clicks the tool's entry by index,
 * pauses the menu and builds the started activity from the recorded intent. After the tool's apply
 * or save, backInMenu waits for it to finish, resumes the menu and checks that the menu shows the
 * new EditorState.bitmap. That bitmap's pixels are then sampled at fractions of its size. The
 * public static helpers for clicks, shown bitmaps, date-stamped names and colour tolerance are
 * also used by other test classes.
 */
package com.galtedor.photoeditorlab.mainmenu;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.galtedor.photoeditorlab.cropthirdparty.CropImage;
import com.galtedor.photoeditorlab.mainmenu.adjustment.AdjustmentScreen;
import com.galtedor.photoeditorlab.mainmenu.border.BorderScreen;
import com.galtedor.photoeditorlab.mainmenu.crop.CropScreen;
import com.galtedor.photoeditorlab.mainmenu.crop.FreeHandCropperScreen;
import com.galtedor.photoeditorlab.mainmenu.erase.EraseScreen;
import com.galtedor.photoeditorlab.mainmenu.filter.FilterScreen;
import com.galtedor.photoeditorlab.mainmenu.flip.FlipScreen;
import com.galtedor.photoeditorlab.mainmenu.mirror.FourMirrorScreen;
import com.galtedor.photoeditorlab.mainmenu.mirror.HorizontalMirrorScreen;
import com.galtedor.photoeditorlab.mainmenu.mirror.MirrorScreen;
import com.galtedor.photoeditorlab.mainmenu.mirror.VerticalMirrorScreen;
import com.galtedor.photoeditorlab.mainmenu.negative.NegativeScreen;
import com.galtedor.photoeditorlab.mainmenu.paint.PaintScreen;
import com.galtedor.photoeditorlab.mainmenu.photowindow.PhotoWindowScreen;
import com.galtedor.photoeditorlab.utils.state.EditorState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** The main menu on a picked image and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {

    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    /**
     * Kept as a controller so tests can pause and resume the menu around the screens it opens.
     */
    private ActivityController<MainMenuScreen> menu;

    /** The pick: 120x60, top quarter green, below it left half red, right half blue. */
    @Before
    public void openMenuOnPick() throws Exception {
        File file = TestImages.writePng(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png", picture(120, 60));
        menu = Robolectric.buildActivity(MainMenuScreen.class, new Intent().setData(Uri.fromFile(file))).setup();
    }

    /** Top quarter green, below it left half red, right half blue. */
    private static Bitmap picture(int width, int height) {
        Bitmap picture = TestImages.redBlue(width, height);
        Canvas canvas = new Canvas(picture);
        // Clipping to rows 0 to height/4 lets drawColor paint only that band; for 60 rows that is
        // rows 0 to 14.
        canvas.clipRect(0, 0, width, height / 4);
        canvas.drawColor(GREEN);
        return picture;
    }

    /**
     * Checks the loaded pick, that each of the ten entries opens its screen in order, both save
     * buttons, exit, and that an unreadable uri finishes the menu.
     */
    @Test
    public void menuLoadsPickOpensEntriesSavesAndExits() throws Exception {
        MainMenuScreen screen = menu.get();
        // (0.75, 0.75) of 120x60 is (90, 45), which is below the green band and in the blue half.
        at(EditorState.bitmap, .75f, .75f, BLUE);
        ViewGroup entries = screen.findViewById(R.id.linearLayout_effects);
        Class<?>[] screens = {AdjustmentScreen.class, BorderScreen.class, CropScreen.class, EraseScreen.class,
                PhotoWindowScreen.class, PaintScreen.class, FilterScreen.class, MirrorScreen.class,
                FlipScreen.class, NegativeScreen.class};
        // The count must match the list so that each index maps to exactly one screen; open()
        // relies on this order.
        assertEquals(screens.length, entries.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // Positive saves to the app folder and shows the first toast; the decoded file must still
        // carry the picture.
        at(BitmapFactory.decodeFile(save(screen, "edited", AlertDialog.BUTTON_POSITIVE, 1).getPath()), .75f, .75f, BLUE);
        // Negative also saves and shows the second toast, and its path must reach the media
        // scanner.
        File gallery = save(screen, "gallery", AlertDialog.BUTTON_NEGATIVE, 2);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gallery.getPath()));
        screen.onClickExit(null);
        assertTrue(screen.isFinishing());
        // A file uri to a nonexistent relative path cannot be decoded, so the menu is expected to
        // finish itself.
        Uri unreadable = Uri.fromFile(new File("missing.png"));
        assertTrue(Robolectric.buildActivity(MainMenuScreen.class, new Intent().setData(unreadable)).setup().get().isFinishing());
    }

    /**
     * Brightness from the first panel, then opacity from the second, on a 300x450 portrait
     * picture.
     */
    @Test
    public void adjustmentBrightnessAndOpacity() throws Exception {
        EditorState.bitmap = picture(300, 450); // portrait, as tall as the view before the panel opens
        AdjustmentScreen screen = open(0, AdjustmentScreen.class);
        ViewGroup entries = screen.findViewById(R.id.linearLayout_effects);
        entries.getChildAt(0).performClick();
        // Progress 100 is expected to add 100 to each colour channel: red 255,0,0 becomes
        // 255,100,100 and blue becomes 100,100,255.
        seek(screen, R.id.seekbar_brightness, 100);
        entries.getChildAt(1).performClick();
        // Opening the second entry must hide the contrast panel.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_contrast).getVisibility());
        // Progress 155 gives alpha 100 in the result, which is 255 minus the progress.
        seek(screen, R.id.seekbar_opacity, 155);
        shadowOf(Looper.getMainLooper()).idle(); // the opened panel shrinks the view
        screen.onClickSave(null);
        Bitmap result = backInMenu(screen);
        // The 2:3 portrait ratio must survive the view shrinking: width*3 and height*2 may differ
        // by at most 6.
        assertEquals(result.getWidth() * 3, result.getHeight() * 2, 6);
        at(result, .25f, .75f, Color.argb(100, 255, 100, 100));
        at(result, .75f, .75f, Color.argb(100, 100, 100, 255));
    }

    /**
     * Border of width 20 and corner radius 30, using the second texture.
     */
    @Test
    public void borderTextureWidthAndCorners() throws Exception {
        BorderScreen screen = open(1, BorderScreen.class);
        seek(screen, R.id.seekbar_border_width, 20);
        seek(screen, R.id.seekbar_border_corner_radius, 30);
        screen.onClickTextureBorder(null);
        ((ViewGroup) screen.findViewById(R.id.linearLayout_border_texture)).getChildAt(1).performClick();
        screen.onClickVisibleAdjustBorder(null);
        shadowOf(Looper.getMainLooper()).idle(); // the opened panel shrinks the view
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        // bands of the whole width on every side
        assertNear(0xFFC62828, result.getPixel(18, result.getHeight() / 2));
        assertNear(0xFFC62828, result.getPixel(result.getWidth() / 2, result.getHeight() - 18));
        // The rounded corner leaves the corner pixel transparent, while the inside stays blue.
        at(result, 0, 0, Color.TRANSPARENT);
        at(result, .75f, .75f, BLUE);
    }

    /**
     * Circle crop through the cropper screen, then a free-hand triangle crop.
     */
    @Test
    public void shapeCropAndFreeHandCrop() throws Exception {
        // The pick is kept so the second crop starts from the same image after the first crop
        // replaced EditorState.bitmap.
        Bitmap pick = EditorState.bitmap;
        CropScreen shapes = open(2, CropScreen.class);
        shapes.onClickCircle(null);
        CropImage circle = start(shapes, CropImage.class);
        circle.onClickSave(null);
        Bitmap cut = backInMenu(circle);
        // A circle cut is expected to be square, transparent at its corner and opaque at its
        // centre.
        assertEquals(cut.getWidth(), cut.getHeight());
        at(cut, 0, 0, Color.TRANSPARENT);
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));

        EditorState.bitmap = pick;
        shapes = open(2, CropScreen.class);
        shapes.onClickFreeHandCrop(null);
        FreeHandCropperScreen freeHand = start(shapes, FreeHandCropperScreen.class);
        View cropper = freeHand.findViewById(R.id.cropperview);
        // From 5 px below the view's centre, the three touches trace a right triangle with 40 px
        // legs: top-left, top-right, bottom-left.
        int x = cropper.getWidth() / 2, y = cropper.getHeight() / 2 + 5;
        touch(cropper, MotionEvent.ACTION_DOWN, x - 20, y - 20);
        touch(cropper, MotionEvent.ACTION_MOVE, x + 20, y - 20);
        touch(cropper, MotionEvent.ACTION_UP, x - 20, y + 20);
        // Confirms the dialog that appears after the finger is lifted.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        freeHand.onClickApply(null);
        Bitmap triangle = backInMenu(freeHand);
        assertEquals(40, triangle.getWidth(), 2);
        // The top-left corner of the roughly 40 px wide result lies inside the cut, and the
        // bottom-right corner lies outside it.
        at(triangle, .1f, .1f, RED);
        at(triangle, .9f, .9f, Color.TRANSPARENT);
    }

    /**
     * A 20 px erase stroke across the left part, then a tall picture applied unchanged.
     */
    @Test
    public void eraseStrokeOfChosenWidth() throws Exception {
        EraseScreen screen = open(3, EraseScreen.class);
        seek(screen, R.id.seekbar_erase_stroke, 20);
        View eraser = screen.findViewById(R.id.photo_eraser_view);
        // With the 60 px picture centred vertically, (height-60)/2 is its top row, so y is picture
        // row 35.
        int y = (eraser.getHeight() - 60) / 2 + 35;
        touch(eraser, MotionEvent.ACTION_DOWN, 0, y);
        touch(eraser, MotionEvent.ACTION_MOVE, eraser.getWidth() / 2, y);
        touch(eraser, MotionEvent.ACTION_UP, eraser.getWidth() / 2, y);
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        assertEquals(120, result.getWidth());
        // The stroke covers rows of about 25 to 45 from the left edge to the view's middle, so
        // (30,27) is cleared, while (30,50) below it and (90,35) to its right stay.
        assertEquals(0, Color.alpha(result.getPixel(30, 27)));
        assertEquals(RED, result.getPixel(30, 50));
        assertEquals(BLUE, result.getPixel(90, 35));

        EditorState.bitmap = picture(300, 450); // taller than the view: every row is kept
        EraseScreen tall = open(3, EraseScreen.class);
        tall.onClickApply(null);
        result = backInMenu(tall);
        assertEquals(450, result.getHeight());
        at(result, .5f, .01f, GREEN);
        at(result, .75f, .99f, BLUE);
    }

    /**
     * Colour from the picker dialog, width 20 and opacity 155, two lines, the second one undone.
     */
    @Test
    public void paintColourWidthOpacityAndUndo() throws Exception {
        PaintScreen screen = open(5, PaintScreen.class);
        screen.onClickChangeColor(screen.findViewById(R.id.button_change_paint_color));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Two of the picker's seek bars are set by position; the blends checked below show the
        // paint ends up pure green.
        ViewGroup channels = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) channels.getChildAt(2)).setProgress(0);
        ((SeekBar) channels.getChildAt(4)).setProgress(255);
        click(picker, AlertDialog.BUTTON_POSITIVE);
        seek(screen, R.id.seekbat_paint_width, 20);
        seek(screen, R.id.seekbat_paint_opacity, 155);
        View paint = screen.findViewById(R.id.paintview);
        int w = paint.getWidth(), h = paint.getHeight();
        touch(paint, MotionEvent.ACTION_DOWN, 0, h / 2);
        // A horizontal line across the middle is kept; the vertical line at 3/4 width is undone,
        // so (0.75, 0.8) stays plain blue.
        touch(paint, MotionEvent.ACTION_UP, w, h / 2);
        touch(paint, MotionEvent.ACTION_DOWN, w * 3 / 4, 0);
        touch(paint, MotionEvent.ACTION_UP, w * 3 / 4, h);
        screen.onClickUndoPaint(null);
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        assertEquals(result.getWidth(), 2 * result.getHeight(), 2);
        assertEquals(60, result.getHeight()); // at the picture's own size
        // Green at alpha 100 (255-155) over red 255,0,0 gives 155,100,0; over blue 0,0,255 it
        // gives 0,100,155.
        at(result, .25f, .5f, Color.rgb(155, 100, 0));
        at(result, .6f, .5f, Color.rgb(0, 100, 155));
        at(result, .75f, .8f, BLUE);
    }

    /**
     * The filter screen lists 26 thumbnails; entry 3 is previewed and then applied.
     */
    @Test
    public void filterThumbnailsPreviewAndApply() throws Exception {
        FilterScreen screen = open(6, FilterScreen.class);
        ViewGroup thumbs = screen.findViewById(R.id.linearLayout_effects);
        assertEquals(26, thumbs.getChildCount());
        // Thumbnails are filled in asynchronously, so the test waits until every child has a
        // drawable.
        waitFor(() -> allShown(thumbs));
        thumbs.getChildAt(3).performClick();
        waitFor(() -> screen.findViewById(R.id.layout_apply_cancel).getVisibility() == View.VISIBLE);
        // Red turns cyan here, and after apply blue turns yellow and green turns magenta, so this
        // filter is expected to invert the colours.
        at(shown(screen.findViewById(R.id.imageview)), .25f, .75f, Color.CYAN);
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        at(result, .75f, .75f, Color.YELLOW);
        at(result, .5f, .1f, Color.MAGENTA);
    }

    /**
     * Each mirror doubles the picture along one axis: horizontal gives 240 wide, vertical and
     * four-way give 120 tall.
     */
    @Test
    public void mirrorHorizontalVerticalFourWay() throws Exception {
        Bitmap h = mirror("onClickHorizontalMirror", HorizontalMirrorScreen.class, R.id.horizontalmirror);
        assertEquals(240, h.getWidth());
        // The right half is the left half flipped: x 144 (0.6) falls in mirrored blue and x 216
        // (0.9) in mirrored red.
        at(h, .6f, .75f, BLUE);
        at(h, .9f, .75f, RED);
        Bitmap v = mirror("onClickVerticalMirror", VerticalMirrorScreen.class, R.id.verticalmirror);
        assertEquals(120, v.getHeight());
        // The lower half is the picture upside down: row 72 (0.6) is red, and the green band moves
        // to the bottom rows, 114 (0.95) among them.
        at(v, .25f, .6f, RED);
        at(v, .25f, .95f, GREEN);
        Bitmap four = mirror("onClickFourMirror", FourMirrorScreen.class, R.id.fourmirror);
        assertEquals(120, four.getHeight());
        // In the four-way result the lower right quarter is also mirrored, with red at 0.6 height
        // and green at the bottom.
        at(four, .9f, .6f, RED);
        at(four, .9f, .95f, GREEN);
    }

    @Test
    public void flipHorizontalThenVertical() throws Exception {
        Bitmap pick = EditorState.bitmap;
        // The flips change only the preview; EditorState.bitmap must stay the same object until
        // apply.
        FlipScreen screen = open(8, FlipScreen.class);
        screen.onClickHorizontalFlip(null);
        screen.onClickVerticalFlip(null);
        at(shown(screen.findViewById(R.id.imageview_flip)), .5f, .95f, GREEN);
        assertSame(pick, EditorState.bitmap);
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        // After both flips, blue lies at x 0 to 59 and rows 0 to 44, so (30,15) is blue and row 57
        // is in the moved green band.
        at(result, .25f, .25f, BLUE);
        at(result, .5f, .95f, GREEN);
    }

    @Test
    public void negativeThumbnailsPreviewAndApply() throws Exception {
        // The negative screen lists 18 thumbnails; the third turns red black and blue magenta.
        NegativeScreen screen = open(9, NegativeScreen.class);
        ViewGroup thumbs = screen.findViewById(R.id.linearLayout_effects);
        assertEquals(18, thumbs.getChildCount());
        waitFor(() -> allShown(thumbs));
        thumbs.getChildAt(2).performClick();
        waitFor(() -> screen.findViewById(R.id.layout_apply_cancel).getVisibility() == View.VISIBLE);
        screen.onClickApply(null);
        Bitmap result = backInMenu(screen);
        at(result, .25f, .75f, Color.BLACK);
        at(result, .75f, .75f, Color.MAGENTA);
    }

    /**
     * Each label must open a screen whose content's first child begins with a TextView showing
     * that label.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void layoutOnlyScreensShowTheirLayouts() throws Exception {
        int[] labels = {R.string.main_menu_photo_window, R.string.main_menu_auto_level, R.string.main_menu_effect,
                R.string.main_menu_frames, R.string.main_menu_overlay, R.string.main_menu_sticker, R.string.main_menu_text};
        for (int label : labels) {
            // launchScreen starts the screen from the menu activity; the intent is read back and
            // its activity class is built by name.
            new MenuLauncher().launchScreen(menu.get(), label);
            Intent intent = shadowOf(menu.get()).getNextStartedActivity();
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ViewGroup content = Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content);
            TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(menu.get().getString(label), title.getText().toString());
        }
    }

    /** The mirror's result, after an outward drag past a centre line that must leave the images where they were. */
    private Bitmap mirror(String mode, Class<? extends Activity> type, int viewId) throws Exception {
        // The pick is restored at the end so each mirror call starts from the original.
        Bitmap pick = EditorState.bitmap;
        MirrorScreen modes = open(7, MirrorScreen.class);
        // The mode button is invoked by name through reflection, with a null view.
        MirrorScreen.class.getMethod(mode, View.class).invoke(modes, (View) null);
        Activity screen = start(modes, type);
        View view = screen.findViewById(viewId);
        Bitmap before = snapshot(view);
        // A 10 px move from the quarter point toward the top-left corner, outward from the centre,
        // must leave the view unchanged.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 4, view.getHeight() / 4);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 4 - 10, view.getHeight() / 4 - 10);
        assertTrue(before.sameAs(snapshot(view)));
        for (int i = 1; i <= 10; i++) // half-pixel steps move the images, and steps back undo it
            touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 4 - 10 + i * .5f, view.getHeight() / 4 - 10 + i * .5f);
        assertFalse(before.sameAs(snapshot(view)));
        // Walking back through the same half-pixel steps must restore the first picture exactly.
        for (int i = 9; i >= 0; i--)
            touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 4 - 10 + i * .5f, view.getHeight() / 4 - 10 + i * .5f);
        assertTrue(before.sameAs(snapshot(view)));
        // Every mirror screen type is expected to expose onClickApply(View).
        type.getMethod("onClickApply", View.class).invoke(screen, (View) null);
        Bitmap result = backInMenu(screen);
        EditorState.bitmap = pick;
        return result;
    }

    /**
     * Draws the view into a bitmap of its own size so two moments can be compared with sameAs.
     */
    private static Bitmap snapshot(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /**
     * Opens the save dialog, checks the proposed name, types the name, presses the button and
     * waits until the toast count reaches the given number; returns where the PNG is expected in
     * the app folder.
     */
    private File save(MainMenuScreen screen, String name, int button, int toasts) throws Exception {
        screen.onClickSave(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertProposesToday(dialog.findViewById(R.id.save_edittext));
        ((EditText) dialog.findViewById(R.id.save_edittext)).setText(name);
        click(dialog, button);
        waitFor(() -> ShadowToast.shownToastCount() == toasts);
        return new File(GalleryStorage.getAppDirectory(), name + ".png");
    }

    /**
     * Clicks the entry at the given index and pauses the menu as a real start would, then builds
     * the screen; the menu is resumed later in backInMenu.
     */
    private <T extends Activity> T open(int index, Class<T> type) {
        ((ViewGroup) menu.get().findViewById(R.id.linearLayout_effects)).getChildAt(index).performClick();
        menu.pause();
        return start(menu.get(), type);
    }

    /**
     * Checks that the next started intent targets the expected class, runs that activity to
     * resumed, and idles the main looper so posted work completes.
     */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the screen to close, resumes the menu and checks it shows the new image. */
    private Bitmap backInMenu(Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        menu.resume();
        // The menu must show the very bitmap object held in EditorState.
        assertSame(EditorState.bitmap, shown(menu.get().findViewById(R.id.imageview_original)));
        return EditorState.bitmap;
    }

    private static void seek(Activity screen, int id, int progress) {
        ((SeekBar) screen.findViewById(id)).setProgress(progress);
    }

    /**
     * True only once every thumbnail has a drawable; an empty group also counts as true.
     */
    private static boolean allShown(ViewGroup thumbs) {
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            if (((ImageView) thumbs.getChildAt(i)).getDrawable() == null) return false;
        }
        return true;
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with zero down and event times; dispatchTouchEvent reaches the
        // view's listeners and onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The pixel at a fraction of width and height is near the colour. */
    private static void at(Bitmap bitmap, float fx, float fy, int color) {
        // Fractions are truncated: 0.75 of 120 is column 90; fx and fy must stay below 1, since 1
        // would index past the last column or row.
        assertNear(color, bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight())));
    }

    public static Bitmap shown(View imageView) {
        // The ImageView must hold a BitmapDrawable, or the cast throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    public static void click(AlertDialog dialog, int button) {
        // Idling after the click runs queued main-thread work, so the handler's effects are
        // visible to the caller.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The proposed file name starts with today's date, its month counted from 1. */
    public static void assertProposesToday(TextView name) {
        Calendar c = Calendar.getInstance();
        // Month and day are not zero-padded, and the prefix ends with a dash before the rest of
        // the name.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-";
        assertTrue(name.getText().toString(), name.getText().toString().startsWith(today));
    }

    public static void assertNear(int expected, int actual) {
        // Compares the four 8-bit channels, from blue at shift 0 up to alpha at shift 24; >>>
        // keeps the alpha byte unsigned. For example, 0xFF0000FF against 0xFF0004FF passes, with
        // green 4 apart, while a gap of 5 in any channel fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((expected >>> shift) & 0xFF) - ((actual >>> shift) & 0xFF)) > 4) {
                throw new AssertionError(String.format("expected %08X, got %08X", expected, actual));
            }
        }
    }
}
