/*
 * Feeds a ListView with one text row per EvaProjectSelect, showing its project name. The list is
 * kept by reference, so a caller that changes it must call notifyDataSetChanged before rows
 * refresh.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.bean.EvaProjectSelect;
import com.mc.xinweibao.R;

import java.util.List;

/**
 * 评价筛选：全部项目列表
 */
public class AllProjectAdapter extends BaseAdapter {

	private List<EvaProjectSelect> mList;
	private LayoutInflater mInflater;

	public AllProjectAdapter(Context context, List<EvaProjectSelect> mList) {
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView needs no null
		// check of its own.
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
		// A row is inflated only when no recycled row is offered; the ViewHolder stored as the tag
		// saves a findViewById on every later bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_all_project, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getProjectName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
