/*
 * Main editing hub that loads the photo from the launching intent's data into the shared
 * EditorState, shows it, and fills a horizontal menu from a list of string resource ids. Choosing
 * an item calls onEffectSelected, which hands the id to MenuLauncher to open the matching editor
 * screen. Editor screens read and replace EditorState.bitmap, and onResume redraws from it and
 * rebuilds the thumbnail, so coming back here shows their result. The save dialog writes the
 * current EditorState.bitmap under a timestamp name the user may edit.
 */
package com.galtedor.photoeditorlab.mainmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.galtedor.photocutpasteplus.editor.SaveImageTask;
import com.galtedor.photoeditorlab.utils.BitmapFilter;
import com.galtedor.photoeditorlab.utils.EffectMenuBuilder;
import com.galtedor.photoeditorlab.utils.state.EditorState;

import java.util.Calendar;

// Main menu activity showing a toolbar of available
// effects and the image being edited.
public class MainMenuScreen extends Activity implements EffectSelectListener {

    /**
     * Ids given to EffectMenuBuilder; onEffectSelected forwards whatever id it receives to
     * MenuLauncher, which has a case for each of these ten, and an id with no case there starts
     * nothing.
     */
    private static final int[] effectIds = new int[] {
            R.string.main_menu_adjustment,
            R.string.main_menu_border,
            R.string.main_menu_crop,
            R.string.main_menu_erase,
            R.string.main_menu_photo_window,
            R.string.main_menu_paint,
            R.string.main_menu_filter,
            R.string.main_menu_mirror,
            R.string.main_menu_flip,
            R.string.main_menu_negative };

    /**
     * Data Uri of the launching intent; null when the activity starts without data, and then the
     * EditorState image is left untouched.
     */
    private Uri photoUri;
    private ImageView originalView;
    private MenuLauncher menuLauncher;
    /**
     * Display size in pixels, filled by readScreenSize and used as the bound when the loaded photo
     * is fitted in onCreate.
     */
    private int screenWidth;
    private int screenHeight;
    private HorizontalScrollView effectScroller;

    /**
     * Reads the default display's metrics; it must run before the photo is fitted, otherwise both
     * bounds would still be 0.
     */
    private void readScreenSize() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    /**
     * Shows the scroller and builds its items with this activity as listener; effectScroller must
     * be assigned first, as onCreate does.
     */
    private void setupEffects() {
        effectScroller.setVisibility(View.VISIBLE);
        LinearLayout effectView = (LinearLayout) findViewById(R.id.linearLayout_effects);
        EffectMenuBuilder.build(this, effectView, effectIds, this);
    }

    @Override
    public void onEffectSelected(int effectId) {
        menuLauncher.launchScreen(this, effectId);
    }

    /**
     * The name field is prefilled with a timestamp and the folder label shows the app directory
     * path. Both buttons read the field only when pressed, so user edits take effect, and both
     * start SaveImageTask with the same bitmap and name, differing only in the last flag.
     */
    public void showSaveDialog(Context context) {

        String savingImagefileName;
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero based, so 1 is added and a January date gives a name like
        // 2024-1-5-14-3-9; fields are not zero padded.
        savingImagefileName = c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
                + "-" + c.get(Calendar.HOUR_OF_DAY) + "-"
                + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Image Save");
        alertDialog.setMessage("You can rename image. Image will save at below given path ");

        LayoutInflater factory = this.getLayoutInflater();

        alertDialog.setCancelable(true);
        View v = factory.inflate(R.layout.pe_save_textview, null);
        final EditText nameField = (EditText) v.findViewById(R.id.save_edittext);
        nameField.setText(savingImagefileName);
        TextView folderText = (TextView) v.findViewById(R.id.textview_folder);
        folderText.setText(GalleryStorage.getAppDirectoryPath(getApplicationContext()));
        alertDialog.setView(v);
        alertDialog.setPositiveButton("SAVE",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String fileName = nameField.getText().toString();
                        // An empty name or a missing image skips the save without a message; the
                        // dialog still closes below.
                        if (fileName != null && fileName.length() > 0 && EditorState.bitmap != null) {
                            new SaveImageTask(MainMenuScreen.this, EditorState.bitmap, fileName, false)
                                    .execute();
                        }
                        dialog.dismiss();
                    }
                });

        alertDialog.setNegativeButton("SAVE TO GALLERY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = nameField.getText().toString();
                if (fileName != null && fileName.length() > 0 && EditorState.bitmap != null) {
                    // The flag is true here for the gallery button and false for the plain SAVE
                    // button.
                    new SaveImageTask(MainMenuScreen.this, EditorState.bitmap, fileName, true)
                            .execute();
                }
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {

        // The interstitial is requested before super, which finishes the activity.
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }
    public void onClickExit(View view) {
        finish();
    }

    public void onClickSave(View view) {
        showSaveDialog(this);
    }

    /**
     * Order matters: the no-title feature is requested before setContentView, as Android requires,
     * and the screen size is read before the photo is fitted to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pe_activity_main_menu_screen);
        menuLauncher = new MenuLauncher();
        originalView = (ImageView) findViewById(R.id.imageview_original);
        AdHelper.loadBanner(this);

        effectScroller = (HorizontalScrollView) findViewById(R.id.horizontal_scrolview_effect);
        photoUri = getIntent().getData();
        readScreenSize();

        if (photoUri != null) {
            EditorState.bitmap = BitmapFilter.fitToScreen(BitmapFilter.loadBitmap(this, photoUri), screenWidth, screenHeight);
            EditorState.photoUri = photoUri;
            if (EditorState.bitmap != null) {
                originalView.setImageBitmap(EditorState.bitmap);
                Log.e("size", "screen width " + screenWidth + " height " + screenHeight + " bmp width " + EditorState.bitmap.getWidth() + " height " + EditorState.bitmap.getHeight());
            } else {
                // A photo that could not be loaded closes the screen; finish does not return
                // early, so setupEffects below still runs.
                finish();
            }
        }

        setupEffects();
    }

    /**
     * This also runs when an editor screen closes after storing its result in EditorState.bitmap,
     * so the image and the 100 by 100 thumbnail follow the latest edit.
     */
    @Override
    protected void onResume() {

        if(EditorState.bitmap != null) {
            originalView.setImageBitmap(EditorState.bitmap);
            EditorState.thumbnail = BitmapFilter.fitToScreen(EditorState.bitmap, 100, 100);

        }
        super.onResume();
    }
}
