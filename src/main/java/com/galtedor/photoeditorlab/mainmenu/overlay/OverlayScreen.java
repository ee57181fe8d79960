/*
 * Activity that only inflates the overlay layout; it keeps no state and adds no behaviour of its
 * own.
 */
package com.galtedor.photoeditorlab.mainmenu.overlay;

import android.app.Activity;
import android.os.Bundle;

import com.galtedor.photocutpasteplus.R;

public class OverlayScreen extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pe_activity_overlay_screen);
	}
}
