/*
 * Drives the single-photo viewer activity through Robolectric. It first checks that the screen
 * finishes when started with no path. It then writes a 40x20 red/blue PNG into the gallery folder,
 * opens the viewer on it, and uses the toolbar's share and delete actions in turn. Before each
 * test, FileProvider's static root cache is cleared so each test resolves its own storage folder.
 * Share is checked by reading the granted uri back through the content resolver. Delete is tried
 * first with No and then with Yes, so the file must survive until it is confirmed.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoViewerScreenTest {

    /** FileProvider caches its roots statically, made with an earlier test's storage folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is read as a static Map through get(null); clearing it makes FileProvider build
        // its roots again from this test's folders instead of reusing earlier ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Shows the file; share hands a readable FileProvider uri to a chooser; delete only after Yes. */
    @Test
    public void showsSharesAndDeletesAfterConfirmation() throws Exception {
        // Without the image_path extra the viewer is expected to finish at once.
        assertTrue(Robolectric.buildActivity(SinglePhotoViewerScreen.class).setup().get().isFinishing());

        // In the 40x20 image, pixel (30,10) lies in the right half, which the share check below
        // expects to be blue.
        File photo = TestImages.writePng(GalleryStorage.getAppDirectory(), "photo.png", TestImages.redBlue(40, 20));
        SinglePhotoViewerScreen screen = Robolectric.buildActivity(SinglePhotoViewerScreen.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        ImageView image = screen.findViewById(R.id.photoviewer_custom_view);
        // The drawable is set asynchronously, so the test polls until it appears before asserting.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item's handler as if it were tapped; the started
        // activity is a chooser that carries the real share intent in EXTRA_INTENT.
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without the read-grant flag, the receiving app could not open the FileProvider uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the stream through this activity's resolver proves that the uri maps back to
        // the written file.
        try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(30, 10));
        }

        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // No must leave both the file and the screen as they were; idling the main looper lets
        // posted work run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.exists());
        assertFalse(screen.isFinishing());

        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Yes is expected to delete the file and finish the viewer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(screen.isFinishing());
    }
}
