/*
 * Shows service stations as rows of an expandable list. getChildrenCount returns 0, so no station
 * expands into child rows. Each row shows a station's rating, name, evaluation count, address,
 * distance and image, plus a checked or normal drawable that follows the bean's select flag.
 * Tapping the image opens WebViewActivity with detail parameters built from detailParams and the
 * station ID.
 */
package com.mc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mc.bean.ShopServicesBean;
import com.mc.bean.ShopStationBean;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.mc.xinweibao.SelectShopActivity;
import com.mc.xinweibao.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectShopElvAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<ShopStationBean> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Read when an image is tapped, not when the row is built, so calling setDetailParams later
	 * also affects rows already on screen.
	 */
	private String detailParams;
	
	public SelectShopElvAdapter(Context context,List<ShopStationBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
	}
	
	public void setDetailParams(String detailParams) {
		this.detailParams = detailParams;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.elv_shop_child_item, null);
		}
		// Indexes the group's services list by child position; this method is not reached while
		// getChildrenCount returns 0.
		ShopServicesBean childbean = mList.get(groupPosition).getServicesList().get(childPosition);
		TextView tv_services_name = (TextView) convertView.findViewById(R.id.tv_services_name);
		TextView tv_services_price = (TextView) convertView.findViewById(R.id.tv_services_price);
		tv_services_name.setText(childbean.getServiceName());
		// The price is shown after a currency sign, with no formatting of its digits.
		tv_services_price.setText("￥"+childbean.getPrice());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero for every group, so expanding a station shows nothing.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated for every group and convertView is ignored.
		View view = mInflater.inflate(R.layout.elv_shop_group_item, null);
		ImageView iv_shop = (ImageView) view.findViewById(R.id.iv_shop);
		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
		RatingBar rb_score =  (RatingBar) view.findViewById(R.id.rb_score);
		TextView tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
		TextView tv_evaluate_count =  (TextView) view.findViewById(R.id.tv_evaluate_count);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		TextView tv_distance =  (TextView) view.findViewById(R.id.tv_distance);
		final ShopStationBean bean = mList.get(groupPosition);
		// Consuming every touch makes the rating bar display-only.
		rb_score.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		rb_score.setRating(bean.getEvaluate());
		tv_shopname.setText(bean.getStationName());
		tv_evaluate_count.setText(bean.getEvaluateCount()+"条");
		tv_address.setText(bean.getAddress());
		tv_distance.setText(bean.getAwayFrom());
		mImageLoader.displayImage(bean.getImg(), iv_shop, MainApp.theApp.options);
		// Selection is shown through the background drawable, not through a checkable widget.
		if(bean.isSelect()){
			iv_select.setBackgroundResource(R.drawable.cb_checked);
		}else{
			iv_select.setBackgroundResource(R.drawable.cb_normal);
		}
		iv_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are a title, a from code of 6, a fixed page URL and this station's
				// detail parameters.
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("title", "服务网点");
				intent.putExtra("from", 6);
				intent.putExtra("url", "http://wx.shop.example/webview/selectStationDetail.html");
				intent.putExtra("detailParams", SelectShopActivity.getStationDetail(detailParams, bean.getStationID()));
				// Logs the same value at error level, calling getStationDetail a second time.
				Log.e("shopadapter", "---detailParams----"+SelectShopActivity.getStationDetail(detailParams, bean.getStationID()));
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
