/*
 * Hosts PencilCropperView and leads the user through trace, cut and save using toolbar items that
 * start hidden. The view gets the shared BitmapHolder.bitmap once its first layout is done. Its
 * callbacks show the cut and reset items after a handle drag and reveal save after a crop. Saving
 * runs BitmapCropper.trimTransparent in the background and stores the result as a sticker. It then
 * asks whether to open EraseScreen with the saved path, and the activity finishes either way.
 */
package com.galtedor.photocutpasteplus.crop.pencilcut;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.crop.CropListener;
import com.galtedor.photocutpasteplus.editor.ActionListener;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.erase.EraseScreen;

public class PencilCutActivity extends AppCompatActivity implements View.OnClickListener, CropListener {

	private PencilCropperView cropperView;
	private int screenWidth = 720, screenHeight = 1200;
	private String imageUrl;
	private MenuItem saveItem;
	private MenuItem cutItem;
	private MenuItem resetItem;

	/**
	 * Falls back to the 720x1200 defaults if the display lookup throws.
	 */
	private void readScreenSize() {
		try {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
			screenWidth = outMetrics.widthPixels;
			screenHeight = outMetrics.heightPixels;
		} catch (Exception e) {
		}
	}

	private void setupViews() {
		cropperView = (PencilCropperView) findViewById(R.id.cropperview);
		// These callbacks use menu items that onCreateOptionsMenu assigns. They fire only from
		// user actions, which come after the menu exists.
		cropperView.setViewTouchListener(new ActionListener() {
			@Override
			public void onStart() {
				cutItem.setVisible(true);
				resetItem.setVisible(true);
			}

			@Override
			public void onStop() {
				cutItem.setVisible(false);
				resetItem.setVisible(false);
				saveItem.setVisible(true);


			}

			@Override
			public void onReset() {
				cutItem.setVisible(false);
				resetItem.setVisible(false);
				cropperView.clearPath();
			}
		});
		ViewTreeObserver vto = cropperView.getViewTreeObserver();
		// The listener removes itself on its first call, so setBitmap runs once, after the view
		// has a real size. Earlier, getWidth() and getHeight() would be zero.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					cropperView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					cropperView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				cropperView.setBitmap(BitmapHolder.bitmap);
			}
		});
		cropperView.setOnCutApplyListener(this);
		AppCompatButton gotIt = (AppCompatButton) findViewById(R.id.appcompatbutton_got_it);
		gotIt.setOnClickListener(this);
	}


	/**
	 * YES passes the saved path to EraseScreen and leaves BitmapHolder.bitmap set. NO recycles and
	 * clears the shared bitmap. Both show an interstitial and finish this activity.
	 */
	public void showEraseDialog(final Context ctx, final String imagePath) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(PencilCutActivity.this);

		builder1.setMessage("Would you like to erase for more sharpness?");
		builder1.setCancelable(false);
		builder1.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PencilCutActivity.this,
								EraseScreen.class);
						intent.putExtra("imagepath", imagePath);
						startActivity(intent);
						dialog.dismiss();
						AdHelper.showInterstitial(PencilCutActivity.this);
						finish();
					}
				});

		builder1.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BitmapHolder.bitmap.recycle();
						BitmapHolder.bitmap = null;
						dialog.dismiss();
						AdHelper.showInterstitial(PencilCutActivity.this);
						finish();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();

	}


	@Override
	public void onPathStarted() {
		saveItem.setVisible(true);
	}

	@Override
	public void onPathFinished() {
		saveItem.setVisible(true);
	}

	@Override
	public void onPathCleared() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.appcompatbutton_got_it:
				onClickGotIt(null);
				break;
			default:
				break;
		}
	}

	/**
	 * Uses the view's current bitmap. doInBackground returns null for a missing or zero-width
	 * bitmap, and then onPostExecute only closes the spinner.
	 */
	public void onClickApply(View view) {
		AsyncTask<Bitmap, Void, Bitmap> asyncTask = new AsyncTask<Bitmap, Void, Bitmap>() {
			ProgressDialog dialog;

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				if (params == null || params.length <= 0 || params[0] == null
						|| params[0].getWidth() <= 0) {
					return null;
				}
				return BitmapCropper.trimTransparent(params[0]);
			}

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(PencilCutActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected void onPostExecute(Bitmap pBitmap) {
				dialog.dismiss();
				if (pBitmap != null) {
					// The trimmed result becomes the shared bitmap. The string returned by
					// saveSticker is the path handed to the erase dialog, and the file name gets
					// the current time in milliseconds.
					BitmapHolder.bitmap = pBitmap;
					if (BitmapHolder.bitmap != null) {
						String imagePath = StickerStorage.saveSticker(
								BitmapHolder.bitmap,
								BitmapHolder.bitmap.getWidth(),
								BitmapHolder.bitmap.getHeight(),
								"sticker"
										+ System.currentTimeMillis());

						showEraseDialog(PencilCutActivity.this, imagePath);

					}
					System.gc();
				}

			}
		};
		asyncTask.execute(cropperView.getBitmap());
	}

	public void onClickCancel(View view) {
		finish();
	}


	public void onClickGotIt(View view) {
		View tutorialLayout = findViewById(R.id.layout_msg);
		tutorialLayout.setVisibility(View.GONE);
	}


	/**
	 * setContentView must come before setupViews, which looks up the views it inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pencil_cut);
		Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		imageUrl = getIntent().getStringExtra("imgUrl");

		readScreenSize();
		setupViews();
	}

	/**
	 * Save, cut and reset start hidden. The view's callbacks and the handlers below reveal them as
	 * the workflow advances.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pencil_crop, menu);
		saveItem = menu.findItem(R.id.action_save);
		saveItem.setVisible(false);
		cutItem = menu.findItem(R.id.action_cut);
		cutItem.setVisible(false);
		resetItem = menu.findItem(R.id.action_reset);
		resetItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//noinspection SimplifiableIfStatement
		if (item.getItemId()== android.R.id.home){
			finish();
		}else if (item.getItemId()==R.id.action_save){
			onClickApply(null);
		}else if (item.getItemId()==R.id.action_reset){
			cutItem.setVisible(false);
			resetItem.setVisible(false);
			cropperView.clearPath();
		}else if (item.getItemId()==R.id.action_change_pencil_direction){
			cropperView.changePencilDirection();
		}else if (item.getItemId()==R.id.action_cut){
			boolean success=cropperView.closeOpenPath();
			if (!success){
				Snackbar.make(findViewById(R.id.rootview), R.string.cut_no_path_warning, Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();

			}else{
				//cut path complete
				cutItem.setVisible(false);
				resetItem.setVisible(false);
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
