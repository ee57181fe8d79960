/*
 * Exercises the start screen's routes, where each picture button first needs the storage
 * permission and then opens a PhotoPicker activity that hands the system pick result back. The
 * main activity decodes the picked picture in the background into the static BitmapHolder and then
 * starts the next screen. Helpers grant the permission, write a red-and-blue PNG to external
 * storage, replay the picker round trip through Robolectric's started-activity queue and wait for
 * the next screen. BitmapHolder is shared across tests, so it is cleared before each one, and its
 * pixels prove that a decode happened.
 */
package com.galtedor.photocutpasteplus;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.galtedor.photocutpasteplus.crop.CropScreen;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreen;
import com.galtedor.photoeditorlab.mainmenu.MainMenuScreen;
import com.galtedor.photoeditorlab.utils.PhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start screen opens with its buttons and app wall, and back leaves the app. */
    @Test
    public void startScreenShowsButtonsAndAppWallAndBackLeaves() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_cut_photo).getVisibility());
        LinearLayout wall = activity.findViewById(R.id.layout_start_wall);
        // Six is the child count the wall layout is expected to give; changing the wall's contents
        // means changing this number.
        assertEquals(6, wall.getChildCount());

        // Renders the laid-out decor view to a PNG under target; FileOutputStream fails if that
        // directory does not exist.
        writeScreen(activity.getWindow().getDecorView(), new File("target/screen-main.png"));

        // Back on the start screen finishes the activity instead of opening another one.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs before every test because BitmapHolder.bitmap is static, and a picture left by one test
     * would sway another test's pixel or null checks.
     */
    @Before
    public void clearHolder() {
        BitmapHolder.bitmap = null;
    }

    private static MainActivity startGranted() {
        // Granting before setup means no permission request or rationale dialog comes between the
        // button clicks that follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Uri pictureUri() throws Exception {
        // The 60x40 picture is red for x below 30 and blue from 30 on; it is saved in external
        // storage so that a file uri can point at it.
        return Uri.fromFile(TestImages.writePng(Environment.getExternalStorageDirectory(), "pick.png", TestImages.redBlue(60, 40)));
    }

    /** The screen started next, after the background decode (bounded wait). */
    private static Intent nextScreen(Activity activity) throws Exception {
        // The decode runs off the main thread, so the started activity only shows up later;
        // waitFor idles the looper and polls for it. Peeking leaves the intent queued, so the get
        // below returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the button; the PhotoPicker it starts gets the system picker's answer and hands its result back. */
    private static void pickVia(MainActivity main, int button, int resultCode, Intent answer) {
        main.findViewById(button).performClick();
        // The button starts PhotoPicker and not the system picker directly; this call also removes
        // the intent from the queue.
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPicker.class.getName(), pickerIntent.getComponent().getClassName());
        // Building the picker from that intent runs its create step, which must start an
        // ACTION_PICK on the external images content uri.
        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, pickerIntent).setup().get();
        Intent request = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // The answer is fed to the picker, which must then finish; its stored result code and
        // intent go to the main activity as the result for the first picker intent, which closes
        // the round trip.
        shadowOf(picker).receiveResult(request, resultCode, answer);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void assertPictureInHolder() {
        // Pixel (5,20) lies in the red left half of the 60x40 picture and (55,20) in the blue
        // right half, so finding both shows the whole picture was decoded without a flip.
        assertEquals(Color.RED, BitmapHolder.bitmap.getPixel(5, 20));
        assertEquals(Color.BLUE, BitmapHolder.bitmap.getPixel(55, 20));
    }

    /** Cut photo -> picked picture decoded into BitmapHolder -> CropScreen on its uri. */
    @Test
    public void cutPhotoOpensCropScreenOnPickedPicture() throws Exception {
        MainActivity main = startGranted();
        Uri uri = pictureUri();
        pickVia(main, R.id.button_cut_photo, Activity.RESULT_OK, new Intent().setData(uri));
        Intent next = nextScreen(main);
        assertEquals(CropScreen.class.getName(), next.getComponent().getClassName());
        // The crop screen is started on the picked uri itself.
        assertEquals(uri, next.getData());
        assertPictureInHolder();
    }

    /** Paste photo -> picked background in BitmapHolder -> StickerPasteScreen. */
    @Test
    public void pastePhotoOpensPasteScreenOnPickedPicture() throws Exception {
        MainActivity main = startGranted();
        pickVia(main, R.id.button_paste_photo, Activity.RESULT_OK, new Intent().setData(pictureUri()));
        // No uri is checked for the paste screen; its picture reaches it through BitmapHolder,
        // which is checked next.
        assertEquals(StickerPasteScreen.class.getName(), nextScreen(main).getComponent().getClassName());
        assertPictureInHolder();
    }

    /** Photo editor -> MainMenuScreen on the picked uri. */
    @Test
    public void photoEditorOpensMainMenuOnPickedUri() throws Exception {
        MainActivity main = startGranted();
        Uri uri = pictureUri();
        pickVia(main, R.id.button_photo_editor, Activity.RESULT_OK, new Intent().setData(uri));
        Intent next = nextScreen(main);
        assertEquals(MainMenuScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
    }

    /** A picture that can't be read, a cancelled pick, a pick without a uri, and a result with no or no uris open nothing. */
    @Test
    public void cancelledOrEmptyPicksOpenNothing() {
        MainActivity main = startGranted();
        BitmapHolder.bitmap = TestImages.redBlue(60, 40); // an earlier pick's picture
        // A media documents uri that the test's content resolver cannot read: the failed decode
        // must clear the earlier picture from the holder and not leave it there.
        pickVia(main, R.id.button_cut_photo, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A1")));
        assertNull(BitmapHolder.bitmap);
        // A cancelled pick and an OK with no intent must each start nothing.
        pickVia(main, R.id.button_cut_photo, Activity.RESULT_CANCELED, null);
        pickVia(main, R.id.button_cut_photo, Activity.RESULT_OK, null);
        // These results go straight to the main activity as if they came from PhotoPicker: first
        // an empty intent, then one whose selected-image-uris extra is an empty array.
        Intent picker = new Intent(main, PhotoPicker.class);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("nl.changer.polypicker.extra.selected_image_uris", new Parcelable[0]));
        // Idling lets any posted work finish before the checks, so a screen started late would
        // still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(BitmapHolder.bitmap);
    }

    /** The gallery's and the camera's picture go on to the cut screen like a picked one. */
    @Test
    public void galleryAndCameraPicturesOpenCropScreen() throws Exception {
        MainActivity main = startGranted();
        main.findViewById(R.id.button_gallery).performClick();
        // The gallery button starts an ACTION_PICK directly from the main activity, with no
        // PhotoPicker between them.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pictureUri()));
        assertEquals(CropScreen.class.getName(), nextScreen(main).getComponent().getClassName());
        assertPictureInHolder();

        // Cleared so that the later pixel check proves the camera picture was decoded, not the
        // gallery picture left over.
        BitmapHolder.bitmap = null;
        main.findViewById(R.id.button_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The camera intent names the output uri where the picture is expected; the test writes a
        // red-and-blue PNG there before answering.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) { // the camera's picture
            TestImages.redBlue(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's result carries no intent, so the activity must keep the output uri itself
        // and open the crop screen on it.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent next = nextScreen(main);
        assertEquals(CropScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(output, next.getData());
        assertPictureInHolder();
    }

    /** More apps opens the web page when no store app is there, else the store page. */
    @Test
    public void moreAppsOpensStoreOrWebPage() {
        MainActivity main = startGranted();
        // With activity checking on, starting an intent that no known activity handles fails, so
        // each loop round registers a handler first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/developer?id=EXAMPLE+DEVELOPER");
        Uri store = Uri.parse("market://developer?id=EXAMPLE+DEVELOPER");
        // In the first round only the web page resolves, so the app must fall back to it; in the
        // second round the store uri resolves too and must be chosen.
        for (Uri page : new Uri[]{web, store}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            // The uri scheme only serves as a distinct package name for the fake handler.
            app.activityInfo.packageName = page.getScheme();
            app.activityInfo.name = "Main";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), app);
            main.findViewById(R.id.button_more_apps).performClick();
            assertEquals(page, shadowOf(main).getNextStartedActivity().getData());
        }
    }

    /** The system's permission dialog, started by the last request, answers with the given result. */
    private static void answerPermission(MainActivity main, int result) {
        // Robolectric shows a permission request as a started activity with the
        // request-permissions action; answering it with the names and results extras delivers the
        // outcome as the system dialog would.
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** The action waits for the storage permission (asked after the rationale's OK) and runs once granted. */
    @Test
    public void actionRunsOnlyOnceStoragePermissionIsGranted() {
        // Built without granting the permission, so the first click has to ask for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_cut_photo).performClick();
        assertEquals(1002, shadowOf(main).getLastRequestedPermission().requestCode);
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        // A denied answer means the picker never starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the rationale flag set, the next click must show an explanation dialog first and
        // start nothing yet.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.button_photo_editor).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK click, which issues the permission request that is
        // answered below.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow application is granted too, so later permission checks agree with the granted
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        // The action held back since the click now runs and starts PhotoPicker.
        assertEquals(PhotoPicker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void writeScreen(View root, File file) throws Exception {
        // The bitmap takes the view's laid-out size, so setup must have measured the window first;
        // a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
