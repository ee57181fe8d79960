/*
 * Fills a horizontal container with one 150x150 thumbnail per effect id, each previewing the
 * filter at its index. Each thumbnail's tag holds its position in effectIds. That position is both
 * the filter index passed to FilterProcessor.applyFilter and the value handed to the callback on a
 * tap. The thumbnails are rendered from EditorState.thumbnail by one background task per view and
 * appear as each task finishes.
 */
package com.galtedor.photoeditorlab.mainmenu.filter;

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

public class EffectListBuilder {
    public void addEffectViews(Context context, LinearLayout container, int[] effectIds, final EffectSelectListener callback) {
        for(int i = 0; i < effectIds.length; i++) {
            final ImageView thumb = new ImageView(context);
            // The size is given in pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(150, 150);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            thumb.setLayoutParams(layoutParams);
            // The view id is the effect's resource id, while the position is kept in the tag.
            thumb.setId(effectIds[i]);
            thumb.setTag(i);

            // The task starts before the view is added, and the bitmap is set later on the main
            // thread.
            new ThumbnailTask(context, i, thumb).execute();

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set to position i, so the third thumbnail reports 2.
                    callback.onEffectSelected((Integer) thumb.getTag());
                }
            });
            container.addView(thumb);
        }

    }

    /**
     * Filters the shared thumbnail off the main thread. execute is called with no Uri, so params
     * is empty and never read.
     */
    private class ThumbnailTask extends AsyncTask<Uri, Void, Bitmap> {

        private int index = -1;
        private Context context;
        private ImageView target;

        public ThumbnailTask(Context context, int idx, ImageView target) {
            this.context = context;
            this.index = idx;
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bmp = null;
            // If there is no shared thumbnail, or applyFilter has no case for the index, the
            // result is null and the view stays empty.
            if (EditorState.thumbnail != null) {
                bmp = FilterProcessor.applyFilter(index, EditorState.thumbnail);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            if (img != null) {
                target.setImageBitmap(img);
            }
        }
    }
}
