/*
 * Draws EditorState.bitmap fitted and centered in the view, clipped to a rounded rectangle and
 * outlined by a rounded stroke painted with a tiled texture or a solid color. setupView must run
 * after layout and before setBorderWidth, setTexture or setBorderColor, because it creates the
 * paints and rectangles from the view size. In preview the whole frame is drawn at 80% around the
 * image center. getBitmap renders it unscaled into a bitmap 1/0.8 times the view size, so the
 * frame fits without the preview scale.
 */
package com.galtedor.photoeditorlab.mainmenu.border;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photoeditorlab.utils.state.EditorState;

@SuppressLint("NewApi")
public class BorderView extends View {

	private Paint maskPaint;
	private Paint borderPaint;
	private Paint fillPaint;

	private Rect srcRect, dstRect;
	private float cornerRadius;
	private RectF borderRect;

	private boolean scalePreview = true;

	public static enum ScaleMode {
		CROP, FIT
	}

	/**
	 * FIT keeps the source aspect and fills one destination side. Source 400x200 (aspect 2) into
	 * 300x300 compares 2 against 1, so the width fits and the result is 300x150. CROP returns the
	 * full destination size and ignores the source. The rectangle always starts at 0,0, and
	 * callers offset it.
	 */
	public static Rect computeFittedRect(int srcWidth, int srcHeight,
			int destWidth, int destHeight, ScaleMode mode) {

		Rect result = null;
		float aspect = 0;

		if (mode == ScaleMode.FIT) {
			aspect = (float) srcWidth / srcHeight;

			// source is wider than the destination, width should fit
			if (aspect > (float) destWidth / destHeight) {
				result = new Rect(0, 0, destWidth,
						(int) (destWidth / aspect));
			} else {
				result = new Rect(0, 0,
						(int) (aspect * destHeight), destHeight);
			}
		} else {
			result = new Rect(0, 0, destWidth, destHeight);
		}

		return result;
	}

	public static Rect computeFittedRect(Rect srcRect, int destWidth,
			int destHeight, ScaleMode mode) {
		return computeFittedRect(srcRect.width(), srcRect.height(), destWidth,
				destHeight, mode);
	}

	public BorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderView(Context context) {
		super(context);
	}

	public void setupView() {
		// render in a software layer
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The stroke starts 10 wide and white; it straddles borderRect, so half its width falls
		// inward over the photo.
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(10);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);

		maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		// SRC_IN keeps the photo only where the black rounded fill was just drawn, which rounds
		// the photo's corners to match the border.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		srcRect = new Rect(0, 0, EditorState.bitmap.getWidth(),
				EditorState.bitmap.getHeight());
		dstRect = computeFittedRect(srcRect, getWidth(), getHeight(),
				ScaleMode.FIT);
		// Centers the fitted rectangle: for a 1080x1600 view and a 1080x540 fit, the top moves to
		// 800 - 270 = 530.
		dstRect.offset(
				(getWidth() / 2) - (dstRect.width() / 2),
				(getHeight() / 2) - dstRect.height() / 2);
		borderRect = new RectF(dstRect);
		// Texture 2 is the border the user sees before choosing anything.
		setTexture(BitmapFactory.decodeResource(getResources(),
				R.drawable.pe_border_texture2));
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setTexture(Bitmap texture) {
		BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		borderPaint.setShader(shader);
		invalidate();
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidate();
	}
	
	public void setBorderColor(int color) {
		// The shader has to be cleared because a BitmapShader on the paint takes precedence over
		// its color.
		borderPaint.setShader(null);
		borderPaint.setColor(color);
		invalidate();
	}

	public Bitmap getBitmap() {
		// An 800x1000 view gives a 1000x1250 bitmap, and an 800x400 dstRect moves to left 100, top
		// 425.
		Bitmap result = Bitmap.createBitmap((int) (getWidth() / .8f),
				(int) (getHeight() / .8f), Bitmap.Config.ARGB_8888);
		dstRect.offsetTo((result.getWidth() / 2) - (dstRect.width() / 2),
				(result.getHeight() / 2) - dstRect.height() / 2);
		borderRect = new RectF(dstRect);
		// With scalePreview off, the draw call below takes the unscaled branch of onDraw.
		scalePreview = false;
		draw(new Canvas(result));
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setupView has created the rectangles.
		if (borderRect != null && dstRect != null) {
			if (scalePreview) {
				canvas.save();
				canvas.scale(.8f, .8f, dstRect.centerX(), dstRect.centerY());

				// The order matters: the fill defines the rounded mask, the photo fills it through
				// SRC_IN, and then the stroke goes on top.
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius,
						fillPaint);
				canvas.drawBitmap(EditorState.bitmap, srcRect, dstRect, maskPaint);
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius,
						borderPaint);

				canvas.restore();
			} else {
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius,
						fillPaint);
				canvas.drawBitmap(EditorState.bitmap, srcRect, dstRect, maskPaint);
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius,
						borderPaint);
			}
		}
		super.onDraw(canvas);
	}
}
