/*
 * Shows a bitmap and lets the user trace a closed free-hand path over it. After a Yes in a
 * confirmation dialog, the bitmap is replaced by a view-sized copy in which only the traced area
 * is drawn. setBitmap must be called after layout, because it sizes the display rectangle from the
 * view. Touch points count only inside the displayed image, and the path closes back to its start
 * when the finger lifts. getBitmap returns the current image, cropped or not, for the hosting
 * screen.
 */
package com.galtedor.photoeditorlab.mainmenu.crop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.editor.RectUtils;

@SuppressLint("NewApi")
public class CropperView extends View {

	private Bitmap bitmap;
	private Rect imageRect;
	private Rect displayRect;
	private Path cropPath;
	private float touchDownX;
	private float touchDownY;
	private Paint strokePaint;

	public CropperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CropperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CropperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropperView(Context context) {
		super(context);
	}

	/**
	 * The path is in view coordinates, so the result canvas is view-sized and the image is redrawn
	 * at displayRect. Afterwards the new bitmap fills the view exactly: a 720x1000 view yields a
	 * 720x1000 bitmap shown at 0,0, so later paths need no conversion.
	 */
	private void applyCrop() {
		Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.clipPath(cropPath);
		canvas.drawBitmap(bitmap, imageRect, displayRect, null);
		bitmap = result;
		imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayRect.set(((getWidth() - displayRect.width()) / 2),
				(getHeight() - displayRect.height()) / 2,
				((getWidth() + displayRect.width()) / 2),
				(getHeight() + displayRect.height()) / 2);
		// Clearing the path removes the red outline; a new trace starts from the next touch down.
		cropPath = null;
	}

	private boolean isInsideBounds(int x, int y) {
		return displayRect.contains(x, y);
	}

	public void showConfirmDialog(Context context) {
		// The dialog cannot be dismissed by back or outside taps. Only Yes applies the crop; No
		// keeps the image and leaves the outline drawn until the next touch.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setMessage("Do you want to crop? ");
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						applyCrop();
						invalidate();
						dialog.dismiss();
					}

				});
		alertDialog.setNegativeButton("No",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();

	}

	public void setBitmap(Bitmap bitmap) {
		strokePaint = new Paint();
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);

		this.bitmap = bitmap;

		imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayRect.set(((getWidth() - displayRect.width()) / 2),
				(getHeight() - displayRect.height()) / 2,
				((getWidth() + displayRect.width()) / 2),
				(getHeight() + displayRect.height()) / 2);
		// The centered rectangle computed above is replaced by RectUtils.computeCropRect's
		// rectangle for the view size, and onDraw and the touch bounds use that one.
		displayRect = RectUtils.computeCropRect(imageRect, getWidth(),
				getHeight(), false, true);
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, so it is skipped.
		if (bitmap != null && bitmap.isRecycled() == false) {
			canvas.drawBitmap(bitmap, imageRect, displayRect, null);
			if (cropPath != null) {
				canvas.drawPath(cropPath, strokePaint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // touch screen pressed
			// Every new touch discards the old path; a touch that starts outside the image leaves
			// no path, so the whole gesture is ignored.
			cropPath = null;
			if (isInsideBounds((int) event.getX(), (int) event.getY())) {
				cropPath = new Path();
				cropPath.moveTo(event.getX(), event.getY());
				touchDownX = event.getX();
				touchDownY = event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE: // finger dragged
			// Points outside the image are dropped, so a stroke that leaves the image connects
			// straight to where it re-enters.
			if (isInsideBounds((int) event.getX(), (int) event.getY())) {
				if (cropPath != null) {
					cropPath.lineTo(event.getX(), event.getY());
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isInsideBounds((int) event.getX(), (int) event.getY())) {
				if (cropPath != null) {
					cropPath.lineTo(event.getX(), event.getY());
					cropPath.lineTo(touchDownX, touchDownY);
					showConfirmDialog(getContext());
				}
			} else {
				// Lifting outside the image skips the last point but still closes the path and
				// asks for confirmation.
				if (cropPath != null) {
					cropPath.lineTo(touchDownX, touchDownY);
					showConfirmDialog(getContext());
				}
			}
			break;
		}

		invalidate();

		// Returning true keeps move and up events coming for this gesture.
		return true;
	}
}
