package com.example.remotegallery;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galtedor.photocutpasteplus.R;

/**
 * Global image loader is configured once here in onCreate, so every activity that calls ImageLoader.getInstance()
 * later gets an already configured loader.
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();

    private static ApplicationController instance = null;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        DisplayImageOptions disOpt = builder.build();

        ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(5).threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .memoryCache(
                        new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(10 * 1024 * 1024))
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(disOpt).build();
        // Must run after the configuration is built; activities call ImageLoader.getInstance() and load images
        // expecting this setup to be in place.
        ImageLoader.getInstance().init(cfg);
    }


}
