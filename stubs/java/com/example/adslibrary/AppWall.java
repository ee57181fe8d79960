/*
 * Stand-in for the ads library's AppWall. The real one is an ad service and is not rebuilt: this
 * shows each item's icon, with its title as the description, in the given layout, and fetches
 * nothing.
 */
package com.example.adslibrary;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class AppWall {

    public void show(Activity activity, LinearLayout layout, Object options, List<AppItem> items, int color) {
        if (layout == null) {
            return;
        }
        for (AppItem item : items) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(item.getIconResId());
            icon.setContentDescription(item.getTitle());
            layout.addView(icon);
        }
    }
}
