/*
 * Draws the shared editor bitmap in the top half of the view and its vertical flip in the bottom
 * half, meeting at the horizontal centre line so the picture looks reflected. setupMirror must run
 * after layout to size the halves and place both copies. A drag moves the copies in opposite y
 * directions and the same x direction, which keeps the reflection lined up, and getBitmap renders
 * what is shown.
 */
package com.galtedor.photoeditorlab.mainmenu.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.editor.filter.ImageFilters;
import com.galtedor.photoeditorlab.utils.state.EditorState;

@SuppressLint("NewApi")
public class VerticalMirror extends View {

	/**
	 * The halves serve both as drawing clips and as the test for whether a drag's y direction is
	 * mirrored.
	 */
	private Rect topClip;
	private Rect bottomClip;
	private Rect viewBounds;
	private Rect sourceBounds;
	private Rect bitmapBounds;
	private Rect sourceDest;
	private Rect bitmapDest;
	private Bitmap mirrorBitmap;
	/**
	 * lastX/lastY hold the touch position already used up; deltaX/deltaY hold the move for the
	 * current event.
	 */
	private float lastX;
	private float lastY;
	private float deltaX;
	private float deltaY;

	public VerticalMirror(Context context) {
		super(context);
	}

	public VerticalMirror(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalMirror(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalMirror(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			deltaX = event.getX() - lastX;
			deltaY = event.getY() - lastY;
			// In the bottom half, y is negated so the copy under the finger follows it: dragging
			// down 8 there moves bitmapDest down 8 and sourceDest up 8.
			if (bottomClip.contains((int) event.getX(), (int) event.getY())) {
				deltaY = -deltaY;
			}
			
			sourceDest.offset((int) deltaX, (int) deltaY);
			bitmapDest.offset((int) deltaX, (int) -deltaY);
			// The step is reverted if the mirror copy's top edge would pass the centre, or if the
			// original's top edge would come within five pixels of it; the reverse offsets restore
			// the previous positions exactly.
			if (bitmapDest.top > viewBounds.centerY() || sourceDest.top > viewBounds.centerY()-5) {
				sourceDest.offset((int) -deltaX, (int) -deltaY);
				bitmapDest.offset((int) -deltaX, (int) deltaY);
			}
			// Only the whole pixels moved are used up, so slow drags add up.
			lastX += (int) (event.getX() - lastX);
			lastY += (int) (event.getY() - lastY);
			break;
		}
	}

	public void setupMirror() {
		if (EditorState.bitmap != null && !EditorState.bitmap.isRecycled()) {
			mirrorBitmap = ImageFilters.flipVertical(EditorState.bitmap);
			// Reads the current size, so this must run after layout; VerticalMirrorScreen calls it
			// from a layout callback.
			viewBounds = new Rect(0, 0, getWidth(), getHeight());
			topClip = new Rect(0, 0, viewBounds.width(), viewBounds.centerY());
			bottomClip = new Rect(0, viewBounds.centerY(), viewBounds.width(),
					viewBounds.height());
			sourceBounds = new Rect(0, 0, EditorState.bitmap.getWidth(),
					EditorState.bitmap.getHeight());
			bitmapBounds = new Rect(0, 0, mirrorBitmap.getWidth(),
					mirrorBitmap.getHeight());
			sourceDest = new Rect(sourceBounds);
			bitmapDest = new Rect(bitmapBounds);
			// Both copies are centred horizontally and touch at the centre line: a 1000x800 view
			// with a 400x300 image gives sourceDest (300,100)-(700,400) and bitmapDest
			// (300,400)-(700,700).
			sourceDest.offsetTo(viewBounds.centerX() - sourceDest.width() / 2,
					viewBounds.centerY() - sourceDest.height());
			bitmapDest.offsetTo(viewBounds.centerX() - sourceDest.width() / 2,
					viewBounds.centerY());
		}
		// Drawing is forced onto a software layer, and the redraw is requested even when no usable
		// bitmap was found.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	/**
	 * Takes a snapshot by running the view's full draw onto a canvas backed by a new ARGB_8888
	 * bitmap the size of the view.
	 */
	public Bitmap getBitmap() {
		Bitmap copyBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas copyCanvas = new Canvas(copyBitmap);
		draw(copyCanvas);
		return copyBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each copy is clipped to its half, so dragging it across the centre hides the overlap
		// instead of covering the other copy.
		if (EditorState.bitmap != null && !EditorState.bitmap.isRecycled()) {
			canvas.save();
			canvas.clipRect(topClip);
			canvas.drawBitmap(EditorState.bitmap, sourceBounds, sourceDest,
					null);
			canvas.restore();

			canvas.save();
			canvas.clipRect(bottomClip);
			canvas.drawBitmap(mirrorBitmap, bitmapBounds, bitmapDest, null);
			canvas.restore();

		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the gesture so MOVE events keep arriving after DOWN; every event
		// triggers a redraw.
		handleTouch(event);
		invalidate();
		return true;
	}
}
