/*
 * A view that draws BitmapHolder.bitmap scaled to fit and lets the user erase parts of it. Strokes
 * are drawn with a CLEAR-mode paint, which makes the pixels they cover transparent. Each touch
 * gesture becomes one EraserStroke that keeps the width in effect when the finger lifts. strokes
 * and undoneStrokes work as two stacks for undo and redo, and any new stroke empties the redo
 * stack. fitImageToView must run after layout, because onDraw draws nothing until imageRect is
 * set. The top bar slides away while a finger is down and comes back on release.
 */
package com.galtedor.photocutpasteplus.erase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AnimationHelper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.CircleLoupe;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoEraserView extends View {

	/**
	 * Committed strokes in the order they were drawn; undo takes the last one.
	 */
	private List<EraserStroke> strokes;
	/**
	 * Strokes removed by undo, with the most recently undone at the end, so redo puts them back in
	 * reverse order of undoing.
	 */
	private List<EraserStroke> undoneStrokes;
	/**
	 * Width used for the stroke in progress and stored into each new stroke; 10 matches the
	 * seekbar's starting value.
	 */
	private int strokeWidth = 10;
	private Paint paint;
	private View topBarView;
	/**
	 * Path of the gesture in progress; it is null whenever no finger is down.
	 */
	Path currentPath = null;
	private CircleLoupe loupe;

	public PhotoEraserView(Context context) {
		super(context);
		init();
	}

	public PhotoEraserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoEraserView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public PhotoEraserView(Context context, AttributeSet attrs, int defStyleAttr,
	                       int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * CLEAR mode turns whatever the paint touches transparent instead of painting a colour. Round
	 * caps and joins give strokes smooth ends and corners.
	 */
	private void init() {
		if (paint == null) {
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			strokes = new ArrayList<EraserStroke>();
			undoneStrokes = new ArrayList<EraserStroke>();
		}
		// The loupe is handed this same Paint object.
		loupe = new CircleLoupe();
		loupe.setPaint(paint);
		// Drawing into a software layer gives the view its own buffer, so the CLEAR strokes erase
		// inside that buffer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void showTopBar() {
		if (topBarView != null) {
			AnimationHelper.startAnimation(getContext(), topBarView, R.anim.view_translate_down, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					topBarView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void hideTopBar() {
		if (topBarView != null) {
			AnimationHelper.startAnimation(getContext(), topBarView, R.anim.view_translate_up, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topBarView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private Rect imageRect;
	float drawnWidth;
	float drawnHeight;
	float top;
	float left;
	float bottom;
	float right;

	/**
	 * Scales the bitmap to fill the width, or the height if the width-fitted image is too tall,
	 * then centres it. For a 2000x1000 bitmap in a 1080x1500 view: height = 0.5*1080 = 540, which
	 * fits, giving top 480 and bottom 1020. For a 1000x3000 bitmap: 3*1080 = 3240 > 1500, so width
	 * = 1500/3 = 500, left = 290 and right = 790.
	 */
	public void fitImageToView() {
		drawnHeight = (BitmapHolder.bitmap.getHeight() * 1.0f / BitmapHolder.bitmap.getWidth() * 1.0f) * (getWidth() * 1.0f);
		drawnWidth = getWidth();
		if (drawnHeight > getHeight() * 1.0f) {
			drawnWidth = (BitmapHolder.bitmap.getWidth() * 1.0f / BitmapHolder.bitmap.getHeight() * 1.0f) * (getHeight() * 1.0f);
			drawnHeight = getHeight();
		}

		top = (getHeight() - drawnHeight) / 2f;
		bottom = (getHeight() + drawnHeight) / 2f;
		left = (getWidth() - drawnWidth) / 2f;
		right = (getWidth() + drawnWidth) / 2f;
		// The edges are truncated to whole pixels.
		imageRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
		invalidate();
	}

	/**
	 * Moves the newest stroke onto the redo stack. With no strokes, it only redraws.
	 */
	public void undo() {
		if (undoneStrokes == null) undoneStrokes = new ArrayList<EraserStroke>();
		if (strokes != null && strokes.size() > 0) {
			undoneStrokes.add(strokes.get(strokes.size() - 1));
			strokes.remove(strokes.size() - 1);
		}
		invalidate();
	}

	public void redo() {
		if (strokes == null) strokes = new ArrayList<EraserStroke>();
		if (undoneStrokes != null && undoneStrokes.size() > 0) {
			strokes.add(undoneStrokes.get(undoneStrokes.size() - 1));
			undoneStrokes.remove(undoneStrokes.size() - 1);
		}
		invalidate();
	}

	/**
	 * Renders through draw(), so the result holds the background, the image and every committed
	 * stroke, plus the live path if a finger is still down. ARGB_8888 keeps erased areas
	 * transparent.
	 */
	public Bitmap getBitmap() {
		Bitmap canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(canvasBitmap);
		draw(c);
		return canvasBitmap;
	}

	Rect scratchRect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before fitImageToView sets imageRect, or while the holder is empty or
		// recycled.
		if (BitmapHolder.bitmap != null && !BitmapHolder.bitmap.isRecycled() && imageRect != null) {
			canvas.drawBitmap(BitmapHolder.bitmap, null, imageRect, null);
			for (EraserStroke stroke : strokes) {
				// Each committed stroke is drawn at its own stored width, which leaves the paint
				// at the last stroke's width; the live path resets it to strokeWidth.
				paint.setStrokeWidth(stroke.getWidth());
				canvas.drawPath(stroke.getPath(), paint);
			}
			if (currentPath != null) {
				paint.setStrokeWidth(strokeWidth);
				canvas.drawPath(currentPath, paint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The loupe is given every event before the action is checked.
		loupe.setTouchPoint(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				currentPath = new Path();
				currentPath.moveTo(event.getX(), event.getY());
				hideTopBar();
				break;

			case MotionEvent.ACTION_MOVE:
				if (currentPath != null) currentPath.lineTo(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (currentPath != null) {
					EraserStroke stroke = new EraserStroke();
					stroke.setPath(currentPath);
					stroke.setWidth(strokeWidth);
					strokes.add(stroke);
					// A new stroke starts a new history, so strokes that were undone can no longer
					// be redone.
					if (undoneStrokes != null) undoneStrokes.clear();
					currentPath = null;
				}
				showTopBar();
				break;
		}
		invalidate();
		// Returning true claims the gesture, so the moves and the lift that follow ACTION_DOWN
		// keep arriving here.
		return true;
	}

	/**
	 * Changes the width of the stroke in progress and of later strokes; committed strokes keep
	 * their stored width.
	 */
	public void setStrokeWidth(int width) {
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
		loupe.getPaint().setStrokeWidth(strokeWidth);
	}

	public void setTopBarView(View topBarView) {
		this.topBarView = topBarView;
	}

	/**
	 * One finished gesture: its path and the width it is drawn with.
	 */
	public class EraserStroke {
		private Path path = new Path();
		private int width;

		public Path getPath() {
			return path;
		}

		public void setPath(Path path) {
			this.path = path;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getWidth() {
			return width;
		}
	}
}
