/*
 * Shows EditorState.bitmap with a horizontal strip of negative-effect thumbnails built by
 * EffectListBuilder. A tap lands in onEffectSelected, which filters the full bitmap in the
 * background. It shows the result, saves it through ImageStore and makes the Apply/Cancel bar
 * visible. Apply reads the saved image back into EditorState.bitmap and closes the screen; Cancel
 * just closes it. The screen closes at once if there is no current bitmap.
 */
package com.galtedor.photoeditorlab.mainmenu.negative;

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

/**
 * Screen that previews negative effects on EditorState.bitmap; a chosen result replaces it
 * only when Apply is pressed.
 */
public class NegativeScreen extends Activity implements EffectSelectListener 
{
	
	
	private ImageView imageView;

	private HorizontalScrollView effectScroll;
	private EffectListBuilder effectList;
	
	/**
	 * The order here is the order of thumbnails in the strip. Each entry needs a matching case in
	 * FilterDispatcher, or its thumbnail stays blank and a tap on it changes nothing.
	 */
	private static final int[] effectLabels = {
			
			
        R.string.negative_0,
        R.string.negative_1,
        R.string.negative_2,
        R.string.negative_3,
        R.string.negative_4,
        R.string.negative_5,
        R.string.negative_6,
        R.string.negative_7,
        R.string.negative_8,
        R.string.negative_9,
        R.string.negative_10,
        R.string.negative_11,
        R.string.negative_12,
        R.string.negative_13,
        R.string.negative_14,
        R.string.negative_15,
        R.string.negative_16,
        R.string.negative_17,
        
        
		
	};
	
	private void populateEffects()
	{
		
		 // The strip is shown only after onCreate has checked that there is an image to filter.
		 effectScroll.setVisibility(View.VISIBLE);
		 final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_effects);
		 effectList = new EffectListBuilder();
		 // This activity is the callback, so a tapped thumbnail comes back through onEffectSelected
		 // with its resource id.
		 effectList.addEffectViews(this, layout, effectLabels, this);
		
	}
	
	
	@Override
	public void onEffectSelected(int effectType)
	{
		new AsyncTask<Integer, Void, Bitmap>()
		{
			
			private ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() 
			{
				// The progress dialog is created in onPreExecute, so it appears on the main thread
				// before filtering starts.
				progressDialog = new ProgressDialog(NegativeScreen.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
			
			@Override
			protected Bitmap doInBackground(Integer... args) 
			{
				// Effects always start from EditorState.bitmap, not from the previous preview, so
				// choosing a second effect replaces the first instead of stacking on it.
				return FilterDispatcher.applyFilter(args[0], EditorState.bitmap);
			}
			
			@Override
			protected void onPostExecute(Bitmap resultBitmap) 
			{
				progressDialog.dismiss();
				
				// A null result, from an unknown id, leaves the preview, the saved image and the
				// button bar as they were.
				if(resultBitmap != null)
				{
					
					imageView.setImageBitmap(resultBitmap);
					// The preview is kept in storage rather than in a field; onClickApply reloads
					// it from there.
					ImageStore.saveBitmap(NegativeScreen.this.getApplicationContext(), resultBitmap);
					findViewById(R.id.layout_apply_cancel).setVisibility(View.VISIBLE);
				}
			}
			
		}.execute(effectType);
	}

	/**
	 * Applies whichever result was saved last; the apply/cancel bar is made visible only after a
	 * result is saved.
	 */
	public void onClickApply(View view)
	{
		EditorState.bitmap = ImageStore.loadBitmap(this);
		finish();
	}

	/**
	 * Leaves EditorState.bitmap untouched, so the preview is discarded.
	 */
	public void onClickCancel(View view)
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_negative_screen);
		
		imageView = (ImageView) findViewById(R.id.imageview);

		AdHelper.init(this);
		
		
		effectScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scrolview_effect);
		
		
		// Without a source image there is nothing to filter, so the activity closes before any
		// thumbnails are built.
		if(EditorState.bitmap!=null)
		{
			imageView.setImageBitmap(EditorState.bitmap);
			
			populateEffects();
			
		}
		else
		{
			finish();
		}
	}
}
