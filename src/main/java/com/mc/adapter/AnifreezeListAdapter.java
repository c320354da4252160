/*
 * Fills a grid with the values of ParamValue items and highlights each item whose isSelect flag is
 * set. The flag lives on the items themselves, so whoever toggles it must call
 * notifyDataSetChanged to redraw the highlight.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.bean.ParamValue;
import com.mc.xinweibao.R;

import java.util.List;

/**
 * 防冻液 / 变速箱油 参数值网格，选中的一项高亮
 */
public class AnifreezeListAdapter extends BaseAdapter {

	private List<ParamValue> mList;
	private LayoutInflater mInflater;

	public AnifreezeListAdapter(Context context, List<ParamValue> mList) {
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		// A cell is inflated only when none is recycled; its TextView is cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_antifreeze, null);
			holder = new ViewHolder();
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ParamValue bean = mList.get(position);
		holder.tv_value.setText(bean.getAutoParamValue());
		// Both branches set background and text colour, because a recycled cell still carries
		// whatever the previous item left; leaving out either branch would let a stale highlight
		// show on the wrong value.
		if (bean.isSelect()) {
			holder.tv_value.setBackgroundResource(R.drawable.anifreeze_item_selected);
			holder.tv_value.setTextColor(0xFF1E88E5);
		} else {
			holder.tv_value.setBackgroundResource(R.drawable.anifreeze_item_normal);
			holder.tv_value.setTextColor(0xFF333333);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_value;
	}
}
