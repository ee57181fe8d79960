/*
 * Checks the sticker list screen from end to end. A sticker is written through StickerStorage, and
 * Robolectric builds and lays out the screen. The first grid thumbnail is clicked once the image
 * loader has filled it. The activity that the click started is then checked for the viewer class
 * and the sticker's path.
 */
package com.galtedor.photocutpasteplus.cutlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.photoviewer.PhotoGridScreenTest;
import com.galtedor.photocutpasteplus.photoviewer.SinglePhotoViewerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutListScreenTest {

    /** A saved sticker shows as a thumbnail; a tap opens it in the viewer. */
    @Test
    public void showsSavedStickerAndTapOpensViewer() throws Exception {
        String sticker = StickerStorage.saveSticker(TestImages.redBlue(40, 40), 40, 40, "cut");
        CutListScreen screen = Robolectric.buildActivity(CutListScreen.class).setup().get();
        // thumbnail waits, within a bound, until the grid has a child and that child's image has a
        // drawable, so the click does not race the loader.
        PhotoGridScreenTest.thumbnail((GridView) screen.findViewById(R.id.gridview_image)).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinglePhotoViewerScreen.class.getName(), viewer.getComponent().getClassName());
        // The path that saveSticker returned must come back unchanged as the image_path extra.
        assertEquals(sticker, viewer.getStringExtra("image_path"));
    }
}
