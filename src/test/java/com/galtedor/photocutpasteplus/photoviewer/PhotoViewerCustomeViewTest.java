package com.galtedor.photocutpasteplus.photoviewer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;

import com.galtedor.photocutpasteplus.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerCustomeViewTest {

    /** A 200x200 view on a 200x100 red|blue picture, fitted to (0,50)-(200,150). */
    private static PhotoViewerCustomeView view(boolean pathFirst) throws Exception {
        String path = TestImages.writePng(Environment.getExternalStorageDirectory(), "p.png", TestImages.redBlue(200, 100)).getPath();
        PhotoViewerCustomeView view = new PhotoViewerCustomeView(RuntimeEnvironment.getApplication());
        if (pathFirst) view.setImagePath(path);
        view.layout(0, 0, 200, 200);
        if (!pathFirst) view.setImagePath(path);
        return view;
    }

    /** The view drawn, after touch events of fingers at x,y pairs (the last finger is the action's). */
    private static Bitmap drawn(PhotoViewerCustomeView view, int[] actions, float[]... fingers) {
        for (int e = 0; e < actions.length; e++) {
            int count = fingers[e].length / 2;
            send(view, actions[e], actions[e] == MotionEvent.ACTION_POINTER_DOWN ? count - 1 : 0, new int[]{0, 1}, fingers[e]);
        }
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** A touch event of the fingers with these ids at x,y pairs; index is the action's finger. */
    private static void send(PhotoViewerCustomeView view, int action, int index, int[] id, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = id[i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action | index << 8, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Two quarter twists with the second finger lifted between them add up to a half turn; when the
     * first finger lifts, a new finger (id 2) twists on with the one left.
     */
    @Test
    public void twistsAddUpAcrossLiftedFingers() throws Exception {
        PhotoViewerCustomeView view = view(true);
        int[] first = {0, 1}, handedOver = {1, 2};
        send(view, MotionEvent.ACTION_DOWN, 0, first, 100, 100);
        send(view, MotionEvent.ACTION_POINTER_DOWN, 1, first, 100, 100, 150, 100);
        send(view, MotionEvent.ACTION_MOVE, 0, first, 100, 100, 100, 150);
        send(view, MotionEvent.ACTION_POINTER_UP, 1, first, 100, 100, 100, 150);
        send(view, MotionEvent.ACTION_POINTER_DOWN, 1, first, 100, 100, 100, 150);
        send(view, MotionEvent.ACTION_MOVE, 0, first, 100, 100, 50, 100);
        Bitmap half = drawn(view, new int[0]);
        assertEquals(Color.BLUE, half.getPixel(50, 100));
        assertEquals(Color.RED, half.getPixel(150, 100));

        send(view, MotionEvent.ACTION_POINTER_UP, 0, first, 100, 100, 50, 100);
        send(view, MotionEvent.ACTION_POINTER_DOWN, 1, handedOver, 50, 100, 100, 100);
        send(view, MotionEvent.ACTION_MOVE, 0, handedOver, 50, 100, 50, 50);
        Bitmap back = drawn(view, new int[0]);
        assertEquals(Color.RED, back.getPixel(100, 30));
        assertEquals(Color.BLUE, back.getPixel(100, 170));
    }

    /** The picture shows fitted and centred (it fills y 50..150); a drag pans it, a pinch zooms it, a twist turns it. */
    @Test
    public void showsPictureAndDragPinchTwistMoveIt() throws Exception {
        int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] twoFingers = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE};
        Bitmap dragged = drawn(view(false), drag, new float[]{100, 100}, new float[]{100, 70}, new float[]{100, 70});
        assertEquals(Color.RED, dragged.getPixel(50, 30));
        assertEquals(Color.BLUE, dragged.getPixel(150, 110));
        assertEquals(0, dragged.getPixel(50, 140));

        Bitmap pinched = drawn(view(true), twoFingers, new float[]{60, 100}, new float[]{60, 100, 100, 100}, new float[]{60, 100, 140, 100});
        assertEquals(Color.RED, pinched.getPixel(60, 20));
        assertEquals(Color.BLUE, pinched.getPixel(140, 180));

        Bitmap twisted = drawn(view(true), twoFingers, new float[]{100, 100}, new float[]{100, 100, 150, 100}, new float[]{100, 100, 100, 150});
        assertEquals(Color.RED, twisted.getPixel(100, 30));
        assertEquals(Color.BLUE, twisted.getPixel(100, 170));
        assertEquals(0, twisted.getPixel(30, 100));
    }
}
