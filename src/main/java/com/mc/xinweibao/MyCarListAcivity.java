/*
 * Shows the user's list of car models and lets them open one or start adding another. On every
 * resume, the list is rebuilt either from the server, when MainApp.userid is positive, or from the
 * single car returned by mLoginUtils.getTouristCar(). mList is shared with the adapter, so each
 * reload changes it in place and then calls notifyDataSetChanged. The top bar's left button closes
 * the screen and its right button opens SelectCarBrandActivity.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.MyCarsListViewAdapter;
import com.mc.bean.MyCarBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListAcivity extends Activity implements View.OnClickListener {

	/**
	 * The adapter holds this same list instance, so it is only ever cleared and refilled in place;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	private List<MyCarBean> mList = new ArrayList<MyCarBean>();

	private MyCarsListViewAdapter adapter;
	private AbPullToRefreshView mPullRefreshView;
	private ListView lv_cars;
	private TextView tv_empty;
	private ImageView main_left;
	private ImageView main_right;
	private TextView main_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_car_layout);

		initTopBar();

		mPullRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.mPullRefreshView);
		// Both pull gestures are switched off; the data is reloaded from onResume instead of by
		// pulling.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);

		lv_cars = (ListView) this.findViewById(R.id.lv_cars);
		adapter = new MyCarsListViewAdapter(this, mList);
		lv_cars.setAdapter(adapter);

		lv_cars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps do nothing unless userid is positive, so the tourist car shown by onResume
				// cannot be opened in detail.
				if (MainApp.userid > 0) {
					Intent intent = new Intent(MyCarListAcivity.this,
							CarDetailActivity.class);
					intent.putExtra("userAutoModelID",
							mList.get(position).getUserAutoModelID());
					startActivity(intent);
				}
			}
		});

		tv_empty = (TextView) this.findViewById(R.id.tv_empty);
		// tv_empty is shown whenever the adapter reports no rows, including after the server
		// returns an empty body.
		lv_cars.setEmptyView(tv_empty);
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

		// Loading here rather than in onCreate refreshes the list each time the user comes back
		// from another activity, such as the brand selection started from the top bar.
		if (MainApp.userid > 0) {
			getMyCarList();
		}else {
			MyCarBean bean = MainApp.theApp.mLoginUtils.getTouristCar();
			// A tourist car with a non-positive id is ignored, and in that case the list is left
			// as it was, not cleared.
			if (bean.getUserAutoModelID() > 0) {
				mList.clear();
				mList.add(bean);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化顶部按钮
	 */
	private void initTopBar() {
		main_left = (ImageView) this.findViewById(R.id.main_left);
		main_right = (ImageView) this.findViewById(R.id.main_right);
		main_title = (TextView) this.findViewById(R.id.main_title);

		main_title.setText("我的车型");
		main_right.setImageResource(R.drawable.icon_top_add);

		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.main_left:// 返回
			finish();
			break;
		case R.id.main_right:
			Intent intent = new Intent();
			intent.setClass(this, SelectCarBrandActivity.class);
			intent.putExtra("title", "选择品牌");
			intent.putExtra("from", 1);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Posts userID and reads the response's "body" field as a JSON array of MyCarBean. A null
	 * result shows a network toast, and an empty body or "[]" clears the list and asks the user to
	 * add a car. A JSONException, for example when "body" is missing, is only printed and leaves
	 * the list untouched.
	 */
	private void getMyCarList() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyCarListAcivity.this, "网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String body = json.getString("body");
								if (TextUtils.isEmpty(body) || "[]".equals(body)) {
									mList.clear();
									adapter.notifyDataSetChanged();
									Toast.makeText(MyCarListAcivity.this, "暂无车型数据，请添加!",
											Toast.LENGTH_SHORT).show();
								} else {
									Gson gson = new Gson();
									Type type = new TypeToken<List<MyCarBean>>() {
									}.getType();
									List<MyCarBean> templist = gson.fromJson(body, type);
									// If Gson yields null, the list keeps its previous contents.
									if (templist != null) {
										mList.clear();
										mList.addAll(templist);
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		});

		String requestUrlKey[] = { "userID" };
		String requestUrlValue[] = { MainApp.userid + "" };
		// userID is sent twice: in the query string built by getPostURL and in the POST key/value
		// arrays.
		String dest = AppDefs.getPostURL(AppDefs.GETUSERAUTOMODEL,
				"userID=" + MainApp.userid);
		httpRequest.postForString(dest, requestUrlKey, requestUrlValue, true);
	}
}
