/*
 * Feeds a list of image URLs to an adapter view, and tapping an image opens the link at the same
 * index with an ACTION_VIEW intent. With looping on, the count becomes Integer.MAX_VALUE and
 * toRealPosition folds each position back onto the real list. images, links and titles are read by
 * the same index.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldatec.R;

import java.util.List;

public class LoopImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;
	private List<String> links;
	private List<String> titles;
	/**
	 * The size of images at construction; it stays 0 when images is null.
	 */
	private int realCount;
	private boolean looping;

	public LoopImageAdapter(Context context, List<String> images, List<String> links, List<String> titles) {
		this.context = context;
		this.images = images;
		if (images != null) {
			realCount = images.size();
		}
		this.links = links;
		this.titles = titles;
		looping = false;
	}

	@Override
	public int getCount() {
		return looping ? Integer.MAX_VALUE : images.size();
	}

	/**
	 * With 3 images, position 7 maps to 7 % 3 = 1. Looping needs at least one image, since
	 * realCount is the divisor.
	 */
	private int toRealPosition(int position) {
		int realPosition = position;
		if (looping) {
			realPosition %= realCount;
		}
		return realPosition;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not an image.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ImageViewHolder holder = null;
		if (view == null) {
			holder = new ImageViewHolder();
			holder.imageView = new ImageView(context);
			view = holder.imageView;
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) view.getTag();
		}
		com.bumptech.glide.Glide.with(context).load(images.get(toRealPosition(position))).error(R.mipmap.default_head).into(holder.imageView);
		// The position is folded at tap time with the same mapping as the image load, so the link
		// always matches the picture shown.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = links.get(toRealPosition(position));
				String title = titles.get(toRealPosition(position));
				Intent adIntent = new Intent();
				adIntent.setAction("android.intent.action.VIEW");
				adIntent.setData(Uri.parse(link));
				context.startActivity(adIntent);
			}
		});
		return view;
	}

	static class ImageViewHolder {
		ImageView imageView;
	}

	public boolean isLooping() {
		return looping;
	}

	/**
	 * Returns this so it can be chained after the constructor. It does not call
	 * notifyDataSetChanged, so the new count reaches the view only at the next data change.
	 */
	public LoopImageAdapter setLooping(boolean looping) {
		this.looping = looping;
		return this;
	}
}
