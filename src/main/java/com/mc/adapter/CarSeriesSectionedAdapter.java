/*
 * Supplies a pinned-header list with car series grouped into sections: each CarSeriesBean in the
 * list is one section whose name is the header and whose series list gives the rows. Section and
 * row indexes passed in by SectionedBaseAdapter index straight into this nested structure, and
 * only the two counting methods guard against a null list, section or series list.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.bean.CarSeriesBean;
import com.mc.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.mc.xinweibao.R;

import java.util.List;

/**
 * 车系SectionedAdapter：按 国产 / 进口 分组
 */
public class CarSeriesSectionedAdapter extends SectionedBaseAdapter {
	private List<CarSeriesBean> mList;

	public CarSeriesSectionedAdapter(List<CarSeriesBean> mList) {
		this.mList = mList;
	}

	@Override
	public Object getItem(int section, int position) {
		// Unlike the count methods this has no null guard, so callers must stay within
		// getSectionCount and getCountForSection.
		return mList.get(section).getSeriesList().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getCountForSection(int section) {
		// A missing list, section entry or series list yields zero rows for that section instead
		// of throwing.
		return (mList != null && mList.get(section) != null
				&& mList.get(section).getSeriesList() != null) ? mList.get(
				section).getSeriesList().size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// A recycled row is reused when offered, but no holder is kept, so the TextView is looked
		// up again on every bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_car_series, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(mList.get(section).getSeriesList().get(position)
				.getAutoSeriesName());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The cast requires the root of list_header_item to be a LinearLayout; a recycled
			// header is cast the same way and only its text is replaced.
			layout = (LinearLayout) inflator.inflate(R.layout.list_header_item,
					null);
		} else {
			layout = (LinearLayout) convertView;
		}
		((TextView) layout.findViewById(R.id.textItem)).setText(mList.get(
				section).getName());
		return layout;
	}
}
