/*
 * Adds one 64dp square thumbnail per file to a LinearLayout and reports the file of a tapped
 * thumbnail to a FileSelectListener. populateShapes builds each ImageView, and decodeThumbnail
 * loads the image downsampled instead of at full size.
 */
package com.galtedor.photocutpasteplus.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;

/**
 * Fills a strip with a thumbnail per saved sticker; a tap hands that sticker's file on.
 */
public class ShapeBarBuilder {
    /**
     * 64dp in pixels, fixed at construction from the context's display density.
     */
    private final int thumbSize;

    public ShapeBarBuilder(Context context) {
        thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The last argument is not used.
     */
    public void populateShapes(Context context, LinearLayout layout, List<File> files,
                               final FileSelectListener listener, Object unused) {
        // Views are appended after any the layout already holds; nothing is removed first.
        for (final File file : files) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
            params.setMargins(4, 4, 4, 4);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(decodeThumbnail(file.getPath()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFileSelected(file);
                }
            });
            layout.addView(imageView);
        }
    }

    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers the thumbnail on both sides,
        // so a large enough source decodes to at least thumbSize each way; e.g. 1000x800 with
        // thumbSize 128 stops at 4, giving 250x200.
        while (options.outWidth / (sampleSize * 2) >= thumbSize && options.outHeight / (sampleSize * 2) >= thumbSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
