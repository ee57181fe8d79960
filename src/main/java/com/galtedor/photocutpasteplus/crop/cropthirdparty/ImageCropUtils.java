/*
 * Scales and center-crops bitmaps to a target size, and runs a background job behind a modal
 * progress dialog. cropCenter either centers a too-small source on a transparent canvas, or scales
 * it to cover the target and cuts out the middle. runWithProgress shows the dialog and starts a
 * ProgressTask on a new thread. The task shows or hides the dialog as the activity starts or
 * stops, and when the job ends it posts its own cleanup to the given handler.
 */
package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

public class ImageCropUtils {
	/**
	 * The caller's matrix m is overwritten whenever scaling is needed. The source bitmap is never
	 * recycled here, only the scaled copy made from it.
	 */
	public static Bitmap cropCenter(Matrix m, Bitmap src, int dstWidth, int dstHeight, boolean stretchToFit) {
		final int width = src.getWidth() - dstWidth;
		final int height = src.getHeight() - dstHeight;
		if(!stretchToFit && (width < 0 || height < 0)) {
			final Bitmap cropped = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(cropped);
			// The too-small case draws the source unscaled. For a 100x300 source into 200x200,
			// width=-100 and height=100, so src_rect=(0,50,100,250) and dst_rect=(50,0,150,200),
			// leaving transparent bands at the sides.
			int srcX = Math.max(0, width/2);
			int srcY = Math.max(0, height/2);
			final Rect src_rect = new Rect(srcX, srcY, srcX + Math.min(dstWidth, src.getWidth()), srcY + Math.min(dstHeight, src.getHeight()));
			final int cLeft = (dstWidth - src_rect.width())/2;
			final int cTop = (dstHeight - src_rect.height())/2;
			final Rect dst_rect = new Rect(cLeft, cTop, dstWidth - cLeft, dstHeight - cTop);
			canvas.drawBitmap(src, src_rect, dst_rect, null);
			return cropped;
		}
		final float sx = src.getWidth();
		final float sy = src.getHeight();
		final float vs = sx/sy;
		final float vd = (float)dstWidth/dstHeight;
		final Matrix matrix;
		// A source that is relatively wider than the target is scaled by height, otherwise by
		// width, so the result covers both target sides. For 400x200 into 100x100, s=0.5 gives
		// 200x100, which is then cut from x=50.
		if(vs > vd) {
			final float s = dstHeight/sy;
			// Scales from 0.9 to 1 skip resampling; the center cut below trims the small excess
			// instead.
			if ((s < 0.9f) || (s > 1f)) {
				matrix = m;
				matrix.setScale(s, s);
			} else {
				matrix = null;
			}
		} else {
			final float s = dstWidth/sx;
			if ((s < 0.9f) || (s > 1f)) {
				matrix = m;
				matrix.setScale(s, s);
			} else {
				matrix = null;
			}
		}

		final Bitmap scaled;
		if(matrix != null) {
			scaled = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} else
			scaled = src;
		final int diffx = Math.max(0, scaled.getWidth() - dstWidth);
		final int diffy = Math.max(0, scaled.getHeight() - dstHeight);
		final Bitmap cropped = Bitmap.createBitmap(scaled, diffx/2, diffy/2, dstWidth, dstHeight);
		// createBitmap hands back the scaled copy itself when it already has the target size.
		if(scaled != src && scaled != cropped) {
			scaled.recycle();
		}
		return cropped;
	}

	public static void runWithProgress(final MonitoredActivity activity, // context
			String progressTitle,
			String progressMessage,
			final Runnable job,  // the background job runnable
			final Handler handler) { // the handler
		// show the progress dialog
		final ProgressDialog dialog = ProgressDialog.show(activity, progressTitle, progressMessage, true, false);
		// start a new thread to run the job
		new Thread(new ProgressTask(activity, job, dialog, handler)).start();
	}

	private static class ProgressTask extends MonitoredActivity.ActivityLifecycleListener implements Runnable {
		public ProgressTask(MonitoredActivity activity, // the activity
				Runnable job, // runnable to run in a new thread
				ProgressDialog progressDlg, Handler handler) {
			this.activity = activity;
			this.dialog = progressDlg;
			this.task = job;
			// Registers before the thread starts, so lifecycle events that arrive during the job
			// reach this task.
			this.activity.addLifecycleListener(this);
			this.handler = handler;
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// If the activity is destroyed first, cleanup runs at once and any posted copy is
			// removed, so the dialog is dismissed while its window still exists.
			finishCallback.run();
			handler.removeCallbacks(finishCallback);
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			dialog.show();
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			dialog.hide();
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// Posted in finally, so cleanup also happens when the job throws, and the dialog
				// is dismissed on the handler's thread rather than on the worker.
				handler.post(finishCallback);
			}
		}

		private final MonitoredActivity activity;
		private final ProgressDialog dialog;
		private final Runnable task;
		private final Runnable finishCallback = new Runnable() {
			@Override
			public void run() {
				activity.removeLifecycleListener(ProgressTask.this);
				// Dismiss is skipped once the dialog no longer has a window.
				if (dialog.getWindow() != null) dialog.dismiss();
			}
		};
		private final Handler handler;
	}
}
