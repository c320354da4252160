/*
 * Shows the service categories for one station and opens a detail screen for the tapped category.
 * onCreate reads the station id from the launching Intent. initTopBar wires the back arrow, and
 * initView binds an adapter to mList before getAllServices posts the request. The response
 * callback parses the nested "body" and then "list" strings into AllServicesBean objects with Gson
 * and replaces mList's contents in place, so the adapter and the item-click handler both read the
 * same list instance.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.AllServicesAdapter;
import com.mc.bean.AllServicesBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部服务 页面
 *
 */
public class AllServicesActivity extends Activity implements OnClickListener {
	private ImageView main_left;
	private TextView main_title;// 中间标题
	private ListView lv_services;
	private AllServicesAdapter adapter;
	/**
	 * The adapter holds this same list by reference, so it is changed in place with clear and
	 * addAll rather than reassigned; a new list object would not reach the adapter.
	 */
	private List<AllServicesBean> mList = new ArrayList<AllServicesBean>();
	private String stationid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_all_services_layout);
		// If the extra is absent, getStringExtra returns null and replaces the "" default; that
		// null is then posted as stationID and passed on to the next screen.
		stationid = getIntent().getStringExtra("stationid");
		initTopBar();
		initView();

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
		main_title.setText("全部服务");
		main_left.setOnClickListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		lv_services = (ListView) findViewById(R.id.lv_services);
		adapter = new AllServicesAdapter(AllServicesActivity.this, mList);
		lv_services.setAdapter(adapter);
		lv_services.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AllServicesActivity.this,
						MyselfServicesActivity.class);
				intent.putExtra("stationID", stationid);
				// Appending "" turns the category id into a String extra, so the receiver has to
				// read it as a String.
				intent.putExtra("categoryID", mList.get(position)
						.getCategoryID()
						+ "");
				intent.putExtra("title", mList.get(position).getCategoryName());

				startActivity(intent);
			}
		});

		// Runs after the adapter is attached, so the callback's notifyDataSetChanged has something
		// to refresh; the list stays empty until the response arrives.
		getAllServices(stationid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取全部服务列表
	 */
	private void getAllServices(String stationID) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// A null result is treated as a network failure, and the current list is
						// left unchanged.
						if (result == null) {
							Toast.makeText(AllServicesActivity.this, "网络不稳定!",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								// "body" and "list" each hold JSON encoded as a string, so each is
								// parsed again. A missing key throws JSONException, which is only
								// logged, and the list keeps its old contents.
								String body = jsonObject1.getString("body");
								JSONObject jsonObject2 = new JSONObject(body);
								String list = jsonObject2.getString("list");
								Gson gson = new Gson();
								// An anonymous TypeToken subclass keeps the generic
								// List<AllServicesBean> type that erasure would otherwise drop, so
								// Gson builds beans instead of maps.
								Type listType = new TypeToken<List<AllServicesBean>>() {
								}.getType();
								List<AllServicesBean> tempList = gson.fromJson(
										list, listType);
								// The list is replaced only when Gson returns a list. An empty
								// JSON array still clears the list.
								if (tempList != null) {
									mList.clear();
									mList.addAll(tempList);
								}

								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		String[] key = { "stationID" };
		String[] value = { stationID };
		// The same key and value arrays are encoded into the URL and also passed to postForString,
		// so both arrays must stay the same length and in matching order.
		String url = AppDefs
				.getPostURL(
						AppDefs.GETSELFSERVICECOUNT,
						URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}
}
