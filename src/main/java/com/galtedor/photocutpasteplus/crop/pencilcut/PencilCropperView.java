/*
 * Shows one bitmap fitted and centered in the view, with a pencil icon and a drag handle drawn
 * over it. Dragging anywhere moves the pencil and the handle together. When the drag starts on the
 * handle, the pencil tip (the top-left of pencilRect) also extends a Path, but only while the tip
 * is inside the displayed image. closeOpenPath joins the path back to its start and opens a dialog
 * that crops to the path with a feathered edge, removes the inside of the path, or discards it.
 * The result replaces the bitmap, and the two listeners are told which choice was made.
 */
package com.galtedor.photocutpasteplus.crop.pencilcut;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.crop.CropListener;
import com.galtedor.photocutpasteplus.editor.ActionListener;
import com.galtedor.photocutpasteplus.editor.CircleLoupe;

/**
 * imageRect always covers the whole bitmap, and cropRect is where that bitmap is drawn in view
 * coordinates. The path, the pencil and the handle all use view coordinates too.
 */
@SuppressLint("NewApi")
public class PencilCropperView extends View {
	private Bitmap bitmap;

	private int rotationStep = 0;
	/**
	 * Decided on ACTION_DOWN and held until ACTION_UP, so only gestures that begin on the handle
	 * draw.
	 */
	boolean touchingHandle = false;

	private Rect imageRect;
	public Rect cropRect;

	private Paint strokePaint;

	private Path path;

	/**
	 * Start of the current outline, which closeOpenPath uses to close the shape.
	 */
	private float pathStartX;
	private float pathStartY;
	private boolean dragging = false;

	private float lastTouchX;
	private float lastTouchY;

	private CropListener cutListener;
	private ActionListener touchListener;

	private int rotationDegrees;

	private Bitmap pencilBitmap;
	private Bitmap handleBitmap;

	private RectF handleRect;
	private RectF pencilRect;

