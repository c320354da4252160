/*
 * Renders each service project as a row with one or two package tabs, the project name, the car
 * model, a description and a nested list of parts. Every bind creates a fresh parts list and
 * PartsListViewAdapter for that row. updatePackage fills them from the chosen package's services
 * and stores the choice in the bean's selctLeft, so rebinding shows the same tab again. Tab taps
 * and part taps notify the optional OnChangePartsBrandListener and send analytics through
 * UmengClick. Those analytics read four shared StringBuilder fields that getUmengInfo rebuilds
 * just before each send.
 */
package com.mc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mc.bean.OrderProjectBean;
import com.mc.bean.OrderServicesBean;
import com.mc.bean.Parts;
import com.mc.bean.ProjectServicesRealBean;
import com.mc.util.UmengClick;
import com.mc.view.ListViewForScrollView;
import com.mc.xinweibao.R;
import com.mc.xinweibao.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderProjectListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProjectServicesRealBean> mList;
	private OnChangePartsBrandListener onChangePartsBrandListener;
	/**
	 * These four builders are shared by all rows and stay null until getUmengInfo first runs. Each
	 * call replaces them, so they hold data only for the bean passed most recently.
	 */
	private StringBuilder projects;
	private StringBuilder proPackages;
	private StringBuilder amounts;
	private StringBuilder oems;


	/**
	 * onChangeBrand reports a part's brand-change request with the selected package index, the row
	 * position, the part and service IDs, the Parts object and the project name. onChangeProce
	 * signals that a row switched package.
	 */
	public interface OnChangePartsBrandListener {
		public void onChangeBrand(int selectLeft, int position, int partsId, int serviceId, Parts parts, String projectName);

		public void onChangeProce();
	}

	/**
	 * The holder of the row bound last, reassigned on every getView. Click handlers keep their
	 * row's own holder and pass it to updatePackage, so a click restyles the row it was made on.
	 */
	ViewHolder holder;

	class ViewHolder {
		public FrameLayout package_left;
		public FrameLayout package_right;

		public TextView tv_package_left;
		public TextView tv_package_right;
		public TextView tv_service_name;
		public TextView tv_car;
		public TextView tv_service_content;
		public TextView tv_peijian;
		public TextView tv_price;
		public TextView tv_taocan_desc;
		public ListViewForScrollView lv_peijian;
	}

	public OrderProjectListAdapter(Context context, List<ProjectServicesRealBean> fields) {
		this.mContext = context;
		this.mList = fields;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike the other adapters here, this one requires a non-null list.
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so callers cannot fetch rows through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.list_order_services, null);
			holder.lv_peijian = (ListViewForScrollView) convertView.findViewById(R.id.lv_peijian);
			holder.package_left = (FrameLayout) convertView.findViewById(R.id.package_left);
			holder.package_right = (FrameLayout) convertView.findViewById(R.id.package_right);
			holder.tv_package_left = (TextView) convertView.findViewById(R.id.tv_package_left);
			holder.tv_package_right = (TextView) convertView.findViewById(R.id.tv_package_right);
			holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			holder.tv_peijian = (TextView) convertView.findViewById(R.id.tv_peijian);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			holder.tv_service_content = (TextView) convertView.findViewById(R.id.tv_service_content);
			holder.tv_taocan_desc = (TextView) convertView.findViewById(R.id.tv_taocan_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProjectServicesRealBean bean = this.mList.get(position);
		final ViewHolder rowHolder = holder;
		// Grade 1 or 2 shows only the left tab, priced from project 0. Any other grade shows both
		// tabs and needs at least two projects. For example, grade 3 shows project 0's price on
		// the left and project 1's on the right.
		if (bean.getGrade() == 1) {
			holder.package_right.setVisibility(View.GONE);
			holder.tv_package_left.setText("原厂套餐\n￥" + bean.getProject().get(0).getProjectPrices());
		} else if (bean.getGrade() == 2) {
			holder.package_right.setVisibility(View.GONE);
			holder.tv_package_left.setText("升级套餐\n￥" + bean.getProject().get(0).getProjectPrices());
		} else {
			holder.package_right.setVisibility(View.VISIBLE);
			holder.tv_package_left.setText("原厂套餐\n￥" + bean.getProject().get(0).getProjectPrices());
			holder.tv_package_right.setText("升级套餐\n￥" + bean.getProject().get(1).getProjectPrices());
		}
		holder.tv_service_name.setText(bean.getProject().get(0).getProjectName());
		holder.tv_car.setText(bean.getProject().get(0).getAutoModelName());
		holder.tv_service_content.setText(bean.getProject().get(0).getProjectDesc());
		// pList is shared by the parts adapter, both item callbacks and updatePackage. Filling it
		// in place is what updates the nested list.
		List<Parts> pList = new ArrayList<Parts>();
		final PartsListViewAdapter adapter = new PartsListViewAdapter(mContext, pList);
		adapter.setOnChangeBrandListener(new PartsListViewAdapter.OnChangeBrandListener() {
			@Override
			public void onChangeBrand(int partPosition) {
				if(onChangePartsBrandListener != null){
					// IDs are read from pList at tap time, so they follow whichever package is
					// currently selected.
					int partsId = pList.get(partPosition).getPartsID();
					int serviceId = pList.get(partPosition).getServiceId();
					onChangePartsBrandListener.onChangeBrand(bean.getSelctLeft(), position, partsId,serviceId, pList.get(partPosition),bean.getProject().get(0).getProjectName());
					Log.d("adapter_debug", "--onChangePartsBrandListener-serviceId->"+serviceId+"--partsId-->"+partsId);
					// 友盟点击事件
					getUmengInfo(bean);
					UmengClick.umengClick15_16(15,projects.toString(), proPackages.toString(),"",mContext);
				}
			}
		});
		holder.lv_peijian.setAdapter(adapter);
		holder.lv_peijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 友盟点击事件
				getUmengInfo(bean);
				UmengClick.umengClick15_16(16,projects.toString(), proPackages.toString(),pList.get(position).getServiceName(),mContext);
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("title", "配件详情");
				intent.putExtra("from", 3);
				intent.putExtra("url","http://wx.autocare.example/webview/partDetail.html");
				// The detail page opens only when the part has a showitem. Otherwise the tap only
				// records the analytics event.
				if(pList.get(position).getShowitem() != null){
					intent.putExtra("itemid", pList.get(position).getShowitem().getItemID());
					intent.putExtra("proid", bean.getProjectID());
					mContext.startActivity(intent);
				}
			}
		});
		// Applies the package already stored in the bean, so a recycled view shows this row's own
		// choice.
		updatePackage(rowHolder, bean.getSelctLeft(), bean, pList, adapter);
		holder.package_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing. Otherwise
				// notifyDataSetChanged rebinds every row, and each reads back the choice that
				// updatePackage has just stored.
				if (bean.getSelctLeft() != 0) {
					rowHolder.tv_taocan_desc.setText("与4S店相同原厂等级的配件");
					updatePackage(rowHolder, 0, bean, pList, adapter);
					notifyDataSetChanged();
					if(onChangePartsBrandListener != null){
						onChangePartsBrandListener.onChangeProce();
					}
				}
			}
		});
		holder.package_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.getSelctLeft() != 1) {
					// 友盟点击事件
					rowHolder.tv_taocan_desc.setText("优于4S店原厂等级的配件");
					updatePackage(rowHolder, 1, bean, pList, adapter);
					notifyDataSetChanged();
					getUmengInfo(bean);
					// Event 13 is sent only when switching to the upgraded tab; switching back to
					// the left tab sends no analytics.
					UmengClick.umengClick12_13(13,projects.toString(),
							proPackages.toString(),amounts.toString(),oems.toString(),mContext);
				if(onChangePartsBrandListener != null){
						onChangePartsBrandListener.onChangeProce();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * left selects the package: 0 means getProject().get(0) and 1 means get(1). Any other value
	 * does nothing. The choice is written back into the bean and shown on the given row's holder.
	 * Parts with isCancel equal to -1 are left out.
	 */
	private void updatePackage(ViewHolder holder, int left, ProjectServicesRealBean bean, List<Parts> pList, PartsListViewAdapter adapter) {
		if (left == 0) {
			holder.package_left.setBackgroundResource(R.drawable.two_left_select);
			holder.tv_package_left.setTextColor(Color.WHITE);
			holder.package_right.setBackgroundResource(R.drawable.two_right_noarmal);
			holder.tv_package_right.setTextColor(Color.BLACK);
			bean.setSelctLeft(0);
			// When the chosen project has no services, only the tab styling and the stored choice
			// change. The parts list, the parts text and the price keep whatever they showed
			// before.
			if(bean.getProject().get(0).getServices() != null){
				pList.clear();
				for (OrderServicesBean osb : bean.getProject().get(0).getServices()) {
					if (osb.getParts() != null) {
						for (Parts p : osb.getParts()) {
							if (p.getIsCancel() != -1) {
								pList.add(p);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				StringBuffer sb = new StringBuffer();
				for (Parts p : pList) {
					if(p.getIsCancel() != -1){
						sb.append(p.getPartsName()).append("+");
					}
				}
				// The trailing "+" is dropped; parts A and B give "A+B". With no parts the text is
				// not set, so a recycled view keeps the previous row's text.
				if (sb.length() > 0) {
					holder.tv_peijian.setText(sb.substring(0, sb.length() - 1));
				}
				holder.tv_price.setText("￥" + bean.getProject().get(0).getProjectPrices());
			}
		}else if (left == 1) {
			holder.package_right.setBackgroundResource(R.drawable.two_right_select);
			holder.tv_package_right.setTextColor(Color.WHITE);
			holder.package_left.setBackgroundResource(R.drawable.two_left_normal);
			holder.tv_package_left.setTextColor(Color.BLACK);
			bean.setSelctLeft(1);
			// Needs at least two projects, because index 1 is read directly.
			if(bean.getProject().get(1).getServices() != null){
				pList.clear();
				for (OrderServicesBean osb : bean.getProject().get(1).getServices()) {
					if (osb.getParts() != null) {
						if(osb.getParts() != null){
							for (Parts p : osb.getParts()) {
								if (p.getIsCancel() != -1) {
									pList.add(p);
								}
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				StringBuffer sb = new StringBuffer();
				for (Parts p : pList) {
					if(p.getIsCancel() != -1){
						sb.append(p.getPartsName()).append("+");
					}
				}
				if (sb.length() > 0) {
					holder.tv_peijian.setText(sb.substring(0, sb.length() - 1));
				}
				holder.tv_price.setText("￥" + bean.getProject().get(1).getProjectPrices());
			}
		}
	}

	public void setOnChangePartsBrandListener(OnChangePartsBrandListener onChangePartsBrandListener) {
		this.onChangePartsBrandListener = onChangePartsBrandListener;
	}
	// 获取友盟所需数据
	private void getUmengInfo(ProjectServicesRealBean bean) {
		projects = new StringBuilder();
		proPackages = new StringBuilder();
		amounts = new StringBuilder();
		oems = new StringBuilder();
		// Any grade other than 2 is labelled as the original-factory package, just as the tabs are
		// in getView.
		if (bean.getGrade() == 1) {
			proPackages.append("原厂套餐");
		} else if (bean.getGrade() == 2) {
			proPackages.append("升级套餐");
		} else {
			proPackages.append("原厂套餐");
		}

		// Requires at least two projects; with fewer, projects, amounts and oems stay empty.
		// selctLeft is used directly as the list index, so it must be 0 or 1.
		if (bean.getProject() != null && bean.getProject().size() > 1) {
			if (bean.getProject().get(bean.getSelctLeft()) != null) {
				projects.append(bean.getProject().get(bean.getSelctLeft())
						.getProjectName());
				amounts.append(bean.getProject().get(bean.getSelctLeft())
						.getProjectPrices());
				// The OEM flag picks between two parameter labels for the event.
				if(bean.getProject().get(bean.getSelctLeft()).isOEM()){
					oems.append("多参数");
				}else{
					oems.append("单参数");
				}
			}
		}
	}
}
