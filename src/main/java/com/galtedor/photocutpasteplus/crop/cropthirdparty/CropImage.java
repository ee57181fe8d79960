package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.editor.StickerStorage;

/**
 * Cuts a shape out of an image. The intent names the shape by an extra whose key is the shape
 * (squareCrop, circleCrop, triangleCrop, starCrop, heartCrop or rectCrop) and gives the frame's
 * ratio as aspectX and aspectY. Save cuts the frame, clears everything outside the shape and hands
 * the result to onCropped in a background job; Cancel closes.
 */
public class CropImage extends MonitoredActivity {

	private static final String[] SHAPES = {"squareCrop", "circleCrop", "triangleCrop", "starCrop", "heartCrop", "rectCrop"};

	private final Handler handler = new Handler();
	private CropFrameView cropView;
	private Bitmap source;
	private String shape = "rectCrop";

	/**
	 * The image to cut from.
	 */
	protected Bitmap getSourceBitmap() {
		return BitmapHolder.bitmap;
	}

	/**
	 * Takes the cut image; runs on the background job's thread.
	 */
	protected void onCropped(Bitmap result) {
		StickerStorage.saveSticker(result, result.getWidth(), result.getHeight(), "sticker" + System.currentTimeMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Intent intent = getIntent();
		for (String name : SHAPES) {
			if (intent.hasExtra(name)) shape = name;
		}
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);
		source = getSourceBitmap();
		if (source == null) {
			finish();
			return;
		}
		cropView = (CropFrameView) findViewById(R.id.crop_frame_view);
		cropView.setImage(source, shape, aspectX, aspectY);
	}

	public void onClickSave(View view) {
		final Rect crop = cropView.getCropRect();
		if (crop.isEmpty()) return;
		ImageCropUtils.runWithProgress(this, null, getString(R.string.cut_saving), new Runnable() {
			@Override
			public void run() {
				onCropped(cutShape(source, crop, shape));
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, handler);
	}

	public void onClickCancel(View view) {
		finish();
	}

	/**
	 * The crop rect of the source with every pixel outside the shape made transparent.
	 */
	static Bitmap cutShape(Bitmap source, Rect crop, String shape) {
		Bitmap result = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawPath(shapePath(shape, crop.width(), crop.height()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, crop, new Rect(0, 0, crop.width(), crop.height()), paint);
		return result;
	}

	/**
	 * The outline of the shape filling a width x height box at the origin.
	 */
	static Path shapePath(String shape, float w, float h) {
		Path path = new Path();
		if ("circleCrop".equals(shape)) {
			path.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
		} else if ("triangleCrop".equals(shape)) {
			path.moveTo(w / 2, 0);
			path.lineTo(w, h);
			path.lineTo(0, h);
			path.close();
		} else if ("starCrop".equals(shape)) {
			// Five points, alternating outer and inner radius, the first pointing up.
			for (int i = 0; i < 10; i++) {
				double angle = Math.PI * i / 5 - Math.PI / 2;
				float r = i % 2 == 0 ? 0.5f : 0.2f;
				float x = (float) (w / 2 + Math.cos(angle) * r * w);
				float y = (float) (h / 2 + 0.05f * h + Math.sin(angle) * r * h);
				if (i == 0) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			path.close();
		} else if ("heartCrop".equals(shape)) {
			path.moveTo(w / 2, h * 0.3f);
			path.cubicTo(w / 2, h * 0.05f, 0, 0, 0, h * 0.35f);
			path.cubicTo(0, h * 0.65f, w * 0.4f, h * 0.8f, w / 2, h);
			path.cubicTo(w * 0.6f, h * 0.8f, w, h * 0.65f, w, h * 0.35f);
			path.cubicTo(w, 0, w / 2, h * 0.05f, w / 2, h * 0.3f);
			path.close();
		} else {
			path.addRect(0, 0, w, h, Path.Direction.CW);
		}
		return path;
	}
}
