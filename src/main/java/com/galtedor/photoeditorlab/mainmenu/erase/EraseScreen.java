/*
 * Lets the user erase parts of the shared editor image and then keep the result. onCreate connects
 * the seek bar to the eraser view so that the bar's value sets the brush width, which starts at 10
 * on a 0 to 50 range. Apply takes a snapshot from the eraser view on the main thread and trims it
 * in the background with BitmapCropper.trimTransparent. On success it replaces EditorState.bitmap
 * and closes the screen. Cancel closes the screen without touching the shared image.
 */
package com.galtedor.photoeditorlab.mainmenu.erase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class EraseScreen extends Activity implements SeekBar.OnSeekBarChangeListener {

	private PhotoEraserView eraserView;
	private SeekBar seekBar;

	public void onClickApply(View v) {

		// The argument to execute is evaluated on the main thread before the task starts, so the
		// view is read only there.
		new AsyncTask<Bitmap, Void, Bitmap>() {
			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				// Runs off the main thread on the snapshot taken on it; the snapshot includes the
				// erased areas because the view draws itself into a fresh bitmap.
				return BitmapCropper.trimTransparent(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap editedBitmap) {
				progressDialog.dismiss();
				// A null trim result leaves the screen open and the shared image unchanged.
				if (editedBitmap != null) {
					EditorState.bitmap = editedBitmap;
					finish();
                    System.gc();
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EraseScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Back cannot dismiss the spinner, so it stays until onPostExecute runs.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}.execute(eraserView.getBitmap());
	}

	public void onClickCancel(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_erase_screen);

		eraserView = (PhotoEraserView) findViewById(R.id.photo_eraser_view);
		seekBar = (SeekBar) findViewById(R.id.seekbar_erase_stroke);

		// The listener is registered before setProgress so that the starting value of 10 reaches
		// the eraser view through onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(50);
		seekBar.setProgress(10);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also runs for the setProgress call in onCreate. The width follows progress one to
		// one, so a progress of 25 gives a width of 25.
		eraserView.setStrokeWidth(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
