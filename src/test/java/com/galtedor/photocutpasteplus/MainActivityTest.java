package com.galtedor.photocutpasteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Job 1: the start screen opens with its buttons and app wall, and back leaves the app. */
    @Test
    public void startScreenShowsButtonsAndAppWallAndBackLeaves() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_cut_photo).getVisibility());
        LinearLayout wall = activity.findViewById(R.id.layout_start_wall);
        assertEquals(6, wall.getChildCount());

        writeScreen(activity.getWindow().getDecorView(), new File("target/screen-main.png"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void writeScreen(View root, File file) throws Exception {
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
