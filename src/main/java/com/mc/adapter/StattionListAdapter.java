/*
 * Lists service stations, one row per StationInfoEntity with image, name, rating, review count and
 * full address. The mode passed to the constructor is fixed for the adapter's life and decides
 * whether each row also shows a select mark drawn from the entity's isSelect flag. Whoever toggles
 * that flag or changes the list must call notifyDataSetChanged to redraw.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mc.bean.StationInfoEntity;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 服务网点列表。mode 1：附近网点；mode 2：添加关注网点（每行带选中标记）
 */
public class StattionListAdapter extends BaseAdapter {

	private List<StationInfoEntity> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Only the value 2 changes behaviour; every other value hides the select mark.
	 */
	private int mode;

	public StattionListAdapter(Context context, List<StationInfoEntity> mList, int mode) {
		this.mList = mList;
		this.mode = mode;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row of it.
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
		// A row is inflated only when none is recycled; the holder in the tag caches all six child
		// views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_station, null);
			holder = new ViewHolder();
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
			holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
			holder.tv_evaluate_count = (TextView) convertView.findViewById(R.id.tv_evaluate_count);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StationInfoEntity bean = mList.get(position);
		// The image is requested on every bind so a recycled row shows this station's picture.
		mImageLoader.displayImage(bean.getImages(), holder.iv_shop, MainApp.theApp.options);
		holder.tv_shopname.setText(bean.getStationName());
		// The station's evaluate value is used directly as the number of stars.
		holder.rb_score.setRating(bean.getEvaluate());
		// The review count is shown followed by 条.
		holder.tv_evaluate_count.setText(bean.getEvaluateCount() + "条");
		// Province, city, district and street are joined with no separators, in that order.
		holder.tv_address.setText(bean.getProvinceName() + bean.getCityName() + bean.getDistrictName() + bean.getAddress());
		// In mode 2 both the visibility and the checked or normal image are set on every bind, so
		// a recycled row never keeps another station's mark.
		if (mode == 2) {
			holder.iv_select.setVisibility(View.VISIBLE);
			if (bean.isSelect()) {
				holder.iv_select.setImageResource(R.drawable.cb_checked);
			} else {
				holder.iv_select.setImageResource(R.drawable.cb_normal);
			}
		} else {
			// Outside mode 2 the mark is hidden, which also clears it on any recycled row.
			holder.iv_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_select, iv_shop;
		TextView tv_shopname, tv_evaluate_count, tv_address;
		RatingBar rb_score;
	}
}
