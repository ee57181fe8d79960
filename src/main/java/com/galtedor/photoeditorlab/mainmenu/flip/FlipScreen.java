/*
 * Lets the user flip a working copy of the shared editor bitmap horizontally or vertically, then
 * commit it or throw it away. onCreate copies EditorState.bitmap into the working bitmap, and each
 * flip replaces that bitmap with ImageFilters' result and shows it again. Apply hands the working
 * bitmap to EditorState. If there is no usable bitmap, the screen closes straight away.
 */
package com.galtedor.photoeditorlab.mainmenu.flip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.filter.ImageFilters;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class FlipScreen extends Activity {

	private ImageView imageView;
	/**
	 * Static, so it outlives this activity instance; Apply clears it after handing it over.
	 */
	private static Bitmap workingBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_flip_screen);
		imageView = (ImageView) findViewById(R.id.imageview_flip);
		if(EditorState.bitmap!=null&&!EditorState.bitmap.isRecycled()){
			// Flips work on a mutable copy, so Cancel leaves EditorState.bitmap as it was.
			workingBitmap =  EditorState.bitmap.copy(EditorState.bitmap.getConfig(), true);
			imageView.setImageBitmap(workingBitmap);
		}else{
			finish();
	    }

	}
	
	public void onClickHorizontalFlip(View view){
		workingBitmap = ImageFilters.flipHorizontal(workingBitmap);
		imageView.setImageBitmap(workingBitmap);
		System.gc();
	}
	
	public void onClickVerticalFlip(View view){
		workingBitmap = ImageFilters.flipVertical(workingBitmap);
		imageView.setImageBitmap(workingBitmap);
		System.gc();
	}
	
	public void onClickApply(View view) {
		EditorState.bitmap = workingBitmap;
		workingBitmap = null;
		System.gc();
		finish();
	}

	public void onClickCancel(View view) {
		finish();
	}
	  @Override
	   public void onBackPressed() {
		// Back shows an interstitial before the normal close; Cancel closes without it.
		AdHelper.showInterstitial(this);
		super.onBackPressed();
	  }
}
