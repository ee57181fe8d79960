/*
 * Runs the effect viewer activity on a 120x60 red/blue PNG written to the cache folder, with the
 * effect number passed in the "effect" extra. The first test checks the preview for effect 2,
 * saves it under a typed name into the gallery folder and decodes the file back. It then opens
 * effect 18 and expects the image view to stay empty once the progress dialog closes. The second
 * test blocks AsyncTask's serial executor so the effect cannot run until the activity is
 * destroyed. It then releases the executor and checks that no dialog is left showing.
 */
package com.galtedor.photoeditorlab;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.assertNear;
import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.assertProposesToday;
import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.click;
import static com.galtedor.photoeditorlab.mainmenu.MainMenuScreenTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EffectViewerScreenTest {

    /** The image with effect 2 (red inverted) is shown and saved; an effect past 17 shows nothing. */
    @Test
    public void showsTheChosenEffectAndSavesIt() throws Exception {
        File file = TestImages.writePng(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png",
                TestImages.redBlue(120, 60));
        EffectViewerScreen screen = viewer(file, 2);
        ImageView image = screen.findViewById(R.id.imageview_gallery);
        waitFor(() -> image.getDrawable() != null);
        // (30,30) is in the red left half and (90,30) in the blue right half; effect 2 is expected
        // to turn them black and magenta, and assertNear allows 4 per channel.
        assertNear(Color.BLACK, shown(image).getPixel(30, 30));
        assertNear(Color.MAGENTA, shown(image).getPixel(90, 30));

        // The handler is called directly, with null in place of the clicked view.
        screen.onClickSaveImage(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertProposesToday(dialog.findViewById(R.id.save_edittext));
        ((EditText) dialog.findViewById(R.id.save_edittext)).setText("negative");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The first toast signals that saving finished, so the file can be decoded afterwards.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(GalleryStorage.getAppDirectory(), "negative.png").getPath());
        assertNear(Color.MAGENTA, saved.getPixel(90, 30));

        EffectViewerScreen none = viewer(file, 18);
        // Waits for the progress dialog to close before checking that no drawable was set.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) none.findViewById(R.id.imageview_gallery)).getDrawable());
    }

    /** A screen closed while its effect is still made drops the late result. */
    @Test
    public void closedWhileApplyingDropsTheResult() throws Exception {
        File file = TestImages.writePng(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png",
                TestImages.redBlue(120, 60));
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("effect", 2);
        CountDownLatch open = new CountDownLatch(1), done = new CountDownLatch(1);
        // The serial executor runs one task at a time, so the effect work queued by the screen
        // waits behind this blocking task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // holds the effect back until the screen is closed
            try {
                open.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The full lifecycle runs to destroy while the effect is still held back.
        Robolectric.buildActivity(EffectViewerScreen.class, intent).setup().pause().stop().destroy();
        // Releasing the latch lets the effect run; the done task is queued behind it, so its
        // count-down shows that everything before it has finished, within a 5 s limit.
        open.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Delivers any result posted back to the main thread before the dialog check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the viewer on a file uri with the given effect number and runs it to resumed.
     */
    private static EffectViewerScreen viewer(File file, int effect) {
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("effect", effect);
        return Robolectric.buildActivity(EffectViewerScreen.class, intent).setup().get();
    }
}
