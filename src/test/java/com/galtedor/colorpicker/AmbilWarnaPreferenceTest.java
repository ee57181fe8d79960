/*
 * Drives a colour preference through a real settings activity under Robolectric. The preference is
 * built from an empty attribute set, stored under a key with red as its default, and attached to a
 * screen before any tap. The pick helper opens the picker dialog by clicking the screen's first
 * item, sets one slider and answers with a button. It then idles the main looper so work posted by
 * the button runs before the next step. The test reads both the shared preferences and a freshly
 * built row, so the stored colour and the shown colour must agree.
 */
package com.galtedor.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AmbilWarnaPreferenceTest {

    /** A settings screen as a caller would write one. */
    public static class Settings extends PreferenceActivity {
    }

    /** A tap opens the picker; OK keeps and shows the new colour, Cancel keeps the old one. */
    @Test
    public void pickerColourIsKeptOnOkOnly() {
        PreferenceActivity host = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen screen = host.getPreferenceManager().createPreferenceScreen(host);
        AmbilWarnaPreference preference = new AmbilWarnaPreference(host, Robolectric.buildAttributeSet().build());
        preference.setKey("colour");
        preference.setDefaultValue(Color.RED);
        screen.addPreference(preference);
        host.setPreferenceScreen(screen);

        // Red with green raised to 255 gives yellow, which OK stores; the second pick sets green
        // back to 0, which would be red again, but Cancel must discard it.
        pick(screen, 255, AlertDialog.BUTTON_POSITIVE);
        pick(screen, 0, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(Color.YELLOW, preference.getSharedPreferences().getInt("colour", 0));
        // A null convert view makes the preference build a new row, and that row's swatch is where
        // the shown colour is read.
        View row = preference.getView(null, new LinearLayout(host));
        View swatch = row.findViewById(R.id.ambilwarna_pref_widget_box);
        assertEquals(Color.YELLOW, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    /** Taps the preference, sets the picker's green slider and answers with the given button. */
    private static void pick(PreferenceScreen screen, int green, int button) {
        screen.onItemClick(null, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout sliders = (LinearLayout) shadowOf(dialog).getView();
        ((SeekBar) sliders.getChildAt(4)).setProgress(green);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
