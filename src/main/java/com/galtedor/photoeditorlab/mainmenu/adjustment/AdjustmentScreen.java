/*
 * Editor screen for contrast, brightness, opacity, blur and color balance over the shared
 * EditorState image. Seek bars forward their values to AdjustmentView, which applies them as paint
 * settings while drawing; the effect menu only switches which control panel is visible. Saving
 * renders the view off the UI thread, trims it, stores the result back in EditorState.bitmap and
 * closes, and the main menu picks it up in onResume. The view's drawing rectangles depend on its
 * size, so they are computed after the first layout.
 */
package com.galtedor.photoeditorlab.mainmenu.adjustment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photoeditorlab.utils.EffectMenuBuilder;
import com.galtedor.photoeditorlab.utils.state.EditorState;
import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;

public class AdjustmentScreen extends Activity implements SeekBar.OnSeekBarChangeListener, EffectSelectListener {

    // Managed views and controls
    private SeekBar opacitySeek;
    private SeekBar contrastSeek;
    private SeekBar brightnessSeek;
    private SeekBar redSeek;
    private SeekBar blueSeek;
    private SeekBar greenSeek;
    private SeekBar blurSeek;
    private AdjustmentView adjustmentView;
    private HorizontalScrollView effectScroller;
    private AdjustmentHelper effectHelper;
    private LinearLayout opacityLayout;
    private LinearLayout contrastLayout;
    private LinearLayout blurLayout;
    private LinearLayout colorBalanceLayout;

    /**
     * Must run after setContentView, since it looks up views in the inflated layout. Ranges are
     * set before the listeners are attached, so setting contrast to 1 here does not reach the
     * view.
     */
    private void bindViews() {
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_opacity);
        contrastSeek = (SeekBar) findViewById(R.id.seekbar_contrast);
        brightnessSeek = (SeekBar) findViewById(R.id.seekbar_brightness);
        redSeek = (SeekBar) findViewById(R.id.seekbar_red);
        blueSeek = (SeekBar) findViewById(R.id.seekbar_blue);
        greenSeek = (SeekBar) findViewById(R.id.seekbar_green);
        blurSeek = (SeekBar) findViewById(R.id.seekbar_blur);

