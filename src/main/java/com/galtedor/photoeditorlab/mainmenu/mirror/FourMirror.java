/*
 * Draws the shared editor bitmap four times around the view's centre, each copy clipped to its own
 * quadrant so they meet as a four-way mirror. The original goes top-left, its horizontal flip
 * top-right, its vertical flip bottom-left, and a copy flipped both ways bottom-right. setupMirror
 * must run after layout and before any draw or touch that uses the rectangles, because it reads
 * the view size to build them. A drag moves all four copies symmetrically, so the reflection stays
 * lined up, and getBitmap renders what is shown.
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
public class FourMirror extends View{

	private Rect viewBounds;
	
	/**
	 * Each quadrant is both the clip for one copy and the hit area that decides how a drag's
	 * direction is mirrored.
	 */
	private Rect topLeftQuad ;
	private Rect topRightQuad ;
	private Rect bottomLeftQuad ;
	private Rect bottomRightQuad ;
	
	/**
	 * Full-size source rectangles; since each destination starts as a copy of these and is only
	 * ever offset, the bitmaps are drawn unscaled.
	 */
	private Rect sourceBounds;
	private Rect horizontalBounds;
	private Rect verticalBounds;
	private Rect fourBounds;
	
	private Rect topLeftDest;
	private Rect topRightDest;
	private Rect bottomLeftDest;
	private Rect bottomRightDest;
	
	private Bitmap horizontalBitmap;
	private Bitmap verticalBitmap;
	private Bitmap fourBitmap;
	
	/**
	 * lastX/lastY hold the touch position already used up; deltaX/deltaY hold the move for the
	 * current event.
	 */
	private float lastX;
	private float lastY;
	private float deltaX;
	private float deltaY;


	public FourMirror(Context context) {
		super(context);
	}

	public FourMirror(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourMirror(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FourMirror(Context context, AttributeSet attrs, int defStyle,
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
			// In the right half, x is negated so the copy under the finger follows it: dragging
			// right by 10 in the top-right gives deltaX -10, so topRightDest moves right by 10 and
			// topLeftDest left by 10.
			if(topRightQuad.contains((int)event.getX(), (int) event.getY())){
				deltaX = -deltaX;
			}
			if(bottomLeftQuad.contains((int)event.getX(), (int) event.getY())){
				deltaY = -deltaY;
			}
			
			if(bottomRightQuad.contains((int)event.getX(), (int) event.getY())){
				deltaX = -deltaX;
				deltaY = -deltaY;
			}
			
			// Top-left takes the delta as it is, and the others take it mirrored across one or
			// both centre lines, which keeps the four copies symmetric about the centre.
			topLeftDest.offset((int) deltaX, (int) deltaY);
			topRightDest.offset((int) -deltaX, (int) deltaY);
			bottomLeftDest.offset((int) deltaX, (int) -deltaY);
			bottomRightDest.offset((int) -deltaX, (int) -deltaY);
			
			// Undo the move if an image would slide past the centre lines
			if (topRightDest.left > viewBounds.centerX() || topLeftDest.left > viewBounds.centerX()-5
					|| topLeftDest.top > viewBounds.centerY()-5 || bottomLeftDest.top > viewBounds.centerY()) {
				// The reverse offsets put every rectangle back exactly, so a rejected step is
				// dropped rather than clamped.
				topLeftDest.offset((int) -deltaX, (int) -deltaY);
				topRightDest.offset((int) deltaX, (int) -deltaY);
				bottomLeftDest.offset((int) -deltaX, (int) deltaY);
				bottomRightDest.offset((int) deltaX, (int) deltaY);
			}
			
			// Deltas are per event; only the whole pixels moved are used up, so slow drags add up.
			lastX += (int) (event.getX() - lastX);
			lastY += (int) (event.getY() - lastY);
			break;
		}
	}

	public void setupMirror() {
		if (EditorState.bitmap != null && !EditorState.bitmap.isRecycled()) {
			
			// The both-ways copy is made by flipping the horizontal copy vertically.
			horizontalBitmap = ImageFilters.flipHorizontal(EditorState.bitmap);
			verticalBitmap = ImageFilters.flipVertical(EditorState.bitmap);			
			fourBitmap = ImageFilters.flipVertical(horizontalBitmap);
			
			// Reads the current size, so a call before layout would give empty quadrants;
			// FourMirrorScreen calls this from a layout callback.
			viewBounds = new Rect(0, 0, getWidth(), getHeight());
			
			topLeftQuad = new Rect(0, 0, viewBounds.centerX(), viewBounds.centerY());
			topRightQuad = new Rect(viewBounds.centerX(), 0, viewBounds.width(), viewBounds.centerY());
			bottomLeftQuad = new Rect(0, viewBounds.centerY(), viewBounds.centerX(), viewBounds.height());
			bottomRightQuad = new Rect(viewBounds.centerX(), viewBounds.centerY(), viewBounds.width(), viewBounds.height());
			
			sourceBounds = new Rect(0, 0, EditorState.bitmap.getWidth(), EditorState.bitmap.getHeight());
			horizontalBounds = new Rect(0, 0, horizontalBitmap.getWidth(), horizontalBitmap.getHeight());
			verticalBounds = new Rect(0, 0, verticalBitmap.getWidth(), verticalBitmap.getHeight());
			fourBounds = new Rect(0, 0, fourBitmap.getWidth(), fourBitmap.getHeight());
			
			
			
			topLeftDest = new Rect(sourceBounds);
			topRightDest = new Rect(horizontalBounds);
			bottomLeftDest = new Rect(verticalBounds);
			bottomRightDest = new Rect(fourBounds);
			
			// Each copy's inner corner touches the centre: in a 1000x800 view with a 400x300
			// image, top-left lands at (100,100)-(500,400) and bottom-right at
			// (500,400)-(900,700).
			topLeftDest.offsetTo(viewBounds.centerX() - topLeftDest.width(), viewBounds.centerY() - topLeftDest.height());
			topRightDest.offsetTo(viewBounds.centerX(), viewBounds.centerY() - topRightDest.height());
			bottomLeftDest.offsetTo(viewBounds.centerX() - topLeftDest.width(), viewBounds.centerY());
			bottomRightDest.offsetTo(viewBounds.centerX(),viewBounds.centerY());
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
		// Each save/restore pair removes one quadrant's clip before the next copy, so a copy
		// dragged outward cannot spill into a neighbour.
		if (EditorState.bitmap != null && !EditorState.bitmap.isRecycled()) {
			canvas.save();
			canvas.clipRect(topLeftQuad);
			canvas.drawBitmap(EditorState.bitmap, sourceBounds, topLeftDest, null);
			canvas.restore();
		
			canvas.save();
			canvas.clipRect(topRightQuad);
			canvas.drawBitmap(horizontalBitmap, horizontalBounds, topRightDest, null);
			canvas.restore();
			
			canvas.save();
			canvas.clipRect(bottomLeftQuad);
			canvas.drawBitmap(verticalBitmap, verticalBounds, bottomLeftDest, null);
			canvas.restore();
			
			canvas.save();
			canvas.clipRect(bottomRightQuad);
			canvas.drawBitmap(fourBitmap, fourBounds, bottomRightDest, null);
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
