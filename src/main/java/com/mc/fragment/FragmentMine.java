/*
 * Builds the account screen, filling it from a server summary when a user is logged in, or from
 * the locally stored guest car when not. The layout is inflated once and cached, so it survives
 * each view create and destroy cycle. Each onResume checks MainApp.userid to choose a branch: a
 * positive id calls getMyTotalInfo, whose callback parses the reply, fills the views and saves the
 * default car into the login utils and StaticMember; any other id resets every view to guest
 * values. onClick routes each tap to a screen, and most of them send guests to LoginActivity
 * first.
 */
package com.mc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.BadgeView;
import com.mc.view.CircleImageView;
import com.mc.xinweibao.EvaluateListActivity;
import com.mc.xinweibao.LoginActivity;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.MainTabActivity;
import com.mc.xinweibao.MyCarListAcivity;
import com.mc.xinweibao.MyInfoActivity;
import com.mc.xinweibao.MyOrderListActivity;
import com.mc.xinweibao.MyStationCollectionListAcivity;
import com.mc.xinweibao.R;
import com.mc.xinweibao.SettingsActivity;
import com.mc.xinweibao.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class FragmentMine extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView main_left, main_right;
	private TextView main_title;
	private RelativeLayout rl_mine_car, rl_mine_station, rl_mine_order, rl_mine_package, rl_call;
	private LinearLayout ll_intergral, ll_balance;
	private TextView tv_name, tv_car_count, tv_package_count, tv_phone, tv_intergral, tv_balance, tv_content;
	private CircleImageView photo;
	/**
	 * Hold the last values parsed by getMyTotalInfo; they are written only in its callback.
	 */
	private String img, nickName, phone, StartYear, autoModelName;
	private double score, onlineCash;
	private int redEnvelopes, news, orders, stations, autoModelCount, autoModelId, userautoModelId;
	private BadgeView bv_orders;
	/**
	 * Host activity, stored in onAttach; the cast throws ClassCastException if the fragment is
	 * attached to any other activity.
	 */
	private MainTabActivity ac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ac = (MainTabActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is reused when the fragment's view is recreated, so it must first be
		// removed from its old parent; adding a view that still has a parent throws
		// IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mine_layout, null);
			// initView runs only on the first inflate, so listeners and view lookups happen once
			// per fragment instance.
			initView(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A positive userid means logged in; zero or a negative value is treated as a guest.
		if (MainApp.userid > 0) {
			bv_orders.setVisibility(View.VISIBLE);
			tv_package_count.setVisibility(View.VISIBLE);
			getMyTotalInfo();
		} else {
			// ac is null only if onAttach has not run yet.
			if (ac != null)
				ac.upDateBottom(1, 0);
			bv_orders.setVisibility(View.GONE);
			tv_package_count.setVisibility(View.GONE);
			tv_name.setText("登录/注册");
			tv_car_count.setText("0辆");
			tv_package_count.setText("0个红包");
			tv_intergral.setText("0");
			tv_balance.setText("0.0");
			// A guest can hold one locally stored car, so the count is either 0 or 1. The text
			// joins brand, model and start year with no separators.
			if (TextUtils.isEmpty(MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName())) {
				tv_content.setText("暂无我的车辆");
				tv_car_count.setText("0辆");
			} else {
				tv_car_count.setText("1辆");
				tv_content.setText(MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()
						+ MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName()
						+ MainApp.theApp.mLoginUtils.getTouristCar().getStartYear());
			}
			bv_orders.setText("0");
			// Passing an empty URI replaces any avatar left from a previous user; what is shown
			// instead depends on the shared options.
			ImageLoader.getInstance().displayImage("", photo, MainApp.theApp.options);
		}
	}

	/**
	 * Wires the top bar: in onClick, the left icon opens settings and the right icon opens the
	 * evaluation list.
	 */
	private void initTopBar(View view) {
		main_left = (ImageView) view.findViewById(R.id.main_left);
		main_right = (ImageView) view.findViewById(R.id.main_right);
		main_title = (TextView) view.findViewById(R.id.main_title);
		main_title.setText("我的新维保");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	/**
	 * Registers this fragment as the click listener on every tappable row. The count, phone,
	 * integral and balance text views only display values.
	 */
	private void initView(View view) {
		initTopBar(view);
		rl_mine_car = (RelativeLayout) view.findViewById(R.id.rl_mine_car);
		rl_mine_car.setOnClickListener(this);
		rl_mine_station = (RelativeLayout) view.findViewById(R.id.rl_mine_station);
		rl_mine_station.setOnClickListener(this);
		rl_mine_order = (RelativeLayout) view.findViewById(R.id.rl_mine_order);
		rl_mine_order.setOnClickListener(this);
		rl_mine_package = (RelativeLayout) view.findViewById(R.id.rl_mine_package);
		rl_mine_package.setOnClickListener(this);
		rl_call = (RelativeLayout) view.findViewById(R.id.rl_call);
		rl_call.setOnClickListener(this);

		ll_intergral = (LinearLayout) view.findViewById(R.id.ll_intergral);
		ll_intergral.setOnClickListener(this);
		ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
		ll_balance.setOnClickListener(this);

		tv_content = (TextView) view.findViewById(R.id.tv_content);

		photo = (CircleImageView) view.findViewById(R.id.photo);
		photo.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		tv_car_count = (TextView) view.findViewById(R.id.tv_car_count);
		tv_package_count = (TextView) view.findViewById(R.id.tv_package_count);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_intergral = (TextView) view.findViewById(R.id.tv_intergral);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		bv_orders = (BadgeView) view.findViewById(R.id.bv_orders);
	}

	/**
	 * Most targets check MainApp.userid and open LoginActivity for guests. The car list, call row
	 * and both top bar icons open without that check. Each WebViewActivity launch passes a title,
	 * a page URL and its own integer in "from".
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.photo:
		case R.id.tv_name:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), MyInfoActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_intergral:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "我的积分");
				intent.putExtra("from", 4);
				intent.putExtra("url", "http://wx.carservice.example/webview/myIntegral.html");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_balance:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "我的余额");
				intent.putExtra("from", 5);
				intent.putExtra("url", "http://wx.carservice.example/webview/myBalance.html");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_mine_car:
			intent = new Intent(getActivity(), MyCarListAcivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mine_order:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), MyOrderListActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_mine_package:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "我的红包");
				intent.putExtra("from", 2);
				intent.putExtra("url", "http://wx.carservice.example/webview/myPacket.html");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_mine_station:
			if (MainApp.userid > 0) {
				intent = new Intent(getActivity(), MyStationCollectionListAcivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		case R.id.rl_call:
			// 创建call Intent。
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
			// 设置call intent
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 启动intent
			startActivity(intent);
			break;
		case R.id.main_left:
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.main_right:
			intent = new Intent(getActivity(), EvaluateListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/** 获取我的页面信息 */
	private void getMyTotalInfo() {
		// The callback runs after the request completes, so a null getActivity means the fragment
		// has since been detached, and the reply is dropped.
		HttpRequest httpRequest = new HttpRequest(getActivity(), new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				if (getActivity() != null) {
					// A null result is treated as a network failure.
					if (result == null) {
						Toast.makeText(getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject json = new JSONObject(result);
							// The body is read as a string and then parsed a second time as its
							// own JSON object.
							JSONObject res = new JSONObject(json.getString("body"));
							// Every key is read with a throwing getter, so one missing or mistyped
							// key jumps to the catch. No view is updated then, but fields read
							// before that key keep their new values.
							img = res.getString("img");
							nickName = res.getString("nickName");
							phone = res.getString("phone");
							score = res.getDouble("score");
							onlineCash = res.getDouble("onlineCash");
							redEnvelopes = res.getInt("redEnvelopes");
							news = res.getInt("news");
							orders = res.getInt("orders");
							stations = res.getInt("stations");
							autoModelCount = res.getInt("autoModelCount");
							autoModelId = res.getInt("autoModelId");
							userautoModelId = res.getInt("userautoModelId");
							autoModelName = res.getString("autoModelName");// 获取子车信息
							StartYear = res.getString("StartYear");
							tv_name.setText(nickName);
							tv_car_count.setText(autoModelCount + "辆");
							tv_package_count.setText(redEnvelopes + "个红包");
							// The integral is cast to int, which truncates, so 12.9 shows as "12".
							// The balance uses double concatenation, so 5 shows as "5.0".
							tv_intergral.setText((int) score + "");
							tv_balance.setText(onlineCash + "");
							if (autoModelName != null && !TextUtils.isEmpty(autoModelName)) {
								tv_content.setText(autoModelName);
							} else {
								tv_content.setText("暂无我的车辆");
							}
							// The badge shows the exact count up to 99; 100 or more shows "99+".
							if (orders <= 99) {
								bv_orders.setText(orders + "");
							} else {
								bv_orders.setText("99+");
							}
							ImageLoader.getInstance().displayImage(img, photo, MainApp.theApp.options);
							// Stores the server's default car locally and in StaticMember so other
							// screens can read it.
							MainApp.theApp.mLoginUtils.saveUserDefaultCar(autoModelName, StartYear, userautoModelId);
							StaticMember.userautoModelID = userautoModelId;// 用户默认车辆车型id
							StaticMember.userautoModelyear = StartYear;// 用户默认车辆上牌年份

						} catch (JSONException e) {
							Toast.makeText(getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				}
			}
		});
		// Keys and values are parallel arrays, paired by index. The same pair builds the URL and
		// is posted as parameters. autoModelId is always sent as "0", and false is passed for the
		// flag that FragmentPayOrders names show.
		String[] key = new String[] { "userID", "autoModelId" };
		String[] value = new String[] { MainApp.userid + "", 0 + "" };
		String url = AppDefs.getPostURL(AppDefs.GETMYTOTALINFO,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, false);
	}
}
