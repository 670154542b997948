/*
 * Lets the GalleryFinal image picker draw images through Universal Image Loader. Each displayImage
 * call becomes an uncached load of a local file, decoded at the requested size with the chosen
 * bitmap config.
 */
package com.beldatec.android.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderAdapter implements ImageLoader {
    private Bitmap.Config config;

    public ImageLoaderAdapter() {
        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        this(Bitmap.Config.RGB_565);
    }

    public ImageLoaderAdapter(Bitmap.Config config) {
        this.config = config;
    }

    @Override
    public void displayImage(Activity activity, String imagePath, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .bitmapConfig(config)
                .build();
        ImageSize targetSize = new ImageSize(width, height);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + imagePath, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), options, targetSize, null, null);
    }

    @Override
    public void clearMemoryCache() {

    }
}
