/*
 * Shows construction-process projects in a grid, one cell per ProcessBean with image, name and a
 * marker shown only for state 0. It starts with no list; a caller supplies one through setmList,
 * and the grid stays empty until then.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.ProcessBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 施工流程项目网格（不可勾选）
 */
public class ProcessGridNoCheckAdapter extends BaseAdapter {

	private List<ProcessBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public List<ProcessBean> getmList() {
		return mList;
	}

	/**
	 * 替换数据后需调用 notifyDataSetChanged
	 */
	public void setmList(List<ProcessBean> mList) {
		this.mList = mList;
	}

	/**
	 * mList stays null here, so getCount reports 0 until setmList supplies a list.
	 */
	public ProcessGridNoCheckAdapter(Context context) {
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
		// Cells are reused when offered, but their child views are looked up again on each bind
		// since no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_process, null);
		}
		ProcessBean bean = mList.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		ImageView img_project = (ImageView) convertView.findViewById(R.id.img_project);
		// With no image URL the drawable is cleared, so a recycled cell does not keep showing the
		// previous project's picture.
		if (!TextUtils.isEmpty(bean.getImg())) {
			mImageLoader.displayImage(bean.getImg(), img_project, MainApp.theApp.options);
		} else {
			img_project.setImageDrawable(null);
		}
		tv_name.setText(bean.getProjectName());
		// 0：未开通
		if (bean.getState() == 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			// Any state other than 0 hides the marker, which a recycled cell may have left
			// visible.
			tv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
