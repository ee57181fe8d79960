/*
 * Shows one group of stickers in a grid and reports a tapped sticker to the listener passed to
 * setStickers. setStickers can run before the view exists, so whichever of setStickers and
 * onCreateView runs first creates the adapter. Both wrap the same stickers list.
 */
package com.example.remotegallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtedor.photocutpasteplus.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends Fragment {
    private GridView gridView;
    private LayoutInflater inflater;
    private StickerGridAdapter adapter;
    private StickerListener listener;
    private List<RemoteSticker> stickers = new ArrayList<RemoteSticker>();
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.remote_sticker_fragment, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview_remote_gallery);
        imageLoader = ImageLoader.getInstance();
        if(adapter==null) {
            adapter = new StickerGridAdapter(stickers);
        }
        gridView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Copies the given stickers into this fragment's own list, which the adapter wraps. Clearing
     * and refilling that list therefore updates the grid after notifyDataSetChanged, with no new
     * adapter.
     */
    public void setStickers(List<RemoteSticker> stickers,StickerListener listener){
        this.stickers.clear();
        this.stickers.addAll(stickers);
        this.listener = listener;
        if(adapter==null) {
            adapter = new StickerGridAdapter(this.stickers);
        }
        adapter.notifyDataSetChanged();
    }

    public class StickerGridAdapter extends BaseAdapter{

        List<RemoteSticker> stickers;

        public StickerGridAdapter(List<RemoteSticker> imageList){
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

        /**
         * Reuses a recycled cell and rebinds its thumbnail and tap handler to the current
         * position. A tap calls the listener, which only setStickers sets.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null){
                view = inflater.inflate(R.layout.remote_sticker_item,null);
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.imageview_remote_gallery_item);

            imageLoader.displayImage(stickers.get(i).getUrl(), imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStickerSelected(stickers.get(i));
                }
            });
            Log.e("url " + i, stickers.get(i).getUrl());
            return view;
        }
    }
}
