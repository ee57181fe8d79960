/*
 * Shows the image whose location arrives as the intent's data and lets the user pick a crop shape,
 * a pencil cut or a freehand cut, each of which opens another activity. readScreenSize runs in
 * onCreate before the first onResume, so the screen size is known before the image is decoded.
 * Each onResume decodes a screen-sized bitmap into the shared BitmapHolder.bitmap on a background
 * thread. It then shows the file on the main thread through ImageLoader. An interstitial is shown
 * when the screen opens and again on back.
 */
package com.galtedor.photocutpasteplus.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.crop.cropthirdparty.CropImage;
import com.galtedor.photocutpasteplus.crop.pencilcut.PencilCutActivity;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photoeditorlab.utils.BitmapFilter;

public class CropScreen extends AppCompatActivity {
    /**
     * Display size in pixels, used as the target size when decoding; both stay 0 if readScreenSize
     * fails.
     */
    private int screenWidth, screenHeight;
    private Uri imageUri;

    /**
     * Recycles the previous shared bitmap before decoding, so the old and the new decode are never
     * held at once; anything else still holding the old bitmap would then see it recycled.
     */
    private void updateCroppedImage() {
        if (BitmapHolder.bitmap != null && !BitmapHolder.bitmap.isRecycled()) {
            BitmapHolder.bitmap.recycle();
            BitmapHolder.bitmap = null;
        }
        BitmapHolder.bitmap = BitmapFilter.decodeSampledBitmap(BitmapFilter.getRealPath(this, this.imageUri), this.screenWidth, this.screenHeight);
    }

    /**
     * Any failure is swallowed, so the sizes keep their earlier values, which is 0 on the first
     * call.
     */
    private void readScreenSize() {
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
        }
    }

    public void onClickSquare(View view) {
        startCropActivity(this, "squareCrop", 1, 1);
    }

    public void onClickCircle(View view) {
        startCropActivity(this, "circleCrop", 1, 1);
    }

    public void onClickTriangle(View view) {
        startCropActivity(this, "triangleCrop", 1, 1);
    }

    public void onClickStar(View view) {
        startCropActivity(this, "starCrop", 1, 1);
    }

    public void onClickHeart(View view) {
        startCropActivity(this, "heartCrop", 1, 1);
    }

    public void onClickRect2X1(View view) {
        startCropActivity(this, "rectCrop", 2, 1);
    }

    public void onClickRect1X2(View view) {
        startCropActivity(this, "rectCrop", 1, 2);
    }

    /**
     * The flag string is both the extra's key and its value, so CropImage can test for a key such
     * as "circleCrop". The aspect pair gives the ratio, for example 2 and 1 for the wide rectangle
     * and 1 and 2 for the tall one.
     */
    public void startCropActivity(Context context, String flag, int aspectX, int aspectY) {
        Intent intent = new Intent();
        intent.setClass(context, CropImage.class);
        intent.putExtra(flag, flag);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        context.startActivity(intent);

    }

    public void onClickPencil(View view) {
        startActivity(new Intent(this, PencilCutActivity.class));
    }

    public void onClickFreeHandCrop(View view) {
        startActivity(new Intent(this, FreeHandCropperActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before the default back handling finishes the activity.
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_screen);
        // A missing URI finishes the activity, but onCreate still runs to its end.
        this.imageUri = getIntent().getData();
        if (this.imageUri == null) {
            finish();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // This must come before onResume, which decodes at screenWidth by screenHeight.
        readScreenSize();
        AdHelper.showInterstitial(CropScreen.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a crop activity decodes the image again. The
        // decode runs in doInBackground off the main thread, and the view update runs in
        // onPostExecute on the main thread.
        new AsyncTask() {
            // Always returns null, because the decoded bitmap is handed over through BitmapHolder,
            // not through the task result.
            protected Bitmap updateInBackground(final String... params) {
                updateCroppedImage();
                return null;
            }

            protected void showResult(final Bitmap result) {
                super.onPostExecute(result);
                ImageLoader.getInstance().displayImage("file://" + BitmapFilter.getRealPath(CropScreen.this, CropScreen.this.imageUri), (ImageView) findViewById(R.id.imageview));

            }

            // The raw AsyncTask overrides only cast and forward to the typed helpers above.
            @Override
            protected Object doInBackground(Object[] params) {
                return updateInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showResult((Bitmap) result);
            }
        }.execute(new String[0]);
    }
}
