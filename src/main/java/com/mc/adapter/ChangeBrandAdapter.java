/*
 * Lists candidate car parts. Each row shows the brand name joined with the item name, a part image
 * loaded by ImageLoader, and a badge chosen by the oem flag given at construction. Rows are
 * recycled through a ViewHolder stored as the view's tag, so child views are looked up only once
 * per inflated row.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.CarParts;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChangeBrandAdapter extends BaseAdapter {

	private Context mContext;
	private List<CarParts> mList;
	/**
	 * Badge selector applied to every row: 0 shows icon_shiyong and 1 shows icon_more_peijian; any
	 * other value sets no badge, so a recycled row keeps whatever background it already had.
	 */
	private int oem;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public ChangeBrandAdapter(Context mContext, List<CarParts> mList, int oem) {
		this.mContext = mContext;
		this.mList = mList;
		this.oem = oem;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.list_change_brand_item,
					null);
			holder.iv_peijian = (ImageView) convertView
					.findViewById(R.id.iv_peijian);
			holder.iv_shiyong = (ImageView) convertView
					.findViewById(R.id.iv_shiyong);
			holder.tv_default = (TextView) convertView
					.findViewById(R.id.tv_default);
			holder.tv_peijian_name = (TextView) convertView
					.findViewById(R.id.tv_peijian_name);

			// Storing the holder as the tag lets later calls that pass this convertView skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarParts bean = mList.get(position);

		// The two names are joined with a single space, e.g. brand "X" and item "Y" give "X Y"; a
		// null name appears as the text "null" through string concatenation.
		holder.tv_peijian_name.setText(bean.getBrandName() + " "
				+ bean.getItemShowName());

		mImageLoader.displayImage(bean.getItemImages(), holder.iv_peijian,
				MainApp.theApp.options);

		if (oem == 0) {
			holder.iv_shiyong.setBackgroundResource(R.drawable.icon_shiyong);
		} else if (oem == 1) {
			holder.iv_shiyong.setBackgroundResource(R.drawable.icon_more_peijian);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so they can be reused across getView calls.
	 */
	class ViewHolder {

		private ImageView iv_shiyong, iv_peijian;
		private TextView tv_peijian_name, tv_default;
	}
}
