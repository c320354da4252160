/*
 * Renders each PayOrderListBean as a payment row with a red-packet line, an editable remark and
 * one inflated child view per PayProjectBean. Each child view shows the project's name,
 * description, vehicle, parts, package grade and price, station, and service date with half-day.
 * The red-packet text depends on payStatus: 1 shows the first used packet's amount, and 0 offers a
 * selection or shows the chosen amount. Taps on that line pass the row position to
 * SelectRedPackageListener. Remark edits are written straight back into the bean, so they survive
 * redraws.
 */
package com.mc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.bean.PayOrderListBean;
import com.mc.bean.PayProjectBean;
import com.mc.view.ClearEditText;
import com.mc.xinweibao.R;

import java.util.List;

public class OrderServicesPayListAdapter extends BaseAdapter{

	private Context mContext;
	private List<PayOrderListBean> mList;
	private LayoutInflater mInflater;
	private SelectRedPackageListener selectRedPackageListener;
	
	public OrderServicesPayListAdapter(Context mContext,List<PayOrderListBean> mList){
		this.mContext = mContext;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
	} 
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		class ViewHolder {
			private LinearLayout ll_projects;
			private TextView tv_red_package;
			private ClearEditText et_remark;
		}
		// A new row is inflated on every call, so the watcher and child views are always attached
		// to fresh views.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.list_order_project_pay_item, null);
		holder.ll_projects =(LinearLayout) convertView.findViewById(R.id.ll_projects);
		holder.tv_red_package=(TextView) convertView.findViewById(R.id.tv_red_package);
		holder.et_remark=(ClearEditText) convertView.findViewById(R.id.et_remark);
		final PayOrderListBean bean = mList.get(position);
		
		// When payStatus is 1, the first red-list entry is shown, so an amount of 5 reads 已使用5元红包.
		// A null or empty list hides the line. Other payStatus values leave the line as the layout
		// defines it.
		if (bean.getPayStatus()==1) {
			if (bean.getRedList() != null && bean.getRedList().size()>0) {
				holder.tv_red_package.setVisibility(View.VISIBLE);
			      holder.tv_red_package.setText(new StringBuilder("已使用").append(bean.getRedList().get(0).getAmount()).append("元红包").toString());
			} else {
				holder.tv_red_package.setVisibility(View.GONE);
			}
		}else if (bean.getPayStatus()==0) {
			// With payStatus 0 and count 3, a redAmount of 0 prompts with （共有3张）, and a positive
			// redAmount shows the chosen amount. A count of zero or less hides the line.
			if (bean.getCount()>0) {
				holder.tv_red_package.setVisibility(View.VISIBLE);
				if (bean.getRedAmount()==0) {
					holder.tv_red_package.setText("选择现金红包抵扣（共有"+bean.getCount()+"张）");
				}else if (bean.getRedAmount()>0) {
					holder.tv_red_package.setText("使用"+bean.getRedAmount()+"元红包");
				}
			} else {
				holder.tv_red_package.setVisibility(View.GONE);
			}
		}
		holder.tv_red_package.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectRedPackageListener != null) {
					selectRedPackageListener.selectRed(position);
				}
			}
		});
		
		// The text is set before the watcher is attached, so the initial fill does not trigger the
		// write-back.
		holder.et_remark.setText(bean.getOrderDesc());
		holder.et_remark.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies the whole current text into the bean on every change.
				bean.setOrderDesc(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		if (bean.getProjectList() != null) {
			// Cleared before refilling so that children are not duplicated. A null project list
			// leaves the container as inflated.
			holder.ll_projects.removeAllViews();
			for (PayProjectBean pb : bean.getProjectList()) {
				View proView = mInflater.inflate(R.layout.list_order_project_pay_child_item, null);
				holder.ll_projects.addView(proView);
				TextView tv_service_name,tv_service_content,tv_car,tv_peijian,tv_taocan,tv_taocan_price;
				TextView tv_shop_name,tv_shop_price,tv_time;
				
				tv_service_name =(TextView) proView.findViewById(R.id.tv_service_name);//项目名称
				tv_service_content=(TextView) proView.findViewById(R.id.tv_service_content);//项目描述
				tv_car =(TextView) proView.findViewById(R.id.tv_car);
				tv_peijian =(TextView) proView.findViewById(R.id.tv_peijian);//配件描述
				tv_taocan =(TextView) proView.findViewById(R.id.tv_taocan);
				tv_taocan_price =(TextView) proView.findViewById(R.id.tv_taocan_price);
				tv_shop_name =(TextView) proView.findViewById(R.id.tv_shop_name);
				tv_shop_price =(TextView) proView.findViewById(R.id.tv_shop_price);
				tv_time =(TextView) proView.findViewById(R.id.tv_time);
				
				if (TextUtils.isEmpty(pb.getProjectName())) {
					tv_service_name.setVisibility(View.GONE);
				} else {
					tv_service_name.setVisibility(View.VISIBLE);
					tv_service_name.setText(pb.getProjectName());
				}
				
				if (TextUtils.isEmpty(pb.getProjectDesc())) {
					tv_service_content.setVisibility(View.GONE);
				} else {
					tv_service_content.setVisibility(View.VISIBLE);
					tv_service_content.setText(pb.getProjectDesc());
				}
				
				tv_service_content.setText(pb.getProjectDesc());
				tv_car.setText(pb.getUserAutoDesc());
				tv_peijian.setText(pb.getParts());
				// Grade 1 is labelled as the original package, and any other grade as the upgraded
				// one.
				if (pb.getGrade()==1) {
					tv_taocan.setText("原厂套餐");
				}else {
					tv_taocan.setText("升级套餐");
				}
				tv_taocan_price.setText("￥"+pb.getItemAmount());
				tv_shop_name.setText(pb.getStationAddress());
				tv_shop_price.setText("￥"+pb.getServicePrice());
				// Here the half-day is a boolean on the project, and true selects 上午.
				if (pb.isMorning()) {
					tv_time.setText(new StringBuilder().append(pb.getServiceDate()).append("上午").toString());
				} else {
					tv_time.setText(new StringBuilder().append(pb.getServiceDate()).append("下午").toString());
				}
			}
		}
		
		return convertView;
	}
	
	public void setSelectRedPackageListener(SelectRedPackageListener selectRedPackageListener){
		this.selectRedPackageListener = selectRedPackageListener;
	}
	
	/**
	 * Receives the position of the row whose red-packet line was tapped.
	 */
	public interface SelectRedPackageListener{
		void selectRed(int position);
	}
}