        // Opacity, brightness and the three color bars run from 0 to 255 and blur from 0 to 50.
        // Contrast runs from 0 to 10 and starts at 1, which together with brightness 0 gives an
        // unchanged image.
        opacitySeek.setMax(255);
        contrastSeek.setMax(10);
        contrastSeek.setProgress(1);
        brightnessSeek.setMax(255);
        blurSeek.setMax(50);
        blueSeek.setMax(255);
        greenSeek.setMax(255);
        redSeek.setMax(255);

        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity);
        contrastLayout = (LinearLayout) findViewById(R.id.layout_contrast);
        blurLayout = (LinearLayout) findViewById(R.id.layout_blur);
        colorBalanceLayout = (LinearLayout) findViewById(R.id.layout_color_balance);

        // All panels start hidden until an item is picked from the menu.
        blurLayout.setVisibility(View.GONE);
        contrastLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        colorBalanceLayout.setVisibility(View.GONE);

        opacitySeek.setOnSeekBarChangeListener(this);
        contrastSeek.setOnSeekBarChangeListener(this);
        brightnessSeek.setOnSeekBarChangeListener(this);
        redSeek.setOnSeekBarChangeListener(this);
        blueSeek.setOnSeekBarChangeListener(this);
        greenSeek.setOnSeekBarChangeListener(this);
        blurSeek.setOnSeekBarChangeListener(this);
    }

    private void setupEffects() {
        effectScroller.setVisibility(View.VISIBLE);
        LinearLayout effectView = (LinearLayout) findViewById(R.id.linearLayout_effects);
        EffectMenuBuilder.build(this, effectView, effectIds, this);
    }

    /**
     * Only contrast and opacity are offered, so the blur and color cases in onEffectSelected are
     * not reached from this menu.
     */
    private static final int[] effectIds = new int[] {
            R.string.adjustment_contrast,
            R.string.adjustment_opacity
    };

    /**
     * Hiding all four panels first leaves exactly one visible afterwards, or none for an unknown
     * id.
     */
    @Override
    public void onEffectSelected(int id) {
        blurLayout.setVisibility(View.GONE);
        contrastLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        colorBalanceLayout.setVisibility(View.GONE);

        switch (id) {
            case R.string.adjustment_blur:
                blurLayout.setVisibility(View.VISIBLE);
                break;
            case R.string.adjustment_color:
                colorBalanceLayout.setVisibility(View.VISIBLE);
                break;
            case R.string.adjustment_contrast:
                contrastLayout.setVisibility(View.VISIBLE);
                break;
            case R.string.adjustment_opacity:
                opacityLayout.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    public void onClickExit(View view) {
        finish();
    }

    /**
     * Shows a spinner, captures the view in the background and, on success, replaces the shared
     * image and closes the screen.
     */
    public void onClickSave(View view) {
        new AsyncTask<String, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(AdjustmentScreen.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            // builds the result bitmap on the background thread instead of UI thread.
            @Override
            protected Bitmap doInBackground(String... params) {
                return processImage(params);
            }

            // hands the result over and releases the progress
            // dialog.
            @Override
            protected void onPostExecute(Bitmap result) {
                finishSave(result);
            }

            // captures the adjusted view content
            protected Bitmap processImage(String... params) {
                return BitmapCropper.trimTransparent(adjustmentView.getBitmapImage());
            }

            // finishes save process
            protected void finishSave(Bitmap result) {
                progressDialog.dismiss();
                // A null result keeps the screen open and leaves EditorState.bitmap unchanged.
                if (result != null) {
                    EditorState.bitmap = result;
                    finish();


                    System.gc();
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pe_activity_adjustment_screen);
        bindViews();
        effectHelper = new AdjustmentHelper();
        AdHelper.loadBanner(this);
        effectScroller = (HorizontalScrollView) findViewById(R.id.horizontal_scrolview_effect);
        adjustmentView = (AdjustmentView) findViewById(R.id.adjustment_view);

        // The view has no size until it is laid out, so the rectangles are computed on the first
        // global layout; the listener removes itself so this runs once.
        if (EditorState.bitmap != null) {
            adjustmentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustmentView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            adjustmentView.updateBitmapRect();
                        }
                    });
        } else {
            // Without an image the screen closes; setupEffects below still runs because finish
            // does not return.
            finish();
        }
        setupEffects();
    }

    // universal controller for seek bars
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Contrast and brightness both rebuild the matrix from both bars' current values, so
        // moving one keeps the other's setting. Blur falls to default here and is applied in
        // onStopTrackingTouch instead.
        switch (seekBar.getId()) {
            case R.id.seekbar_opacity:
                // Inverted so that progress 0 gives alpha 255, fully opaque; for example, progress
                // 55 gives alpha 200.
                adjustmentView.setOpacity(255 - opacitySeek.getProgress());
                break;
            case R.id.seekbar_contrast:
                adjustmentView.applyColorMatrix(contrastSeek.getProgress(),
                        brightnessSeek.getProgress());
                break;
            case R.id.seekbar_brightness:
                adjustmentView.applyColorMatrix(contrastSeek.getProgress(),
                        brightnessSeek.getProgress());
                break;
            case R.id.seekbar_red:
                adjustmentView.applyColorBalance(redSeek.getProgress(),
                        blueSeek.getProgress(), greenSeek.getProgress());
                break;
            case R.id.seekbar_green:
                adjustmentView.applyColorBalance(redSeek.getProgress(),
                        blueSeek.getProgress(), greenSeek.getProgress());
                break;
            case R.id.seekbar_blue:
                adjustmentView.applyColorBalance(redSeek.getProgress(),
                        blueSeek.getProgress(), greenSeek.getProgress());
                break;
            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Blur is applied only when the finger is released, not on every progress change.
        if (seekBar.getId() == R.id.seekbar_blur) {
            adjustmentView.setBlurRadius(blurSeek.getProgress());
        }
    }

}
