/*
 * Shows a background bitmap, fitted and centred in the view, with a stack of image and shape items
 * drawn over it in list order, then freehand strokes, then optional touch guides. Touches go to
 * the freehand drawing settings while drawing mode is on. Otherwise they go to a TouchHandler,
 * which calls back into this view: findObjectAt picks the topmost item, applyTransform reports
 * that item's current transform, and dragItem writes the new one back. A long press on an image
 * opens a menu for filters, alpha and deletion; filters run off the UI thread and replace the
 * item's bitmap. setBitmap reads the view's current size and creates the drawing settings, so
 * setDrawingColor and getDrawingColor depend on it having run.
 */
package com.galtedor.photocutpasteplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.filter.ImageFilters;

import java.util.ArrayList;

/**
 * Acts as the TouchListener of its own TouchHandler, so item hit-testing and moving are decided
 * here while gesture tracking stays in the handler.
 */
public class PasteScreenView extends View implements TouchHandler.TouchListener {
    private Bitmap bitmap;
    /**
     * Full size of the background bitmap, used only as the input for fitting it to the view.
     */
    private Rect bitmapBounds;
    /**
     * Where the background is drawn on the view, fitted and centred by setBitmap; while it is null
     * onDraw skips the background.
     */
    private Rect drawRect;
    private ArrayList<LayerThumbnail> layers =new ArrayList<>();
    /**
     * Holds ImageItem and ShapeItem objects in drawing order: index 0 is drawn first and so sits
     * at the bottom.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Copy of the latest touch from the handler, kept only so onDraw can paint the guides.
     */
    private TouchHandler.TouchState touchState = new TouchHandler.TouchState();
    private boolean showTouchGuides = true;
    /**
     * Read as bits by applyTransform: with the value 1, bit 2 is clear, so the averaged-scale flag
     * is passed as true and the separate x/y scale flag as false, while bit 1 is set, so the flag
     * passed with the angle is true.
     */
    private int flags = 1;
    private Paint paint = new Paint();
    /**
     * Null until setBitmap creates it, and replaced on each later setBitmap call.
     */
    DrawingSettings drawingSettings;
    /**
     * When true, every touch goes to drawingSettings and none reaches the TouchHandler.
     */
    private boolean drawingMode = false;
    private OnLongClickListener longClickListener;

