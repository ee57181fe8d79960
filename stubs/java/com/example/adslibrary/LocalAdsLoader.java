/*
 * Stand-in for the ads library's LocalAdsLoader. The real one fetches ads from an ad server and
 * is not rebuilt: load shows nothing, and back simply closes the activity, so back still leaves
 * the app.
 */
package com.example.adslibrary;

import android.app.Activity;

public class LocalAdsLoader {

    public void load(Activity activity, String url, String title, int titleColor, int buttonColor, int limit) {
    }

    public void handleBackPressed(Activity activity) {
        activity.finish();
    }
}
