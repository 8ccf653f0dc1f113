/*
 * Caches an expandable list's row views. get returns the holder kept in a recycled view's tag, or
 * inflates layoutId and tags the new view with a fresh holder. getView finds each child id once
 * per row and keeps it in a SparseArray.
 */
package com.drameren.control;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可展开列表的行视图缓存：找到过的子视图按 id 保存在行视图的 tag 中
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, int layoutId) {
		// The view is inflated without a parent, so the layout root's layout params are not
		// applied.
		convertView = View.inflate(context, layoutId, null);
		convertView.setTag(this);
	}

	public static ViewHolder getGroup(Context context, View convertView, ViewGroup parent, int layoutId,
			int groupPosition) {
		return get(context, convertView, parent, layoutId);
	}

	public static ViewHolder getChild(Context context, View convertView, ViewGroup parent, int layoutId,
			int groupPosition, int childPosition) {
		return get(context, convertView, parent, layoutId);
	}

	private static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// layoutId is not checked here, so a recycled view is reused whatever layout it came from.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, layoutId);
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public View getConvertView() {
		return convertView;
	}
}
