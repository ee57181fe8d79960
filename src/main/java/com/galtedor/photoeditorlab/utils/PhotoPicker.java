package com.galtedor.photoeditorlab.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * Lets the user choose one image from the MediaStore, whose uris resolve to a file path, and
 * answers the caller's request code with its uri in a Parcelable[] under
 * EXTRA_SELECTED_IMAGE_URIS. A cancelled pick answers RESULT_CANCELED.
 */
public class PhotoPicker extends Activity {

    private static final String EXTRA_SELECTED_IMAGE_URIS = "nl.changer.polypicker.extra.selected_image_uris";

    /**
     * The two counts and the flag are the caller's selection limits; one image is always picked.
     */
    public static void pick(Activity activity, int minCount, int maxCount, int requestCode, boolean showCamera) {
        activity.startActivityForResult(new Intent(activity, PhotoPicker.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        if (resultCode == RESULT_OK && uri != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_IMAGE_URIS, new Parcelable[]{uri});
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
