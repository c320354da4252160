/*
 * Lists the stations the current user follows, paged from the server and shown in a
 * pull-to-refresh ListView. Pulling down, and every onResume, calls onHeaderRefresh, which resets
 * to page 1; pulling up calls onFooterLoad, which moves to the next page; both set a flag and then
 * call getMySatationList. The response callback reads those flags to end the right spinner,
 * replace or extend mList, and notify the adapter. Tapping a row opens WebViewActivity for that
 * station, and the add image in the top bar opens AddStaticonActivity.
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
import com.mc.adapter.MyStationCollectionListViewAdapter;
import com.mc.bean.StationInfoEntity;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我关注的网点列表
public class MyStationCollectionListAcivity extends Activity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private ImageView main_left;
	private ImageView main_right;
	private TextView main_title;
	private AbPullToRefreshView mPullRefreshView;
	private ListView lv_collection;
	private MyStationCollectionListViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place and never replaced, so
	 * notifyDataSetChanged reflects every change.
	 */
	private List<StationInfoEntity> mList = new ArrayList<StationInfoEntity>();
	/**
	 * Page requested next: 1 after a refresh, raised by each load-more and lowered again when that
	 * load-more request fails.
	 */
	private int pageIndex = 1;
	private boolean isRefresh;
	private boolean isLoadMore;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_car_layout);
		initTopBar();
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置监听器
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		lv_collection = (ListView) findViewById(R.id.lv_cars);
		adapter = new MyStationCollectionListViewAdapter(this,
				mList);
		lv_collection.setAdapter(adapter);
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyStationCollectionListAcivity.this,WebViewActivity.class);
				intent.putExtra("title", "服务网点");
				intent.putExtra("from", 1);
				// The station ID is sent both inside the page URL and as the stationid extra; from
				// is 1 for this screen.
				intent.putExtra("url", "http://wx.service.example/webview/stationDetail.html?StationID="+mList.get(position).getStationID());
				intent.putExtra("stationid", mList.get(position).getStationID());
				startActivity(intent);
			}
		});
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// tv_empty takes the list's place whenever mList is empty, e.g. after a refresh that
		// returned no stations.
		lv_collection.setEmptyView(tv_empty);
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
		// Reloading on every resume means returning from another screen, such as
		// AddStaticonActivity, shows the current server list, and it also performs the first load,
		// since onCreate requests no data.
		onHeaderRefresh(mPullRefreshView);
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_right = (ImageView) findViewById(R.id.main_right);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("我关注的网点");
		main_right.setImageResource(R.drawable.icon_top_add);
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			Intent intent = new Intent(this,AddStaticonActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 获取网点
	private void getMySatationList(boolean show) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// A null result (failed request) still finishes the pull and clears
						// both flags.
						if (result == null) {
							if (isRefresh) {
								mPullRefreshView.onHeaderRefreshFinish();
							}
							if (isLoadMore) {
								mPullRefreshView.onFooterLoadFinish();
								pageIndex--;// the failed page is asked for again by the next load-more
							}
							isRefresh = false;
							isLoadMore = false;
							Toast.makeText(MyStationCollectionListAcivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {
							if (isRefresh) {
								if (isLoadMore) {
									mPullRefreshView.onFooterLoadFinish();
								}
								isRefresh = false;
								isLoadMore = false;
								// Old rows are dropped only once a response arrives, so a refresh
								// replaces the list with page 1 instead of appending it; e.g. with
								// pages 1 to 3 shown, a pull-down leaves only page 1.
								mList.clear();
								mPullRefreshView.onHeaderRefreshFinish();
							}
							// Both flags are reset together, so a refresh that overtook a pending
							// load-more ends both spinner states above.
							if (isLoadMore) {
								isRefresh = false;
								isLoadMore = false;
								mPullRefreshView.onFooterLoadFinish();
							}
							try {
								String body = new JSONObject(result)
										.getString("body");
								// An empty body or "[]" means this page has no rows; the list
								// keeps what it has and only a toast is shown.
								if (!TextUtils.isEmpty(body) && !"[]".equals(body)) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<StationInfoEntity>>() {
									}.getType();
									List<StationInfoEntity> tempList = gson.fromJson(
											body, type);
									if (tempList != null) {
										mList.addAll(tempList);
									}
								} else {
									Toast.makeText(MyStationCollectionListAcivity.this,
											"没有更多网点!", Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								// Notifying here too lets a refresh whose body can't be parsed
								// still show the now-cleared list.
								adapter.notifyDataSetChanged();
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "userID", "pageIndex" };
		// userID and pageIndex go as strings both into the URL built by getPostURL and as the
		// posted key/value pairs.
		String[] value = { MainApp.userid + "", pageIndex + "" };
		String url = AppDefs.getPostURL(AppDefs.GETUSERATTENTIONSTATION,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, show);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		pageIndex++;
		getMySatationList(false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		pageIndex = 1;
		getMySatationList(false);
	}
}
