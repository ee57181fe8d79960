/*
 * Shows the frame layout and asks for an interstitial ad as soon as the screen is created.
 */
package com.galtedor.photoeditorlab.mainmenu.frames;

import android.app.Activity;
import android.os.Bundle;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;

public class FrameScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pe_activity_frame_screen);
		AdHelper.showInterstitial(this);
	}

}
