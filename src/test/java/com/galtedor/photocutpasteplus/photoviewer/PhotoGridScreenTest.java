/*
 * Checks the saved-pictures grid. A PNG in the gallery folder appears as a thumbnail once the
 * image loader sets it. A tap starts SinglePhotoViewerScreen with the file's path. After a pause,
 * a deletion and a resume, the adapter is empty. The sticker list test also uses thumbnail.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridScreenTest {

    /** The cell's thumbnail once the image loader has shown it (bounded wait). */
    public static ImageView thumbnail(GridView grid) throws InterruptedException {
        // If the bounded wait runs out first, the assertNotNull below reports the empty cell.
        waitFor(() -> grid.getChildCount() > 0);
        // Only the first cell is read; each caller here saves exactly one picture.
        ImageView image = grid.getChildAt(0).findViewById(R.id.imageview_grid_item);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        return image;
    }

    /** A saved picture shows as a thumbnail; a tap opens it; once deleted it is gone on return. */
    @Test
    public void showsSavedPictureAndTapOpensViewer() throws Exception {
        File picture = TestImages.writePng(GalleryStorage.getAppDirectory(), "one.png", TestImages.redBlue(40, 40));
        ActivityController<PhotoGridScreen> controller = Robolectric.buildActivity(PhotoGridScreen.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridview_image);
        thumbnail(grid).performClick();
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SinglePhotoViewerScreen.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture.getPath(), viewer.getStringExtra("image_path"));

        // Pausing and resuming around the delete shows that the grid reloads its list when it
        // resumes.
        controller.pause();
        picture.delete();
        controller.resume();
        assertEquals(0, grid.getAdapter().getCount());
    }
}
