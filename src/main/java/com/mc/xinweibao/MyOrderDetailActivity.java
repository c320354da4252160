/*
 * Shows one order's details, fetched from the server by the integer id in the launching intent,
 * and offers the next actions that fit the order's status. onCreate builds the views and then
 * calls getOrder, whose callback parses the JSON body with Gson into orderBean, refills
 * projectList for the adapter, and sets the status label and the text and visibility of the three
 * action buttons. onClick then reads orderStatus and orderBean to choose between paying,
 * cancelling, confirming completion, evaluating, after-sales, dialing the station or opening its
 * page. Successful cancel and complete requests call getOrder again, so the screen follows the new
 * status. A 60-second countdown, started after a successful SMS code request, writes into tv_send
 * and toggles flag.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.MyOrderDetailProjectAdapter;
import com.mc.bean.FlowInfoBean;
import com.mc.bean.MyOrderProjectsDetailBean;
import com.mc.bean.MyOrdersDetailBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.util.URLString;
import com.mc.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情页
 */
public class MyOrderDetailActivity extends Activity implements View.OnClickListener {

	private ImageView main_left;
	private TextView main_title;
	/**
	 * orderid comes from the "orderid" intent extra and is 0 when the extra is absent; orderStatus
	 * is copied from each loaded bean and stays 0 until the first load succeeds.
	 */
	private int orderid, orderStatus;
	/**
	 * Holds whichever cancel or confirm dialog was shown last; each dialog method replaces it.
	 */
	private AlertDialog dialog;

