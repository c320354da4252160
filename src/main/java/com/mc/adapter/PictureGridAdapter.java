/*
 * Shows a grid of picture thumbnails from a list of image URL strings, loading each through the
 * shared ImageLoader singleton with the display options held on MainApp.theApp. The list is kept
 * by reference, so a caller that changes it must call notifyDataSetChanged.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 晒单图片缩略图网格（网络图片地址）
 */
public class PictureGridAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public PictureGridAdapter(Context context, List<String> mList) {
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_pic;
		// A cell is inflated only when none is recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_picture, null);
		}
		// No holder is kept, so the ImageView is looked up again on each bind.
		iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		// The URL is requested on every bind so a recycled cell shows this position's picture
		// rather than the previous one's.
		mImageLoader.displayImage(mList.get(position), iv_pic, MainApp.theApp.options);
		return convertView;
	}
}
