package com.lanralia.kirikparty;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class KirikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be ready before any SimpleDraweeView is inflated.
        Fresco.initialize(this);
    }
}
