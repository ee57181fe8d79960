/*
 * Draws a bitmap fitted into the view under a movable, resizable crop frame of fixed aspect ratio,
 * and converts the frame back to bitmap pixels. setImage and onSizeChanged both call layoutFrame,
 * which builds imageRect and the frame only once a bitmap is set and the view has a size.
 * onTouchEvent decides on ACTION_DOWN whether a drag resizes or moves, and move and resize keep
 * the frame inside imageRect. onDraw dims everything outside the frame and outlines the shape from
 * CropImage.shapePath.
 */
package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photocutpasteplus.editor.RectUtils;

/**
 * Shows a bitmap fitted in the view under a crop frame of a fixed aspect ratio. Dragging inside
 * the frame moves it; dragging its bottom-right handle resizes it. The shape's outline is drawn
 * inside the frame.
 */
public class CropFrameView extends View {

	private Bitmap bitmap;
	private String shape;
	private int aspectX = 1;
	private int aspectY = 1;
	private Rect imageRect;
	private RectF frame;
	private final Paint dimPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Paint handlePaint = new Paint();
	/**
	 * 16dp in pixels; the radius of the drawn handle, while touches count within twice this
	 * distance.
	 */
	private float handleRadius;
	/**
	 * Chosen on ACTION_DOWN and kept for the whole gesture; at most one of the two is true.
	 */
	private boolean resizing = false;
	private boolean moving = false;
	/**
	 * Previous touch position, updated after every event, so a move applies only the step since
	 * the last event.
	 */
	private float lastX;
	private float lastY;

	public CropFrameView(Context context) {
		super(context);
		init();
	}

	public CropFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dimPaint.setColor(0x99000000);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
		linePaint.setAntiAlias(true);
		handlePaint.setColor(Color.YELLOW);
		handlePaint.setAntiAlias(true);
		handleRadius = 16 * getResources().getDisplayMetrics().density;
	}

	public void setImage(Bitmap bitmap, String shape, int aspectX, int aspectY) {
		this.bitmap = bitmap;
		this.shape = shape;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		layoutFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutFrame();
	}

	// The image fills the view; the frame starts at 80% of the largest one that fits, centred.
	private void layoutFrame() {
		// Until both a bitmap and a laid-out size exist there is nothing to fit; the other caller
		// repeats the layout later.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		imageRect = RectUtils.computeCropRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), getWidth(), getHeight(), true, true);
		// The largest frame of the ratio inside imageRect, scaled by 0.8; e.g. a 1000x500
		// imageRect with ratio 1:1 gives scale 0.8*min(1000, 500) = 400, a 400x400 frame.
		float scale = 0.8f * Math.min((float) imageRect.width() / aspectX, (float) imageRect.height() / aspectY);
		float w = aspectX * scale;
		float h = aspectY * scale;
		frame = new RectF(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
		invalidate();
	}

	/**
	 * The frame in the bitmap's own pixels.
	 */
	public Rect getCropRect() {
		// View-to-bitmap factor; one factor serves both axes because imageRect keeps the bitmap's
		// ratio. Needs imageRect and frame already set by layoutFrame. The intersect keeps the
		// result within the bitmap even when rounding puts an edge just outside it.
		float scale = (float) bitmap.getWidth() / imageRect.width();
		Rect crop = new Rect(Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
				Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
		crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return crop;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A recycled bitmap is skipped because drawBitmap would reject it.
		if (bitmap == null || bitmap.isRecycled() || frame == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, null);
		// Four rects dim everything outside the frame without overlapping: full-width bands above
		// and below, then the two sides between them.
		canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
		canvas.drawRect(frame, linePaint);
		// shapePath builds the outline at the origin in the frame's size, so it is offset to the
		// frame's top-left corner.
		Path outline = CropImage.shapePath(shape, frame.width(), frame.height());
		outline.offset(frame.left, frame.top);
		canvas.drawPath(outline, linePaint);
		canvas.drawCircle(frame.right, frame.bottom, handleRadius, handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (frame == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch within twice the handle radius of the bottom-right corner resizes, a
				// target larger than the drawn circle; otherwise a touch inside the frame moves
				// it, and any other touch does neither.
				resizing = Math.hypot(x - frame.right, y - frame.bottom) <= handleRadius * 2;
				moving = !resizing && frame.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (resizing) {
					resize(x);
				} else if (moving) {
					move(x - lastX, y - lastY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				resizing = false;
				moving = false;
				break;
		}
		// Recorded for every action, DOWN included, so the first MOVE measures from the touch-down
		// point.
		lastX = x;
		lastY = y;
		invalidate();
		// Every event is consumed while a frame exists, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	// Keeps the frame inside the image.
	private void move(float dx, float dy) {
		// Clamps the step to the room left on each side; e.g. with frame.left 10 past
		// imageRect.left, dx -25 becomes -10.
		dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
		dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
		frame.offset(dx, dy);
	}

	// The top-left corner stays; the width follows the finger and the height keeps the ratio.
	private void resize(float x) {
		// Width is at least twice the handle radius and at most the room to the right edge. If the
		// matching height passes the bottom, the height is capped and the width recomputed, so the
		// ratio holds; e.g. ratio 2:1, top 300, bottom 400, w 300 gives h 150, capped to 100 with
		// w 200.
		float w = Math.max(handleRadius * 2, x - frame.left);
		w = Math.min(w, imageRect.right - frame.left);
		float h = w * aspectY / aspectX;
		if (frame.top + h > imageRect.bottom) {
			h = imageRect.bottom - frame.top;
			w = h * aspectX / aspectY;
		}
		frame.right = frame.left + w;
		frame.bottom = frame.top + h;
	}
}
