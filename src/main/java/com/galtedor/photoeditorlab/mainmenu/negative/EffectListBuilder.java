/*
 * Builds a row of 150x150 thumbnail buttons, one per effect resource id, inside the given
 * LinearLayout. Each view's id and tag hold that resource id. A ThumbnailTask then runs
 * FilterDispatcher.applyFilter on EditorState.thumbnail in the background and sets the result on
 * the main thread. A tap reports the view id to the EffectSelectListener, so the callback receives
 * the same value the dispatcher switches on.
 */
package com.galtedor.photoeditorlab.mainmenu.negative;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;
import com.galtedor.photoeditorlab.utils.state.EditorState;

public class EffectListBuilder 
{
	public void addEffectViews(Context context, LinearLayout layout, int[] effects, final EffectSelectListener callback) 
	{
		for (int i = 0; i < effects.length; i++)
		{
			final ImageView view = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
			params.gravity= Gravity.CENTER_VERTICAL;
			view.setLayoutParams(params);
			// The click handler reads the effect back from this id, so each entry of effects must
			// be the key FilterDispatcher expects.
			view.setId(effects[i]);
			// Labels for effects
			view.setTag(effects[i]);
			
			// Started with no Uri arguments; the task ignores them and reads EditorState.thumbnail
			// instead.
			new ThumbnailTask(context, effects[i], view).execute();

			// Add a return function for this button
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					callback.onEffectSelected(view.getId());
				}
			});
			// Add view on layout
			layout.addView(view);
		}
	}

	private class ThumbnailTask extends AsyncTask<Uri, Void, Bitmap>
	{
		private Context context;
		private ImageView thumbnail;
		private int effectId = -1;

		public ThumbnailTask(Context context, int effectId,
				ImageView thumbnail)
		{
			this.context = context;
			this.effectId = effectId;
			this.thumbnail = thumbnail;
		}

		protected Bitmap loadThumbnail(Uri... uri) 
		{
			
			
			// Thumbnails are made from thumbnail rather than bitmap; if it is null the
			// thumbnail is left empty.
			Bitmap bitmap = EditorState.thumbnail;
			if(bitmap != null)
			{
				// An id the dispatcher does not know also gives null, which leaves this thumbnail
				// blank.
				bitmap = FilterDispatcher.applyFilter(effectId, bitmap);
			}

			return bitmap;
		}

		protected void showThumbnail(Bitmap bitmap)
		{
			if(bitmap!=null)
			{
			thumbnail.setImageBitmap(bitmap);
			}
			}

		
		@Override
		protected Bitmap doInBackground(Uri... params) 
		{
			// Runs off the main thread; params is empty because execute() is called without
			// arguments.
			return loadThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			// Runs back on the main thread, where setting the ImageView's bitmap is allowed.
			showThumbnail(result);
		}
	}
}
