/*
 * Screen that only inflates its layout when created; it keeps no state and handles no input
 * itself.
 */
package com.galtedor.photoeditorlab.mainmenu.photowindow;

import android.app.Activity;
import android.os.Bundle;

import com.galtedor.photocutpasteplus.R;

public class PhotoWindowScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pe_activity_photo_window_screen);
	}
}
