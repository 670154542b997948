package com.beldatec.android.ui.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.h.a.c_2;
import com.a.a.h.b.j;
import com.a.a.l;
import com.bigkoo.convenientbanner.b.b_2;
import com.beldatec.android.model.Banner;

/**
 * Each banner page gets its own full-size ImageView, cropped to fill, with the image loaded from
 * the Banner's url.
 */
public class BannerHolder implements b_2<Banner> {
    private ImageView imageView;
    private Context context;

    public BannerHolder(Context context) {
        this.context = context;
    }

    @Override
    public View a(Context context) {
        // 将图片控件设置给全局变量，方便修改
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void a(Context context, int i, Banner banner) {
        // The image goes into the view most recently made by a(Context), because the field is
        // overwritten each time a page view is created.
        loadImage(banner.url, imageView);
    }

    /**
     * The drawable is set only when the callback passed to b runs, so until then the view keeps
     * whatever it showed before.
     */
    private void loadImage(String url, final ImageView imageView) {

        l.c(context)
                .a(url)
                .b(new j<com.a.a.d.d.c.b_2>() {
                    @Override
                    public void a(com.a.a.d.d.c.b_2 bitmap, c_2<? super com.a.a.d.d.c.b_2> p) {
                        imageView.setImageDrawable(bitmap);
                    }
                });

    }
}
