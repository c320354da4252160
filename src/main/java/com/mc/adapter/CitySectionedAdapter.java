/*
 * Groups cities into sections by first letter for a pinned-header list: each CityClassBean
 * supplies a header letter, and its city list supplies the rows, each showing the city's Area_Cn
 * text. Besides the section callbacks, getPositionForSection turns a letter's char value into the
 * flat position of that letter's header, with getHeadIndex doing the counting through
 * getCountForSection.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.bean.CityClassBean;
import com.mc.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.mc.xinweibao.R;

import java.util.List;

/**
 * 城市SectionedAdapter：按首字母分组
 */
public class CitySectionedAdapter extends SectionedBaseAdapter {
	private List<CityClassBean> mList;

	public CitySectionedAdapter(List<CityClassBean> mList) {
		this.mList = mList;
	}

	@Override
	public Object getItem(int section, int position) {
		// No null guard here; indexes must come from within the section and row counts.
		return mList.get(section).getCityList().get(position);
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
		// A missing list, group or city list gives zero rows instead of throwing.
		return (mList != null && mList.get(section) != null
				&& mList.get(section).getCityList() != null) ? mList.get(
				section).getCityList().size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// Rows are reused when offered, but the TextView is looked up on every bind since no
		// holder is kept.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_city, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(mList.get(section).getCityList().get(position)
				.getArea_Cn());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The cast needs list_header_item to have a LinearLayout root; recycled headers only
			// get their letter replaced.
			layout = (LinearLayout) inflator.inflate(R.layout.list_header_item,
					null);
		} else {
			layout = (LinearLayout) convertView;
		}
		((TextView) layout.findViewById(R.id.textItem)).setText(mList.get(
				section).getFirstLetter());
		return layout;
	}

	/**
	 * 字母对应的列表位置（section 为字母的 char 值），没有该字母时返回 -1
	 */
	public int getPositionForSection(int section) {
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				String sortStr = mList.get(i).getFirstLetter();
				// Groups with a null or empty letter are skipped rather than failing on charAt(0).
				if (TextUtils.isEmpty(sortStr)) {
					continue;
				}
				// Only the first character, upper-cased, is compared, so a group letter of "b"
				// matches section 'B' (66); the first matching group wins.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return getHeadIndex(i);
				}
			}
		}
		// Also reached when the list is null.
		return -1;
	}

	/**
	 * 第 i 组标题在整个列表中的位置：前面每组占 城市数 + 1 行（与 getCount 的排法一致）
	 */
	private int getHeadIndex(int i) {
		int index = 0;
		for (int j = 0; j < i; j++) {
			// Each earlier group takes one header row plus its city rows: with groups of 3 and 5
			// cities, group 2's header sits at (3+1)+(5+1) = 10, and group 0's header is always at
			// 0.
			index += getCountForSection(j) + 1;
		}
		return index;
	}
}
