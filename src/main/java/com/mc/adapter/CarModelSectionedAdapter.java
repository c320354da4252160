/*
 * Feeds a pinned-header list in which each CarBrandListBean is one section, headed by its first
 * letter. Its brand list supplies the rows, each showing a brand icon loaded by ImageLoader and a
 * brand name. getPositionForSection and getHeadIndex turn an index letter into the flat list
 * position of that letter's header by counting one header row plus all item rows for every section
 * before it. The from value chosen at construction decides whether the count text in each row is
 * shown.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.bean.AutoBrandEntity;
import com.mc.bean.CarBrandListBean;
import com.mc.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 车型SectionedAdapter
 */
public class CarModelSectionedAdapter extends SectionedBaseAdapter {
	private List<CarBrandListBean> mList;
	private ImageLoader mImageLoader;

	/**
	 * Caller mode: 1 and 3 hide tv_count and 2 shows it; any other value leaves the view's
	 * visibility as inflated or recycled.
	 */
	private int from;

	public CarModelSectionedAdapter(List<CarBrandListBean> mList, int from) {
		this.mList = mList;
		this.from = from;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getCountForSection(int section) {
		// A null list, a null section or a null brand list gives 0 rows, so that section shows
		// only its header.
		return (mList != null && mList.get(section) != null
				&& mList.get(section).getBrandList() != null) ? mList.get(
				section).getBrandList().size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_car_brand, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		// convertView may be a recycled row, so the icon and name are set on every call to
		// overwrite the previous brand.
		mImageLoader.displayImage(mList.get(section).getBrandList()
				.get(position).getBrandImage(), iv_icon,
				MainApp.theApp.options);
		if (from == 1 || from == 3) {
			tv_count.setVisibility(View.GONE);
		} else if (from == 2) {
			tv_count.setVisibility(View.VISIBLE);
		}
		tv_name.setText(mList.get(section).getBrandList().get(position)
				.getAutoBrandName());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * section is compared as a char code with the upper-cased first character of each section's
	 * letter, e.g. 'B' is 66. The first matching section's header position is returned. A null or
	 * empty letter met before any match ends the scan with -1, and so does finding no match.
	 */
	public int getPositionForSection(int section) {
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				String sortStr = mList.get(i).getFirstLetter();
				if (sortStr == null
						|| (sortStr != null && TextUtils.isEmpty(sortStr))) {
					return -1;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					Log.e("brandindex", "--字母-->"+i);
					Log.e("brandindex", "--字母-位置->"+getHeadIndex(i));
					return getHeadIndex(i);
				}
			}
		}
		return -1;
	}
	private int getHeadIndex(int i){
		int index = 0; 
		// Every earlier section adds its row count plus one for its header: with sections of 3 and
		// 5 rows, the third section's header sits at (3+1)+(5+1) = 10. A section whose brand list
		// is null adds nothing.
		for(int j = 0;j<i;j++){
			if(mList!=null&&mList.get(j)!=null&&mList.get(j).getBrandList()!=null){
				index+=mList.get(j).getBrandList().size()+1;
			}
		}
		return index;
	}
}
