/*
 * Fills a layout with one clickable thumbnail per drawable id, in array order, and reports the
 * tapped id to an EffectSelectListener; an empty array adds nothing.
 */
package com.galtedor.photoeditorlab.mainmenu.border;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtedor.photoeditorlab.mainmenu.EffectSelectListener;

public class BorderTextureRow {

	public void populateTextures(Context context, LinearLayout parent,
			int[] resIds, final EffectSelectListener listener) {
		for (int i = 0; i < resIds.length; i++) {
			final ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					60, 60);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.leftMargin = 5;
			imageView.setLayoutParams(params);
			// The view id is the resource id, and that is what the click reports back.
			imageView.setId(resIds[i]);
			imageView.setTag(i);
			imageView.setImageResource(resIds[i]);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onEffectSelected(imageView.getId());
				}
			});
			parent.addView(imageView);
		}
	}
}
