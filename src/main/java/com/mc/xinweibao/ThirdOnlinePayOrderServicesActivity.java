/*
 * Reads the order IDs and the optional analytics extras from the intent, then posts a request for
 * the orders awaiting payment. The response fills mList, marks red packets already bound to
 * orders, builds the pay-type radio buttons and fills the name, plate, balance and total.
 * selectRed lets the user assign one red packet per order; usedRedList keeps each packet on one
 * order only, and every order's count and the total are recomputed after each change. submit turns
 * the list into OrderPayListParams JSON, stores the order IDs in MainApp.theApp and posts it;
 * either outcome opens WebViewActivity and finishes this screen. umengPay sends each step to
 * analytics.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mc.adapter.OrderServicesPayListAdapter;
import com.mc.bean.PayOrderBean;
import com.mc.bean.PayOrderListBean;
import com.mc.bean.PayType;
import com.mc.bean.RedPackage;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.OrderPayListParams;
import com.mc.jsonparams.OrderPayParam;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付：加载待支付订单，选择红包、支付方式，填写备注后提交
 */
public class ThirdOnlinePayOrderServicesActivity extends Activity implements View.OnClickListener,
		OrderServicesPayListAdapter.SelectRedPackageListener {
	private ImageView main_left;
	private TextView main_title;
	private ListView lv_orders;
	private EditText et_real_name, et_plate_number;
	private TextView tv_account, tv_price, tv_pay;
	private RadioGroup rg_pay_type;
	private OrderServicesPayListAdapter adapter;
	/**
	 * Only getPreparePayOrders fills this list, and the adapter shows the same list object, so
	 * changes made here followed by notifyDataSetChanged refresh the rows.
	 */
	private List<PayOrderListBean> mList = new ArrayList<PayOrderListBean>();
	/** 各订单已选用的红包ID，一个红包只能用于一个订单 */
	private List<Integer> usedRedList = new ArrayList<Integer>();
	/** 选中的支付方式 */
	private PayType payType;
	/** 要支付的订单ID，逗号分隔 */
	private String orderIDs;
	// 友盟统计（从预约流程进入时才有）
	private String projects, amounts, serviceAmounts, orderDates;
	/**
	 * Description of the most recently chosen red packet, sent along with later analytics events;
	 * it stays "" until one is chosen.
	 */
	private String redDesc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_third_online_pay_layout);
		// Normalized to a comma-joined ID string before any request uses it.
		orderIDs = getOrderIDs(getIntent().getStringExtra("orders"));
		projects = getIntent().getStringExtra("projects");
		amounts = getIntent().getStringExtra("amounts");
		serviceAmounts = getIntent().getStringExtra("serviceAmounts");
		orderDates = getIntent().getStringExtra("orderDates");
		initTopBar();
		initView();
		// Sent before the order request, so the visit is logged even if loading fails.
		umengPay(32, "", "");
		getPreparePayOrders();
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

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("在线支付");
		main_left.setOnClickListener(this);
	}

	private void initView() {
		lv_orders = (ListView) findViewById(R.id.lv_orders);
		adapter = new OrderServicesPayListAdapter(this, mList);
		adapter.setSelectRedPackageListener(this);
		lv_orders.setAdapter(adapter);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_plate_number = (EditText) findViewById(R.id.et_plate_number);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(this);
		rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type);
		rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only buttons tagged with a PayType, which initPayTypes sets, change the
				// selection.
				View rb = group.findViewById(checkedId);
				if (rb != null && rb.getTag() instanceof PayType) {
					payType = (PayType) rb.getTag();
					umengPay(34, payType.getPayTypeDesc(), "");
				}
			}
		});
	}

	/**
	 * "orders" 是下单接口返回的订单ID（"101,102" 或 [101,102]），或订单列表传来的一个订单ID
	 */
	private String getOrderIDs(String orders) {
		StringBuilder sb = new StringBuilder();
		if (orders != null) {
			// Only digit runs are kept; for example, "[101, 102]" gives "101,102", and null or
			// input with no digits gives "".
			Matcher m = Pattern.compile("\\d+").matcher(orders);
			while (m.find()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(m.group());
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.tv_pay:
			submit();
			break;
		}
	}

	/**
	 * 选择某个订单使用的红包
	 */
	@Override
	public void selectRed(int position) {
		final PayOrderListBean bean = mList.get(position);
		// 已绑定红包的订单不能再选
		if (bean.getPayStatus() != 0 || bean.getRedList() == null) {
			return;
		}
		// canUseList lines up with items shifted by one, because item 0 is the no-packet choice;
		// that is why the click handler reads which - 1.
		final List<RedPackage> canUseList = new ArrayList<RedPackage>();
		List<String> items = new ArrayList<String>();
		items.add("不使用红包");
		for (RedPackage red : bean.getRedList()) {
			// select 为 true 表示已被其他订单使用
			if (!red.isSelect()) {
				canUseList.add(red);
				items.add(red.getAmount() + "元红包" + (red.getRedDesc() == null ? "" : "  " + red.getRedDesc()));
			}
		}
		new AlertDialog.Builder(this).setTitle("选择现金红包")
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order's previous packet is freed first, so switching packets or
						// choosing none releases it. Integer.valueOf selects remove(Object) rather
						// than remove(int index).
						usedRedList.remove(Integer.valueOf(bean.getRedId()));
						if (which == 0) {
							bean.setRedId(0);
							bean.setRedAmount(0);
						} else {
							RedPackage red = canUseList.get(which - 1);
							bean.setRedId(red.getRedID());
							bean.setRedAmount(red.getAmount());
							usedRedList.add(red.getRedID());
							redDesc = red.getRedDesc();
							umengPay(33, "", "");
						}
						// Every order is recomputed, because a choice on one order changes which
						// packets the others can use.
						for (PayOrderListBean ob : mList) {
							ob.setCanUseRedCount(usedRedList);
						}
						adapter.notifyDataSetChanged();
						updatePrice();
					}
				}).show();
	}

	/**
	 * 应付总额 = 各订单金额 - 所用红包
	 */
	private void updatePrice() {
		double total = 0;
		for (PayOrderListBean ob : mList) {
			// Example: orders of 100 and 50 with a 10 packet on the first give 140.0, shown as
			// "￥140.0".
			total = total + ob.getPayAmount() - ob.getRedAmount();
		}
		tv_price.setText("￥" + total);
	}

	/**
	 * 支付方式
	 */
	private void initPayTypes(List<PayType> payTypeList) {
		// The selection is cleared along with the old buttons, so a pay type from an earlier load
		// cannot be submitted.
		payType = null;
		rg_pay_type.removeAllViews();
		if (payTypeList == null) {
			return;
		}
		for (PayType pt : payTypeList) {
			RadioButton rb = new RadioButton(this);
			rb.setText(pt.getPayTypeDesc());
			rb.setTag(pt);
			rg_pay_type.addView(rb);
		}
	}

	/**
	 * 获取待支付订单
	 */
	private void getPreparePayOrders() {
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(ThirdOnlinePayOrderServicesActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// "body" holds a JSON string, which Gson parses into PayOrderBean.
						String body = json.getString("body");
						PayOrderBean bean = new Gson().fromJson(body, PayOrderBean.class);
						// With nothing to pay, the earlier list, buttons and fields stay as they
						// were.
						if (bean == null || bean.getOrderList() == null || bean.getOrderList().size() == 0) {
							Toast.makeText(ThirdOnlinePayOrderServicesActivity.this, "订单已支付或不存在", Toast.LENGTH_SHORT).show();
							return;
						}
						mList.clear();
						mList.addAll(bean.getOrderList());
						usedRedList.clear();
						for (PayOrderListBean ob : mList) {
							// payStatus 1：订单已绑定红包，即红包列表里的第一个
							if (ob.getPayStatus() == 1 && ob.getRedList() != null && ob.getRedList().size() > 0) {
								RedPackage red = ob.getRedList().get(0);
								ob.setRedId(red.getRedID());
								ob.setRedAmount(red.getAmount());
								usedRedList.add(red.getRedID());
							}
						}
						for (PayOrderListBean ob : mList) {
							ob.setCanUseRedCount(usedRedList);
						}
						adapter.notifyDataSetChanged();
						initPayTypes(bean.getPayTypeList());
						et_real_name.setText(bean.getRealName());
						et_plate_number.setText(bean.getPlateNumber());
						tv_account.setText("账户余额：￥" + bean.getAcountPayAmount() + "    积分：" + bean.getIntegralNum());
						updatePrice();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		String[] key = { "userID", "orderIDs" };
		String[] value = { MainApp.userid + "", orderIDs };
		String url = AppDefs.getPostURL(AppDefs.GETPREPAREPAYORDERS, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 提交支付
	 */
	private void submit() {
		if (mList.size() == 0) {
			Toast.makeText(this, "没有需要支付的订单", Toast.LENGTH_SHORT).show();
			return;
		}
		if (payType == null) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each order becomes one OrderPayParam carrying its red packet ID and amount and its own
		// price.
		List<OrderPayParam> orderList = new ArrayList<OrderPayParam>();
		double payAmount = 0;
		StringBuilder ids = new StringBuilder();
		for (PayOrderListBean ob : mList) {
			OrderPayParam param = new OrderPayParam();
			param.setOrderID(ob.getOrderID());
			param.setOrderDesc(ob.getOrderDesc());
			// No points are used in payment; score is always sent as 0.
			param.setScore(0);
			param.setAmount(ob.getRedAmount());
			param.setRedID(ob.getRedId());
			param.setOrderPrice(ob.getPayAmount());
			// The total sent comes from each param's getCurrentPrice, computed by OrderPayParam
			// from the fields set above, not from the displayed tv_price.
			payAmount = payAmount + param.getCurrentPrice();
			orderList.add(param);
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(ob.getOrderID());
		}
		OrderPayListParams params = new OrderPayListParams();
		params.setPayType(payType.getPayTypeID());
		params.setPayAmount(payAmount);
		params.setRealName(et_real_name.getText().toString().trim());
		params.setPlateNumber(et_plate_number.getText().toString().trim());
		params.setOrderList(orderList);
		String data = new Gson().toJson(params);
		Log.d("orderdebug", "----支付参数---->" + data);
		// 正在支付的订单
		MainApp.theApp.payOrderId = mList.get(0).getOrderID();
		MainApp.theApp.orderIDs = ids.toString();
		submitOrder(data);
	}

	private void submitOrder(String data) {
		HttpRequest httpRequest = new HttpRequest(this, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(ThirdOnlinePayOrderServicesActivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject res = new JSONObject(json.getString("body"));
						// State 1 means success; any other value shows ErrMsg. Both branches log
						// analytics and then open the result page.
						if (res.getInt("State") == 1) {
							umengPay(35, payType.getPayTypeDesc(), "支付成功");
							umengPay(36, payType.getPayTypeDesc(), "支付成功");
							showPayResult(true);
						} else {
							String errMsg = res.optString("ErrMsg");
							Toast.makeText(ThirdOnlinePayOrderServicesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							umengPay(35, payType.getPayTypeDesc(), errMsg);
							umengPay(37, payType.getPayTypeDesc(), errMsg);
							showPayResult(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		String[] key = { "userID", "data" };
		String[] value = { MainApp.userid + "", data };
		String url = AppDefs.getPostURL(AppDefs.SUBMITORDER, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	/**
	 * 支付结果页
	 */
	private void showPayResult(boolean success) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", success ? "支付成功" : "支付失败");
		intent.putExtra("url", success ? URLString.PAYSUCCESS : URLString.PAYFAILED);
		intent.putExtra("from", 0);
		startActivity(intent);
		// Finishing here means Back from the result page does not return to this form.
		finish();
	}

	/**
	 * 友盟统计：32 进入支付页，33 选择红包，34 选择支付方式，35 提交支付，36 支付成功，37 支付失败。
	 * 从订单列表/详情进入时没有项目信息，按订单ID统计
	 */
	private void umengPay(int tag, String payTypeDesc, String nextSuccess) {
		// projects is non-null only when the caller passed the booking extras; otherwise events
		// are keyed by orderIDs.
		if (projects != null) {
			if (tag == 32 || tag == 33) {
				UmengClick.umengClick32_33(tag, projects, amounts, serviceAmounts, orderDates, redDesc, this);
			} else {
				UmengClick.umengClick34_35_36_37(tag, projects, amounts, serviceAmounts, orderDates, redDesc,
						payTypeDesc, nextSuccess, this);
			}
		} else {
			UmengClick.umengClickPayOrder(tag, orderIDs, redDesc, payTypeDesc, nextSuccess, this);
		}
	}
}