	/**
	 * Draws the mask's alpha, blurred with radius 10, in white, then draws the source with
	 * SRC_ATOP, so source pixels survive only where the blurred alpha is set and the cut edge
	 * fades out. The result has the mask's size, and source is drawn with the same
	 * srcRect-to-dstRect mapping as the screen, so it lines up with the path.
	 */
	private static Bitmap applyFeatheredMask(Bitmap maskSource, Bitmap source, Rect srcRect, Rect dstRect) {

		Bitmap overlay = Bitmap.createBitmap(maskSource.getWidth(), maskSource.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Paint blurPaint = new Paint();
		float blurSize = 10f;
		BlurMaskFilter.Blur blurType = BlurMaskFilter.Blur.NORMAL;
		blurPaint.setMaskFilter(new BlurMaskFilter(blurSize, blurType));
		int[] offsetXY = new int[2];
		// The offset returned here places the blurred alpha correctly, because the blur spreads
		// beyond the mask's own bounds.
		Bitmap shadowAlpha = maskSource.extractAlpha(blurPaint, offsetXY);
		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAlpha(255);

		canvas.save();
		canvas.clipRect(dstRect);

		canvas.drawBitmap(shadowAlpha, offsetXY[0], offsetXY[1], whitePaint);

		// The blurred alpha is already drawn into overlay, so it can be freed before the source is
		// composited.
		if ((shadowAlpha != null) && (shadowAlpha.isRecycled() == false)) {
			shadowAlpha.recycle();
			System.gc();
		}
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		canvas.drawBitmap(source, srcRect, dstRect, paint);
		return overlay;
	}

	/**
	 * Images larger than half the view in either dimension are scaled to fit while keeping their
	 * aspect ratio; smaller ones keep their native size. Both cases are centered. Example:
	 * 2000x1000 in a 1000x1500 view gives 1000x500 at (0,500).
	 */
	private Rect fitRectToView(Rect rect, float viewW, float viewH) {
		if (rect != null && (rect.width() > viewW / 2 || rect.height() > viewH / 2)) {
			// scale and center the image
			float newW = viewW;
			float newH = (((float) rect.height()) / rect.width()) * viewW;
			if (newH > viewH) {
				newH = viewH;
				newW = (((float) rect.width()) / rect.height()) * viewH;
			}

			Rect ret = new Rect(0, 0, (int) newW, (int) newH);
			ret.offsetTo((int) (viewW / 2 - ret.centerX()), (int) (viewH / 2 - ret.centerY()));
			return ret;
		}
		Rect copy = new Rect(rect);
		copy.offsetTo((int) (viewW / 2 - copy.centerX()), (int) (viewH / 2 - copy.centerY()));
		return copy;
	}

	/**
	 * Turns the pencil by the given number of quarter turns, moves it to
	 * (newX, newY) and places the drag handle next to it.
	 *
	 * @param quarterTurns number of quarter turns to add
	 */
	private void rotatePencil(int quarterTurns, int newX, int newY) {
		// The tip stays at (newX, newY), and the pencil is drawn rotated about it. The handle is
		// placed past the pencil body on the diagonal the rotated body points to: right-below at
		// 0, left-below at 90, left-above at 180, right-above at 270. This keeps the finger away
		// from the tip. Both rects must already exist.
		rotationStep += quarterTurns;
		// Keeps the step in 0..3 for the non-negative turns passed in.
		rotationStep %= 4;
		float nLeft = handleRect.left;
		float nTop = handleRect.top;

		switch (rotationStep) {
			case 0:
				rotationDegrees = 0;
				nLeft = newX + 50 + pencilRect.width();
				nLeft = nLeft + handleRect.width();
				nTop = newY + 50 + pencilRect.height() + handleRect.height();
				break;
			case 1:
				rotationDegrees = 90;
				nLeft = newX - 50 - pencilRect.width() - handleRect.width();
				nTop = newY + 50 + handleRect.height() + handleRect.height();
				break;
			case 2:
				nLeft = newX - 50 - pencilRect.width() - handleRect.width();
				nTop = newY - 50 - pencilRect.height() - handleRect.height();
				rotationDegrees = 180;
				break;
			case 3:
				nLeft = newX + 50 + pencilRect.width();
				nLeft = nLeft + handleRect.width();
				nTop = newY - 50 - pencilRect.height() - handleRect.height();
				rotationDegrees = 270;
				break;


		}
		pencilRect.offsetTo(newX, newY);
		handleRect.offsetTo(nLeft, nTop);

	}

	/**
	 * Movement of the last move event; onDraw also passes it to the loupe.
	 */
	private float deltaX;
	private float deltaY;

	/**
	 * Relative drag: each move shifts both rects by the finger's change since the previous event,
	 * so the handle and the pencil keep their spacing. Example: down at (100,100), then move to
	 * (110,105), shifts both by (10,5).
	 */
	private void dragOnTouch(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				final float x = ev.getX();
				final float y = ev.getY();
				lastTouchX = x;
				lastTouchY = y;
				break;

			case MotionEvent.ACTION_MOVE:

				deltaX = ev.getX() - lastTouchX;
				deltaY = ev.getY() - lastTouchY;
				handleRect.offset(deltaX, deltaY);
				pencilRect.offset(deltaX, deltaY);

				// remember this position so the next move is measured from here
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();


				break;

			case MotionEvent.ACTION_UP:
				// Remember our last touch position
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				break;
		}

	}

	/**
	 * Tests the point against the on-screen image bounds, so tracing stops outside the picture.
	 */
	private boolean containsCropPoint(int newX, int newY) {
		return cropRect.contains(newX, newY);
	}

	private boolean isTouchOnHandle(final MotionEvent ev) {
		return handleRect.contains(ev.getX(), ev.getY());

	}

