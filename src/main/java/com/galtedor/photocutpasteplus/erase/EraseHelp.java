/*
 * Shows the erase help layout in a plain activity window, with the title bar removed before the
 * content is set.
 */
package com.galtedor.photocutpasteplus.erase;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.galtedor.photocutpasteplus.R;

public class EraseHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_erase_help);
	}
}
