/*
 * Turns an array of string resource ids into buttons appended to the given layout, one per id in
 * array order, each reporting its own id to the one shared listener when tapped; an empty array
 * adds nothing.
 */
package com.galtedor.photoeditorlab.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;

/**
 * Fills a toolbar row with one button per string id; a tap reports that id.
 */
public class EffectMenuBuilder {

    public static void build(Activity activity, LinearLayout layout, int[] stringIds, final EffectSelectListener listener) {
        // The loop variable is final, so each anonymous click listener captures the id of its own
        // button rather than the last one.
        for (final int id : stringIds) {
            Button button = new Button(activity);
            button.setText(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEffectSelected(id);
                }
            });
            // Width wraps the label and height fills the row; the buttons go after any views the
            // layout already holds.
            layout.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
