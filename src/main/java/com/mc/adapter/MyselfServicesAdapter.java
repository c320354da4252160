/*
 * Lists a station's own services, one row per SelfServicesBean with picture, name, description,
 * price and service count. Each bind asks the shared ImageLoader singleton to load the item's
 * image into the row's ImageView using the display options held on MainApp.theApp, then fills the
 * texts. The list is kept by reference, so changes need notifyDataSetChanged.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.SelfServicesBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 服务网点的自营服务列表
 */
public class MyselfServicesAdapter extends BaseAdapter {

	private List<SelfServicesBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Taken once from the ImageLoader singleton; every adapter using getInstance shares the same
	 * loader and its caches.
	 */
	private ImageLoader mImageLoader;

	public MyselfServicesAdapter(Context context, List<SelfServicesBean> mList) {
		this.mList = mList;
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
		// A row is inflated only when none is recycled; the holder in the tag caches all five
		// child views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_myself_services, null);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelfServicesBean bean = mList.get(position);
		// The image is requested on every bind, not only on inflation, so a recycled row is given
		// this item's picture instead of keeping the previous one.
		mImageLoader.displayImage(bean.getImg(), holder.iv_img, MainApp.theApp.options);
		holder.tv_name.setText(bean.getSelfServiceName());
		holder.tv_desc.setText(bean.getDescription());
		// A null or empty unit leaves just ￥ and the sale price; otherwise the unit follows a
		// slash, giving ￥<price>/<unit>.
		if (bean.getUnit() == null || bean.getUnit().length() == 0) {
			holder.tv_price.setText("￥" + bean.getSalePrice());
		} else {
			holder.tv_price.setText("￥" + bean.getSalePrice() + "/" + bean.getUnit());
		}
		// The count is concatenated between 已服务 and 次 as whatever text getServiceCount turns into.
		holder.tv_count.setText("已服务" + bean.getServiceCount() + "次");
		return convertView;
	}

	class ViewHolder {
		ImageView iv_img;
		TextView tv_name, tv_desc, tv_price, tv_count;
	}
}
