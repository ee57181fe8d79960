/*
 * Lets the user erase parts of an image and save what is left as a sticker. onCreate reads the
 * "imagepath" extra, picks landscape or portrait orientation from the image's pixel size, connects
 * the seekbar to the eraser view's stroke width and cuts the path down to a base name that is used
 * when saving. The eraser view draws BitmapHolder.bitmap, so that static holder must already hold
 * the image before this screen is laid out. Applying renders the view off the main thread, trims
 * transparent edges, saves the result and closes the screen.
 */
package com.galtedor.photocutpasteplus.erase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.view.CustomBottomBar;

import java.io.File;

public class EraseScreen extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

	private String imageName;
	private PhotoEraserView eraserView;
	private AppCompatSeekBar strokeSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calling finish() does not leave onCreate, so the code below still runs after this check.
		imageName = getIntent().getStringExtra("imagepath");
		if (imageName == null)
			finish();
		// Orientation follows the image's shape: a 1600x900 image is wider than it is tall and
		// locks landscape, while a square or taller one locks portrait.
		if(isLandscapeImage(imageName))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_erase_screen);
		eraserView = (PhotoEraserView) findViewById(R.id.photo_eraser_view);
		eraserView.setTopBarView(findViewById(R.id.layout_topbar));
		strokeSeekBar = (AppCompatSeekBar) findViewById(R.id.seekbar_erase_stroke);
		strokeSeekBar.setOnSeekBarChangeListener(this);
		// Stroke width ranges from 0 to 50 and starts at 10, matching the view's default. Because
		// the listener is already attached, moving progress from 0 to 10 calls onProgressChanged,
		// which sends that width to the view.
		strokeSeekBar.setMax(50);
		strokeSeekBar.setProgress(10);
		if (imageName == null)
			finish();
		else {
			File imageFile = new File(imageName);
			// Only the file name is kept and the directory is dropped; the name then loses
			// everything from its first dot on, so it becomes the name the sticker is saved under.
			imageName = imageFile.getName();
			// Keeps the name up to the first dot, so "cut.1.png" becomes "cut"; a name with no dot
			// stays whole.
			if (imageName.contains("."))
				imageName = imageName.substring(0, imageName.indexOf("."));
		}

		setupEraserLayout();
		setupBottomBar();
	}

	/**
	 * Sets inJustDecodeBounds so only the size is read and no pixel buffer is allocated just to
	 * choose the orientation.
	 */
	private boolean isLandscapeImage(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);
		return options.outWidth > options.outHeight;
	}
	/**
	 * Hides the first three bar items and sends save, undo and redo to the same handlers the
	 * layout buttons use, passing null because none of those handlers reads the view.
	 */
	private void setupBottomBar() {
		CustomBottomBar bottomBar = (CustomBottomBar) findViewById(R.id.draw_navigation_paste_screen);
		bottomBar.setTextVisibility(true);
		bottomBar.setFirstItemVisibility(false);
		bottomBar.setSecondItemVisibility(false);
		bottomBar.setThirdItemVisibility(false);
		bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_save:
						onClickApply(null);
						break;
					case R.id.action_undo:
						onClickUndo(null);
						break;
					case R.id.action_redo:
						onClickRedo(null);
						break;
				}
				return true;
			}
		});
	}

	/**
	 * The view has no size before its first layout, so fitting the image waits for the first
	 * global layout callback. The listener removes itself so the fit runs once.
	 */
	private void setupEraserLayout() {
		eraserView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Before API 16 only the older removeGlobalOnLayoutListener name is available.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					eraserView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					eraserView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				eraserView.fitImageToView();
			}
		});
	}

	/**
	 * The bitmap is built and trimmed in doInBackground while a spinner is shown. Saving, the ad
	 * and finishing the screen all happen back on the main thread in onPostExecute.
	 */
	public void onClickApply(View view) {
		@SuppressLint("StaticFieldLeak") AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {
			ProgressDialog progressDialog;

			@Override
			protected Bitmap doInBackground(String... strings) {
				// The rendered bitmap has the size of the whole view, not of the image, and
				// trimTransparent cuts away its fully transparent border.
				Bitmap bitmap = eraserView.getBitmap();
				return BitmapCropper.trimTransparent(bitmap);
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EraseScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Bitmap processedImage) {
				progressDialog.dismiss();
				// When the result is null, nothing is saved and the screen stays open.
				if (processedImage == null)
					return;

				// The trimmed bitmap goes through BitmapHolder for saving and is then recycled and
				// cleared. A redraw that happens before the screen closes therefore hits onDraw's
				// null check instead of drawing a recycled bitmap.
				BitmapHolder.bitmap = processedImage;
				StickerStorage.saveSticker(BitmapHolder.bitmap, BitmapHolder.bitmap.getWidth(), BitmapHolder.bitmap.getHeight(), imageName);
				BitmapHolder.bitmap.recycle();
				BitmapHolder.bitmap = null;
				AdHelper.showInterstitial(EraseScreen.this);
				finish();
				System.gc();
			}
		};

		asyncTask.execute();
	}

	public void onClickCancel(View view) {
		finish();
	}

	public void onClickHelp(View view) {
		startActivity(new Intent(this, EraseHelp.class));
	}

	public void onClickRedo(View view) {
		eraserView.redo();
	}

	public void onClickUndo(View view) {
		eraserView.undo();
	}

	/**
	 * The width comes straight from the seekbar, so it can be anywhere from 0 to 50.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		eraserView.setStrokeWidth(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
