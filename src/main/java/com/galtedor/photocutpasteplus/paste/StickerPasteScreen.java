/*
 * Builds an editing screen that layers stickers, rendered text and freehand drawing over the
 * bitmap held in BitmapHolder.bitmap. onCreate uses that bitmap to pick the orientation, and the
 * first layout pass hands it to pasteView. New layers arrive three ways: a sticker file passed to
 * onFileSelected, remote sticker URIs returned from RemoteStickers under request code 1002 and
 * loaded through ImageLoader, and a TextInfo returned from TextEditActivity under code 1001 and
 * rendered to a bitmap. Toggling drawing mode slides the main bottom bar and the drawing-tool
 * strip in and out opposite each other. Saving takes the composed bitmap from pasteView and passes
 * it, with a user-editable name, to SaveImageTask.
 */
package com.galtedor.photocutpasteplus.paste;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.remotegallery.RemoteStickers;
import com.galtedor.colorpicker.ColorPickerDialog;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.FileSelectListener;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.galtedor.photocutpasteplus.editor.SaveImageTask;
import com.galtedor.photocutpasteplus.editor.ShapeBarBuilder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.view.CustomBottomBar;
import com.galtedor.photocutpasteplus.view.ImageItem;
import com.galtedor.photocutpasteplus.view.PasteScreenView;
import com.galtedor.photocutpasteplus.view.TouchHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.textedit.text.TextEditActivity;
import com.textedit.text.TextInfo;
import com.textedit.text.TextRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StickerPasteScreen extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, FileSelectListener {
	/**
	 * Arrow on the sticker notch; it shows arrow_right once the panel has closed and arrow_left
	 * once it has opened.
	 */
	private ImageView stickerNotchArrow;
	/**
	 * Container that slides when the sticker panel toggles; the panel's own visibility is set in
	 * the animation callbacks.
	 */
	private View topLayout;
	/**
	 * Range 0 to 50, starting at 10; each change becomes the paste view's stroke width.
	 */
	private SeekBar eraseStrokeSeekBar;
	/**
	 * Its visibility tells onBackPressed whether the drawing tools are on screen.
	 */
	private View drawingToolLayout;
	private View stickerPanel;

	private CustomBottomBar bottomBar;
	private PasteScreenView pasteView;
	/**
	 * Filled once, after the first layout, from StickerStorage; it can stay null.
	 */
	private List<File> stickerFiles;

	/**
	 * Starts one asynchronous ImageLoader request per URI, and each bitmap that loads becomes a
	 * new item centred in pasteView. A failed or cancelled load adds nothing, because those
	 * callbacks are empty.
	 */
	private void addStickers(ArrayList<String> uris) {

		ImageLoader imgloader = ImageLoader.getInstance();
		for (String uri : uris) {
			imgloader.loadImage(uri, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					ImageItem item = new ImageItem(bitmap, getResources());
					pasteView.addItem(item);
					// Half the bitmap size is subtracted, as in onFileSelected, so the middle of
					// the sticker lands on the view centre.
					int[] position = {
							pasteView.getWidth() / 2 - item.getBitmap().getWidth() / 2,
							pasteView.getHeight() / 2 - item.getBitmap().getHeight() / 2 };
					pasteView.applyToSelected(StickerPasteScreen.this, true,
							position);
					pasteView.invalidate();
					Toast.makeText(StickerPasteScreen.this,
							"Double tap over sticker to delete!",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

	}

	/**
	 * Both bars show their labels and have animation and shifting turned off. Each listener
	 * forwards the tapped item to the matching onClick handler with a null view. It returns true,
	 * which lets BottomNavigationView mark the item as selected, even for ids the switch ignores.
	 */
	private void initBottomBars() {
		bottomBar = (CustomBottomBar) findViewById(R.id.bottom_navigation_paste_screen);
		bottomBar.setTextVisibility(true);
		bottomBar.enableAnimation(false);
		bottomBar.enableShiftingMode(false);
		bottomBar.enableItemShiftingMode(false);
		bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.action_text:
					onClickText(null);
					break;

				case R.id.action_sticker:
					onClickSticker(null);
					break;

				case R.id.action_draw:
					// A null view toggles drawing mode without changing any button icon, because
					// onClickMode only swaps an icon when it is given a view.
					onClickMode(null);
					break;
				case R.id.action_save:
					onClickSave(null);
					break;
				}
				return true;
			}
		});

		// This second bar holds the drawing tools and only routes colour, undo and redo.
		CustomBottomBar drawBar = (CustomBottomBar) findViewById(R.id.draw_navigation_paste_screen);
		drawBar.setTextVisibility(true);
		drawBar.enableAnimation(false);
		drawBar.enableShiftingMode(false);
		drawBar.enableItemShiftingMode(false);
		drawBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.action_color:
					onClickColor(null);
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
	 * Defers setup to the first global layout of pasteView, when its size is known. The listener
	 * removes itself first, so the setup runs only once.
	 */
	private void initLayoutCallbacks() {
		ViewTreeObserver vto = pasteView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Below API 16 only removeGlobalOnLayoutListener exists; from Jelly Bean on,
				// removeOnGlobalLayoutListener is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					pasteView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					pasteView.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
				pasteView.setBitmap(BitmapHolder.bitmap);
				stickerFiles = StickerStorage.listStickers();
				// The sticker strip is built only when at least one stored sticker exists; a null
				// or empty list leaves linearLayout_effects empty.
				if (stickerFiles != null && stickerFiles.size() > 0) {
					new ShapeBarBuilder(StickerPasteScreen.this)
							.populateShapes(
									StickerPasteScreen.this,
									(LinearLayout) findViewById(R.id.linearLayout_effects),
									stickerFiles, StickerPasteScreen.this,
									null);
				}

				// toggle the sticker panel once the layout has settled
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// onClickStickerNotch flips the current state, so this call opens the
						// panel only if the layout starts with it hidden.
						onClickStickerNotch(null);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Only Yes shows the interstitial and finishes the activity; No passes a null listener, which
	 * just dismisses the dialog.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle("Confirmation!")
				.setMessage("Are you sure want to exit!")
				.setPositiveButton("Yes",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AdHelper.showInterstitial(StickerPasteScreen.this);
								finish();
							}
						}).setNegativeButton("No", null).show();
	}

	/**
	 * Shows a dialog pre-filled with a timestamp name and the app directory path from
	 * GalleryStorage. The two buttons differ only in the last SaveImageTask flag: false for SAVE
	 * and true for SAVE TO GALLERY. Because the dialog is cancelable, back or an outside tap
	 * closes it without saving.
	 */
	public void showSaveDialog(final Context context,
			final Bitmap stickerImage) {
		String name;
		Calendar c = Calendar.getInstance();
		// The default file name adds 1 to Calendar.MONTH, which is zero based, so January gives 1,
		// e.g. 2024-1-5-13-7-9.
		name = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + "-"
				+ c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE)
				+ "-" + c.get(Calendar.SECOND);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("File Save");
		alertDialogBuilder
				.setMessage("You can rename file. Image will save at below given path ");

		LayoutInflater inflater = getLayoutInflater();

		alertDialogBuilder.setCancelable(true);
		View view = inflater.inflate(R.layout.save_textview, null);

		final EditText edittextSave = (EditText) view
				.findViewById(R.id.save_edittext);
		edittextSave.setText(name);
		TextView textviewPath = ((TextView) view
				.findViewById(R.id.textview_folder));
		textviewPath
				.setText(GalleryStorage.getAppDirectoryPath(getApplicationContext()));
		alertDialogBuilder.setView(view);

		alertDialogBuilder.setPositiveButton("SAVE",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// If the typed name is empty or BitmapHolder.bitmap is null, no task
						// starts, but the dialog is still dismissed.
						String name = edittextSave.getText().toString();

						if (name != null && name.length() > 0
								&& BitmapHolder.bitmap != null) {
							new SaveImageTask(StickerPasteScreen.this,
									stickerImage, name, false).execute();
						}

						dialog.dismiss();

					}

				});

		alertDialogBuilder.setNegativeButton("SAVE TO GALLERY",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String name = edittextSave.getText().toString();
						if (name != null && name.length() > 0
								&& BitmapHolder.bitmap != null) {
							new SaveImageTask(StickerPasteScreen.this,
									stickerImage, name, true).execute();
						}
						dialog.dismiss();
					}
				});

		alertDialogBuilder.create().show();

	}

	/**
	 * Decodes the whole file on the calling thread at its stored size and centres it like remote
	 * stickers. For a 1080x1920 view and a 200x100 sticker, position is {540-100, 960-50} = {440,
	 * 910}.
	 */
	@Override
	public void onFileSelected(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		ImageItem item = new ImageItem(bitmap, getResources());
		pasteView.addItem(item);
		int[] position = {
				pasteView.getWidth() / 2 - item.getBitmap().getWidth() / 2,
				pasteView.getHeight() / 2 - item.getBitmap().getHeight() / 2 };
		pasteView.applyToSelected(this, true, position);
		pasteView.invalidate();
		Toast.makeText(this, "Double tap over sticker to delete!",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled text or sticker screen adds nothing. Code 1001
	 * pairs with onClickText and 1002 with onClickSticker. super runs for every result, handled or
	 * not.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				TextInfo textInfo = (TextInfo) data
						.getSerializableExtra("textinfo");
				if (textInfo != null) {
					Bitmap bitmap = TextRenderer.createBitmap(this, textInfo);
					if (bitmap != null) {
						ImageItem item = new ImageItem(bitmap, getResources());
						pasteView.addItem(item);
						// Text items are placed at one third of the view width and height.
						int[] position = {
								pasteView.getWidth() / 3,
								pasteView.getHeight() / 3 };
						// In a 1080x1920 view this gives {360, 640}, with no offset for the item's
						// size, unlike stickers.
						pasteView.applyToSelected(this, true, position);
						pasteView.invalidate();

					}
				}
			} else if (requestCode == 1002) {

				// The list holds URI strings that go straight to ImageLoader; a null or empty list
				// is ignored.
				ArrayList<String> selecteditems = data
						.getStringArrayListExtra("selected_stickers");
				if (selecteditems != null && selecteditems.size() > 0) {
					addStickers(selecteditems);
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back closes things in order: the drawing tools first, then the sticker panel, and the exit
	 * dialog appears only when both are hidden.
	 */
	@Override
	public void onBackPressed() {
		if (drawingToolLayout.getVisibility() == View.VISIBLE) {
			// Passes the mode button so its icon is reset too, unlike the bar-driven calls that
			// pass null.
			onClickMode(findViewById(R.id.imageview_mode));
		} else if (stickerPanel.getVisibility() == View.VISIBLE) {
			onClickStickerNotch(null);
		} else {
			showExitDialog();
		}

	}

	/**
	 * The picker starts from the current drawing colour; only a chosen colour updates pasteView,
	 * and cancel leaves it unchanged.
	 */
	public void onClickColor(View v) {
		new ColorPickerDialog(this, pasteView.getDrawingColor(),
				new ColorPickerDialog.ColorChangeListener() {
					
					@Override
					public void onCancel(ColorPickerDialog colorPickerDialog) {
						
					}
					
					@Override
					public void onColorChanged(ColorPickerDialog colorPickerDialog, int color) {
							pasteView.setDrawingColor(color);
					}
				}).show();
	}

	/**
	 * Leaving drawing mode slides the main bar up into view and the drawing tools down; entering
	 * it does the reverse. A strip becomes VISIBLE when its slide-in starts and INVISIBLE when its
	 * slide-out ends, so it stays drawn while it moves. Each view's clearAnimation stops any slide
	 * still running before the new one starts.
	 */
	public void onClickMode(View v) {

		if (pasteView.isDrawingMode()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.move_top);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					bottomBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			bottomBar.clearAnimation();
			bottomBar.startAnimation(anim);

			// The mode flag changes at once, while both strips are still animating.
			pasteView.setDrawingMode(false);
			if (v != null) {

				((ImageView) v)
						.setImageResource(R.drawable.ic_brush_white_48dp);
			}

			Animation down = AnimationUtils.loadAnimation(this,
					R.anim.move_bottom);
			down.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.layout_drawing_tool).setVisibility(
							View.INVISIBLE);
				}
			});
			View draw = findViewById(R.id.layout_drawing_tool);
			draw.clearAnimation();
			draw.startAnimation(down);
		} else {

			Animation down = AnimationUtils.loadAnimation(this,
					R.anim.move_bottom);
			down.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBar.setVisibility(View.INVISIBLE);
				}
			});
			bottomBar.clearAnimation();
			bottomBar.startAnimation(down);

			pasteView.setDrawingMode(true);

			if (v != null) {

				((ImageView) v)
						.setImageResource(R.drawable.ic_zoom_in_white_48dp);
			}

			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.move_top);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.layout_drawing_tool).setVisibility(
							View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			View draw = findViewById(R.id.layout_drawing_tool);
			draw.clearAnimation();
			draw.startAnimation(anim);

		}

	}

	/**
	 * Redo and undo only forward to pasteView, which keeps the drawing history.
	 */
	public void onClickRedo(View v) {
		pasteView.redoDrawing();
	}

	/**
	 * The composed bitmap is taken before the dialog opens, and either save button writes that
	 * same bitmap.
	 */
	public void onClickSave(View v) {

		Bitmap stickerImage = pasteView.getBitmapForSave();
		showSaveDialog(this, stickerImage);
	}

	/**
	 * Leaves drawing mode first without touching the mode icon, then opens RemoteStickers; the
	 * picked URIs return through onActivityResult as code 1002.
	 */
	public void onClickSticker(View v) {

		if (pasteView.isDrawingMode()) {
			onClickMode(null);
		}

		Intent i = new Intent(this, RemoteStickers.class);
		startActivityForResult(i, 1002);
	}

	/**
	 * The whole topLayout slides. On closing, the panel becomes GONE and the arrow flips only when
	 * the slide ends. On opening, the panel is shown as the slide starts and the arrow flips at
	 * its end.
	 */
	public void onClickStickerNotch(View v) {
		if (stickerPanel.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.move_left);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stickerPanel.setVisibility(View.GONE);
					stickerNotchArrow
							.setImageResource(R.drawable.arrow_right);
				}
			});
			topLayout.clearAnimation();
			topLayout.startAnimation(anim);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.move_right);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					stickerPanel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stickerNotchArrow
							.setImageResource(R.drawable.arrow_left);
				}
			});
			topLayout.clearAnimation();
			topLayout.startAnimation(anim);
		}
	}

	/**
	 * Like onClickSticker, it leaves drawing mode first; the text result returns as code 1001.
	 */
	public void onClickText(View v) {

		if (pasteView.isDrawingMode()) {
			onClickMode(null);
		}
		Intent i = new Intent(this, TextEditActivity.class);
		startActivityForResult(i, 1001);
	}

	public void onClickUndo(View v) {
		pasteView.undoDrawing();
	}

	/**
	 * Orientation follows the held bitmap's shape: 1600x1200 is wider than tall and gives
	 * landscape, while 1200x1200 or 1200x1600 gives portrait. With no bitmap, a toast asks the
	 * user to retry and finish is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (BitmapHolder.bitmap != null
				&& BitmapHolder.bitmap.getWidth() > BitmapHolder.bitmap
						.getHeight()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (BitmapHolder.bitmap != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT)
					.show();

			finish();
		}

		// requestWindowFeature has to run before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sticker_paste_screen);

		drawingToolLayout = findViewById(R.id.layout_drawing_tool);

		stickerNotchArrow = (ImageView) findViewById(R.id.imageview_sticker_open_notch);
		stickerPanel = findViewById(R.id.horizontal_scrolview_sticker);
		topLayout = findViewById(R.id.layout_top);
		pasteView = (PasteScreenView) findViewById(R.id.stickerview);
		// onItemLongPress shows the item menu itself and then calls this listener.
		pasteView.setOnLongClickListener(new PasteScreenView.OnLongClickListener() {
			@Override
			public void onLongClick(Object object, TouchHandler.TouchState touchState) {
			}
		});

		eraseStrokeSeekBar = (SeekBar) findViewById(R.id.seekbar_erase_stroke);
		eraseStrokeSeekBar.setOnSeekBarChangeListener(this);
		// The listener is attached before the values are set, so setProgress(10) reaches
		// onProgressChanged and gives pasteView its first stroke width of 10.
		eraseStrokeSeekBar.setMax(50);
		eraseStrokeSeekBar.setProgress(10);

		// Both calls run after all view fields are assigned, because their callbacks use
		// pasteView, stickerPanel and topLayout.
		initBottomBars();
		initLayoutCallbacks();

	}

	/**
	 * Every change, from the user or from code, passes progress straight through, so the width can
	 * be anywhere from 0 to 50.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		pasteView.setStrokeWidth(progress);
	}

	/**
	 * Redraws pasteView on every resume, including the return from the text and sticker screens.
	 */
	@Override
	protected void onResume() {
		pasteView.invalidate();
		super.onResume();
	}

	/**
	 * Start and stop of tracking need no handling; the interface requires both methods.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
