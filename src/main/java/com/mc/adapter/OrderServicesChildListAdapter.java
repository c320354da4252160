/*
 * Read-only list of booked service items. Each row shows the project name, car model, parts text,
 * a package label chosen by grade, and a price built from two amounts. Rows reuse their views
 * through a tagged ViewHolder, and nothing in the row reacts to input.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.bean.BookTimeBean;
import com.mc.xinweibao.R;

import java.util.List;

public class OrderServicesChildListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BookTimeBean> mList;

	/**
	 * Caches the row's text views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private TextView tv_service_name;
		private TextView tv_service_content;
		private TextView tv_car;
		private TextView tv_peijian;
		private TextView tv_taocan;
		private TextView tv_taocan_price;
	}

	public OrderServicesChildListAdapter(Context context, List<BookTimeBean> fields) {
		this.mContext = context;
		this.mList = fields;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem likewise returns null.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh inflate builds a holder; a recycled view carries its holder in the tag set
		// below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_order_project_child_item, null);
			holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.tv_service_content = (TextView) convertView.findViewById(R.id.tv_service_content);
			holder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			holder.tv_peijian = (TextView) convertView.findViewById(R.id.tv_peijian);
			holder.tv_taocan = (TextView) convertView.findViewById(R.id.tv_taocan);
			holder.tv_taocan_price = (TextView) convertView.findViewById(R.id.tv_taocan_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookTimeBean bean = this.mList.get(position);
		holder.tv_service_name.setText(bean.getProjectName());
		holder.tv_car.setText(bean.getAutoModelName());
		holder.tv_peijian.setText(bean.getParts());
		// The parentheses make the two amounts combine before the currency sign is prepended, so
		// numeric values 100 and 50 show as ￥150.
		holder.tv_taocan_price.setText("￥" + (bean.getSuitAmount() + bean.getServicePrice()));
		// Only grade 1 gets the original-factory label; any other grade, including 0, is labelled
		// as the upgraded package.
		if (bean.getGrade() == 1) {
			holder.tv_taocan.setText("原厂套餐");
		} else {
			holder.tv_taocan.setText("升级套餐");
		}

		return convertView;
	}

}
