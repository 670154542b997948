/*
 * Sets up process-wide state before any screen opens. It stores the application context in a
 * static field, then initialises app details, the request services and the image loader, in that
 * order.
 */
package com.beldatec.android;

import android.app.Application;
import android.content.Context;

import com.beldatec.android.data.AppHelper;
import com.beldatec.android.request.ServiceRegistry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：holds the application context and starts what the screens rely on.
 */
public class ZYBApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first and never cleared, so helpers run from the init calls below, and any later
        // code, can reach a context that lives as long as the process.
        appContext = this;
        // device, version and network details
        new AppHelper().init(this);
        // every request service subscribes to its events from the start
        ServiceRegistry.initAll();
        // ImageLoaderAdapter displays through Universal Image Loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
