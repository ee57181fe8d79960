/*
 * Lets the user pick several stickers from a remote JSON feed and returns their URLs.
 * LoadStickersTask downloads the feed named by a string resource, parses it, and groups
 * consecutive stickers by type. Its UI-thread result builds a ViewPager with one StickerFragment
 * per group. Each fragment reports taps through onStickerSelected, which prepends the sticker to
 * selectedStickers, shown in the list view, where a long press removes it. onDone returns the URLs
 * still in selectedStickers.
 */
package com.example.remotegallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class RemoteStickers extends FragmentActivity implements StickerListener {

    private ListView listView;
    private StickerAdapter adapter;
    private ViewPager pager;
    private LayoutInflater inflater;
    /**
     * Set only when the task found at least one group. StickerPagerAdapter reads it in its
     * constructor, so setupPager must run after this field is assigned.
     */
    private List<List<RemoteSticker>> stickerGroups;
    private List<String> pagerTitles;
    ImageLoader imageLoader;
    /**
     * Shared by reference with StickerAdapter, so additions from onStickerSelected and removals by
     * long press both change what onDone returns.
     */
    private List<RemoteSticker> selectedStickers = new ArrayList<RemoteSticker>();

    /**
     * Builds one RemoteSticker per entry of the "remote_stickers" array from its "url" and
     * "image_type". A JSONException stops parsing and returns the stickers read so far, so a
     * missing array gives an empty list.
     */
    private List<RemoteSticker> parseStickers(String jsonStr) {
        List<RemoteSticker> stickers = new ArrayList<RemoteSticker>();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
            JSONArray jsonStickers = jsonObj.getJSONArray("remote_stickers");
            if (jsonStickers != null && jsonStickers.length() > 0) {
                for (int i = 0; i < jsonStickers.length(); i++) {
                    JSONObject c = jsonStickers.getJSONObject(i);
                    RemoteSticker remoteSticker = new RemoteSticker();
                    remoteSticker.setUrl(c.getString("url"));
                    remoteSticker.setImageType(c.getString("image_type"));
                    stickers.add(remoteSticker);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    /**
     * Splits the stickers into runs of consecutive entries whose types match ignoring case, in
     * feed order; types Cats, cats, Dogs give two groups. Each group's type is also appended to
     * pagerTitles, so onCreate must create that list before the task starts.
     */
    private List<List<RemoteSticker>> groupStickers(List<RemoteSticker> stickers) {
        List<List<RemoteSticker>> stickerList = new ArrayList<List<RemoteSticker>>();
        List<RemoteSticker> imageList = new ArrayList<RemoteSticker>();
        String lastType = "";

        for (int i = 0; i < stickers.size(); i++) {
            if (lastType != "") {
                if (!stickers.get(i).getImageType().equalsIgnoreCase(lastType)) {
                    stickerList.add(imageList);
                    imageList = new ArrayList<RemoteSticker>();
                    imageList.add(stickers.get(i));
                    lastType = stickers.get(i).getImageType();
                } else {
                    imageList.add(stickers.get(i));
                    lastType = stickers.get(i).getImageType();
                }
            } else {
                imageList.add(stickers.get(i));
                lastType = stickers.get(i).getImageType();
            }
        }

        // Adds the final run, which the loop leaves open because it only closes a run when the
        // type changes.
        if (imageList!=null && imageList.size() > 0 && !stickerList.contains(imageList)) {
            stickerList.add(imageList);
        }

        for(int i=0;i<stickerList.size();i++){
            pagerTitles.add(stickerList.get(i).get(0).getImageType());
        }

        return stickerList;
    }

    /**
     * Reads the feed with its lines joined and no separator. Any exception yields null, so
     * loadStickers returns null and the activity finishes.
     */
    private String downloadJson(){
        URL url;
        String line = "", jsonStr = null;
        try {
            url = new URL(getString(R.string.sticker_url));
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

    private void setupPager(){
        pager = (ViewPager)findViewById(R.id.pager);
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Inserting at index 0 keeps the newest pick first: picking X and then Y lists Y, X, and
     * onDone returns them in that order. The same sticker can be added more than once.
     */
    @Override
    public void onStickerSelected(RemoteSticker remoteSticker) {
        selectedStickers.add(0,remoteSticker);
        adapter.notifyDataSetChanged();
    }

    private class LoadStickersTask extends AsyncTask<String, Void, List<List<RemoteSticker>>> {

        @Override
        protected List<List<RemoteSticker>> doInBackground(String... params) {
            return loadStickers(params);
        }

        @Override
        protected void onPostExecute(List<List<RemoteSticker>> lists) {
            onStickersLoaded(lists);
        }

        protected List<List<RemoteSticker>> loadStickers(String... params) {
            if(NetworkUtils.isNetworkAvailable(RemoteStickers.this)) {
                String jsonStr = downloadJson();
                if(jsonStr!=null)
                return groupStickers(parseStickers(jsonStr));
            }
            return null;
        }

        /**
         * A null or empty result closes the activity. Otherwise the groups are stored before
         * setupPager, whose adapter constructor reads them.
         */
        protected void onStickersLoaded(List<List<RemoteSticker>> stickerGroups) {
            if(stickerGroups!=null && stickerGroups.size()>0) {
                RemoteStickers.this.stickerGroups = stickerGroups;
                setupPager();
            }else{
                finish();
            }
            super.onPostExecute(stickerGroups);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_sticker);
        listView = (ListView)findViewById(R.id.listview_selected);
        pagerTitles = new ArrayList<String>();
        inflater = getLayoutInflater();
        if(NetworkUtils.isNetworkAvailable(this)) {
            AdHelper.loadNativeBanner(this, (LinearLayout) findViewById(R.id.layout_native_banner_ads));
            // The task delivers its result only after onCreate returns, so imageLoader and
            // adapter, set below, are ready before any fragment can call onStickerSelected.
            new LoadStickersTask().execute();

            imageLoader = ImageLoader.getInstance();
            adapter = new StickerAdapter(selectedStickers);
            listView.setAdapter(adapter);
        }else {
            Toast.makeText(this,"Check network connection!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns the selected URLs in list order, newest first, as the "selected_stickers" extra with
     * RESULT_OK. An empty selection still returns RESULT_OK with an empty list.
     */
    public void onDone(View view){
        ArrayList<String> stickers = new ArrayList<>();
        for(RemoteSticker sticker : selectedStickers){
            stickers.add(sticker.getUrl());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_stickers", stickers);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates one fragment per sticker group in the constructor and gives each its group and this
     * activity as listener, so every fragment has its data before the pager asks for it. getItem
     * returns null for a position outside the fragment list.
     */
    public class StickerPagerAdapter extends FragmentPagerAdapter{
        List<StickerFragment> fragments = new ArrayList<StickerFragment>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
            for(int i=0;i<stickerGroups.size();i++){
                fragments.add(new StickerFragment());
            }
            for(int i=0;i<stickerGroups.size() && i<fragments.size();i++){
                fragments.get(i).setStickers(stickerGroups.get(i),RemoteStickers.this);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            if(fragments!=null && fragments.size()>i)
                return fragments.get(i);
            else
                return null;
        }

        @Override
        public int getCount() {
            return stickerGroups.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stickerGroups.get(position).get(0).getImageType();
        }
    }

    /**
     * Keeps the list passed in, not a copy, so it always shows selectedStickers directly.
     */
    public class StickerAdapter extends BaseAdapter{
        List<RemoteSticker> stickers;

        public StickerAdapter(List<RemoteSticker> imageList) {
            stickers = imageList;
        }
        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null){
                view = inflater.inflate(R.layout.remote_sticker_item,null);
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.imageview_remote_gallery_item);
            imageLoader.displayImage(stickers.get(i).getUrl(), imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removes the sticker at this cell's position from the shared list, which also
                    // drops it from what onDone returns.
                    stickers.remove(i);
                    StickerAdapter.this.notifyDataSetChanged();
                    return true;
                }
            });
            return view;
        }
    }
}
