/*
 * Lets the user frame the shared EditorState.bitmap with a rounded border that is either textured
 * or a solid color, then writes the framed result back. A row of texture thumbnails and two seek
 * bars drive a BorderView. Thumbnails call onEffectSelected, the seek bars set the border width
 * and corner radius, and the first thumbnail swaps the texture for a picked color. BorderView
 * needs its measured size, so onCreate defers setupView to a one-shot layout listener. Apply
 * renders and trims in the background, then replaces EditorState.bitmap and closes the screen.
 */
package com.galtedor.photoeditorlab.mainmenu.border;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galtedor.colorpicker.ColorPickerDialog;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class BorderScreen extends Activity implements
		SeekBar.OnSeekBarChangeListener, EffectSelectListener{

	// border textures; the first entry opens the color picker
	private static final int[] textureIds = { R.drawable.pe_color_picker,
			R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4,
			R.drawable.t5, R.drawable.t6, R.drawable.t7, R.drawable.t8,
			R.drawable.t9, R.drawable.t10, R.drawable.t11, R.drawable.t12,
			R.drawable.t13, R.drawable.pe_border_texture1, R.drawable.pe_border_texture2,
			R.drawable.pe_border_texture3, R.drawable.pe_border_texture4,
			R.drawable.pe_border_texture5 };
	
	
	private BorderView borderView;
	private SeekBar widthSeekBar, cornerSeekBar;
	/**
	 * This is the picker's starting color and the last color chosen, so reopening the picker
	 * starts from the previous choice.
	 */
	private int selectedColor = Color.WHITE;

	@Override
	public void onEffectSelected(int textureId) {
		if (textureId == R.drawable.pe_color_picker) {
			new ColorPickerDialog(this, selectedColor,
					new ColorPickerDialog.ColorChangeListener() {

						@Override
						public void onCancel(ColorPickerDialog dialog) {
						}

						@Override
						public void onColorChanged(ColorPickerDialog dialog,
								int color) {
							selectedColor = color;
							// setBorderColor drops any texture shader, so the border turns solid
							// in the chosen color.
							borderView.setBorderColor(color);
						}
					}).show();
			// The texture row is hidden as soon as the dialog opens, whether the user then picks a
			// color or cancels.
			findViewById(R.id.horizontal_scrolview_border_texture)
					.setVisibility(View.GONE);
			return;
		}
		// Any other thumbnail is decoded from its resource and tiled along the border, replacing a
		// previous color or texture.
		Bitmap art = BitmapFactory.decodeResource(this.getResources(),
				textureId);
		borderView.setTexture(art);
	}

	@Override
	public void onBackPressed() {
		AdHelper.showInterstitial(BorderScreen.this);
		super.onBackPressed();
	}

	public void onClickApply(View v) {
		// Rendering and the trim run off the UI thread; the spinner is shown before and
		// dismissed after.
		new AsyncTask<String, Void, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(String... params) {
				return applyBorder(params);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				onResult(result);
			}

			protected void onResult(Bitmap result) {
				// A null trim result leaves the screen open with the current border; only a
				// non-null bitmap replaces the shared image and closes the screen.
				progressDialog.dismiss();
				if (result != null) {
					EditorState.bitmap = result;
					finish();
					System.gc();
				}
			}

			protected Bitmap applyBorder(String... params) {
				// getBitmap renders the frame into a bitmap larger than the view (view size
				// divided by 0.8), and BitmapCropper trims it before it is handed back.
				return BitmapCropper.trimTransparent(borderView.getBitmap());
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(BorderScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}.execute();
	}

	public void onClickCancel(View v) {
		finish();
	}

	/**
	 * Toggles the texture row and always hides the adjust panel, so at most one of the two panels
	 * is visible afterwards.
	 */
	public void onClickTextureBorder(View v){
		findViewById(R.id.layout_border_adjust).setVisibility(View.GONE);
		if (findViewById(R.id.horizontal_scrolview_border_texture).getVisibility() ==View.VISIBLE){
			findViewById(R.id.horizontal_scrolview_border_texture).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.horizontal_scrolview_border_texture).setVisibility(View.VISIBLE);
	}
	

	/**
	 * Works like onClickTextureBorder, but toggles the width and radius panel and hides the
	 * texture row.
	 */
	public void onClickVisibleAdjustBorder(View v){
		findViewById(R.id.horizontal_scrolview_border_texture).setVisibility(View.GONE);
		if (findViewById(R.id.layout_border_adjust).getVisibility() ==View.VISIBLE){
			findViewById(R.id.layout_border_adjust).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.layout_border_adjust).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_border_screen);
		borderView = (BorderView) findViewById(R.id.borderview);
		cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_border_corner_radius);
		widthSeekBar = (SeekBar) findViewById(R.id.seekbar_border_width);
		// Width progress from 0 to 200 and corner progress from 0 to 360 are passed to BorderView
		// unchanged.
		widthSeekBar.setMax(200);
		cornerSeekBar.setMax(360);
		widthSeekBar.setOnSeekBarChangeListener(this);
		cornerSeekBar.setOnSeekBarChangeListener(this);

		// The texture row is built before the bitmap check, so a missing image still finishes the
		// screen right after.
		new BorderTextureRow().populateTextures(this, (LinearLayout) findViewById(R.id.linearLayout_border_texture), textureIds, this);
		// Without a shared image there is nothing to frame, and BorderView.setupView reads
		// EditorState.bitmap's size.
		if (EditorState.bitmap == null) {
			finish();
			return;
		}
		borderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first means setupView runs once; it needs the
						// measured width and height, which are zero before layout.
						borderView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						borderView.setupView();
					}
				});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The seek bar id decides which BorderView setter gets the progress; fromUser is ignored,
		// so programmatic changes apply too.
		switch (seekBar.getId()) {
		case R.id.seekbar_border_width:
			borderView.setBorderWidth(seekBar.getProgress());
			break;
		case R.id.seekbar_border_corner_radius:
			borderView.setCornerRadius(seekBar.getProgress());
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
	}
}
