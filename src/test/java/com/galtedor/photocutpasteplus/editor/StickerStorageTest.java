/*
 * Checks sticker files in StickerStorage. Stickers are saved under PhotoCutPaste/Stickers on
 * external storage as name.png, scaled to the requested size. Saving a name again overwrites its
 * file. listStickers orders files newest first by modification time and leaves out non-PNG names.
 * The last check is the gallery folder path that GalleryStorage reports.
 */
package com.galtedor.photocutpasteplus.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerStorageTest {

    /** Stickers are name.png at the asked size; a name saved again is replaced and listed first; only PNGs are listed. */
    @Test
    public void stickersAreNamedReplacedAndListedNewestFirst() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String cut = StickerStorage.saveSticker(TestImages.redBlue(40, 20), 20, 10, "cut");
        assertEquals(new File(root, "PhotoCutPaste/Stickers/cut.png").getPath(), cut);
        // The 40x20 source was saved at 20x10, so the decoded width shows that the bitmap was
        // scaled.
        assertEquals(20, BitmapFactory.decodeFile(cut).getWidth());
        // The modification times are moved back by two minutes and by one minute, so the later
        // re-save of cut is clearly the newest file.
        new File(cut).setLastModified(System.currentTimeMillis() - 120000);
        String other = StickerStorage.saveSticker(TestImages.redBlue(30, 30), 30, 30, "other");
        new File(other).setLastModified(System.currentTimeMillis() - 60000);
        // PNG data written under a .txt name shows that the listing filters by file name, not by
        // content.
        TestImages.writePng(new File(cut).getParentFile(), "notes.txt", TestImages.redBlue(2, 2));

        Bitmap blue = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Saving the same name again must return the same path.
        assertEquals(cut, StickerStorage.saveSticker(blue, 40, 20, "cut"));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(cut).getPixel(5, 5));
        assertEquals(Arrays.asList(new File(cut), new File(other)), StickerStorage.listStickers());

        assertEquals(new File(root, "Pictures/PhotoCutPaste").getPath(),
                GalleryStorage.getAppDirectoryPath(RuntimeEnvironment.getApplication()));
    }
}
