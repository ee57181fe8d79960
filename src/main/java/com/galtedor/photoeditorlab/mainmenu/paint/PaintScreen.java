/*
 * Hosts a PaintView with controls for colour, stroke width, opacity and undo. The view's canvas is
 * set up after its first layout, because it needs the measured size. Apply captures the view as a
 * bitmap on the main thread and trims transparent borders on a background thread. The result then
 * replaces EditorState.bitmap. Colour choice goes through ColorPickerDialog and is mirrored on the
 * colour button's background.
 */
package com.galtedor.photoeditorlab.mainmenu.paint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.SeekBar;

import com.galtedor.colorpicker.ColorPickerDialog;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.BitmapCropper;
import com.galtedor.photoeditorlab.utils.state.EditorState;

/**
 * Free-hand painting over EditorState.bitmap; Apply flattens the view into a new current bitmap.
 */
public class PaintScreen extends Activity 
{
	/**
	 * Shared by the view, the picker's starting colour and the colour button's background.
	 */
	private int paintColor = Color.RED;
	private PaintView paintView;

	/**
	 * Needs setupCanvas to have run, since getBitmap reads the rects it sets; the capture happens
	 * here on the main thread, before the task starts.
	 */
	public void onClickApply(View view) 
	{

		new AsyncTask<Bitmap, Void, Bitmap>() 
		{

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() 
			{
				progressDialog = new ProgressDialog(PaintScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(Bitmap... params) 
			{
				// The view was captured on the main thread, at the image's own size.
				return BitmapCropper.trimTransparent(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap resultBitmap) 
			{
				progressDialog.dismiss();

				if (resultBitmap != null) 
				{
					// The painted image replaces the current bitmap only when trimming returns a
					// result; otherwise the screen stays open with its strokes.
					EditorState.bitmap = resultBitmap;
					finish();
					System.gc();
				} 
				
			}

		}.execute(paintView.getBitmap());

	}

	public void onClickCancel(View view) 
	{
		finish();
	}

	public void onClickChangeColor(final View view) 
	{
		// Clears any transfer mode and restores the current colour on the paint before a new
		// colour is picked.
		paintView.resetPaint();

		final ColorPickerDialog dialog = new ColorPickerDialog(
				PaintScreen.this, paintColor,
				new ColorPickerDialog.ColorChangeListener() 
				{
					// Cancelling keeps the previous colour on both the view and the button.
					@Override
					public void onCancel(ColorPickerDialog dialog) 
					{
					}

					@Override
					public void onColorChanged(ColorPickerDialog dialog, int color) 
					{
						paintColor =  color;
						paintView.setColor(paintColor);
						// The tapped button takes the new colour so it shows what the next stroke
						// will use.
						view.setBackgroundColor(paintColor);
					}
				});

		dialog.show();
	}

	public void onClickUndoPaint(View view) 
	{
		paintView.undoStroke();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_paint_screen);

		paintView = (PaintView) findViewById(R.id.paintview);
		// Starting width 10 replaces the view's default of 5 until the width seek bar moves.
		paintView.setPaintStrokeWidth(10);
		paintView.setColor(paintColor);

		findViewById(R.id.button_change_paint_color).setBackgroundColor(
				paintColor);

		((SeekBar) findViewById(R.id.seekbat_paint_width))
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
				{
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) 
					{
						paintView.setPaintStrokeWidth(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		((SeekBar) findViewById(R.id.seekbat_paint_opacity))
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
				{
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) 
					{
						// PaintView stores 255 minus this value, so progress 0 gives a fully
						// opaque stroke.
						paintView.setPaintStrokeOpacity(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		if (EditorState.bitmap != null)
		{
			// The view's width and height are zero before layout, so setupCanvas waits for the
			// first global layout pass.
			paintView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() 
				{
					// Removed at once so that setupCanvas, which also clears the stroke list, runs
					// only once.
					paintView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					paintView.setupCanvas();
				}
			});
		}
		else 
		{
			// With no current image there is nothing to paint on, so the screen closes.
			finish();
		}

	}
}
