/*
 * Shows the auto-level layout and, on creation, asks AdHelper to show an interstitial ad; the
 * screen does nothing else here.
 */
package com.galtedor.photoeditorlab.mainmenu.autolevel;

import android.app.Activity;
import android.os.Bundle;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;

public class AutoLevelScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pe_activity_auto_level_screen);
		AdHelper.showInterstitial(AutoLevelScreen.this);
	}
}
