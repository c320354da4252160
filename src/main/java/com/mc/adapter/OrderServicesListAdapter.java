/*
 * Binds each BookTimeServicesListBean to a freshly inflated row showing station name and address,
 * the chosen service time and a nested child list of its services. Tapping the shop area hands the
 * row position to an OnSelectShopListener. Tapping the time text, once a station is set, posts a
 * request for that station's bookable date range and then opens a dialog with a day picker and a
 * morning/afternoon picker. Confirming writes the date and half-day back into the bean, redraws
 * the list and reports the bean's projects and amounts through UmengClick. The pickers, their
 * selected indexes and the report builders are fields, so they hold the state of one dialog at a
 * time.
 */
package com.mc.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.BookTimeBean;
import com.mc.bean.BookTimeServicesListBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.mc.view.ListViewForScrollView;
import com.mc.xinweibao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServicesListAdapter extends BaseAdapter{

	private Context mContext;
	private List<BookTimeServicesListBean> mList;
	private LayoutInflater mInflater;
	private OnSelectShopListener onSelectShopListener;
	private AlertDialog dateDialog;
	 private NumberPicker mDaySpinner,mAPSpinner;
	 private String[] mDayVaues;
	 /**
	  * apm and day hold the selected picker indexes. Both are reset to 0 whenever a dialog is
	  * built. For apm, 0 is the first label (上午) and 1 is the second (下午).
	  */
	 private int apm=0;
	 private int day=0;
	 private String[] mAPValues = new String[2]; 
	 /**
	  * Filled from the server response in getTime just before the dialog opens.
	  */
	 String serviceDateMax,serviceDateMin;
	 /**
	  * Rebuilt by getUmengInfo on each confirmation, and null until the first one.
	  */
	 StringBuilder projects;
	 StringBuilder amounts;
	
	public OrderServicesListAdapter(Context mContext,List<BookTimeServicesListBean> mList){
		this.mContext = mContext;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		
	} 
	
	 /**
	  * Builds one picker entry per calendar day from min to max inclusive. If min lies three days
	  * before max, the loop adds min, min+1 and min+2, and max is appended after it, giving four
	  * entries. If min is not before max, the loop adds nothing and the picker offers max alone,
	  * so the list is never empty.
	  */
	 @SuppressLint("InflateParams")
	private void initTimeDialog(final BookTimeServicesListBean bean,String minStrDate,String maxStrDate){
	        View view=mInflater.inflate(R.layout.dialog_time, null);
	        apm=0;
	        day=0;
	        mAPValues[0] = "上午";
	        mAPValues[1] = "下午";
	        Date mixDate=DateUtil.getStrToDate(minStrDate);
	        Date maxDate=DateUtil.getStrToDate(maxStrDate);
	        List<Calendar> calList=new ArrayList<Calendar>();
	        while (mixDate.before(maxDate)) {
	        	 Calendar cal=Calendar.getInstance();
	        	 cal.setTime(mixDate);
	        	 calList.add(cal);
	        	 Calendar cal1=Calendar.getInstance();
	        	 cal1.setTime(mixDate);
	        	 // Each step advances a separate Calendar, so the instance already stored in
	        	 // calList keeps its own day.
	        	 cal1.add(Calendar.DAY_OF_YEAR, 1);
	        	 mixDate=cal1.getTime();
			}
	        // before() excludes max itself, so it is added here after the loop.
	        Calendar maxcal=Calendar.getInstance();
	        maxcal.setTime(maxDate);
	        calList.add(maxcal);
	        
	        mDayVaues = new String[calList.size()]; 
	        for (int i = 0; i < calList.size(); i++) {
	            // The confirm handler parses this label back with the same pattern, so the two
	            // patterns must stay identical.
	            mDayVaues[i] = (String) DateFormat.format("yyyy-MM-dd(EEEE)", calList.get(i));
	        }
	        mDaySpinner=(NumberPicker) view.findViewById(R.id.np_date);
	        // Blocking descendant focus stops the picker's inner text field from taking focus and
	        // opening the keyboard.
	        mDaySpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	        mDaySpinner.setMaxValue(mDayVaues.length-1);
	        mDaySpinner.setMinValue(0);
	        // With wrapping off, scrolling past the last day does not jump back to the first.
	        mDaySpinner.setWrapSelectorWheel(false);
	        mDaySpinner.setDisplayedValues(mDayVaues);
	        mDaySpinner.setValue(day);
	        mDaySpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	                day=mDaySpinner.getValue();
	            }
	        });
	        
	         mAPSpinner=(NumberPicker) view.findViewById(R.id.np_am_pm);
	        mAPSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	        mAPSpinner.setMaxValue(1);
	        mAPSpinner.setMinValue(0);
	        mAPSpinner.setDisplayedValues(mAPValues);
	        mAPSpinner.setValue(apm);
	        mAPSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	                apm=mAPSpinner.getValue();
	            }
	        });
	        dateDialog=new AlertDialog.Builder(mContext)
	        .setTitle("选择预约保养时间")
	        .setView(view)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	 // Converts the chosen label back to yyyy-MM-dd, which is the format getView
	            	 // parses when it shows the time.
	            	 bean.setServiceDate(DateUtil.getDateToString(mDayVaues[day], "yyyy-MM-dd(EEEE)", "yyyy-MM-dd"));
	                 // Picker index 0 (上午) is stored as isMorning 1, and index 1 is stored as 0.
	                 if (apm==0) {
	                	 bean.setIsMorning(1);
	                	
					} else {
						 bean.setIsMorning(0);
						
					}
	                 notifyDataSetChanged();
	                // Must run before the report call, because it rebuilds the projects and
	                // amounts that the call reads.
	                getUmengInfo(bean);
	               UmengClick.umengClick21_23_24_25(21, projects.toString(), amounts.toString(), bean.getServiceDate(), mContext);
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dateDialog.dismiss();
	            }
	        })
	        .create();
	        dateDialog.show();
	
	}
	
	
	@Override
	public int getCount() {
		// A null list is reported as an empty list.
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
		// A new row is inflated on every call and convertView is never reused, so listeners and
		// child adapters are rebuilt each time.
		class ViewHolder {
			private TextView tv_select_shop,tv_select_shop_address,tv_price,tv_select_time;
			private ListViewForScrollView lv_project;
			private RelativeLayout rl_select_shop;
		}
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.list_order_project_item, null);
		holder.tv_select_shop=(TextView) convertView.findViewById(R.id.tv_select_shop);
		holder.tv_select_shop_address = (TextView) convertView.findViewById(R.id.tv_select_shop_address);
		holder.tv_price =(TextView) convertView.findViewById(R.id.tv_price);
		holder.tv_select_time = (TextView) convertView.findViewById(R.id.tv_select_time);
		holder.lv_project = (ListViewForScrollView) convertView.findViewById(R.id.lv_project);
		holder.rl_select_shop = (RelativeLayout) convertView.findViewById(R.id.rl_select_shop);
		convertView.setTag(holder);
		
		
		// Final so that the click listeners below act on this row's bean.
		final BookTimeServicesListBean bean = mList.get(position);
		// Empty values leave whatever text the layout provides.
		if (!TextUtils.isEmpty(bean.getStationName())) {
			holder.tv_select_shop.setText(bean.getStationName());
		}
		if (!TextUtils.isEmpty(bean.getStationAddress())) {
			holder.tv_select_shop_address.setText(bean.getStationAddress());
		}
		
		if (bean.getPrice()==0) {
			holder.tv_price.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_price.setVisibility(View.INVISIBLE);
			holder.tv_price.setText("￥"+bean.getPrice());
		}
		
		// The stored yyyy-MM-dd date is shown as yyyy年MM月dd(weekday) followed by 上午 when isMorning
		// is 1 and 下午 for any other value.
		if (!TextUtils.isEmpty(bean.getServiceDate())) {
			String time = DateUtil.getDateToString(bean.getServiceDate(), "yyyy-MM-dd", "yyyy年MM月dd(EEEE)");
			if (bean.getIsMorning()==1) {
				time+="上午";
			} else {
				time+="下午";
			}
			holder.tv_select_time.setText(time);
		}else {
			holder.tv_select_time.setText("预约保养时间");
		}
		
		// Each row gets its own child adapter over the bean's service list.
		OrderServicesChildListAdapter adapter = new OrderServicesChildListAdapter(mContext, bean.getService());
		holder.lv_project.setAdapter(adapter);
		
		holder.rl_select_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSelectShopListener != null) {
					onSelectShopListener.onSelct(position);
				}
			}
		});
		
		holder.tv_select_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stationID of zero or less means no station has been chosen yet, so no request
				// is sent.
				if (bean.getStationID()<=0) {
					Toast.makeText(mContext, "您还未选择服务网点！", Toast.LENGTH_SHORT).show();
				} else {
					String[] key ={"stationID"};
					String[] value ={bean.getStationID()+""};
					// stationID goes into the URL here and is also passed as a post parameter by
					// getTime.
					String url= AppDefs.getPostURL(AppDefs.BOOKSERVICETIME, URLString.getParams(key, value));
					getTime(url, bean.getStationID(),bean);
				}
			}
		});
		
		return convertView;
	}

	public void setOnSelectShopListener(OnSelectShopListener onSelectShopListener){
		this.onSelectShopListener = onSelectShopListener;
	}
	
	/**
	 * Receives the position of the row whose shop area was tapped.
	 */
	public interface OnSelectShopListener{
		void onSelct(int position);
	}
	
	
	/**
	 * 获取可预约日期时间
	 */
	private void getTime(String url,int stationID,final BookTimeServicesListBean bean){
		// A null result and a JSON error both show the same toast. Otherwise the range is read and
		// the dialog is opened for the same bean.
		HttpRequest httpRequest = new HttpRequest(mContext, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if (result==null) {
					Toast.makeText(mContext, "网络不稳定!", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json =new JSONObject(result);
						// The body field holds JSON as a string, so it is parsed a second time.
						json = new JSONObject(json.getString("body"));
						serviceDateMin = json.getString("serviceDateMin");
						serviceDateMax = json.getString("serviceDateMax");
						initTimeDialog(bean, serviceDateMin, serviceDateMax);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络不稳定!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpRequest.postForString(url, new String[]{"stationID"}, new String[]{stationID+""}, true);
	}
	
	/**
	 * Builds comma-terminated lists for the report. Two services named A and B with amounts 100
	 * and 200 give "A,B," and "100,200,". A null service list leaves both strings empty.
	 */
	private void getUmengInfo(BookTimeServicesListBean bean){
		 projects=new StringBuilder();
		 amounts=new StringBuilder();
		if (bean.getService()!=null) {
			for (BookTimeBean bb : bean.getService()) {
				projects.append(bb.getProjectName()).append(",");
				amounts.append(bb.getSuitAmount()).append(",");
			}
		}
	}
	
}
