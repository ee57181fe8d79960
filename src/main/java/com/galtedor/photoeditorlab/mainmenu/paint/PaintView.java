/*
 * Custom view that draws EditorState.bitmap fitted and centred, then each finished stroke, then
 * the stroke in progress. Touch events build a Path. Lifting the finger freezes that path into a
 * Stroke with the current colour, alpha and width, so later setting changes affect only new
 * strokes. setupCanvas creates the Paint and the source and destination rects used by onDraw,
 * resetPaint and getBitmap, and it can run only after layout. getBitmap redraws the whole view
 * into a bitmap at the source image's size.
 */
package com.galtedor.photoeditorlab.mainmenu.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.photoeditorlab.utils.state.EditorState;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas for painting strokes over EditorState.bitmap, which is drawn fitted and centred.
 */
@SuppressLint("NewApi")
public class PaintView extends View
{

	private int color;
	private Paint paint;
	/**
	 * Finished strokes, oldest first; undoStroke removes the last one.
	 */
	private List<Stroke> strokes = new ArrayList<PaintView.Stroke>();
	private int strokeWidth = 5;
	private Path currentPath = new Path();
	/**
	 * Where the image sits on screen, in the same view coordinates that touch paths use.
	 */
	private Rect destRect;
	/**
	 * Covers the whole source bitmap, from 0,0 to its width and height.
	 */
	private Rect srcRect;
	/**
	 * Alpha from 0 to 255 for new strokes; 255 is opaque.
	 */
	private int opacity = 255;

	/**
	 * Snapshot of the paint settings at the moment a stroke ends, so each stroke keeps its own
	 * look.
	 */
	private class Stroke
	{
		private Path path;
		private int color;
		private int alpha;
		private int strokeWidth;
		
		public int getStrokeWidth() {
			return strokeWidth;
		}

		public void setStrokeWidth(int strokeWidth) 
		{
			this.strokeWidth = strokeWidth;
		}

		public void setPath(Path path) {
			this.path = path;
		}

		public Path getPath() {
			return path;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}

		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		public int getAlpha() {
			return alpha;
		}

	}

	/**
	 * FIT keeps the source aspect ratio and fills whichever display side limits it. Example: a
	 * 400x200 source in a 300x300 view has ratio 2, above 1, so the rect is 300x150. Any other
	 * mode stretches to the full display size. The rect starts at 0,0, and callers offset it.
	 */
	public static Rect computeRect(int srcW, int srcH, int displayW,
			int displayH, ScaleMode scaleMode)
	{
		Rect rect;

		if (scaleMode == ScaleMode.FIT)
		{
			final float fitScale = (float) srcW / srcH;
			final float displayScale = (float) displayW / displayH;
			if (fitScale > displayScale)
			{
				rect = new Rect(0, 0, displayW, (int) (displayW / fitScale));
			} else
			{
				rect = new Rect(0, 0, (int) (fitScale * displayH), displayH);
			}
		} else
		{
			rect = new Rect(0, 0, displayW, displayH);
		}
		return rect;
	}

	public static Rect computeRect(Rect src, int displayW,
			int displayH, ScaleMode scaleMode)
	{
		return computeRect(src.width(), src.height(), displayW,
				displayH, scaleMode);
	}

	public void setupCanvas() 
	{
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A fresh list drops every stroke drawn before.
		strokes = new ArrayList<PaintView.Stroke>();
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getPaintStrokeWidth());
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		currentPath = new Path();
		
		// Must run after layout and with a non-null EditorState.bitmap, because it reads both the view
		// size and the bitmap size.
		srcRect = new Rect(0, 0, EditorState.bitmap.getWidth(), EditorState.bitmap.getHeight());
		destRect = computeRect(srcRect, getWidth(), getHeight(), ScaleMode.FIT);
		// Centres the fitted rect; in the 300x150 example inside a 300x300 view it moves down by
		// 75 and stays at left 0.
		destRect.offset(getWidth()/2 - destRect.width()/2 , getHeight()/2 - destRect.height()/2);
		invalidate();
	}

	public void resetPaint()
	{
		paint.setXfermode(null);
		paint.setColor(color);
	}

	public PaintView(Context context)
	{
		super(context);
	}

	public PaintView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public PaintView(Context context, AttributeSet attr, int defaultStyle)
	{
		super(context, attr, defaultStyle);
	}

	public PaintView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * An empty list changes nothing apart from the redraw.
	 */
	public void undoStroke()
	{
		if (strokes != null && strokes.size() > 0) {
			strokes.remove(strokes.size() - 1);
		}
		invalidate();
	}

	public Bitmap getBitmap() 
	{
		// Drawn at the image's own size: the fitted rect is scaled back to the source pixels.
		Bitmap bitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The scale maps the fitted rect back to source pixels, after the translate removes the
		// centring offset. Example: a 400x200 image shown at 300x150 is scaled by 4/3 on each
		// axis.
		canvas.scale((float) srcRect.width() / destRect.width(), (float) srcRect.height() / destRect.height());
		canvas.translate(-destRect.left, -destRect.top);
		// draw calls onDraw, so the export holds the image plus every stroke and any stroke in
		// progress; anything outside destRect falls off the bitmap.
		draw(canvas);
		return bitmap;
	}

	public int getColor()
	{
		return color;
	}

	public int getPaintStrokeWidth()
	{
		return strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(strokes != null)
		{
			
			if(destRect != null && EditorState.bitmap != null)
			{
				canvas.drawBitmap(EditorState.bitmap, srcRect, destRect,
						null);
			}
			for (Stroke stroke : strokes)
			{
				// The one Paint is set up again for each stroke, then restored to the current
				// settings for the live path.
				paint.setStrokeWidth(stroke.getStrokeWidth());
				paint.setColor(stroke.getColor());
				paint.setAlpha(stroke.getAlpha());
				canvas.drawPath(stroke.getPath(), paint);
			}
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(color);
			paint.setAlpha(opacity);
			canvas.drawPath(currentPath, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Other actions, such as cancel or extra pointers, only cause a redraw.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a new path, dropping any unfinished one.
			currentPath = new Path();
			currentPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			currentPath.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			currentPath.lineTo(event.getX(), event.getY());
			Stroke stroke = new Stroke();
			stroke.setPath(currentPath);
			stroke.setColor(color);
			stroke.setAlpha(opacity);
			stroke.setStrokeWidth(strokeWidth);
			strokes.add(stroke);
			// A new Path, so the finished stroke is not drawn a second time as the live path.
			currentPath = new Path();
			break;

		default:
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the later move and up events keep arriving.
		return true;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void setPaintStrokeOpacity(int opacity) {
		// Stored inverted: 0 gives 255 (opaque) and 255 gives 0 (invisible); for example, 55 gives
		// 200.
		this.opacity = 255 - opacity;
	}

	public void setPaintStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * computeRect treats only FIT specially; CROP takes the stretch branch.
	 */
	public enum ScaleMode {
		CROP, FIT
	}
}
