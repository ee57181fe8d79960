/*
 * Checks the shape cropper three ways: reaching it from the crop menu and saving, the static
 * cutShape that masks a bitmap to a named shape, and the ratio buttons that set the frame. The
 * crop menu starts CropImage with an intent, and the test builds CropImage from that same intent,
 * so its extras arrive as the app sends them. BitmapHolder carries the picture between screens and
 * is replaced when the menu decodes its uri.
 */
package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import static com.galtedor.photocutpasteplus.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.crop.CropScreen;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /** cut menu -> heart -> Save: a heart-shaped sticker is saved and the crop screen closes. */
    @Test
    public void heartFromCutMenuIsSavedAsSticker() throws Exception {
        Bitmap picture = TestImages.redBlue(200, 200);
        File file = TestImages.writePng(Environment.getExternalStorageDirectory(), "pick.png", picture);
        // The holder starts with this very object, so the wait below can tell when the decode has
        // replaced it.
        BitmapHolder.bitmap = picture;
        CropScreen menu = Robolectric.buildActivity(CropScreen.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        // onResume decodes the file into BitmapHolder.
        waitFor(() -> BitmapHolder.bitmap != picture && BitmapHolder.bitmap != null);

        menu.findViewById(R.id.button_crop_heart).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Building CropImage from the menu's intent carries the chosen shape across.
        CropImage crop = Robolectric.buildActivity(CropImage.class, next).setup().get();
        idleMainLooper();
        crop.findViewById(R.id.button_crop_save).performClick();
        // Saving runs in the background and ends by finishing the activity, so the test polls for
        // finishing.
        waitFor(crop::isFinishing);

        assertEquals(1, StickerStorage.listStickers().size());
        Bitmap sticker = BitmapFactory.decodeFile(StickerStorage.listStickers().get(0).getPath());
        int w = sticker.getWidth(), h = sticker.getHeight();
        // A heart cut from the 200x200 picture comes out almost square and over 100 px wide.
        assertTrue(w > 100 && Math.abs(w - h) <= 1);
        // The corners and the dip at the top middle of the heart lie outside it and must be
        // transparent; points a quarter and three quarters across at mid height lie inside, one in
        // the red half and one in the blue half.
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)));
        assertEquals(0, Color.alpha(sticker.getPixel(w / 2, 2)));
        assertEquals(0, Color.alpha(sticker.getPixel(w - 1, h - 1)));
        assertEquals(Color.RED, sticker.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, sticker.getPixel(w * 3 / 4, h / 2));
    }

    /** Each shape keeps its inside and clears what lies outside it; a square or rect stays whole. */
    @Test
    public void shapeMasksClearOutsideTheShape() {
        Bitmap source = TestImages.redBlue(100, 100);
        Rect all = new Rect(0, 0, 100, 100);
        // Every shape covers (40,60) in the red left half of the 100x100 source, and none covers
        // the top corners (1,1) and (98,1).
        for (String shape : new String[]{"circleCrop", "triangleCrop", "starCrop", "heartCrop"}) {
            Bitmap cut = CropImage.cutShape(source, all, shape);
            assertEquals(shape, Color.RED, cut.getPixel(40, 60));
            assertEquals(shape, 0, Color.alpha(cut.getPixel(1, 1)));
            assertEquals(shape, 0, Color.alpha(cut.getPixel(98, 1)));
        }
        // Points that tell the shapes apart: the triangle's base reaches the bottom right, while
        // the star's bottom middle and the heart's bottom right corner are cut away.
        assertEquals(Color.BLUE, CropImage.cutShape(source, all, "triangleCrop").getPixel(95, 98));
        assertEquals(0, Color.alpha(CropImage.cutShape(source, all, "starCrop").getPixel(50, 95)));
        assertEquals(0, Color.alpha(CropImage.cutShape(source, all, "heartCrop").getPixel(98, 98)));
        // rectCrop keeps the whole rectangle, 90-10=80 wide and 60-20=40 tall, with source pixel
        // (10,20) red and (89,59) blue.
        Bitmap rect = CropImage.cutShape(source, new Rect(10, 20, 90, 60), "rectCrop");
        assertEquals(80, rect.getWidth());
        assertEquals(40, rect.getHeight());
        assertEquals(Color.RED, rect.getPixel(0, 0));
        assertEquals(Color.BLUE, rect.getPixel(79, 39));
    }

    /** The 2:1 and 1:2 buttons give frames of those ratios. */
    @Test
    public void rectButtonsGiveFramesOfTheirRatio() {
        BitmapHolder.bitmap = TestImages.redBlue(300, 300);
        // Only create runs here, and the picture comes from the BitmapHolder set just above.
        CropScreen menu = Robolectric.buildActivity(CropScreen.class).create().get();
        // Each row holds the width ratio, the height ratio and the button id.
        for (int[] ratio : new int[][]{{2, 1, R.id.button_crop_rect_2x1}, {1, 2, R.id.button_crop_rect_1x2}}) {
            menu.findViewById(ratio[2]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            CropImage crop = Robolectric.buildActivity(CropImage.class, next).setup().get();
            idleMainLooper();
            Rect frame = ((CropFrameView) crop.findViewById(R.id.crop_frame_view)).getCropRect();
            assertTrue(frame.width() > 50);
            // width times h must equal height times w within 3: for 2:1 a frame 200 wide must be
            // 100 tall, since 200*1 and 100*2 are both 200.
            assertEquals(frame.width() * ratio[1], frame.height() * ratio[0], 3);
        }
    }
}
