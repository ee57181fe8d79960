/*
 * Shows a picker of remote images fetched from a JSON feed, grouped into albums, and returns the
 * chosen image's URL to the caller. onCreate starts LoadAlbumsTask, which downloads and parses the
 * feed off the UI thread and groups consecutive entries by image type. The task then builds one
 * album tile per group and fills the grid with the first group. Tapping an album tile swaps the
 * grid adapter's contents, and tapping a grid thumbnail runs selectImage, which loads the full
 * image and finishes with RESULT_OK. The imageLoader and inflater fields must be set in onCreate
 * before the task's result arrives, since album tiles and grid cells both use them.
 */
package com.example.remotegallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtedor.photocutpasteplus.R;
import com.galtedor.photocutpasteplus.editor.AdHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGallery extends Activity implements StickerListener {

    private LinearLayout albumContainer;
    private GridView gridView;
    private AlbumAdapter adapter;
    private LayoutInflater inflater;
    /**
     * One inner list per album, in feed order. It is set only by LoadAlbumsTask when at least one
     * album was found, and each inner list holds at least one image.
     */
    private List<List<RemoteImage>> albums;

    ImageLoader imageLoader;

    /**
     * Reads the "remote_gallery" array and builds one RemoteImage per entry from its "url",
     * "thumbnail" and "image_type" strings. A JSONException stops parsing, and the entries read
     * before it are returned. So a missing key in the third entry yields a list of two, and a
     * missing array yields an empty list.
     */
    private List<RemoteImage> parseImages(String jsonStr) {
        List<RemoteImage> images = new ArrayList<RemoteImage>();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
            JSONArray jsonImages = jsonObj.getJSONArray("remote_gallery");
            if (jsonImages != null && jsonImages.length() > 0) {
                for (int i = 0; i < jsonImages.length(); i++) {
                    JSONObject c = jsonImages.getJSONObject(i);
                    RemoteImage remoteImage = new RemoteImage();
                    remoteImage.setUrl(c.getString("url"));
                    remoteImage.setThumbnail(c.getString("thumbnail"));
                    remoteImage.setImageType(c.getString("image_type"));
                    images.add(remoteImage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }
    /**
     * Splits the list into runs of consecutive images with the same image type, keeping feed
     * order, so equal types that are not adjacent form separate albums. Example: types A, A, B, A
     * give [[A, A], [B], [A]]. An empty input gives an empty list. Each run added holds at least
     * one image, which showAlbums relies on when it reads get(0).
     */
    private List<List<RemoteImage>> groupByType(List<RemoteImage> images) {
        List<List<RemoteImage>> albumList = new ArrayList<List<RemoteImage>>();
        List<RemoteImage> imageList = new ArrayList<RemoteImage>();
        String lastType = null;

        for (int i = 0; i < images.size(); i++) {
            if (lastType == null) {
                lastType = images.get(i).getImageType();
                imageList = new ArrayList<RemoteImage>();
                imageList.add(images.get(i));
            } else if (lastType.equals(images.get(i).getImageType())) {
                imageList.add(images.get(i));
            } else {
                if(imageList!=null && imageList.size()>0)
                albumList.add(imageList);
                lastType = images.get(i).getImageType();
                imageList = new ArrayList<RemoteImage>();
                imageList.add(images.get(i));
            }
        }

        // Adds the last run, which the loop leaves open because it only closes a run when the type
        // changes.
        if (imageList!=null && imageList.size() > 0 && !albumList.contains(imageList)) {
            albumList.add(imageList);
        }

        return albumList;
    }

    /**
     * Fetches the feed over HTTP and joins its lines with no separator, which JSON parsing
     * tolerates. Any exception returns null, which loadAlbums turns into a null result, and the
     * activity then finishes.
     */
    private String downloadJson(){
        URL url;
        String line = "", jsonStr = null;
        try {
            url = new URL("http://content.example/uploads/remote_gallery/remote_gallery.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            jsonStr = "";
            while ((line = in.readLine()) != null) {
                jsonStr += line;
            }
            in.close();
        }catch (Exception e){
            jsonStr = null;
        }
        return jsonStr;
    }


    /**
     * Adds one tile per album, labelled with the first image's type and showing that image's
     * thumbnail. Each photo view carries its album list as a tag, so the click handler can refill
     * the grid without looking up an index.
     */
    public void showAlbums(){
        if(albums!=null && albums.size()>0){
            for(int i=0;i<albums.size();i++){
                LayoutInflater layoutInflater = LayoutInflater.from(RemoteGallery.this);
                View albumView = layoutInflater.inflate(R.layout.album_remote_gallery, null);
                ImageView selected_photo=(ImageView)albumView.findViewById(R.id.selected_photo);
                TextView albumName=(TextView)albumView.findViewById(R.id.textview_album_name);
                albumName.setText(albums.get(i).get(0).getImageType());
                final  String url=albums.get(i).get(0).getUrl();
                albumView.setTag(url);
                imageLoader.displayImage(albums.get(i).get(0).getThumbnail(),
                        selected_photo);

                albumContainer.addView(albumView);
                // Converts 80 dp to pixels for this screen, for example 160 px at density 2.0. The
                // label gets the same width so it lines up under the thumbnail.
                int imageSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                        getResources().getDisplayMetrics());

                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                imgParams.leftMargin = 2;
                imgParams.rightMargin = 2;
                imgParams.weight = 1;
                selected_photo.setLayoutParams(imgParams);
                selected_photo.setTag(albums.get(i));

                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(imageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                albumName.setLayoutParams(txtParams);

                selected_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter holds its own copy of the items, so clearing it leaves the
                        // lists in the albums field intact.
                        adapter.clearItems();
                        adapter.addItems((List<RemoteImage>) v.getTag());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Loads the full image through the shared loader with the default options set at application
     * start, then returns only its URL under "imgpath" and finishes. With no network, a toast is
     * shown and nothing else happens. On failure or cancellation the dialog closes and the user
     * stays on this screen.
     */
    public void selectImage(final RemoteImage image){
        if(NetworkUtils.isNetworkAvailable(this)) {

            ImageLoader imageLoader = ImageLoader.getInstance();

            final ProgressDialog progressDialog = new ProgressDialog(this);
            imageLoader.loadImage(image.getUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // The dialog cannot be cancelled, so the user waits until one of the
                    // completion callbacks dismisses it.
                    progressDialog.setMessage("loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Intent intent = new Intent();
                    intent.putExtra("imgpath", image.getUrl());
                    setResult(RESULT_OK, intent);
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    progressDialog.dismiss();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressDialog.dismiss();
                }
            });
        }else{
            Toast.makeText(this,"Please check network connection.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStickerSelected(RemoteSticker remoteSticker) {

    }

    /**
     * Runs loadAlbums on a background thread and passes its result to onAlbumsLoaded on the UI
     * thread. A progress dialog covers the wait from onPreExecute until then.
     */
    private class LoadAlbumsTask extends AsyncTask<String, Void, List<List<RemoteImage>>> {
        private ProgressDialog progressDialog;

        @Override
        protected List<List<RemoteImage>> doInBackground(String... params) {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(List<List<RemoteImage>> lists) {
            onAlbumsLoaded(lists);
        }

        /**
         * Checks the network again because it may have dropped since onCreate. Returns null when
         * offline or when the download fails, and otherwise a list of albums, which may be empty.
         */
        protected List<List<RemoteImage>> loadAlbums(String... params) {
            if(NetworkUtils.isNetworkAvailable(RemoteGallery.this)) {
                String jsonStr = downloadJson();
                if(jsonStr!=null)
                return groupByType(parseImages(jsonStr));

            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RemoteGallery.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * A null or empty result closes the activity. Otherwise the albums are stored before
         * showAlbums runs, because it reads that field, and the grid starts on the first album.
         */
        protected void onAlbumsLoaded(List<List<RemoteImage>> albums) {
            progressDialog.dismiss();
            if(albums!=null && albums.size()>0) {
                RemoteGallery.this.albums = albums;
                showAlbums();
                adapter = new AlbumAdapter(albums.get(0));
                gridView.setAdapter(adapter);
            }else{
                finish();
            }
            super.onPostExecute(albums);
        }
    }

    private class AlbumAdapter extends BaseAdapter{
        List<RemoteImage> items = new ArrayList<>();

        public AlbumAdapter(List<RemoteImage> imageList) {
            items.addAll(imageList);
        }

        public void clearItems(){
            items.clear();
        }

        public void addItems(List<RemoteImage> imgList){
            items.addAll(imgList);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled cell when one is given and rebinds both its thumbnail and its click
         * listener, so a recycled cell selects the image at its current position.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null){
                view = inflater.inflate(R.layout.remote_gallery_item,null);
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.imageview_remote_gallery_item);
            imageLoader.displayImage(items.get(i).getThumbnail(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage(items.get(i));
                }
            });
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_gallery);
        gridView = (GridView)findViewById(R.id.gridview_remote_gallery);
        imageLoader = ImageLoader.getInstance();
        albumContainer = (LinearLayout)findViewById(R.id.album_container);
        inflater = getLayoutInflater();
        // When offline the activity finishes at once rather than showing an empty gallery; the
        // task checks the network again before downloading.
        if(NetworkUtils.isNetworkAvailable(this)) {
            AdHelper.loadNativeBanner(this, (LinearLayout) findViewById(R.id.layout_native_banner_ads));
            new LoadAlbumsTask().execute();
        }else {
            Toast.makeText(this,"Check network connection!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
