/*
 * Hosts the four-way mirror view and commits its result to the shared editor bitmap. After the
 * first layout the view is told to build its mirror. Apply snapshots the view, trims the
 * transparent border in the background behind a spinner that cannot be cancelled, then replaces
 * EditorState.bitmap and closes. Cancel only closes.
 */
package com.galtedor.photoeditorlab.mainmenu.mirror;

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

public class FourMirrorScreen extends Activity {

	private FourMirror mirrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_four_mirror_screen);
		mirrorView = (FourMirror) findViewById(R.id.fourmirror);
		mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so setupMirror runs only on the first
						// layout pass, once the view has its size.
						mirrorView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mirrorView.setupMirror();
					}
				});
	}

	public void onClickApply(View view) {
		// The argument to execute is evaluated first, so the snapshot is taken here on the UI
		// thread; only the trim runs in the background.
		new AsyncTask<Bitmap, Integer, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(Bitmap... bitmaps) {
				Bitmap bitmapToApply = null;
				if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
					bitmapToApply = BitmapCropper.trimTransparent(bitmaps[0]);
				}
				return bitmapToApply;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(FourMirrorScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				// A null result dismisses the spinner but leaves the screen open and the shared
				// bitmap unchanged.
				if (result != null) {
					EditorState.bitmap = result;
					finish();
					System.gc();
				}
			}
		}.execute(mirrorView.getBitmap());
	}

	public void onClickCancel(View view) {
		finish();
	}
}
