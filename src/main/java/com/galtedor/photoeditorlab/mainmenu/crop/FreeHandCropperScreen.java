/*
 * Hosts a CropperView on EditorState.bitmap. On apply, it trims the view's current bitmap in the
 * background and stores it as the new shared image. The bitmap is handed to the view only after
 * layout, since CropperView sizes its display from its own dimensions. Cancel closes the screen
 * without touching EditorState.
 */
package com.galtedor.photoeditorlab.mainmenu.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class FreeHandCropperScreen extends Activity {

	private CropperView cropperView;

	public void onClickApply(View v) {
		// The bitmap is read when execute is called; if the user never confirmed a crop, it is
		// still the original image.
		new AsyncTask<Bitmap, Void, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				return cropBitmap(params);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				onResult(result);
			}

			protected void onResult(Bitmap result) {
				progressDialog.dismiss();
				if (result != null) {
					EditorState.bitmap = result;
					finish();
					System.gc();
				}
			}

			protected Bitmap cropBitmap(Bitmap... params) {
				Bitmap result = null;
				// A missing or recycled bitmap yields null, which leaves the screen open; the
				// spinner cannot be cancelled, so it stays until this finishes.
				if (params != null && params[0] != null
						&& params[0].isRecycled() == false) {
					result = BitmapCropper.trimTransparent(params[0]);
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(FreeHandCropperScreen.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}.execute(cropperView.getBitmap());
	}

	public void onClickCancel(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_free_hand_cropper_screen);
		cropperView = (CropperView) findViewById(R.id.cropperview);
		cropperView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first means setBitmap runs once, with the measured
						// view size.
						cropperView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						cropperView.setBitmap(EditorState.bitmap);
					}
				});
	}
}
