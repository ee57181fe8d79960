/*
 * Lets the user try filters on the shared editor image and keep one. onCreate shows an
 * interstitial, previews EditorState.bitmap and builds the thumbnail row, or closes at once if
 * there is no image. Tapping a thumbnail runs the matching filter on the full image in the
 * background, shows the result, stores it through ImageStore and reveals the apply and cancel
 * buttons. Apply loads the stored image back into EditorState.bitmap and closes, while cancel
 * closes with the shared image unchanged. Back also shows an interstitial before leaving.
 */
package com.galtedor.photoeditorlab.mainmenu.filter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photoeditorlab.common.ImageStore;
import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class FilterScreen extends Activity implements EffectSelectListener {

	private ImageView previewView;
	private HorizontalScrollView effectScroll;

	/**
	 * The order sets each thumbnail's position and therefore its filter index. The 26 entries give
	 * positions 0 to 25.
	 */
	private static final int[] effectIds = { R.string.filter_art_poster, R.string.filter_blur, R.string.filter_box_blur,
			R.string.filter_denoise, R.string.filter_diffuse, R.string.filter_egrave, R.string.filter_embose,
			R.string.filter_find_edge, R.string.filter_gausian_blur, R.string.filter_glamouros_glow,
			R.string.filter_halftone, R.string.filter_heat_map, R.string.filter_koleidoscope,
            R.string.filter_night_vision, R.string.filter_noise, R.string.filter_pixlete,
			R.string.filter_pointinize, R.string.filter_polar_cordinate, R.string.filter_scanline,
			R.string.filter_sharpen, R.string.filter_sharpen, R.string.filter_tilt_shift, R.string.filter_tri_tone,
            R.string.filter_unsharp_mask, R.string.filter_vignetti, R.string.filter_water_swirl };

    private EffectListBuilder effectList;

	private void setupEffects() {
		// The row is shown only here, after an image is known to exist.
		effectScroll.setVisibility(View.VISIBLE);
        LinearLayout container = (LinearLayout) findViewById(R.id.linearLayout_effects);
        effectList = new EffectListBuilder();
        effectList.addEffectViews(this, container, effectIds, this);
	}

	@Override
	public void onEffectSelected(final int index) {

		new AsyncTask<Integer, Void, Bitmap>() {
			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(Integer... params) {
				// This filters the full image, not the thumbnail used for previews. Each tap
				// starts again from the unchanged EditorState.bitmap, so filters do not stack.
				return FilterProcessor.applyFilter(params[0], EditorState.bitmap);
			}

			@Override
			protected void onPostExecute(Bitmap editedBitmap) {
				progressDialog.dismiss();
				if (editedBitmap != null) {
					// The shared image stays untouched until apply.
					previewView.setImageBitmap(editedBitmap);
					// Apply reloads the image from ImageStore rather than using this bitmap, so
					// storing it here is what lets apply keep it.
					ImageStore.saveBitmap(getApplicationContext(), editedBitmap);
					// The apply and cancel buttons appear only after a filter gives a result.
					findViewById(R.id.layout_apply_cancel).setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(FilterScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}.execute(index);
	}

    @Override
    public void onBackPressed() {
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    public void onClickApply(View v) {
        EditorState.bitmap = ImageStore.loadBitmap(this);
        finish();
    }

    /**
     * Nothing is read back from ImageStore, so EditorState.bitmap stays as it was.
     */
    public void onClickCancel(View v) {
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pe_activity_filter_screen);

        previewView = (ImageView) findViewById(R.id.imageview);
        AdHelper.showInterstitial(this);
        effectScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scrolview_effect);
        // Without a shared image there is nothing to filter, so the screen closes.
        if (EditorState.bitmap != null) {
            previewView.setImageBitmap(EditorState.bitmap);
            setupEffects();
        } else {
            finish();
        }
	}
}
