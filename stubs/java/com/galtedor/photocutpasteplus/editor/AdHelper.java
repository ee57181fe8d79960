/*
 * Stand-in for the app's ad helper (interstitials and banners from an ad network). Ad services
 * are not rebuilt here: every call shows nothing.
 */
package com.galtedor.photocutpasteplus.editor;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdHelper {

    public static void init(Activity activity) {
    }

    public static void showInterstitial(Activity activity) {
    }

    public static void loadBanner(Activity activity) {
    }

    public static void loadNativeBanner(Activity activity, LinearLayout layout) {
    }
}
