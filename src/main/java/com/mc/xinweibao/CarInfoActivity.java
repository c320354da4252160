/*
 * Loads one car record for the userAutoModelID passed in the intent, shows its plate, production
 * month, on-road month and mileage, and lets the user edit and save them. onCreate asks the server
 * for the record and getCarInfo's callback fills the views. The province and production-month
 * pickers remember their last index in the fields month and province, so reopening a dialog starts
 * there. On 确定, onClick reads the views back into a SaveCarInfo and serializes it with Gson;
 * saveCarInfo posts it and closes the screen when the reply's State is 1.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.SaveCarInfo;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends Activity implements View.OnClickListener{
	
	private SaveCarInfo params=new SaveCarInfo();
	/**
	 * month and province are zero-based indexes into mValues and pVaues; they start at 0 and
	 * change only when a picker is scrolled.
	 */
	private int userAutoModelID,month=0,province=0;
	private TextView tv_vin, tv_pro_time,tv_onroad_time,tv_province;
	private RelativeLayout rl_onroad_time,rl_product_time;
	private ImageView main_left;
	private TextView main_title,main_right;
	private ClearEditText et_lisence, tv_distance;
	/**
	 * Filled from the server reply in getCarInfo; plateNumber, onRoadTime and produceDate are read
	 * again from the views at save time.
	 */
	private String VIN,onRoadTime,plateNumber,produceDate,onRoadMileage,year;
	private AlertDialog pDialog;
	private NumberPicker mPSpinner;
	private String[] mValues,pVaues;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_car_info_layout);		
		userAutoModelID=getIntent().getIntExtra("userAutoModelID", 0);
		// year is used only when building the production date in initMonthDialog.
		year=getIntent().getStringExtra("year");
		initTopBar();
		initView();
		// The id goes both into the query string here and into the post fields inside getCarInfo.
		String 	url=AppDefs.getPostURL(AppDefs.GETUSERAUTOMODELINFO, "userAutoModelID="+userAutoModelID);		
		getCarInfo(url, userAutoModelID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void initView(){
		tv_onroad_time=(TextView) findViewById(R.id.tv_onroad_time);
		rl_onroad_time=(RelativeLayout) findViewById(R.id.rl_onroad_time);
		rl_onroad_time.setOnClickListener(this);
		rl_product_time=(RelativeLayout) findViewById(R.id.rl_product_time);
		rl_product_time.setOnClickListener(this);
		tv_province=(TextView) findViewById(R.id.tv_province);
		tv_province.setOnClickListener(this);
		et_lisence=(ClearEditText) findViewById(R.id.et_lisence);
		tv_pro_time=(TextView) findViewById(R.id.tv_pro_time);
		tv_distance = (ClearEditText) findViewById(R.id.tv_distance);
		tv_vin = (TextView) findViewById(R.id.tv_vin);
		tv_vin.setOnClickListener(this);
		findViewById(R.id.tv_car_params).setOnClickListener(this);
	}
	
	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		main_right.setText("确定");
		main_title.setText("车辆信息");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_car_params:// 查看更多参数
			Intent intent=new Intent();
			intent.setClass(CarInfoActivity.this, CarParamsActivity.class);
			intent.putExtra("userAutoModelID", userAutoModelID);
			startActivity(intent);
			break;
		case R.id.tv_province:// 车牌省份名称
			initPDialog();
			break;
		case R.id.tv_vin:// VIN码
			Intent intent1=new Intent(CarInfoActivity.this,WebViewActivity.class);
			intent1.putExtra("title", "VIN码");
			intent1.putExtra("url", "http://wx.carapp.example/webview/VINCode.html");
			startActivity(intent1);
			break;
		case R.id.rl_product_time:// 生产时间
			initMonthDialog();
			break;
		case R.id.rl_onroad_time:// 上路时间
			showMonPicker(1);
			break;
		case R.id.main_left:// 关闭
			finish();
			break;
		case R.id.main_right:// 保存
			// The labels show dates as "yyyy年MM月", so each is converted to "yyyy-MM" for the
			// server, for example "2015年03月" to "2015-03".
			plateNumber=et_lisence.getText().toString();
			onRoadTime=tv_onroad_time.getText().toString();
			produceDate=tv_pro_time.getText().toString();
			params.setOnRoadMileage(tv_distance.getText().toString());
			params.setOnRoadTime(DateUtil.getDateToString(onRoadTime, "yyyy年MM月", "yyyy-MM"));
			// This undoes the split made in getCarInfo: province "京" plus typed "A12345" gives
			// "京A12345".
			params.setPlateNumber(tv_province.getText().toString()+plateNumber);
			params.setProduceDate(DateUtil.getDateToString(produceDate, "yyyy年MM月", "yyyy-MM"));
			params.setUserAutoModelID(userAutoModelID);
			Gson gson=new Gson();
			String data=gson.toJson(params);
			Log.d("appdebug", "--data-->"+data);
			// The JSON goes into the query string and is also sent as the "data" post field by
			// saveCarInfo.
			String url=AppDefs.getPostURL(AppDefs.SETUSERAUTOMODELINFO, "data="+data);
			saveCarInfo(url, data);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Any type other than 1 writes the production label, and onClick only passes 1. The picker
	 * opens on today's date.
	 */
	public void showMonPicker(final int type){
		final Calendar localCalendar = Calendar.getInstance();	
		new MonPickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				localCalendar.set(Calendar.YEAR, year);
				localCalendar.set(Calendar.MONTH, monthOfYear);
				if (type==1) {
					// monthOfYear is zero-based, so March 2015 becomes "2015-3", is parsed with
					// "yyyy-M" and is shown as "2015年03月".
					tv_onroad_time.setText(DateUtil.getDateToString(year + "-" + (monthOfYear + 1), "yyyy-M","yyyy年MM月"));
				}else {
					tv_pro_time.setText(DateUtil.getDateToString(year + "-" + (monthOfYear + 1), "yyyy-M","yyyy年MM月"));
				}
			
			}
		}, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),localCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * A DatePickerDialog that shows only year and month and keeps its title in step with the
	 * wheels.
	 */
	public class MonPickerDialog extends DatePickerDialog {
		public MonPickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// The title uses a 1-based month, so a zero-based 0 shows as "1月".
			setTitle(year + "年" + (monthOfYear + 1) + "月");
			// 隐藏日选择列，只选年月
			ViewGroup columns = (ViewGroup) ((ViewGroup) getDatePicker()
					.getChildAt(0)).getChildAt(0);
			// This reaches into the DatePicker's own view tree: the columns are taken as the first
			// child's first child, with the day column at index 2. A different internal layout
			// would make the cast or this lookup hit the wrong view or fail.
			View dayColumn = columns.getChildAt(2);
			dayColumn.setVisibility(View.GONE);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			setTitle(year + "年" + (month + 1) + "月");
		}

	}
	
	/**
	 * Picks the production month only; the year comes from the intent's "year" extra.
	 */
	public void initMonthDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select,
				null);
		mValues = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月",
				"8月", "9月", "10月", "11月", "12月" };
		mPSpinner = (NumberPicker) view.findViewById(R.id.np_select);
		mPSpinner.setMaxValue(mValues.length - 1);
		mPSpinner.setMinValue(0);
		mPSpinner.setDisplayedValues(mValues);
		// Starts on the last chosen month, or January on first use.
		mPSpinner.setValue(month);
		mPSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// month changes only when the wheel moves, so confirming without scrolling reuses
				// the previous index.
				month = mPSpinner.getValue();
			}
		});
		pDialog = new AlertDialog.Builder(this)
				.setTitle("选择生产月份")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With year "2016" and month index 2 this parses "2016年3月" with
								// "yyyy年M月" and shows "2016年03月".
								tv_pro_time.setText(DateUtil
										.getDateToString(year + "年"
												+ mValues[month], "yyyy年M月",
												"yyyy年MM月"));

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pDialog.dismiss();
							}
						}).create();
		pDialog.show();
	}
	
	private void initPDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select,
				null);
		// The 31 one-character plate prefixes; the chosen one becomes the text of tv_province.
		pVaues = new String[] { "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑",
				"沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤",
				"桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁",
				"新" };
		mPSpinner = (NumberPicker) view.findViewById(R.id.np_select);
		mPSpinner.setMaxValue(pVaues.length - 1);
		mPSpinner.setMinValue(0);
		mPSpinner.setDisplayedValues(pVaues);
		// Reopens on the last chosen prefix, so the index survives between dialogs.
		mPSpinner.setValue(province);
		mPSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				province = mPSpinner.getValue();
			}
		});
		pDialog = new AlertDialog.Builder(this)
				.setTitle("选择车牌").setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// province is valid here because the picker only allows 0 to
								// pVaues.length - 1.
								tv_province.setText(pVaues[province]);

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pDialog.dismiss();
							}
						}).create();
		pDialog.show();
	}
	
	private void getCarInfo(String url,int id){
		HttpRequest httpRequest=new HttpRequest(this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				// A null result means the request produced no reply.
				if (result==null) {
					Toast.makeText(CarInfoActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				}else {
					try {					
						JSONObject json=new JSONObject(result);
						// The reply's "body" is itself a JSON string, so it is parsed a second
						// time.
						JSONObject res=new JSONObject(json.getString("body"));	
						// optString gives an empty string for a missing key instead of throwing.
						VIN=res.optString("VIN");
						onRoadTime=res.optString("onRoadTime");
						plateNumber=res.optString("plateNumber");
						produceDate=res.optString("produceDate");
						onRoadMileage=res.optString("onRoadMileage");
						// The first character is treated as the province prefix: "京A12345" shows
						// "京" and "A12345". A plate shorter than two characters goes whole into
						// the edit field, and tv_province is left as it is.
						if (plateNumber!=null&&plateNumber.length()>=2) {
							tv_province.setText(plateNumber.subSequence(0, 1));
							et_lisence.setText(plateNumber.subSequence(1, plateNumber.length()));
						}else {
							et_lisence.setText(plateNumber);
						}
						// A date that fails to parse leaves its label empty, and the mileage is
						// still filled in.
						try {
							// The server sends "yyyy-MM-dd HH:mm:ss"; only year and month are
							// shown, in the same format the save step parses.
							tv_pro_time.setText(DateUtil.getDateToString(produceDate, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月"));
							tv_onroad_time.setText(DateUtil.getDateToString(onRoadTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月"));
						} catch (Exception e) {
							e.printStackTrace();
						}												
						tv_distance.setText(onRoadMileage);
					} catch (JSONException e) {
						Toast.makeText(CarInfoActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		httpRequest.postForString(url, new String[]{"userAutoModelID"}, new String[]{""+id}, true);
	}
	
	/**
	 * The parameter params is the JSON string and hides the field of the same name inside this
	 * method.
	 */
	private void saveCarInfo(String url, String params) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(CarInfoActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject dataJson = new JSONObject(json.getString("body"));
								// State 1 means success and closes the screen; any other state
								// shows the server's ErrMsg and keeps the edits.
								if (dataJson.getInt("State")==1) {
									Toast.makeText(CarInfoActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
									finish();
								}else {
									Toast.makeText(CarInfoActivity.this, dataJson.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(CarInfoActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		httpRequest.postForString(url, new String[] { "data" },
				new String[] { params }, true);
	}

}
