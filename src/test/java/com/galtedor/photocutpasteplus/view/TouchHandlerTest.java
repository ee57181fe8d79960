package com.galtedor.photocutpasteplus.view;

import static android.view.MotionEvent.*;
import static com.galtedor.photocutpasteplus.paste.StickerPasteScreenTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.TestImages;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreen;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {
    private StickerPasteScreen activity;
    private PasteScreenView view;
    private long time = 1000;

    @Before
    public void setUp() {
        activity = open(TestImages.redBlue(100, 20));
        view = activity.findViewById(R.id.stickerview);
    }

    private void drag(float x, float y, float dx, float dy) {
        StickerPasteScreenTest.drag(view, time += 1000, x, y, dx, dy);
    }

    /**
     * The top item under the finger moves, a turned item only inside its turned box; a pinch hands
     * over to one finger without a jump; a move leaving less than 100 px on screen is refused.
     */
    @Test
    public void dragTakesTheItemUnderTheFingerAndKeepsItOnScreen() {
        ImageItem below = addSticker(activity);
        ImageItem item = addSticker(activity);
        float cx = item.getCenterX(), cy = item.getCenterY();
        drag(cx, cy, 10, 0);
        assertEquals(cx + 10, item.getCenterX(), 0.01);
        assertEquals(cx, below.getCenterX(), 0.01);
        drag(cx, cy - 60, 10, 0); // empty area
        assertEquals(cx += 10, item.getCenterX(), 0.01);

        int second = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
        int lift = ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(touch(time += 1000, ACTION_DOWN, cx - 10, cy));
        view.onTouchEvent(touch(time + 10, second, cx - 10, cy, cx + 10, cy));
        view.onTouchEvent(touch(time + 50, ACTION_MOVE, cx, cy - 10, cx, cy + 10));
        view.onTouchEvent(touch(time + 60, lift, cx, cy - 10, cx, cy + 10));
        view.onTouchEvent(touch(time + 70, ACTION_MOVE, cx + 5, cy - 10));
        view.onTouchEvent(touch(time + 80, ACTION_UP, cx + 5, cy - 10));
        assertEquals(cx += 5, item.getCenterX(), 0.01);
        assertEquals(cy, item.getCenterY(), 0.01);
        assertEquals(1, item.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, item.getAngle(), 0.01);

        drag(cx + 30, cy, 0, 10); // inside the unturned box only: the item below is taken
        assertEquals(cy, item.getCenterY(), 0.01);
        assertEquals(cy + 10, below.getCenterY(), 0.01);
        drag(cx, cy + 40, 0, 10);
        assertEquals(cy += 10, item.getCenterY(), 0.01);

        float by = below.getCenterY();
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        view.onTouchEvent(touch(time += 1000, ACTION_DOWN, below.getCenterX() - 40, by));
        view.onTouchEvent(touch(time + 10, ACTION_MOVE, 20, by)); // its right edge at 110
        assertEquals(60, below.getCenterX(), 0.01);
        view.onTouchEvent(touch(time + 20, ACTION_MOVE, 0, by)); // right edge at 90
        view.onTouchEvent(touch(time + 30, ACTION_MOVE, 20, screenHeight - 80)); // top 90 px above the bottom
        assertEquals(60, below.getCenterX(), 0.01);
        assertEquals(by, below.getCenterY(), 0.01);
    }

    /** Only two quick taps in place on one item open the menu. */
    @Test
    public void slowMovedOrEmptyTapsOpenNoMenu() {
        ImageItem item = addSticker(activity);
        float cx = item.getCenterX(), cy = item.getCenterY();
        tap(view, time, cx, cy);
        tap(view, time += 1000, cx, cy); // too slow
        drag(cx, cy, 30, 0);
        tap(view, time + 100, cx + 30, cy); // the drag was no tap
        tap(view, time + 1000, cx + 30, cy - 60); // empty area twice
        tap(view, time + 1100, cx + 30, cy - 60);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A text item below a sticker is placed where asked and drawn at a visible size; a double tap
     * on it opens no image menu; an object that is no item is refused before it is added.
     */
    @Test
    public void textItemBelowAStickerIsPlacedDrawnAndTapped() {
        ShapeItem text = new ShapeItem();
        text.text = "Text";
        text.textColor = Color.RED;
        view.addItem(text);
        addSticker(activity);
        int x = view.getWidth() / 4, y = view.getHeight() / 2, baseline = y + view.getHeight() / 4;
        view.applyToSelected(activity, false, new int[]{x, y}); // the entry before the last: the text
        assertTrue(text.contains(3, baseline - 4));

        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int red = 0;
        for (int px = 0; px < 30; px++)
            for (int py = baseline - 12; py < baseline; py++)
                if (Color.red(shot.getPixel(px, py)) > 128) red++;
        assertTrue(red > 0);

        tap(view, time += 1000, 3, baseline - 4);
        tap(view, time + 100, 3, baseline - 4);
        assertNull(ShadowDialog.getLatestDialog());

        assertThrows(ClassCastException.class, () -> view.addItem("layer"));
        assertEquals(2, view.getImages().size());
    }
}
