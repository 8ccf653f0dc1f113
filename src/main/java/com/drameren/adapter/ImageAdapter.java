/*
 * Feeds a Gallery one full-screen image per file path in the list, decoding the file each time its
 * position is shown.
 */
package com.drameren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drameren.util.ImageUtil;

import java.util.List;

/**
 * 已选图片的大图浏览
 */
public class ImageAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> paths;

	public ImageAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a new view and decodes its file again.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// sampleSize doubles while both sides stay at least 720×1280, so a 2880×5120 photo loads
		// at sample 4, as 720×1280.
		imageView.setImageBitmap(ImageUtil.decodeBitmap(paths.get(position), 720, 1280));
		return imageView;
	}
}