    /**
     * Only this constructor sets a black background; the two constructors with attributes leave
     * the background as it is.
     */
    public PasteScreenView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
    }

    public PasteScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasteScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public enum ScaleMode {
        CROP,
        FIT
    }

    /**
     * FIT keeps the bitmap's aspect ratio: a 400x200 bitmap (ratio 2.0) in a 300x300 view (ratio
     * 1.0) takes the first branch and gives 300 by 300/2.0 = 150. CROP ignores the bitmap and
     * returns the whole view size. The rect always starts at 0,0, so callers must offset it
     * themselves.
     */
    public static Rect computeFittedRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight, ScaleMode scaleMode) {
        Rect rect;
        if (scaleMode == ScaleMode.FIT) {
            float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
            float viewAspectRatio = (float) viewWidth / viewHeight;
            if (bitmapAspectRatio > viewAspectRatio) {
                // bitmap width touches the view width
                int scaledBitmapHeight = (int) (viewWidth / bitmapAspectRatio);
                rect = new Rect(0, 0, viewWidth, scaledBitmapHeight);
            } else {
                // bitmap height touches the view height
                int scaledBitmapWidth = (int) (bitmapAspectRatio * viewHeight);
                rect = new Rect(0, 0, scaledBitmapWidth, viewHeight);
            }
        } else {
            rect = new Rect(0, 0, viewWidth, viewHeight);
        }
        return rect;
    }

    public static Rect computeFittedRectFor(Rect bitmapRect, int viewWidth, int viewHeight, ScaleMode scaleMode) {
        return computeFittedRect(bitmapRect.width(), bitmapRect.height(), viewWidth, viewHeight, scaleMode);
    }

    /**
     * A circle's radius is the reported touch size times 40, so a size of 0.5 draws a 20-pixel
     * circle.
     */
    private void drawTouchGuides(Canvas canvas) {
        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float[] x = touchState.getXs();
            float[] y = touchState.getYs();
            float[] radii = touchState.getSizes();
            int count = Math.min(touchState.getNumTouchPoints(), 2); // show max 2 touch points
            float radiusScale = 20 * 2;
            for (int i = 0; i < count; ++i) {
                canvas.drawCircle(x[i], y[i], radii[i] * radiusScale, paint);
            }
            if (count == 2) {
                // connecting line between two touches
                paint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }
    }

    /**
     * Codes 0 to 7 select the filters listed in filterBitmap. The bitmap is read when this is
     * called and is filtered on a background thread behind a modal progress dialog that cannot be
     * cancelled; the result is then set on the item on the UI thread.
     */
    private void applyFilterAsync(final ImageItem imageItem, final int filterType) {
        new AsyncTask() {
            ProgressDialog progressDialog;

            // Only the first bitmap is used. An unknown code returns null, which leaves the item's
            // bitmap unchanged.
            protected Bitmap filterBitmap(Bitmap... params) {
                switch (filterType) {
                    case 0:
                        return ImageFilters.sepiaBlue(params[0]);
                    case 1:
                        return ImageFilters.sepiaRed(params[0]);
                    case 2:
                        return ImageFilters.sepiaGreen(params[0]);
                    case 3:
                        return ImageFilters.blackAndWhite(params[0]);
                    case 4:
                        return ImageFilters.applySepia(params[0]);
                    case 5:
                        return ImageFilters.applyInvert(params[0]);
                    case 6:
                        return ImageFilters.flipHorizontal(params[0]);
                    case 7:
                        return ImageFilters.flipVertical(params[0]);
                    default:
                        return null;
                }
            }

            // The dialog is dismissed first, so it closes even when the filter returned null; the
            // view is redrawn in both cases.
            protected void handleResult(Bitmap result) {
                progressDialog.dismiss();
                if (result != null) {
                    imageItem.setBitmap(result);
                }
                invalidate();
                super.onPostExecute(result);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return filterBitmap((Bitmap[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((Bitmap) result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, which is why the dialog can be
                // created and shown here.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                super.onPreExecute();
            }
        }.execute(new Bitmap[]{imageItem.getBitmap()});
    }

    @Override
    public Object findObjectAt(TouchHandler.TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object imageItem = images.get(i);
            if (imageItem instanceof ShapeItem) {
                if (((ShapeItem) imageItem).contains(x, y))
                    return imageItem;
            } else if (imageItem instanceof ImageItem && ((ImageItem) imageItem).containsPoint(x, y))
                return imageItem;
        }
        return null;
    }

    /**
     * Builds a dialog whose buttons each start one filter or delete the item, plus an alpha
     * slider. The dialog spans the full width and is placed in the half of the screen away from
     * the touch: in a 1000-pixel-high view a touch at y 700 is past 500, so the dialog goes to the
     * top.
     */
    public void showImageMenu(Activity activity, final ImageItem imageItem, TouchHandler.TouchState touchState) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog);
        }
        builder.setMessage("What would you like to do ? ");

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        builder.setCancelable(true);
        View v = layoutInflater.inflate(R.layout.layout_double_click, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (touchState.getY() > getHeight() / 2) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Without the dim the scene stays fully visible while the alpha slider changes the item.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Button imageviewDelete = (Button) v.findViewById(R.id.imageview_delete);
        Button flipH = (Button) v.findViewById(R.id.imageview_flip_h);
        Button flipV = (Button) v.findViewById(R.id.imageview_flip_v);
        Button blackAndWhite = (Button) v.findViewById(R.id.button_b_and_w);
        Button sepiaBlue = (Button) v.findViewById(R.id.imageview_sepia_blue);
        Button sepiaGreen = (Button) v.findViewById(R.id.imageview_sepia_green);
        Button sepiaRed = (Button) v.findViewById(R.id.imageview_sepia_red);
        // Each button passes the code that filterBitmap maps to its filter and closes the menu at
        // once; the filter goes on in the background.
        flipH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 6);
                dialog.dismiss();
            }
        });
        flipV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 7);
                dialog.dismiss();
            }
        });
        blackAndWhite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 3);
                dialog.dismiss();
            }
        });
        sepiaBlue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 0);
                dialog.dismiss();
            }
        });
        sepiaRed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 1);
                dialog.dismiss();
            }
        });
        sepiaGreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilterAsync(imageItem, 2);
                dialog.dismiss();
            }
        });
        AppCompatSeekBar seekBar = (AppCompatSeekBar) v.findViewById(R.id.seekbar_alpha);
        // The range 0 to 255 matches a paint alpha. The start value is set before the listener is
        // attached, so it is not written back to the item.
        seekBar.setMax(255);
        seekBar.setProgress(imageItem.getAlpha());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step of the slider updates the item and redraws the view, not only when the
                // thumb is released.
                imageItem.setAlpha(seekBar.getProgress());
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        imageviewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once removed from the list, the item is no longer drawn or hit-tested.
                images.remove(imageItem);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With placeLast the last item is reloaded, so the list must not be empty. Otherwise the first
     * item that is selected, or the last item, is located and the item just before it is reloaded,
     * or the item itself at index 0.
     */
    public void applyToSelected(Context context, boolean placeLast, int[] position) {
        Resources resources = context.getResources();
        int size = images.size();
        if (placeLast) {
            // The last index is the one drawn on top.
            if (images.get(size - 1) instanceof ImageItem) {
                ((ImageItem) images.get(size - 1)).load(resources, position);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                Object item = images.get(i);
                // The last index always meets this test, so a non-empty list reloads exactly one
                // entry. With three items and the second selected, i is 1 and index 0 is reloaded;
                // with none selected, i is 2 and index 1 is reloaded.
                if ((item instanceof ImageItem ? ((ImageItem) item).isSelected() : ((ShapeItem) item).isSelected())
                        || images.size() == i + 1) {
                    // The entry reloaded is chosen first and then handled by its own type.
                    Object target = images.get(i == 0 ? i : i - 1);
                    if (target instanceof ImageItem) {
                        ((ImageItem) target).load(resources, position);
                    } else {
                        // The new bounds are centred on position[0], position[1] and span
                        // half the view in each direction: a 1000x2000 view gives a 500x1000 box.
                        ((ShapeItem) target).init(resources, position[0], position[1],
                                new RectF(position[0] - getWidth() / 4, position[1] - getHeight() / 4,
                                        position[0] + getWidth() / 4, position[1] + getHeight() / 4));
                    }
                    break;
                }
            }
        }

    }

    /**
     * ImageItem and ShapeItem are appended on top. Any other object is cast to ImageItem to build
     * its 50x50 layer thumbnail, so an object that is no item fails before it is inserted; it
     * would go before the selected or last entry.
     */
    public void addItem(Object object) {
        if (object instanceof ImageItem || object instanceof ShapeItem) {
            images.add(object);
        } else {
            LayerThumbnail layer = new LayerThumbnail();
            layer.setThumbnail(Bitmap.createScaledBitmap(((ImageItem) object).getBitmap(), 50, 50, true));
            for (int i = 0; i < images.size(); i++) {
                Object item = images.get(i);
                if ((item instanceof ImageItem && ((ImageItem) item).isSelected()) || images.size() == i + 1) {
                    images.add(i, object);
                    break;
                }
            }
            // On an empty list the loop body never runs, so this appends the object.
            if (images.size() == 0) {
                images.add(object);
            }
            // Each layer's index is the count of layers before it: 0 for the first, 1 for the second.
            layer.setIndex(getLayers().size());
            getLayers().add(layer);
        }
    }

    @Override
    public void onItemDrag(Object item, TouchHandler.TouchState touchState) {
        this.touchState.set(touchState);
        this.invalidate();
    }

    @Override
    public void applyTransform(Object item, ImageItem.ImageItemCallback callback) {
        if (item instanceof ShapeItem) {
            ShapeItem shapeItem = (ShapeItem) item;
            callback.set(shapeItem.getPosX(), shapeItem.getPosY(), (flags & 2) == 0,
                    (shapeItem.getScaleX() + shapeItem.getScaleY()) / 2f, (flags & 2) != 0, shapeItem.getScaleX(),
                    shapeItem.getScaleY(), (flags & 1) != 0, shapeItem.getRotation());
        } else {
            ImageItem imageItem = (ImageItem) item;
            callback.set(imageItem.getCenterX(), imageItem.getCenterY(), (flags & 2) == 0,
                    (imageItem.getScaleX() + imageItem.getScaleY()) / 2f, (flags & 2) != 0, imageItem.getScaleX(),
                    imageItem.getScaleY(), (flags & 1) != 0, imageItem.getAngle());
        }
    }

    public boolean isDrawingMode() {
        return drawingMode;
    }

    @Override
    public boolean dragItem(Object item, ImageItem.ImageItemCallback callback, TouchHandler.TouchState touchState) {
        this.touchState.set(touchState);
        boolean updated = false;
        if (item instanceof ImageItem) {
            updated = ((ImageItem) item).setPosition(callback);
        } else {
            updated = ((ShapeItem) item).placeFromPointer(callback);
        }
        if (updated)
            invalidate();
        return updated;
    }

    /**
     * Does nothing before setBitmap, since drawingSettings is still null then.
     */
    public void undoDrawing() {
        if (drawingSettings != null) {
            drawingSettings.undo();
            invalidate();
        }
    }

    @Override
    public void onItemLongPress(Object item, TouchHandler.TouchState touchState) {
        // The image menu is for an ImageItem only; a listener must have been set with
        // setOnLongClickListener.
        if (item instanceof ImageItem)
            showImageMenu((Activity) getContext(), (ImageItem) item, touchState);
        longClickListener.onLongClick(item, touchState);
    }

    /**
     * Like undoDrawing, does nothing before setBitmap.
     */
    public void redoDrawing() {
        if (drawingSettings != null) {
            drawingSettings.redo();
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Renders the whole view through draw, so the background colour, items, strokes and any touch
     * guides showing are all included. The size comes from the view, not from the bitmap, and
     * ARGB_4444 stores 16 bits per pixel.
     */
    public Bitmap getBitmapForSave() {
        Bitmap bitmapForSave = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmapForSave);
        draw(canvas);
        return bitmapForSave;
    }

    public int getDrawingColor() {
        return drawingSettings.getColor();
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public ArrayList<LayerThumbnail> getLayers() {
        return layers;
    }

    public int getLayersCount() {
        return layers.size();
    }

    /**
     * Gives the background bitmap's own pixel size, not the view's; the bitmap must have been set
     * and not yet released by onDetachedFromWindow.
     */
    public int[] getSavedImageDimension() {
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Deprecated
    public int getStickersCount() {
        // Counts every entry in the list, both images and shapes.
        return images.size();
    }

    public int[] getViewDimension() {
        return new int[]{getWidth(), getHeight()};
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (drawRect != null)
                canvas.drawBitmap(bitmap, null, drawRect, null);
        }
        for (int i = 0, count = images.size(); i < count; ++i) {
            Object imageItem = images.get(i);
            if (imageItem instanceof ShapeItem) {
                ((ShapeItem) imageItem).draw(canvas);
            } else
                ((ImageItem) imageItem).draw(canvas);
        }
        if (drawingSettings != null)
            drawingSettings.draw(canvas);
        if (showTouchGuides)
            drawTouchGuides(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (drawingMode) {
            if (drawingSettings != null) {
                drawingSettings.onTouchEvent(ev);
            }
            invalidate();
            result = true;
        } else {
            result = touchHandler.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Replacing drawingSettings drops earlier strokes. A 400x200 bitmap in a 300x300 view is
     * fitted to 300x150 and then moved to (0, 75) so that it is centred vertically.
     */
    public void setBitmap(Bitmap bitmap) {
        drawingSettings = new DrawingSettings();
        this.bitmap = bitmap;
        bitmapBounds = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        drawRect = computeFittedRectFor(bitmapBounds, getWidth(), getHeight(), ScaleMode.FIT);
        drawRect.offsetTo((getWidth() - drawRect.width()) / 2, (getHeight() - drawRect.height()) / 2);
        this.invalidate();
    }

    public void setDrawingColor(int color) {
        this.drawingSettings.setColor(color);
    }

    public void setDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
    }

    /**
     * Keeps the given list itself, so later calls to addItem append thumbnails into the caller's
     * list.
     */
    public void setLayers(ArrayList<LayerThumbnail> layers) {
        this.layers = layers;
    }

    /**
     * The parameter is this class's own OnLongClickListener, so this method is an overload of
     * View.setOnLongClickListener and leaves the View's listener untouched.
     */
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setStrokeWidth(int strokeWidth) {
        if (drawingSettings != null) {
            drawingSettings.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Called from onItemLongPress for every long-pressed item, shapes included, after any image
     * menu has been shown.
     */
    public interface OnLongClickListener {
        void onLongClick(Object object, TouchHandler.TouchState touchState);
    }
}
