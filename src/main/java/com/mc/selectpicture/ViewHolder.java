package com.mc.selectpicture;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holder for one row of a CommonAdapter: inflates the row once, is kept as the row view's tag,
 * and caches the views looked up in it.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again for a recycled row.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of a recycled row, or a new one (with a newly inflated row) when convertView is
	 * null.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// Assumes every recycled row was inflated here, so its tag is a ViewHolder; any other
		// convertView fails the cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Each id is searched once per row, and later calls are served from the cache.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: choosing the wrong T fails with a ClassCastException in the caller.
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * Loads a local image file (an absolute path) into the ImageView.
	 */
	public ViewHolder setImageByUrl(int viewId, String localPath) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage("file://" + localPath, view);
		return this;
	}
}