	/**
	 * Built in onCreate, before any request can call start on it.
	 */
	private MyCount myCount;
	private RelativeLayout rl_station;
	private TextView tv_state, tv_shop_name, tv_address, tv_car, tv_time,
			tv_extra, tv_real_price, tv_mark, tv_alarm, tv_ordercode;
	TextView tv_send;
	private Button bt_left, bt_right, bt_unbuy;
	private ListViewForScrollView lv_project;
	private ScrollView sv;
	private MyOrderDetailProjectAdapter adapter;
	/**
	 * This same list instance is handed to the adapter in initView, so getOrder refills it in
	 * place and then calls notifyDataSetChanged.
	 */
	private List<MyOrderProjectsDetailBean> projectList = new ArrayList<MyOrderProjectsDetailBean>();
	/**
	 * Holds two empty beans whose only use is to set how many flow rows initView inflates.
	 */
	private List<FlowInfoBean> flowList = new ArrayList<FlowInfoBean>();
	private LinearLayout ll_flow;
	/**
	 * Null until a load succeeds; the station-row click checks for that before reading the station
	 * id.
	 */
	private MyOrdersDetailBean orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_detail_layout);
		// The id is sent to the server as text, so 0 becomes "0" when no id was passed.
		orderid = getIntent().getIntExtra("orderid", 0);
		// 60 * 1000 = 60000 ms in total, with onTick about once per 1000 ms.
		myCount = new MyCount(60 * 1000, 1000);
		// Views and the adapter must exist before getOrder's callback writes to them, so both init
		// calls come first.
		initTopBar();
		initView();
		getOrder(orderid + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the Umeng analytics SDK can track time spent on
		// this page.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("订单详情");
		main_left.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		rl_station = (RelativeLayout) findViewById(R.id.rl_station);
		rl_station.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_extra = (TextView) findViewById(R.id.tv_extra);
		tv_real_price = (TextView) findViewById(R.id.tv_real_price);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		tv_alarm = (TextView) findViewById(R.id.tv_alarm);
		tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_left.setOnClickListener(this);
		bt_right.setOnClickListener(this);
		bt_unbuy = (Button) findViewById(R.id.bt_unbuy);
		bt_unbuy.setOnClickListener(this);
		lv_project = (ListViewForScrollView) findViewById(R.id.lv_project);
		adapter = new MyOrderDetailProjectAdapter(this, projectList);
		lv_project.setAdapter(adapter);
		sv = (ScrollView) findViewById(R.id.sv);
		// Scrolls the ScrollView back to its top.
		sv.smoothScrollTo(0, 0);
		// 流程说明
		ll_flow = (LinearLayout) findViewById(R.id.ll_flow);
		// Two placeholder beans give exactly two flow rows.
		for (int i = 0; i < 2; i++) {
			FlowInfoBean f = new FlowInfoBean();
			flowList.add(f);
		}
		// Each pass inflates one static row and appends it to ll_flow; no bean data is bound to
		// the row.
		for (FlowInfoBean bean : flowList) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.list_item_order_flow, null);
			ll_flow.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_station:
			// The station id used below lives in orderBean, so a tap before the first load does
			// nothing.
			if (orderBean == null) { // 订单详情尚未加载
				break;
			}
			Intent intentStation = new Intent(this, WebViewActivity.class);
			intentStation.putExtra("title", "服务网点");
			intentStation.putExtra("from", 1);
			intentStation.putExtra("url",
					"http://wx.carservice.example/webview/stationDetail.html?StationID="
							+ orderBean.getStationID());
			intentStation.putExtra("stationid", orderBean.getStationID());
			startActivity(intentStation);
			break;
		case R.id.bt_unbuy:
			// Status 0 opens the cancel dialog; any other status opens the after-sales screen.
			if (orderStatus == 0) {
				initDialog(orderid);
			} else {
				// from starts at 1; statuses 1 to 5 change it to 2 (refund), while 6, 7 and any
				// other status leave it at 1.
				int from = 1;
				if (orderStatus == 1 || orderStatus == 2 || orderStatus == 3
						|| orderStatus == 4 || orderStatus == 5) {
					from = 2; // 退款
				} else if (orderStatus == 6 || orderStatus == 7) {
					from = 1;
				}
				Intent intent = new Intent(this, AfterSalesActivity.class);
				intent.putExtra("from", from);
				intent.putExtra("orderid", orderid);
				// Station name and time are read back from the TextViews, so they carry the text
				// getOrder set, such as the date with its morning or afternoon suffix.
				intent.putExtra("stationName", tv_shop_name.getText()
						.toString());
				intent.putExtra("time", tv_time.getText().toString());
				intent.putExtra("order", orderBean.getOrderCode());
				// Builds the package summary: each project's name, followed by "-", a package
				// label and a space when the grade is 1, 2 or 3. Any other grade adds the name
				// alone, so projects A with grade 1 and B with grade 4 give "A-原厂套餐 B".
				StringBuilder sb = new StringBuilder();
				if (orderBean.getProjects() != null) {
					for (MyOrderProjectsDetailBean pb : orderBean.getProjects()) {
						sb.append(pb.getProjectName());
						if (pb.getGrade() == 1) {
							sb.append("-").append("原厂套餐").append(" ");
						} else if (pb.getGrade() == 2) {
							sb.append("-").append("升级套餐").append(" ");
						} else if (pb.getGrade() == 3) {
							sb.append("-").append("经济套餐").append(" ");
						}
					}
				}
				intent.putExtra("taocan", sb.toString());
				startActivity(intent);
			}

			break;
		case R.id.bt_left:
			// Status 0 opens payment with the order id as text, 5 asks for confirmation of
			// completion, and 6 opens the evaluation screen; other statuses do nothing here.
			if (orderStatus == 0) { // 去付款
				Intent intent = new Intent(this,
						ThirdOnlinePayOrderServicesActivity.class);
				intent.putExtra("orders", orderBean.getOrderID() + "");
				startActivity(intent);
			} else if (orderStatus == 5) {
				initSureDialogNew(orderid);
			} else if (orderStatus == 6) { // 去评价
				Intent intent = new Intent(this, OrderEvaluateActivity.class);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
			}

			break;
		case R.id.bt_right:
			// ACTION_DIAL opens the dialer with the station number filled in and does not place
			// the call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ orderBean.getStationTel()));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;
		case R.id.main_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消订单确认对话框
	 * 
	 * @param orderid
	 */
	private void initDialog(final int orderid) {
		// The positive button sends the cancel request and then dismisses; the outcome arrives
		// later in cancelOrder's callback. The negative button only dismisses.
		dialog = new AlertDialog.Builder(this)
				.setMessage("是否确定取消该订单")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelOrder(orderid);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();

	}

	/**
	 * 初始化suredialog
	 * 
	 * @param orderid
	 */
	private void initSureDialog(final int orderid) {

	}

	/**
	 * 查询某个订单的详情
	 */
	private void getOrder(String orderid) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						// A null result is treated as a failed request, and only a toast is shown.
						if (result == null) {
							Toast.makeText(MyOrderDetailActivity.this,
									"网络不稳定!", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// getString throws JSONException when "body" is missing; the catch
								// below just prints it and leaves the views as they were.
								String body = json.getString("body");
								// An empty body or the text "[]" means no order was returned; a
								// toast is shown and no view is updated, but the adapter is still
								// notified below.
								if (TextUtils.isEmpty(body)
										|| "[]".equals(body)) {
									Toast.makeText(MyOrderDetailActivity.this,
											"没有订单信息!", Toast.LENGTH_SHORT)
											.show();
								} else {
									Gson gson = new Gson();
									// TypeToken supplies the target type that Gson fills from the
									// body text.
									Type type = new TypeToken<MyOrdersDetailBean>() {
									}.getType();
									orderBean = gson.fromJson(body, type);
									// 重新加载时替换旧的项目列表
									projectList.clear();
									if (orderBean.getProjects() != null) {
										projectList.addAll(orderBean
												.getProjects());
									}
									orderStatus = orderBean.getOrderStatus();
									// Maps status to buttons. 0 shows pay and cancel; 1 to 4 show
									// contact and refund; 5 shows contact, confirm-complete and
									// refund; 6 shows contact, evaluate and after-sales; 7 shows
									// contact and after-sales; -1 to -3 show only contact; any
									// other value hides all three.
									if (orderStatus == 0) {
										tv_state.setText("待付款");
										bt_right.setVisibility(View.GONE);
										bt_left.setVisibility(View.VISIBLE);
										bt_left.setText("去付款");
										bt_unbuy.setText("取消订单");
									} else if (orderStatus == 1
											|| orderStatus == 2
											|| orderStatus == 3
											|| orderStatus == 4
											|| orderStatus == 5) {
										tv_state.setText("待确认");
										if (orderStatus == 5) {
											bt_right.setVisibility(View.VISIBLE);
											bt_left.setVisibility(View.VISIBLE);
											bt_right.setText("联系服务网点");
											bt_left.setText("确认完成");
											bt_unbuy.setText("申请退款");
										} else {
											bt_right.setVisibility(View.VISIBLE);
											bt_left.setVisibility(View.GONE);
											bt_right.setText("联系服务网点");
											bt_left.setText("确认完成");
											bt_unbuy.setText("申请退款");
										}

									} else if (orderStatus == 6) {
										tv_state.setText("待评价");
										bt_right.setVisibility(View.VISIBLE);
										bt_left.setVisibility(View.VISIBLE);
										bt_right.setText("联系服务网点");
										bt_left.setText("评价");
										bt_unbuy.setText("申请售后");
									} else if (orderStatus == 7) {
										tv_state.setText("已完成");
										bt_right.setVisibility(View.VISIBLE);
										bt_left.setVisibility(View.GONE);
										bt_right.setText("联系服务网点");
										bt_unbuy.setText("申请售后");
									} else if (orderStatus == -1
											|| orderStatus == -2
											|| orderStatus == -3) {
										tv_state.setText("已取消");
										bt_right.setVisibility(View.VISIBLE);
										bt_right.setText("联系服务网点");
										bt_left.setVisibility(View.GONE);
										bt_unbuy.setVisibility(View.GONE);
									} else {
										tv_state.setText("未知");
										bt_right.setVisibility(View.GONE);
										bt_left.setVisibility(View.GONE);
										bt_unbuy.setVisibility(View.GONE);
									}
									tv_shop_name.setText(orderBean
											.getStationName());
									// Province, city, district and street text are joined with no
									// separator.
									tv_address.setText(orderBean
											.getProvince_CN()
											+ orderBean.getCity_CN()
											+ orderBean.getDistrict_CN()
											+ orderBean.getAddress());
									tv_car.setText(orderBean.getAutoModelName());
									// An IsMorning value of 0 appends the afternoon label, and any
									// other value appends the morning label, after the date
									// formatted as yyyy-MM-dd.
									if (orderBean.getIsMorning() == 0) {
										tv_time.setText(DateUtil.getStringDate(
												orderBean.getServiceDate(),
												"yyyy-MM-dd")
												+ "下午");
									} else {
										tv_time.setText(DateUtil.getStringDate(
												orderBean.getServiceDate(),
												"yyyy-MM-dd")
												+ "上午");
									}
									tv_ordercode.setText("订单编号："
											+ orderBean.getOrderCode());
									if (!TextUtils.isEmpty(orderBean
											.getUserDesc())) {
										tv_mark.setText(orderBean.getUserDesc());
									} else {
										tv_mark.setText("暂无备注");
									}
									if (!TextUtils.isEmpty(orderBean
											.getSysDesc())) {
										tv_alarm.setText(orderBean
												.getSysDesc());
									} else {
										tv_alarm.setText("暂无提示");
									}
									// The labour figure is the sum of every project's price, so
									// 50.0 and 30.5 show as "人工：￥80.5". The amount paid comes
									// straight from PayAmount and is not derived from this sum.
									double price = 0;
									for (MyOrderProjectsDetailBean bean : projectList) {
										price = price + bean.getPrice();
									}
									tv_extra.setText("人工：￥" + price);
									tv_real_price.setText("￥"
											+ orderBean.getPayAmount());

								}
								// Runs after the list refill, and also in the empty-body case, so
								// the ListView re-reads projectList.
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		// The same key and value arrays go into the URL parameters and into the POST, so the two
		// arrays must keep matching positions.
		String[] key = { "orderID" };
		String[] value = { orderid };
		String url = AppDefs.getPostURL(
				AppDefs.GETORDER,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 确认取消订单
	 * 
	 * @param orderid
	 */
	private void cancelOrder(final int orderid) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyOrderDetailActivity.this,
									"网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// The body field is itself a JSON string, so it is parsed a second
								// time to reach State and ErrMsg.
								JSONObject res = new JSONObject(
										json.getString("body"));
								// State 1 means success, and the order is reloaded so the labels
								// and buttons follow the new status; otherwise the server's ErrMsg
								// is shown.
								if (res.getInt("State") == 1) {
									Toast.makeText(MyOrderDetailActivity.this,
											"取消成功", Toast.LENGTH_SHORT).show();
									getOrder(orderid + "");
								} else {
									Toast.makeText(MyOrderDetailActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "orderID" };
		String[] value = { orderid + "" };
		String url = AppDefs.getPostURL(
				AppDefs.CANCELORDER,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getMsgCode(String phone) {
		// Posts the phone number with type "4" to the SMS endpoint; on success it starts the
		// 60-second countdown.
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyOrderDetailActivity.this,
									"网络不稳定", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								if (res.getInt("State") == 1) {
									// The countdown starts only on success, so a failed request
									// leaves the send label as it was.
									myCount.start();
									Toast.makeText(MyOrderDetailActivity.this,
											"发送验证码成功！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(MyOrderDetailActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "phoneNum", "type" };
		String[] value = { phone, "4" };
		String url = AppDefs.getPostURL(
				AppDefs.SENDSMS,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 确认完成订单
	 * 
	 * @param orderid
	 */
	private void completeOrder(final int orderid) {
		// Follows the same request and response pattern as cancelOrder, against the complete-order
		// endpoint, and reloads the order on success.
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyOrderDetailActivity.this,
									"网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								JSONObject res = new JSONObject(
										json.getString("body"));
								if (res.getInt("State") == 1) {
									Toast.makeText(MyOrderDetailActivity.this,
											"确认已完成", Toast.LENGTH_SHORT).show();
									getOrder(orderid + "");
								} else {
									Toast.makeText(MyOrderDetailActivity.this,
											res.getString("ErrMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "orderID" };
		String[] value = { orderid + "" };
		String url = AppDefs.getPostURL(
				AppDefs.COMPLETEORDER,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 确认完成订单
	 * 
	 * @param orderid
	 */
	private void initSureDialogNew(final int orderid) {
		// Inflates a custom layout as the dialog body; only the positive button sends
		// completeOrder.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_sure_order_layout_new, null);
		dialog = new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						completeOrder(orderid);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Set to false on each countdown tick and back to true when the countdown finishes.
	 */
	private boolean flag = true;

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resets the send label once the full 60 s have passed.
			tv_send.setText("重新发送");
			flag = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division turns the remaining milliseconds into whole seconds, so 59400 ms
			// shows as 59.
			tv_send.setText((millisUntilFinished / 1000) + "秒后重新发送");
			flag = false;
		}
	};

}
