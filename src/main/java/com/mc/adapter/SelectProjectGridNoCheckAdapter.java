/*
 * Shows a station's projects in a grid, one cell per ProjectBean with image and a 未开通 label for
 * state 0, in display-only form. It starts with no list; setmList supplies one and the grid stays
 * empty until then.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.ProjectBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 服务网点可做项目网格（只展示，不可勾选）
 */
public class SelectProjectGridNoCheckAdapter extends BaseAdapter {

	private List<ProjectBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public List<ProjectBean> getmList() {
		return mList;
	}

	/**
	 * 替换数据后需调用 notifyDataSetChanged
	 */
	public void setmList(List<ProjectBean> mList) {
		this.mList = mList;
	}

	/**
	 * mList stays null here, so getCount reports 0 until setmList is called.
	 */
	public SelectProjectGridNoCheckAdapter(Context context) {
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
		// Cells are reused when offered, but their child views are looked up on each bind since no
		// holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_select_project, null);
		}
		ProjectBean bean = mList.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		ImageView img_project = (ImageView) convertView.findViewById(R.id.img_project);
		CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
		// The cell layout carries a checkbox; it is hidden on every bind, so no cell of this grid
		// can be ticked.
		cb_select.setVisibility(View.GONE);
		// Without an image URL the drawable is cleared so a recycled cell does not keep the
		// previous picture.
		if (!TextUtils.isEmpty(bean.getImg())) {
			mImageLoader.displayImage(bean.getImg(), img_project, MainApp.theApp.options);
		} else {
			img_project.setImageDrawable(null);
		}
		// 网点项目列表用 state 表示是否开通，0：未开通
		if (bean.getState() == 0) {
			// The label text is set here each time rather than relying on the layout's own text.
			tv.setText("未开通");
			tv.setVisibility(View.VISIBLE);
		} else {
			// Any other state hides the label, which a recycled cell may have left visible.
			tv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
