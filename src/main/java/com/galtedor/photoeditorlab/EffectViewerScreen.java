/*
 * Shows one of eighteen negative-style effects applied to an image given by the launching Intent,
 * and lets the user save the result. onCreate reads the screen size, the Uri and the effect index,
 * then starts ApplyEffectTask, which shows a spinner, loads and fits the image off the UI thread,
 * applies the effect chosen by index, and on the UI thread swaps the result into the shared bitmap
 * field and the image view. The save button opens a name dialog that hands that bitmap to
 * SaveImageTask. onDestroy either cancels a running task or recycles the bitmap and drops the
 * view.
 */
package com.galtedor.photoeditorlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.galtedor.photocutpasteplus.editor.SaveImageTask;
import com.galtedor.photoeditorlab.mainmenu.negative.NegativeEffects;
import com.galtedor.photoeditorlab.utils.BitmapFilter;

import java.util.Calendar;

public class EffectViewerScreen extends Activity {

    private ImageView imageView;
    private Uri imageUri;
    /**
     * Display size in pixels, read in onCreate before the task starts; the loaded image is fitted
     * to it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Chosen effect from the "effect" Intent extra, 0 when absent; values 0 to 17 pick the effect
     * with that number, any other value leaves no result.
     */
    private int effectIndex = 0;
    /**
     * Kept so onDestroy can tell whether the work is still running.
     */
    private ApplyEffectTask effectTask;
    /**
     * Shared by the task and the UI: first the loaded and fitted source, then the displayed result
     * that saving reads.
     */
    Bitmap bitmap = null;


    /**
     * getting screen size
     */
    private void readScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // Raw metrics of the default display, with no swap for orientation.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * Called only from onDestroy when no task is pending, so the bitmap is not recycled under
     * running work.
     */
    private void releaseResources() {

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (imageView != null) {
            imageView.destroyDrawingCache();
            imageView = null;
        }
    }

    /**
     * asking image name popup
     */
    public void showSaveDialog(Context context) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added and January shows as 1; no field is
        // zero-padded. This only prefills the editable name.
        String date = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("File Save");
        alertDialog.setMessage("You can rename file. Image will save at below given path ");

        LayoutInflater inflater = getLayoutInflater();
        alertDialog.setCancelable(true);
        View view = inflater.inflate(R.layout.pe_save_textview, null);
        final EditText editText = (EditText) view.findViewById(R.id.save_edittext);
        editText.setText(date);

        TextView textViewFolder = (TextView) view.findViewById(R.id.textview_folder);
        // Shows the app's save folder beside the editable name.
        textViewFolder.setText(GalleryStorage.getAppDirectoryPath(getApplicationContext()));
        alertDialog.setView(view);
        alertDialog.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String imageName = editText.getText().toString();
                // An empty name or a missing bitmap saves nothing, yet the dialog still closes.
                // The two buttons differ only in the last SaveImageTask argument.
                if (imageName != null && imageName.length() > 0 && bitmap != null) {
                    new SaveImageTask(EffectViewerScreen.this, bitmap, imageName, false).execute();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("SAVE TO GALLERY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String imageName = editText.getText().toString();
                if (imageName != null && imageName.length() > 0 && bitmap != null) {
                    new SaveImageTask(EffectViewerScreen.this, bitmap, imageName, true).execute();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // The interstitial shows only when an image was supplied.
        if (imageUri != null) {
            AdHelper.showInterstitial(this);
        }
        super.onBackPressed();
    }

    /**
     * on click save image button
     */
    public void onClickSaveImage(View view) {
        // Saving is offered only after a result has been set.
        if (bitmap != null) {

            showSaveDialog(this);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pe_activity_effect_viewer_screen);

        // The view must exist before the task starts, since applyResult writes into it.
        imageView = (ImageView) findViewById(R.id.imageview_gallery);

        readScreenSize();

        AdHelper.loadBanner(this);

        imageUri = getIntent().getData();
        effectIndex = getIntent().getIntExtra("effect", 0);
        // Without a Uri no task runs, bitmap stays null and the save button does nothing.
        if (imageUri != null) {
            effectTask = (ApplyEffectTask) new ApplyEffectTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // A task still running is cancelled and its dialog closed, so no late result reaches the
        // released view; the bitmap it works on is left to it.
        if (effectTask != null && effectTask.getStatus() != AsyncTask.Status.FINISHED) {
            effectTask.cancel(false);
            effectTask.progressDialog.dismiss();
        } else
            releaseResources();
        super.onDestroy();
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread; after cancel, onPostExecute is skipped, which keeps a late result out of the
     * destroyed screen.
     */
    private class ApplyEffectTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Not cancelable, so it stays until applyResult or onDestroy dismisses it.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EffectViewerScreen.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Creating...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // execute() passes no strings and applyEffect does not read them.
            return applyEffect(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyResult(bitmap);
        }

        protected Bitmap applyEffect(String... strings) {

            // The field is written from the worker thread, so until applyResult runs it holds the
            // fitted source, not a result.
            bitmap = BitmapFilter.loadBitmap(EffectViewerScreen.this, imageUri);
            bitmap = BitmapFilter.fitToScreen(bitmap, screenWidth, screenHeight);

            // A failed load or fit gives null, and the task then returns null.
            if (bitmap != null) {
                Log.d("size", "" + bitmap.getWidth() + " " + bitmap.getHeight() + " " + screenWidth + " " + screenHeight);
                // For example, effect 3 returns negative3 of the fitted image; an index outside 0
                // to 17 falls through to null.
                switch (effectIndex) {
                    case 0:
                        return NegativeEffects.negative0(bitmap);

                    case 1:
                        return NegativeEffects.negative1(bitmap);

                    case 2:
                        return NegativeEffects.negative2(bitmap);

                    case 3:
                        return NegativeEffects.negative3(bitmap);

                    case 4:
                        return NegativeEffects.negative4(bitmap);

                    case 5:
                        return NegativeEffects.negative5(bitmap);

                    case 6:
                        return NegativeEffects.negative6(bitmap);

                    case 7:
                        return NegativeEffects.negative7(bitmap);

                    case 8:
                        return NegativeEffects.negative8(bitmap);

                    case 9:
                        return NegativeEffects.negative9(bitmap);

                    case 10:
                        return NegativeEffects.negative10(bitmap);

                    case 11:
                        return NegativeEffects.negative11(bitmap);

                    case 12:
                        return NegativeEffects.negative12(bitmap);

                    case 13:
                        return NegativeEffects.negative13(bitmap);

                    case 14:
                        return NegativeEffects.negative14(bitmap);

                    case 15:
                        return NegativeEffects.negative15(bitmap);

                    case 16:
                        return NegativeEffects.negative16(bitmap);

                    case 17:
                        return NegativeEffects.negative17(bitmap);
                }
            }
            return null;
        }

        protected void applyResult(Bitmap bmp) {
            // The field still holds the fitted source, which is recycled before the result
            // replaces it so only one bitmap is kept; System.gc only asks for a collection.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            bitmap = bmp;
            progressDialog.dismiss();
            // With a null result the view keeps its previous content and the field stays null, so
            // saving does nothing.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
