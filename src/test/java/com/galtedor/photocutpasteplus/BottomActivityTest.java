/*
 * Checks that a bottom navigation activity changes its message text to each tab's title; each
 * table row holds a menu item id and the string resource expected after clicking it.
 */
package com.galtedor.photocutpasteplus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomActivityTest {

    /** Tapping a tab shows that tab's title. */
    @Test
    public void tappedTabShowsItsTitle() {
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.message);
        int[][] tabs = {{R.id.navigation_dashboard, R.string.title_dashboard},
                {R.id.navigation_notifications, R.string.title_notifications},
                {R.id.navigation_home, R.string.title_home}};
        // Each click is checked at once with no looper idle, so the text has to change during the
        // click itself.
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            assertEquals(activity.getString(tab[1]), message.getText().toString());
        }
    }
}
