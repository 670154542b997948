package com.beldatec.android.ui.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bigkoo.convenientbanner.holder.Holder;
import com.beldatec.android.model.Banner;

/**
 * Each banner page gets its own full-size ImageView, cropped to fill, with the image loaded from
 * the Banner's url.
 */
public class BannerHolder implements Holder<Banner> {
    private ImageView imageView;
    private Context context;

    public BannerHolder(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Context context) {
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
    public void UpdateUI(Context context, int i, Banner banner) {
        // The image goes into the view most recently made by createView(Context), because the field is
        // overwritten each time a page view is created.
        loadImage(banner.url, imageView);
    }

    /**
     * The drawable is set only when the target passed to into is called, so until then the view keeps
     * whatever it showed before.
     */
    private void loadImage(String url, final ImageView imageView) {

        Glide.with(context)
                .load(url)
                .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        imageView.setImageDrawable(resource);
                    }
                });

    }
}
