package com.beldatec.android.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.f;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.b.a.b.a.e;
import com.b.a.b.c_2;
import com.b.a.b.d_2;

/**
 * Adapter that loads local images into gallery views. The default config is RGB_565: 2 bytes per
 * pixel, with no alpha channel.
 */
public class ImageLoaderAdapter implements f {
    private Bitmap.Config config;

    public ImageLoaderAdapter() {
        this(Bitmap.Config.RGB_565);
    }

    public ImageLoaderAdapter(Bitmap.Config config) {
        this.config = config;
    }

    @Override
    public void a(Activity activity, String imagePath, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        c_2 options = new c_2.a_2()
                .d(false)
                .b(false)
                .a(config)
                .d();
        e targetSize = new e(width, height);
        d_2.a().a("file://" + imagePath, new com.b.a.b.e.b_2(imageView), options, targetSize, null, null);
    }

    @Override
    public void a() {

    }
}
