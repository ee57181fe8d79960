/*
 * Start screen that shows ads and an app wall, then routes each button to a screen. A button
 * stores its choice in pendingAction and calls runPendingAction. On API 23 and up,
 * runPendingAction first gets write-storage permission, and onRequestPermissionsResult repeats the
 * same dispatch once the user grants it. Actions that need an image record in nextScreen where the
 * image goes and start a picker, gallery, camera or remote gallery. onActivityResult decodes the
 * chosen image into the shared BitmapHolder.bitmap, and openNextScreen opens the crop, paste or
 * editor screen.
 */
package com.galtedor.photocutpasteplus;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.example.adslibrary.AppItem;
import com.example.adslibrary.AppWall;
import com.example.adslibrary.LocalAdsLoader;
import com.example.remotegallery.NetworkUtils;
import com.example.remotegallery.RemoteGallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtedor.photocutpasteplus.crop.CropScreen;
import com.galtedor.photocutpasteplus.cutlist.CutListScreen;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.BitmapHolder;
import com.galtedor.photocutpasteplus.paste.StickerPasteScreen;
import com.galtedor.photocutpasteplus.photoviewer.PhotoGridScreen;
import com.galtedor.photoeditorlab.utils.BitmapFilter;
import com.galtedor.photoeditorlab.utils.PhotoPicker;
import com.galtedor.photoeditorlab.mainmenu.MainMenuScreen;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Holds the camera output uri before capture and the first chosen uri after a result; a camera
     * result is read back from this field.
     */
    private Uri imageUri;
    /**
     * Set once ads start, so loadAds creates the loader at most once per activity instance.
     */
    private boolean adsLoaded;
    /**
     * Stays null until loadAds runs while online and permitted; onBackPressed decides on that.
     */
    LocalAdsLoader adLoader;
    /**
     * Fallback size in pixels when measureScreen fails; it is the target size for
     * decodeSampledBitmap.
     */
    private int screenWidth = 720;
    private int screenHeight = 1200;

    private void measureScreen() {
        // Any exception keeps the defaults; otherwise both values come from the default display's
        // metrics.
        try {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception e) {
            // keep the default size
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        measureScreen();
        // The banners and wall are independent of permission; loadAds does nothing yet if storage
        // permission is missing on API 23 and up, or if offline.
        AdHelper.showInterstitial(this);
        AdHelper.loadNativeBanner(this, (LinearLayout) findViewById(R.id.layout_native_banner_ads));
        showAppWall();
        loadAds();
    }

    private void showAppWall() {
        List<AppItem> moreApp = new ArrayList<AppItem>();

        AppItem photobackgroundchanger = new AppItem();
        photobackgroundchanger.setImageUri("drawable://" + R.drawable.photo_background_changer_plus);
        photobackgroundchanger.setPackageName("com.galtedor.photobackgroundchangerplus");
        photobackgroundchanger.setTitle("Photo Background Changer Plus");
        photobackgroundchanger.setIconResId(R.drawable.photo_background_changer_plus);
        moreApp.add(photobackgroundchanger);

        AppItem cutPasteWaterfall = new AppItem();
        cutPasteWaterfall.setImageUri("drawable://" + R.drawable.cut_paste_waterfall_photo);
        cutPasteWaterfall.setPackageName("com.galtedor.photocutpastewaterfallbg");
        cutPasteWaterfall.setTitle("Waterfall Backgrounds");
        cutPasteWaterfall.setIconResId(R.drawable.cut_paste_waterfall_photo);
        moreApp.add(cutPasteWaterfall);

        AppItem billboard = new AppItem();
        billboard.setImageUri("drawable://" + R.drawable.billboard_photo_frames);
        billboard.setPackageName("com.galtedor.billboardframes1");
        billboard.setTitle("Billboard Photo Frame");
        billboard.setIconResId(R.drawable.billboard_photo_frames);
        moreApp.add(billboard);

        AppItem wildAnimal = new AppItem();
        wildAnimal.setImageUri("drawable://" + R.drawable.wild_animal_photo_background);
        wildAnimal.setPackageName("com.galtedor.wildlifephotobg");
        wildAnimal.setTitle("Wild Animal Photo");
        wildAnimal.setIconResId(R.drawable.wild_animal_photo_background);
        moreApp.add(wildAnimal);

        AppItem mainHair = new AppItem();
        mainHair.setImageUri("drawable://" + R.drawable.main_hair_beard_mustache);
        mainHair.setPackageName("com.galtedor.manhairmustachebeard");
        mainHair.setTitle("Main Hair Beard And Mustache");
        mainHair.setIconResId(R.drawable.main_hair_beard_mustache);
        moreApp.add(mainHair);

        AppItem women = new AppItem();
        women.setImageUri("drawable://" + R.drawable.ic_launcher_women_saree_fashion_montage);
        women.setPackageName("com.galtedor.photomontagewomensaree");
        women.setTitle("Women Saree dress");
        women.setIconResId(R.drawable.ic_launcher_women_saree_fashion_montage);
        moreApp.add(women);

        AppWall appWallBuilder = new AppWall();
        appWallBuilder.show(this, (LinearLayout) findViewById(R.id.layout_start_wall), null, moreApp, Color.BLUE);
    }

    /**
     * Inserts an empty MediaStore image entry and returns its content uri, or null if the insert
     * fails; the camera then writes into that entry through EXTRA_OUTPUT.
     */
    private Uri createCameraUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Camera_Example.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
        return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void onClickSelectImageFromGallery(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 1000 is matched in onActivityResult, where data.getData() is the chosen
        // image.
        startActivityForResult(photoPickerIntent, 1000);
    }

    public void onClickSelectImageFromCamera(View view) {
        imageUri = createCameraUri();
        // With no uri the camera is not started and nothing else happens.
        if (imageUri != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, 1001);
        }
    }

    public void onClickCutPhoto(View view) {
        // Click handlers only set pendingAction (1 to 6), so onRequestPermissionsResult can replay
        // the same action after the permission dialog.
        pendingAction = 1;
        runPendingAction();
    }

    public void onClickPastePhoto(View view) {
        pendingAction = 2;
        runPendingAction();
    }

    public void onClickPastePhotoFromServer(View view) {
        pendingAction = 3;
        runPendingAction();
    }

    public void onClickPhotoEditor(View view) {
        pendingAction = 4;
        runPendingAction();
    }

    public void onClickCutList(View view)
    {
        pendingAction = 5;
        runPendingAction();
    }

    public void onClickViewPhotos(View view) {
        pendingAction = 6;
        runPendingAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickMore(View view) {
        try {
            // If no installed app handles the market: scheme, the ActivityNotFoundException leads
            // to the same page as a web address.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=" + "EXAMPLE+DEVELOPER")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id="
                            + "EXAMPLE+DEVELOPER")));
        }
    }

    private void runPendingAction() {
        // Permission is asked for only when it is missing on API 23 or higher; below 23 it is
        // granted at install, so the action runs straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // This is true after an earlier denial without the never-ask-again choice; a dialog
            // then explains why, and the request is sent only when OK is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.need_permission_title));
                alertDialog.setMessage(getString(R.string.permission_msg));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Code 1002 is matched in onRequestPermissionsResult, which then
                                // runs pendingAction.
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1002);
                            }
                        });
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1002);
            }
        } else {
            // nextScreen tells openNextScreen where the image goes: 0 crop, 1 sticker paste, 2
            // editor menu. Picker results come back with request code 11. Cases 5 and 6 open
            // screens that need no image and leave nextScreen unchanged.
            switch (pendingAction)
            {
                case 1:
                    nextScreen = 0;
                    PhotoPicker.pick(this, 1, 1, 11, false);
                    break;
                case 2:
                    nextScreen = 1;
                    PhotoPicker.pick(this, 1, 1, 11, false);
                    break;
                case 3:
                    nextScreen = 1;
                    Intent remoteGallery = new Intent(MainActivity.this, RemoteGallery.class);
                    startActivityForResult(remoteGallery, 1300);
                    break;
                case 4:
                    nextScreen = 2;
                    PhotoPicker.pick(this, 1, 1, 11, false);
                    break;
                case 5:
                    Intent cutList = new Intent(MainActivity.this, CutListScreen.class);
                    startActivity(cutList);
                    break;
                case 6:
                    Intent photoviewer = new Intent(MainActivity.this, PhotoGridScreen.class);
                    startActivity(photoviewer);
                    break;
                default:
                    break;
            }
        }

        // Runs after every click in either branch; it only does something once permission and
        // network allow, and only the first time.
        loadAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Ads are tried first, so a grant starts them along with the action.
        loadAds();
        switch (requestCode) {
            case 1002: {
                // Only the first result is checked because one permission was asked for; an empty
                // array (request interrupted) or a denial runs nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (pendingAction)
                    {
                        case 1:
                            nextScreen = 0;
                            PhotoPicker.pick(this, 1, 1, 11, false);
                            break;
                        case 2:
                            nextScreen = 1;
                            PhotoPicker.pick(this, 1, 1, 11, false);
                            break;
                        case 3:
                            nextScreen = 1;
                            Intent remoteGallery = new Intent(MainActivity.this, RemoteGallery.class);
                            startActivityForResult(remoteGallery, 1300);
                            break;
                        case 4:
                            nextScreen = 2;
                            PhotoPicker.pick(this, 1, 1, 11, false);
                            break;
                        case 5:
                            Intent cutList = new Intent(MainActivity.this, CutListScreen.class);
                            startActivity(cutList);
                            break;
                        case 6:
                            Intent photoviewer = new Intent(MainActivity.this, PhotoGridScreen.class);
                            startActivity(photoviewer);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Last button choice, 1 to 6; 0 before any click, which dispatches to nothing.
     */
    private int pendingAction;
    /**
     * Read by openNextScreen; any value other than 1 or 2 goes to the crop screen.
     */
    private int nextScreen = 0;

    private void openNextScreen(Uri imageUri) {
        if (nextScreen == 1) {
            // The paste screen gets no uri and works from BitmapHolder.bitmap; the other two
            // screens receive the uri as intent data.
            Intent i = new Intent(MainActivity.this, StickerPasteScreen.class);
            startActivity(i);
        } else if (nextScreen == 2) {
            Intent i = new Intent(this, MainMenuScreen.class);
            i.setData(imageUri);
            startActivity(i);
        } else {
            Intent i = new Intent(MainActivity.this, CropScreen.class);
            i.setData(imageUri);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no screen opens.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1300) {
                // The remote gallery returns an image path in the "imgpath" extra. ImageLoader
                // fetches it asynchronously, and only on success are the bitmap stored and the
                // next screen opened; failure or cancel does nothing.
                String pathFromServer = data.getStringExtra("imgpath");
                ImageLoader.getInstance().loadImage(pathFromServer, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        BitmapHolder.bitmap = bitmap;
                        openNextScreen(Uri.parse(s));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else if (requestCode == 11 || requestCode == 1000 || requestCode == 1001) {
                // The gallery (1000) answers with its uri as data and the camera (1001) wrote to
                // imageUri; both go on like an image from the picker.
                final Parcelable[] parcelableUris = requestCode == 1000 ? new Parcelable[]{data.getData()}
                        : requestCode == 1001 ? new Parcelable[]{imageUri}
                        : data.getParcelableArrayExtra("nl.changer.polypicker.extra.selected_image_uris");

                // A picker result without the selected-uris extra ends here.
                if (parcelableUris == null) {
                    return;
                }

                // Java doesn't allow array casting, this is a little hack
                Uri[] uris = new Uri[parcelableUris.length];
                // arraycopy checks each element's type at run time, so an element that is not a
                // Uri throws ArrayStoreException.
                System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

                // An empty array opens nothing.
                if (uris != null && uris.length > 0) {
                    imageUri = uris[0];
                    // The editor gets only the uri, so no bitmap is decoded for it.
                    if (nextScreen == 2) {
                        openNextScreen(imageUri);
                    } else {
                        // Cleared first so a bitmap from an earlier pick cannot be shown if this
                        // decode fails.
                        BitmapHolder.bitmap = null;
                        new AsyncTask<Uri, Void, String>() {
                            @Override
                            protected String doInBackground(Uri... uris) {
                                if (uris[0] != null) {
                                    // The uri is turned into a file path by
                                    // BitmapFilter.getRealPath and decoded against the screen
                                    // size; a null uri or path leaves the holder null.
                                    String imagePath = BitmapFilter.getRealPath(MainActivity.this, uris[0]);
                                    if (imagePath != null) {
                                        BitmapHolder.bitmap = BitmapFilter.decodeSampledBitmap(imagePath, screenWidth, screenHeight);
                                    }
                                }
                                return null;
                            }

                            protected void onPostExecute(String selectedFilePath) {
                                // The holder stays null when the path could not be resolved, and
                                // nothing opens.
                                if (BitmapHolder.bitmap != null) {
                                    // onPostExecute runs on the main thread, so starting the next
                                    // activity here is allowed.
                                    openNextScreen(imageUri);
                                }
                            }
                        }.execute(imageUri);
                    }
                }
            }
        }
    }

    private void loadAds() {
        // The permission test from runPendingAction turned around: either permission is granted or
        // the API level is below 23.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(NetworkUtils.isOnline(MainActivity.this) && !adsLoaded) {
                // The flag is set before loading so later calls skip, even while this load is
                // still in progress.
                adsLoaded = true;
                adLoader = new LocalAdsLoader();
                adLoader.load(MainActivity.this, "http://ads.example/webController/page_details_on_json/42", getString(R.string.tyr_our_more_apps), Color.parseColor("#228f53"), Color.parseColor("#d05548"), -1);
                Log.e("app", "load local ads");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once the loader exists, back presses go to it instead, and super.onBackPressed runs only
        // when no ads were loaded.
        if(adLoader != null)
        {
            adLoader.handleBackPressed(MainActivity.this);
        } else {
            super.onBackPressed();
        }
    }
}
