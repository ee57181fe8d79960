package com.example.remotegallery;

import android.app.Application;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.galtedor.photocutpasteplus.R;

/**
 * Global image loader is configured once here in onCreate, so every activity that calls d_2.a()
 * later gets an already configured loader.
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();

    private static ApplicationController instance = null;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.a.a.c.e.a(getApplicationContext(), "UniversalImageLoader/Cache");
        c_2.a builder = new c_2.a()
                .a(R.drawable.loading)
                .a()
                .b().a(com.a.a.b.a.d.EXACTLY);
        c_2 disOpt = builder.c();

        e_2 cfg = new e_2.a(
                getApplicationContext()).a(5).b(4)
                .a()
                .a(new com.a.a.a.b.a.d())
                .a(
                        new com.a.a.a.b.a.b(10 * 1024 * 1024))
                .a(new com.a.a.a.a.b.b())
                .a(disOpt).b();
        // Must run after the configuration is built; activities call d_2.a() and load images
        // expecting this setup to be in place.
        d_2.a().a(cfg);
    }


}
