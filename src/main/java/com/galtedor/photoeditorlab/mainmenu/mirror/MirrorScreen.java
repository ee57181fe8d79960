/*
 * Menu that opens the horizontal, vertical or four-way mirror editor. Each choice finishes this
 * menu, so it does not stay in the back stack behind the editor. Pressing back here shows an
 * interstitial before the normal close.
 */
package com.galtedor.photoeditorlab.mainmenu.mirror;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;

public class MirrorScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_mirror_screen);
	}

	public void onClickHorizontalMirror(View view) {
		startActivity(new Intent(this, HorizontalMirrorScreen.class));
		finish();
	}
	
	public void onClickVerticalMirror(View view) {
		startActivity(new Intent(this, VerticalMirrorScreen.class));
		finish();
	}
	
	public void onClickFourMirror(View view) {
		startActivity(new Intent(this, FourMirrorScreen.class));
		finish();
	}
	

	  @Override
	   public void onBackPressed() {
		  AdHelper.showInterstitial(this);
		  super.onBackPressed();
	}
}
