package com.galtedor.photocutpasteplus.cutlist;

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
import com.galtedor.photocutpasteplus.editor.StickerStorage;
import com.galtedor.photocutpasteplus.photoviewer.SinglePhotoViewerScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of saved cut images; tapping a thumbnail opens it in SinglePhotoViewerScreen.
 */
public class CutListScreen extends AppCompatActivity {

    private LayoutInflater inflater;
    private GridView gridView;
    private ImageLoader thumbnailLoader;
    private List<String> imagePaths;
    private GridImageAdapter adapter;// Adapter for gridview

    /**
     * Opens SinglePhotoViewerScreen activity, if user clicks on gridview image.
     * @param clickedImageIndex position index in gridview/arraylist.
     */
    private void openViewer(int clickedImageIndex) {
        Intent singlePhotoViewer = new Intent(CutListScreen.this, SinglePhotoViewerScreen.class);
        // The viewer reads the path under the "image_path" key, so the key must match on both
        // sides.
        singlePhotoViewer.putExtra("image_path", imagePaths.get(clickedImageIndex));
        startActivity(singlePhotoViewer);
    }

    /**
     * Loads the saved cut images.
     *
     * @return list of saved images path.
     */
    private List<String> loadCutImages() {
        List<File> stickerFiles = StickerStorage.listStickers();
        List<String> imagesPath = new ArrayList<>();
        // A null result from listStickers is treated as no stickers, leaving an empty grid.
        if (stickerFiles != null)
            for (File eachFile : stickerFiles)
                imagesPath.add(eachFile.getPath());

        return imagesPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        gridView = (GridView) findViewById(R.id.gridview_image);
        AdHelper.showInterstitial(this);

        inflater = getLayoutInflater();
        // Thumbnails go through the shared image loader that ApplicationController sets up.
        thumbnailLoader = ImageLoader.getInstance();
        imagePaths = new ArrayList<>();
        // Replaces the empty list made on the line above; onResume reloads it again anyway.
        imagePaths = loadCutImages();
        adapter = new GridImageAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume so images saved in EraseScreen appear on return; the adapter
        // reads imagePaths directly, so reassigning the field and notifying is enough.
        imagePaths = loadCutImages();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Grid view image adapter class. Holds the definition how images need to load into the gridview.
     * And also holds the click event handlers.
     */
    private class GridImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View eachView = convertView;
            if (eachView == null) {
                // Inflated without a parent, so layout params from the item's root are not
                // applied.
                eachView = inflater.inflate(R.layout.grid_item_photo_viewer, null);
            }

            // Image loading
            ImageView imageView = (ImageView) eachView.findViewById(R.id.imageview_grid_item);
            thumbnailLoader.displayImage("file://" + imagePaths.get(position), imageView);

            // Handling click event. Starting single photo view activity
            // to show selected image.
            imageView.setClickable(true);
            // A new listener is set on each bind, so a recycled view always opens the position it
            // now shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openViewer(position);
                }
            });

            return eachView;
        }
    }
}
