/*
 * Lets the user trace a freehand path over the shared BitmapHolder.bitmap and turn the traced area
 * into a saved sticker. CropperView reports touch phases through an ActionListener, which toggles
 * the cut and reset toolbar items, and reports path events through CropListener, which shows the
 * save item. Saving passes cropperView.getBitmap() to a background AsyncTask that trims
 * transparent borders. Back on the UI thread, the result replaces BitmapHolder.bitmap, is written
 * with StickerStorage, and the user is asked whether to open EraseScreen. The menu fields are
 * assigned only in onCreateOptionsMenu, so every callback that toggles them relies on the menu
 * existing before the first touch.
 */
package com.galtedor.photocutpasteplus.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.ActionListener;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.erase.EraseScreen;

public class FreeHandCropperActivity extends AppCompatActivity implements View.OnClickListener,CropListener {

    private CropperView cropperView;
    private MenuItem saveMenuItem;
    private MenuItem cutMenuItem;
    private MenuItem resetMenuItem;
    private String imageUrl;
    private int screenWidth = 720;
    private int screenHeight = 1200;

    /**
     * Any exception from the window service or metrics lookup is swallowed, which leaves the
     * 720x1200 defaults in place.
     */
    private void initScreenSize() {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception e) {
        }
    }

    private void initViews() {
        cropperView = (CropperView) findViewById(R.id.cropperview);
        // onStart shows cut and reset while a path is being drawn. onStop hides them and shows
        // save. onReset hides them and clears the path.
        cropperView.setViewTouchListener(new ActionListener() {
            @Override
            public void onStart() {
                cutMenuItem.setVisible(true);
                resetMenuItem.setVisible(true);
            }

            @Override
            public void onStop() {
                cutMenuItem.setVisible(false);
                resetMenuItem.setVisible(false);
                saveMenuItem.setVisible(true);
            }

            @Override
            public void onReset() {
                cutMenuItem.setVisible(false);
                resetMenuItem.setVisible(false);
                cropperView.clearPath();
            }
        });
        // The image is set only after the first layout pass, when the view has its size. The
        // listener removes itself so setImage runs once. Below API 16 only the older
        // removeGlobalOnLayoutListener exists.
        cropperView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    cropperView.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                } else {
                    cropperView.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                }
                // The source image comes from the static BitmapHolder.bitmap, not from the
                // "imgurl" intent extra.
                cropperView.setImage(BitmapHolder.bitmap);
            }
        });

        // Registers this activity as the CropListener, so path start and path finish both make
        // save visible.
        cropperView.setOnCutApplyListener(this);

        AppCompatButton got = (AppCompatButton) findViewById(R.id.appcompatbutton_got_it);
        got.setOnClickListener(this);

    }



    /**
     * The dialog cannot be cancelled, so one of the two buttons must be chosen. Both buttons show
     * an interstitial and finish this activity.
     */
    public void showEraseDialog(Context context,final String imagePath)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("Would you like to erase for more sharpness?");

        alertDialog.setCancelable(false);


        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                Intent eraseIntent = new Intent(FreeHandCropperActivity.this, EraseScreen.class);
                eraseIntent.putExtra("imagepath",imagePath);
                // The sticker path goes to EraseScreen under the key "imagepath". EraseScreen is
                // started before finish() so it opens before this screen closes.
                startActivity(eraseIntent);
                dialog.dismiss();
                AdHelper.showInterstitial(FreeHandCropperActivity.this);
                finish();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                // Recycles the shared bitmap's pixels and clears the reference, so later readers
                // of BitmapHolder.bitmap see null.
                BitmapHolder.bitmap.recycle();
                BitmapHolder.bitmap =null;
                dialog.dismiss();
                AdHelper.showInterstitial(FreeHandCropperActivity.this);
                finish();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Save is never hidden again once shown, except when the menu is recreated.
     */
    @Override
    public void onPathStarted() {
        saveMenuItem.setVisible(true);
    }

    @Override
    public void onPathFinished() {
        saveMenuItem.setVisible(true);
    }

    @Override
    public void onPathCleared() {

    }

    @Override
    public void onClick(View view) {
        // Only the got-it button registers this listener. It forwards null because onClickGotIt
        // ignores its argument.
        int vid = view.getId();
        if (vid==R.id.appcompatbutton_got_it)
        {
            onClickGotIt(null);
        }
    }

    /**
     * The spinner cannot be cancelled, which blocks input until onTrimmed dismisses it. The bitmap
     * is read from cropperView on the UI thread when execute is called.
     */
    public void onClickApply(View view) {

        // SHOW A WAIT PLEASE INTERFACE AND DO OPERATIONS AT BG THREAD !
        new AsyncTask<Bitmap, Void, Bitmap>() {
            private ProgressDialog progressDialog;

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                // A null array, no arguments, a null bitmap or a zero width all yield null, and
                // onTrimmed then saves nothing.
                if (params!=null&&params.length>0&&params[0]!=null&&params[0].getWidth()>0)
                    return BitmapCropper.trimTransparent(params[0]);
                return null;
            }

            @Override
            protected void onPreExecute() {
                this.progressDialog = new ProgressDialog(FreeHandCropperActivity.this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onTrimmed(bitmap);
            }

            // The dialog is dismissed first so that it also closes when the result is null.
            protected void onTrimmed(Bitmap trimmed) {
                this.progressDialog.dismiss();
                if (trimmed == null)
                    return;
                // The trimmed bitmap replaces the shared bitmap, so EraseScreen and later readers
                // see the cropped image.
                BitmapHolder.bitmap = trimmed;
                if (BitmapHolder.bitmap!=null)
                {

                    // The save runs on the UI thread and uses the trimmed size. The name is
                    // "sticker" plus the millisecond clock, so saves made in different
                    // milliseconds get different names.
                    String imagePath = StickerStorage.saveSticker(BitmapHolder.bitmap,BitmapHolder.bitmap.getWidth(),BitmapHolder.bitmap.getHeight(),"sticker"+System.currentTimeMillis());
                    showEraseDialog(FreeHandCropperActivity.this,imagePath);

                }
                System.gc();
            }

        }.execute(cropperView.getBitmap());
    }

    public void onClickCancel(View view) {
        finish();
    }

    /**
     * Hides the instruction overlay. The view argument is never read, so null is accepted.
     */
    public void onClickGotIt(View view) {
        findViewById(R.id.layout_msg).setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById. initViews must run after it,
        // because it registers the listener that loads the image.
        setContentView(R.layout.activity_free_hand_cropper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stored in imageUrl.
        imageUrl = getIntent().getStringExtra("imgurl");

        initScreenSize();
        initViews();
    }



    /**
     * All three items start hidden. Until this method assigns the fields, any callback that
     * touches them would throw.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_free_hand_crop, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setVisible(false);
        cutMenuItem = menu.findItem(R.id.action_cut);
        cutMenuItem.setVisible(false);
        resetMenuItem = menu.findItem(R.id.action_reset);
        resetMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Returns super's result for every item, including the ones handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            onClickApply(null);
        } else if (item.getItemId() == R.id.action_reset) {
            // Does the same as ActionListener.onReset.
            cutMenuItem.setVisible(false);
            resetMenuItem.setVisible(false);
            cropperView.clearPath();
        } else if (item.getItemId() == R.id.action_cut) {
            // When finishPath returns false, cut and reset stay visible so the user can keep
            // drawing. On success, both are hidden.
            boolean ok = cropperView.finishPath();
            if (!ok) {
                Snackbar.make(findViewById(R.id.rootview), R.string.cut_no_path_warning, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                cutMenuItem.setVisible(false);
                resetMenuItem.setVisible(false);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