	/**
	 * Runs after dragOnTouch, so the tip has already moved for this event.
	 */
	private void updatePath(MotionEvent ev) {
		loupe.setTouchPoint(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first press starts a path, but only when the tip is over the image. A later
				// press joins the new position with a straight line, so several drags build one
				// outline.
				if (path == null) {
					if (containsCropPoint((int) pencilRect.left, (int) pencilRect.top)) {
						final float[] coords = new float[]{pencilRect.left, pencilRect.top};

						path = new Path();
						path.moveTo(coords[0], coords[1]);
						pathStartX = coords[0];
						pathStartY = coords[1];
					}
				} else {
					if (containsCropPoint((int) pencilRect.left, (int) pencilRect.top) && path != null) {
						path.lineTo(pencilRect.left, pencilRect.top);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Points outside the image are skipped. When the tip comes back in, the path jumps
				// straight to the new point.
				if (containsCropPoint((int) pencilRect.left, (int) pencilRect.top) && path != null) {
					path.lineTo(pencilRect.left, pencilRect.top);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (containsCropPoint((int) pencilRect.left, (int) pencilRect.top) && path != null) {
					path.lineTo(pencilRect.left, pencilRect.top);
				}
				break;
		}
	}


	private CircleLoupe loupe;


	/**
	 * Crops the bitmap to the drawn path, with a feathered edge.
	 */
	private void applyCrop() {
		if (path == null) {
			return;
		}
		if (path != null) {
			// create a bitmap mask, we need an offscreen bitmap and canvas
			Bitmap toCrop = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas offscreenCanvas = new Canvas(toCrop);
			offscreenCanvas.clipPath(path);
			offscreenCanvas.drawBitmap(bitmap, imageRect, cropRect, null);


			// Softens the hard clipped cutout into the feathered result.
			Bitmap maskedBitmap = applyFeatheredMask(toCrop, bitmap, imageRect, cropRect);
			bitmap = maskedBitmap;


			// The new bitmap has the view's size, so both rects become the full bitmap and
			// centering gives a zero offset.
			imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// center the result in the view
			cropRect.set((getWidth() - cropRect.width()) / 2, (getHeight() - cropRect.height()) / 2, (getWidth() + cropRect.width()) / 2, (getHeight() + cropRect.height()) / 2);
			path = null;
		}
	}

	/**
	 * Removes the area inside the drawn path from the bitmap.
	 */
	private void invertCrop() {
		if (path == null) {
			return;
		}
		if (path != null) {
			// create a bitmap mask, we need an offscreen bitmap and canvas
			Bitmap toCrop = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas offscreenCanvas = new Canvas(toCrop);
			// DIFFERENCE keeps everything outside the path. This branch has no feathering.
			offscreenCanvas.clipPath(path, Region.Op.DIFFERENCE);
			offscreenCanvas.drawBitmap(bitmap, imageRect, cropRect, null);

			bitmap = toCrop;

			imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// center the result in the view
			cropRect.set((getWidth() - cropRect.width()) / 2, (getHeight() - cropRect.height()) / 2, (getWidth() + cropRect.width()) / 2, (getHeight() + cropRect.height()) / 2);
			path = null;
		}
	}


	public PencilCropperView(Context context) {
		super(context);
	}

	public PencilCropperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PencilCropperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PencilCropperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Must run after layout, because the pencil is placed at the view's center and the image is
	 * fitted to getWidth() and getHeight(). The previous bitmap is recycled, so callers must not
	 * keep using the one they passed before.
	 */
	public void setBitmap(Bitmap bitmap) {
		// Software layer, since older hardware-accelerated canvases lack some of the clipping and
		// mask-filter operations used here.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		loupe = new CircleLoupe();

		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);
		loupe.setPaint(strokePaint);

		pencilBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pencil);
		handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_handle);
		handleRect = new RectF(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
		pencilRect = new RectF(0, 0, pencilBitmap.getWidth(), pencilBitmap.getHeight());
		rotationDegrees = 0;
		rotatePencil(0, getWidth() / 2, getHeight() / 2);
		//Recycle the old bitmap
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}


		this.bitmap = bitmap;
		imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// center the image in the view
		cropRect.set((getWidth() - cropRect.width()) / 2, (getHeight() - cropRect.height()) / 2, (getWidth() + cropRect.width()) / 2, (getHeight() + cropRect.height()) / 2);
		// This fitted rectangle is what the image is drawn into from now on.
		cropRect = fitRectToView(imageRect, getWidth(), getHeight());
		path = null;
		invalidate();

	}

