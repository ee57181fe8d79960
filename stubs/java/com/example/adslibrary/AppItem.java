/*
 * Stand-in for the ads library's AppItem: one entry of the "more apps" wall. The real library
 * is an ad service and is not rebuilt here; this only keeps what the app sets.
 */
package com.example.adslibrary;

public class AppItem {
    private String imageUri;
    private String packageName;
    private String title;
    private int iconResId;

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    String getTitle() {
        return title;
    }

    int getIconResId() {
        return iconResId;
    }
}
