/*
 * Second step of a service booking: shows the service bundle passed in as JSON, lets the user pick
 * a station for it, then submits the order. The bundle from the "info" extra fills mList, which
 * the adapter displays. Picking a row opens SelectShopActivity. Its result writes the station into
 * that row and moves any services the station cannot do into a new row. The next button checks
 * every row, then either posts the order or sends a guest to LoginActivity, saving pending car
 * parameters on return. Order building and analytics both walk mList, and a successful order
 * finishes every activity in the shared payACList.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.OrderServicesListAdapter;
import com.mc.bean.BookTimeBean;
import com.mc.bean.BookTimeServicesListBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.OrderSubmitParam;
import com.mc.jsonparams.ParamKeyAndValue;
import com.mc.jsonparams.Project;
import com.mc.jsonparams.SelectStationDetailParams;
import com.mc.jsonparams.SelectStationParams;
import com.mc.jsonparams.StationProjectSelect;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondOrderServicesActivity extends Activity implements View.OnClickListener,OrderServicesListAdapter.OnSelectShopListener{
	private ImageView main_left;
	private TextView main_title;
	private ListView lv_services;
	private OrderServicesListAdapter adapter;
	/**
	 * Rows shown by the adapter; each row holds one station, date and morning flag plus its own
	 * list of BookTimeBean services.
	 */
	private List<BookTimeServicesListBean> mList = new ArrayList<BookTimeServicesListBean>();
	private TextView tv_next;
	/**
	 * Request codes that onActivityResult uses to tell the station picker result from the login
	 * result.
	 */
	public static final int SELECT_STATION = 1;
	public static final int SAVE_CAR_PARAMS = 2;
	/**
	 * Raw JSON of a single BookTimeServicesListBean; parsed into mList once, and parsed again by
	 * getInitData whenever an untouched copy is needed.
	 */
	private String info;
	private TextView tv_price;
	/**
	 * Fresh copy of the original bundle, used when the user picks a station again for a row that
	 * already has one.
	 */
	private BookTimeServicesListBean tempBookBean = new BookTimeServicesListBean();
	/**
	 * Base price from the intent; the prices of the rows are added on top of it after each station
	 * choice.
	 */
	private double totalpeice = 0;
	private List<Project> projectList = new ArrayList<Project>();
	/**
	 * JSON list of ParamKeyAndValue; when not empty and not "[]", a guest is sent to log in and
	 * these values are saved afterwards.
	 */
	private String paramskv;
	// 友盟统计
	StringBuilder projects;
	/**
	 * Comma-separated analytics strings rebuilt by getUmengInfo; they stay null until it first
	 * runs, so each use comes after a call to it.
	 */
	StringBuilder amounts;
	StringBuilder oems;
	StringBuilder serviceAmounts;
	StringBuilder orderDates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_services_time_layout);
		// Registered so that a successful order can finish this screen together with the other
		// screens of the flow.
		MainApp.theApp.payACList.add(this);
		// Extras must be read before initView, because initView shows totalpeice and initData
		// parses info.
		info = getIntent().getStringExtra("info");
		paramskv = getIntent().getStringExtra("paramskv");
		totalpeice = getIntent().getDoubleExtra("totalpeice", 0);
		initTopBar();
		initView();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("预约服务网点");
		main_left.setOnClickListener(this);
	}
	private void initView() {
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		// Shows only the base price until a station is chosen and the row prices are added.
		tv_price.setText("￥"+totalpeice);
		lv_services = (ListView) findViewById(R.id.lv_services);
		adapter = new OrderServicesListAdapter(this, mList);
		adapter.setOnSelectShopListener(this);
		lv_services.setAdapter(adapter);
		initData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// Stops at the first row with no station id above zero or no service date; within a
			// row the station is checked before the date.
			for (BookTimeServicesListBean btsl : mList) {
				if (btsl.getStationID() <= 0) {
					Toast.makeText(SecondOrderServicesActivity.this, "您还有项目未选择网点！", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(btsl.getServiceDate())) {
					Toast.makeText(SecondOrderServicesActivity.this, "您还有项目未预约时间！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// A userid above zero counts as logged in; the order JSON goes both into the URL built
			// by getParams and into the posted "data" field.
			if (MainApp.userid > 0) {
				String info = getOrderSubmitParams();
				String[] key = { "data" };
				String[] value = { info };
				String url = AppDefs.getPostURL(
						AppDefs.CREATEORDER,
						URLString.getParams(key, value));
				createOrder(url, info);
			} else {
				// A guest with car parameters goes to login for a result, with from=2, so
				// SAVE_CAR_PARAMS can save them; otherwise login opens with no result handling.
				if (!TextUtils.isEmpty(paramskv) && !"[]".equals(paramskv))  {//比较必要的车辆参数是否输入
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("from", 2);
					startActivityForResult(intent, SAVE_CAR_PARAMS);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.main_left: // back
			finish();
			break;
		}
	}
	private void initData() {
		// "[]" counts as empty. A row is added only if it has project ids, yet event 19 is still
		// logged when none is added.
		if (!TextUtils.isEmpty(info) && !"[]".equals(info)) {
			Gson gson = new Gson();
			Type type = new TypeToken<BookTimeServicesListBean>() {
			}.getType();
			BookTimeServicesListBean pro = gson.fromJson(info, type);
			if (pro != null && !TextUtils.isEmpty(pro.getProjectIds())) {
				mList.add(pro);
			}
			adapter.notifyDataSetChanged();
			// 友盟统计
			getUmengInfo();
			UmengClick.umengClick19_20(19, projects.toString(),amounts.toString(), this);
		}
	}
	/**
	 * Parses info again instead of reusing a row from mList, because rows are changed in place by
	 * station choices and lose services.
	 */
	private void getInitData() {
		if (!TextUtils.isEmpty(info) && !"[]".equals(info)) {
			Gson gson = new Gson();
			Type type = new TypeToken<BookTimeServicesListBean>() {
			}.getType();
			tempBookBean = gson.fromJson(info, type);
		}
	}

	@Override
	public void onSelct(int position) {
		// 友盟统计
		getUmengInfo();
		// Analytics strings are rebuilt from the current rows just before event 20 is logged, and
		// they are also passed on to the picker.
		UmengClick.umengClick19_20(20, projects.toString(), amounts.toString(), this);
		// 跳转到选择网点页面
		Intent intent = new Intent();
		intent.setClass(this, SelectShopActivity.class);
		// 已选过网点时，用初始数据重新选择
		if (mList.get(position).getStationID() > 0) {
			intent.putExtra("position", 0);
			intent.putExtra("from", 1);
			getInitData();
			intent.putExtra("params", getStationParams(tempBookBean));
			intent.putExtra("detailparams",getStationDetailParams(tempBookBean));
			Log.d("orderdebug", "----详情-->" + getStationDetailParams(tempBookBean));
		} else {
			intent.putExtra("position", position);
			intent.putExtra("from", 0);
			intent.putExtra("params", getStationParams(mList.get(position)));
			intent.putExtra("detailparams",getStationDetailParams((mList.get(position))));
		}
		intent.putExtra("projects", projects.toString());
		intent.putExtra("amounts", amounts.toString());
		startActivityForResult(intent, SELECT_STATION);
	}

	// 选择网点所需参数
	private String getStationParams(BookTimeServicesListBean btsl) {
		// Builds the station list query for page 1, with the current city, the row's project ids
		// and list, the car id and the device location, serialized by Gson.
		SelectStationParams params = new SelectStationParams();
		params.setAreaID(StaticMember.currentCityId);
		params.setOrderBy(0);
		params.setPageIndex(1);
		params.setProjectIDs(btsl.getProjectIds());
		params.setUserautoID(StaticMember.userautoModelID);
		params.setProjectList(btsl.getProjectList());
		params.setLat(MainApp.theApp.lat);
		params.setLng(MainApp.theApp.lng);
		params.setIP("");
		Gson gson = new Gson();
		Type type = new TypeToken<SelectStationParams>() {
		}.getType();
		return gson.toJson(params, type);
	}

	// 获取门店详情所需参数
	private String getStationDetailParams(BookTimeServicesListBean btsl) {
		SelectStationDetailParams params = new SelectStationDetailParams();
		// Logged-in users are identified by their car record id and guests by the model id; the
		// other field is set to 0.
		if (MainApp.userid > 0) {
			params.setUserautoID(StaticMember.userautoModelID);
			params.setAutoModelID(0);
		} else {
			params.setUserautoID(0);
			params.setAutoModelID(StaticMember.autoModelID);
		}
		params.setProjectList(btsl.getProjectList());
		Gson gson = new Gson();
		Type type = new TypeToken<SelectStationDetailParams>() {
		}.getType();
		return gson.toJson(params, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_STATION) {
			if (resultCode == RESULT_OK) {
				// Missing extras give stationId 0 and position -1, and a position of -1 makes the
				// whole result ignored.
				int stationId = data.getIntExtra("stationId", 0);
				int position = data.getIntExtra("position", -1);
				int from = data.getIntExtra("from", -1);
				String stationName = data.getStringExtra("stationName");
				String stationAddress = data.getStringExtra("stationAddress");
				@SuppressWarnings("unchecked")
				ArrayList<StationProjectSelect> projectList = (ArrayList<StationProjectSelect>) data
						.getSerializableExtra("projectList");
				if (position != -1) {
					// With from=1 the list holds only tempBookBean, so the returned position is
					// expected to be 0.
					if (from == 1) {
						// 重新选择网点，恢复初始项目
						mList.clear();
						mList.add(tempBookBean);
					}
					BookTimeServicesListBean bslb = mList.get(position);
					bslb.setStationAddress(stationAddress);
					bslb.setStationName(stationName);
					bslb.setStationID(stationId);
					// 找出该网点不能做的项目
					ArrayList<BookTimeBean> undoProject = bslb
							.getUndoProject(projectList);
					// A row left with no services is removed. Services the station cannot do
					// become a new row with empty station name and address, so the user must pick
					// a station for them too.
					if (bslb.getService().size() == 0) {
						mList.remove(position);
					}
					if (undoProject != null && undoProject.size() > 0) {
						for (BookTimeBean bb : undoProject) {
							Log.d("orderdebug", "----不能做的项目-->"
									+ bb.getProjectID());
						}

						BookTimeServicesListBean newBean = new BookTimeServicesListBean();
						newBean.setService(undoProject);
						newBean.setStationName("");
						newBean.setStationAddress("");
						mList.add(newBean);

					}
					adapter.notifyDataSetChanged();
					// Total is the base plus the sum of row prices, e.g. base 100 with rows of 30
					// and 20 shows ￥150.0.
					double serviceTotalPrice = 0;
					for (BookTimeServicesListBean bb : mList) {
						serviceTotalPrice = serviceTotalPrice + bb.getPrice();
					}
					tv_price.setText("￥" + (totalpeice + serviceTotalPrice));
				}
			}
		} else if (requestCode == SAVE_CAR_PARAMS) {
			if (resultCode == RESULT_OK) {
				// After login, every key/value gets the now-known car record id and is saved
				// again; if paramskv parses to nothing, "[]" is still posted.
				List<ParamKeyAndValue> kvList = new ArrayList<ParamKeyAndValue>();
				Gson gson = new Gson();
				Type type = new TypeToken<List<ParamKeyAndValue>>() {
				}.getType();
				List<ParamKeyAndValue> temp = gson.fromJson(paramskv, type);
				if (temp != null && temp.size() > 0) {
					for (ParamKeyAndValue value : temp) {
						value.setUserAutoModelID(StaticMember.userautoModelID);
						kvList.add(value);
					}
				}
				paramskv = gson.toJson(kvList, type);
				saveCarParams(paramskv);
			}
		}

	}

	private String getOrderSubmitParams() {
		// One OrderSubmitParam per service, each carrying its row's station, date and morning
		// flag; rows whose service list is null add nothing, and orderSource is always 3.
		List<OrderSubmitParam> ospList = new ArrayList<OrderSubmitParam>();
		for (BookTimeServicesListBean  bslb : mList) {
			if (bslb.getService() != null) {
				for (BookTimeBean bb : bslb.getService()) {
					OrderSubmitParam osp = new OrderSubmitParam();
					osp.setUserID(MainApp.userid);
					osp.setProjectID(bb.getProjectID());
					osp.setStationID(bslb.getStationID());
					osp.setServiceDate(bslb.getServiceDate());
					osp.setUserautoID(StaticMember.userautoModelID);
					osp.setIsMorning(bslb.getIsMorning());
					osp.setServicePrice(bb.getServicePrice());
					osp.setItemAmount(bb.getSuitAmount());
					osp.setOrderSource(3);
					if (bb.getOrderServices() != null) {
						osp.setServices(bb.getOrderServices());
					}
					ospList.add(osp);
				}
			}
		}
		Gson gson = new Gson();
		Type type = new TypeToken<List<OrderSubmitParam>>() {
		}.getType();
		Log.d("orderdebug", "----提交订单参数---->" + gson.toJson(ospList, type));
		return gson.toJson(ospList, type);
	}

	private void createOrder(String url, String data) {
		HttpRequestCallback<String> cb = new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// 友盟统计
				getUmengInfo();
				if (result == null) {
					Toast.makeText(SecondOrderServicesActivity.this, "网络不稳定！",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// A body that is empty or the text "null" means failure, and the message
						// is read from the nested "result" JSON; a missing key throws
						// JSONException, which is only logged below.
						String orders = json.getString("body");
						Log.d("orderdebug", "---orders-----" + orders);
						if (orders == null || TextUtils.isEmpty(orders)
								|| "null".equals(orders)) {
							JSONObject error = new JSONObject(json
									.getString("result"));
							Toast.makeText(SecondOrderServicesActivity.this,
									error.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							// 友盟统计
							UmengClick.umengClick22(22, projects.toString(),
									amounts.toString(), serviceAmounts
											.toString(), orderDates.toString(),
									oems.toString(), error.getString("msg"),
									SecondOrderServicesActivity.this);
						} else {
							// 友盟统计
							UmengClick.umengClick22(22, projects.toString(),
									amounts.toString(), serviceAmounts
											.toString(), orderDates.toString(),
									oems.toString(), "提交订单成功",
									SecondOrderServicesActivity.this);
							Intent intent = new Intent(
									SecondOrderServicesActivity.this,
									ThirdOnlinePayOrderServicesActivity.class);
							intent.putExtra("orders", orders);
							intent.putExtra("projects", projects.toString());
							intent.putExtra("amounts", amounts.toString());
							intent.putExtra("serviceAmounts",
									serviceAmounts.toString());
							intent.putExtra("orderDates",
									orderDates.toString());
							startActivity(intent);
							// On success the payment screen opens, then every registered activity,
							// including this one, is finished.
							for (Activity ac : MainApp.theApp.payACList) {
								if (ac != null) {
									ac.finish();
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		HttpRequest httpRequest = new HttpRequest(this, cb);
		String[] key = { "data" };
		String[] value = { data };
		httpRequest.postForString(url, key, value, true);

	}

	protected void onDestroy() {
		super.onDestroy();
	}
	private void saveCarParams(String data) {
		HttpRequestCallback<String> cb = new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(SecondOrderServicesActivity.this, "网络不稳定！", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The body is itself a JSON string; State 1 means saved, any other value
						// shows a toast, and any parse error is only logged.
						json = new JSONObject(json.getString("body"));
						int state = json.getInt("State");
						if (state != 1) {
							Toast.makeText(SecondOrderServicesActivity.this,
									"保存车辆参数失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		HttpRequest httpRequest = new HttpRequest(this, cb);
		String[] key = { "data" };
		String[] value = { data };
		String url = AppDefs.getPostURL(
				AppDefs.SETUSERAUTOMODELPARAMS,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);

	}

	/**
	 * 友盟统计
	 */
	private void getUmengInfo() {
		// New builders on each call, so the strings match the current mList. Projects, amounts and
		// oems get one entry per service, serviceAmounts and orderDates one per row, each followed
		// by a comma, e.g. two projects A and B give "A,B,".
		projects = new StringBuilder();
		amounts = new StringBuilder();
		oems = new StringBuilder();
		serviceAmounts = new StringBuilder();
		orderDates = new StringBuilder();
		for (BookTimeServicesListBean  bslb : mList) {
			if (bslb.getService() != null) {
				for (BookTimeBean bb : bslb.getService()) {
					projects.append(bb.getProjectName()).append(",");
					amounts.append(bb.getSuitAmount()).append(",");
					if (bb.isOEM()) {// 是否包括多参数
						oems.append("多参数").append(",");
					} else {
						oems.append("单参数").append(",");
					}
				}
			}
			serviceAmounts.append(bslb.getPrice()).append(",");
			orderDates.append(bslb.getServiceDate()).append(",");
		}
	}
}
