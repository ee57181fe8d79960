/*
 * Shows every file in the GalleryStorage app directory as a grid of thumbnails and opens a tapped
 * one in SinglePhotoViewerScreen. The path list is rebuilt in onCreate and again in every
 * onResume, so a file deleted in the viewer disappears when the user comes back. The inner adapter
 * reads the outer photoPaths field directly, so a refresh only needs to replace that field and
 * call notifyDataSetChanged. All thumbnails go through the shared Universal Image Loader.
 */
package com.galtedor.photocutpasteplus.photoviewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;
import com.galtedor.photocutpasteplus.editor.GalleryStorage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridScreen extends AppCompatActivity {

    private GridView gridView;
    private LayoutInflater inflater;
    /**
     * Grid position equals list index, and getCount, getItem, getView and openViewer all index
     * this same list.
     */
    private List<String> photoPaths;
    private ImageLoader imageLoader;
    private PhotoGridAdapter adapter;

    /**
     * The path travels under the "image_path" key, which SinglePhotoViewerScreen reads in
     * onCreate, so the two keys must stay identical. The position must be valid for the list held
     * right now.
     */
    private void openViewer(int position) {
        Intent intent = new Intent(this, SinglePhotoViewerScreen.class);
        intent.putExtra("image_path", photoPaths.get(position));
        startActivity(intent);
    }

    /**
     * Never returns null. An empty list comes back when the directory is null, is not a directory,
     * or listFiles returns null. Paths keep the order listFiles gives, and every entry is added
     * without filtering by type.
     */
    private List<String> loadPhotoPaths() {
        List<String> paths = new ArrayList<>();
        File folder = GalleryStorage.getAppDirectory();
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (int x = 0; x < files.length; x++) {
                    paths.add(files[x].getPath());
                }
            }
        }
        return paths;
    }

    @Override
    public void onBackPressed() {
        // The interstitial request runs before the default back handling finishes the activity.
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        gridView = findViewById(R.id.gridview_image);
        AdHelper.loadNativeBanner(this, findViewById(R.id.layout_native_banner_ads));
        inflater = getLayoutInflater();
        imageLoader = ImageLoader.getInstance();

        photoPaths = new ArrayList<>();
        // The list is filled before the adapter exists, so the first layout already has items.
        photoPaths = loadPhotoPaths();
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first start the directory is read twice.
        photoPaths = loadPhotoPaths();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled cell is reused as is, and only a new one is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_photo_viewer, null);
            }
            ImageView imageView = view.findViewById(R.id.imageview_grid_item);
            // The image is set on every bind, so a recycled cell shows the path for its new
            // position.
            imageLoader.displayImage("file://" + photoPaths.get(position), imageView);
            imageView.setClickable(true);
            // A fresh listener captures this bind's position and replaces the one from the cell's
            // earlier item.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openViewer(position);
                }
            });
            return view;
        }
    }
}
