/*
 * Shows one layout on creation, after the super.onCreate call that the Android framework requires
 * of every activity.
 */
package com.galtedor.photoeditorlab.mainmenu.text;

import android.app.Activity;
import android.os.Bundle;

import com.galtedor.photocutpasteplus.R;

public class TextScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pe_activity_text_screen);
	}
}
