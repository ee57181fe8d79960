/*
 * Offers crop shapes; each button starts a cropping activity and finishes this menu, so back
 * returns past it. Circle, heart, square, star and triangle use a 1:1 aspect, the two rectangle
 * buttons use 1:2 and 2:1, and free hand opens FreeHandCropperScreen instead.
 */
package com.galtedor.photoeditorlab.mainmenu.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photoeditorlab.cropthirdparty.CropImage;

public class CropScreen extends Activity {

	public void startCropper(Context context, String shape, int aspectX,
			int aspectY) {
		Intent startIntent = new Intent();
		startIntent.setClass(context, CropImage.class);
		// The shape name serves as both the extra's key and its value; aspectX and aspectY carry
		// the ratio.
		startIntent.putExtra(shape, shape);
		startIntent.putExtra("aspectX", aspectX);
		startIntent.putExtra("aspectY", aspectY);
		context.startActivity(startIntent);
	}

	public void onClickCircle(View view) {
		startCropper(this, "circleCrop", 1, 1);
		finish();
	}

	public void onClickFreeHandCrop(View view) {
		startActivity(new Intent(this, FreeHandCropperScreen.class));
		finish();
	}

	public void onClickHeart(View view) {
		startCropper(this, "heartCrop", 1, 1);
		finish();
	}

	public void onClickRect1X2(View view) {
		startCropper(this, "rectCrop", 1, 2);
		finish();
	}

	public void onClickRect2X1(View view) {
		startCropper(this, "rectCrop", 2, 1);
		finish();
	}

	public void onClickSquare(View view) {
		startCropper(this, "squareCrop", 1, 1);
		finish();
	}

	public void onClickStar(View view) {
		startCropper(this, "starCrop", 1, 1);
		finish();
	}

	public void onClickTriangle(View view) {
		startCropper(this, "triangleCrop", 1, 1);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pe_activity_crop_screen);
	}
}