	/**
	 * Returns false when nothing has been traced. Otherwise it closes the shape and defers the
	 * choice to showCropDialog.
	 */
	public boolean closeOpenPath() {
		if (path != null) {
			path.lineTo(pathStartX, pathStartY);
			showCropDialog(getContext());
			return true;
		}

		return false;
	}

	public void clearPath() {
		path = null;
		invalidate();
	}

	public void changePencilDirection() {
		// Adds a quarter turn and keeps the tip where it is.
		rotatePencil(1, (int) pencilRect.left, (int) pencilRect.top);
		invalidate();
	}

	/**
	 * Returns the current bitmap, which is the cropped result after a crop. The view still owns
	 * it, and the next setBitmap recycles it.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			super.onDraw(canvas);
			return;
		}

		canvas.drawBitmap(bitmap, imageRect, cropRect, null);
		if (path != null) {
			canvas.drawPath(path, strokePaint);
			// The outline is drawn first, then the loupe, and only while a path exists.
			loupe.draw(canvas, bitmap, 1, 3, deltaX, deltaY, 0f, path, cropRect);

		}

		canvas.save();

		// Rotating about the top-left keeps the tip on the traced point. The handle is drawn after
		// restore, so it is never rotated.
		canvas.rotate(rotationDegrees, pencilRect.left, pencilRect.top);
		canvas.drawBitmap(pencilBitmap, null, pencilRect, null);
		canvas.restore();
		canvas.drawBitmap(handleBitmap, null, handleRect, null);
		super.onDraw(canvas);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				touchingHandle = isTouchOnHandle(ev);

				if (touchingHandle) {
					dragOnTouch(ev);
					updatePath(ev);
				} else {
					dragOnTouch(ev);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (touchingHandle) {
					dragOnTouch(ev);
					updatePath(ev);
				} else
					dragOnTouch(ev);

				break;
			case MotionEvent.ACTION_UP:
				if (touchingHandle) {
					dragOnTouch(ev);
					updatePath(ev);
					touchListener.onStart();
				} else {
					dragOnTouch(ev);
				}

				touchingHandle = false;
				break;
		}

		invalidate();
		return true;
	}

	/**
	 * Set the callback for users to clean the state of the cut image
	 *
	 * @param listener called after {@link #applyCrop}
	 */
	public void setOnCutApplyListener(CropListener listener) {
		this.cutListener = listener;
	}
	public void setViewTouchListener(ActionListener listener) {
		this.touchListener = listener;
	}

	public void showCropDialog(final Context ctx) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());

		builder1.setMessage("Do you want to crop? ");
		builder1.setCancelable(false);
		// Crop and Invert Crop both replace the bitmap and report onStop. Crop reports
		// onPathStarted and Invert reports onPathFinished, while No discards the outline and
		// reports onPathCleared and onReset. The dialog cannot be cancelled, so one of the three
		// always runs.
		builder1.setPositiveButton("Crop",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyCrop();
						invalidate();
						dialog.dismiss();
						path = null;
						cutListener.onPathStarted();
						touchListener.onStop();

					}
				});
		builder1.setNeutralButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				path = null;
				invalidate();
				dialog.dismiss();
				cutListener.onPathCleared();
				touchListener.onReset();
			}
		});
		builder1.setNegativeButton("Invert Crop",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invertCrop();
						invalidate();
						dialog.dismiss();
						path = null;
						cutListener.onPathFinished();
						touchListener.onStop();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();

	}

}
