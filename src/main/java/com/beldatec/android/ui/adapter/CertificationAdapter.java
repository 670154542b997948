/*
 * Feeds a grid of certification images from a list of URL strings and loads each one through
 * Glide. replaceUrls sets or extends the list and redraws. getView reuses rows through a tagged
 * holder and hands the row's ImageView and URL to loadImage.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldatec.R;

import java.util.ArrayList;
import java.util.List;

public class CertificationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> urls;

    public CertificationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        urls = new ArrayList<>();
    }

    /**
     * When isClear is true the list is replaced, otherwise the new URLs are appended. newUrls must
     * not be null.
     */
    public void replaceUrls(boolean isClear, List<String> newUrls) {
        if(isClear) {
            urls.clear();
        }
        this.urls.addAll(newUrls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CertificationViewHolder viewHolder;
        // A row is inflated only when none is offered for reuse, and its ImageView is cached in
        // the tag so reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new CertificationViewHolder();
            convertView = inflater.inflate(R.layout.item_gv_certification, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CertificationViewHolder) convertView.getTag();
        }
        // Each bind starts a fresh load for this position's URL, so a recycled row is given the
        // current URL's image.
        loadImage(urls.get(position), viewHolder.imageView);
        return convertView;
    }

    /**
     * The image is loaded into a SimpleTarget rather than straight into the view, so the view gets
     * the drawable only when onResourceReady runs. imageUrl and imageView are final so that the
     * anonymous target can capture them.
     */
    private void loadImage(final String imageUrl, final ImageView imageView) {
        com.bumptech.glide.Glide.with(context).load(imageUrl).placeholder(R.mipmap.default_head).into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                          com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    class CertificationViewHolder {
        ImageView imageView;
    }
}
