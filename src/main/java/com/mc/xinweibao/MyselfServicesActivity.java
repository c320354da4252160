/*
 * Lists a station's self-run services in one category, paged into a pull-to-refresh ListView, and
 * lets the user switch to one of that category's child categories from a popup. stationID and
 * categoryID arrive in the launching Intent; onCreate starts the first page load from initView
 * and, alongside it, the category tree request in getSelect. When the tree arrives,
 * getCatagorySelect finds the launching category, sets the title and collects its children, and
 * initPopView turns those into the popup list. Picking a child replaces categoryID and runs
 * onHeaderRefresh, which reloads from page 1; onFooterLoad fetches the next page with the same
 * IDs.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.MyselfServicesAdapter;
import com.mc.bean.CatagroyBean;
import com.mc.bean.CatagroyChildBean;
import com.mc.bean.SelfServicesBean;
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

public class MyselfServicesActivity extends Activity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private ImageView main_left;
	private ImageView main_right;
	private TextView main_title;
	private AbPullToRefreshView mPullRefreshView;
	private ListView lv_services;
	private MyselfServicesAdapter adapter;
	/**
	 * Shared with the adapter and read by position on row click, so it is only ever changed in
	 * place.
	 */
	private List<SelfServicesBean> mList = new ArrayList<SelfServicesBean>();
	private String stationID;
	/**
	 * Category in string form; getSelect parses it as an int, and a popup pick overwrites it with
	 * a child's ID.
	 */
	private String categoryID;
	/**
	 * Next page to request: reset to 1 by a refresh, raised by load-more and lowered again when
	 * that load-more fails.
	 */
	private int pageIndex = 1;
	private boolean isRefresh;
	private boolean isLoadMore;
	private View selectView;
	private PopupWindow selectPopView;
	private List<String> selList = new ArrayList<String>();
	private ListView lv_select;
	private ArrayAdapter<String> selAdapter;
	private List<CatagroyBean> cbList = new ArrayList<CatagroyBean>();
	private List<CatagroyChildBean> ccbList = new ArrayList<CatagroyChildBean>();
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myself_services_layout);
		stationID = getIntent().getStringExtra("stationID");
		categoryID = getIntent().getStringExtra("categoryID");
		title = getIntent().getStringExtra("title");
		initTopBar();
		initView();
		getSelect();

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
		main_right = (ImageView) findViewById(R.id.main_right);
		main_title = (TextView) findViewById(R.id.main_title);
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	private void initView() {
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置监听器
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		lv_services = (ListView) findViewById(R.id.lv_services);
		adapter = new MyselfServicesAdapter(MyselfServicesActivity.this,
				mList);
		lv_services.setAdapter(adapter);
		lv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyselfServicesActivity.this,
						WebViewActivity.class);
				intent.putExtra("title",
						mList.get(position).getSelfServiceName());
				intent.putExtra("from", 10);
				intent.putExtra("url","http://wx.service.example/webview/selfServiceDetail.html");
				// The row's self-service ID goes in the catagoryid extra and from is 10; the URL
				// itself carries no ID.
				intent.putExtra("catagoryid", mList.get(position).getSelfServiceID());
				startActivity(intent);
			}
		});

		// This first load runs with both flags false, so the callback skips both finish branches
		// and just appends page 1 to the empty list.
		getSelfServiceList(stationID, categoryID);
	}

	private void initPopView() {
		selectView = LayoutInflater.from(this).inflate(
				R.layout.pop_select_layout, null);
		lv_select = (ListView) selectView.findViewById(R.id.lv_select);
		// Popup rows are the child names in ccbList order, so a clicked row position indexes
		// straight back into ccbList.
		for (CatagroyChildBean bean : ccbList) {
			selList.add(bean.getCategoryName());
		}
		selAdapter = new ArrayAdapter<>(MyselfServicesActivity.this,
				android.R.layout.simple_list_item_1, selList);
		lv_select.setAdapter(selAdapter);
		lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean holds the ID as a number and it is kept as text here, e.g. 7 becomes
				// "7".
				categoryID = ccbList.get(position).getCategoryID() + "";
				onHeaderRefresh(mPullRefreshView);
				selectPopView.dismiss();
			}
		});
		selectPopView = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		selectPopView.setFocusable(true);
		selectPopView.setOutsideTouchable(false);
		selectPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		case R.id.main_right:
			// 筛选列表尚未加载时不弹出
			if (selectPopView != null) {
				selectPopView.showAsDropDown(v,0, 20);
			}
			break;
		}
	}

	// 获取网点自营服务列表信息
	private void getSelfServiceList(String stationID, String categoryID) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (isRefresh) {
							isRefresh = false;
							isLoadMore = false;
							// The list is cleared and redrawn before the result is checked, so a
							// failed refresh leaves the list empty and only the toast below
							// appears.
							mList.clear();
							adapter.notifyDataSetChanged();
							mPullRefreshView.onHeaderRefreshFinish();
						}
						if (isLoadMore) {
							isRefresh = false;
							isLoadMore = false;
							mPullRefreshView.onFooterLoadFinish();
							// a failed page is asked for again by the next load-more
							if (result == null) {
								pageIndex--;
							}
						}
						if (result == null) {
							Toast.makeText(MyselfServicesActivity.this,
									"网络不稳定！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								String body = new JSONObject(result)
										.getString("body");
								if (!TextUtils.isEmpty(body)
										&& !"[]".equals(body)) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<SelfServicesBean>>() {
									}.getType();
									List<SelfServicesBean> tempList = gson
											.fromJson(body, type);
									if (tempList != null) {
										mList.addAll(tempList);
									}
								} else {
									Toast.makeText(MyselfServicesActivity.this,
											"没有更多自营服务！",
											Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								// A body that can't be parsed leaves mList as it is; a refresh has
								// already cleared and redrawn it above.
								e.printStackTrace();
							}
						}
					}
				});
		String[] key = { "stationID", "categoryID", "pageIndex" };
		String[] value = { stationID, categoryID, pageIndex + "" };
		String url = AppDefs.getPostURL(
				AppDefs.GETSELFSERVICELIST,
				URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, true);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		pageIndex++;
		getSelfServiceList(stationID, categoryID);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		pageIndex = 1;
		getSelfServiceList(stationID, categoryID);
	}

	// 获取筛选列表
	private void getSelect() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(MyselfServicesActivity.this, "网络不稳定",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								String body = new JSONObject(result)
										.getString("body");
								Gson gson = new Gson();
								Type type = new TypeToken<List<CatagroyBean>>() {
								}.getType();
								List<CatagroyBean> tempList = gson.fromJson(
										body, type);
								if (tempList != null) {
									cbList.addAll(tempList);
								}
								// Any exception in this block, such as a categoryID that isn't an
								// integer or a body that doesn't parse, skips initPopView, so
								// selectPopView stays null and the filter button does nothing.
								getCatagorySelect(Integer.parseInt(categoryID));
								initPopView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		String url = AppDefs.getPostURL(
				AppDefs.GETSELFSERVICEALL,
				URLString.getParams(null, null));
		// The category tree request sends no parameters.
		httpRequest.postForString(url, null, null, true);
	}

	/**
	 * Scans every top-level category; for each whose ID equals categoryID it sets the title and,
	 * if it has children, replaces ccbList with them, so with duplicate IDs the last match wins.
	 * With no match the title is left as the layout set it and the popup is built empty.
	 */
	private void getCatagorySelect(int categoryID) {
		for (CatagroyBean cb : cbList) {
			if (cb.getCategoryID() == categoryID) {
				main_title.setText(cb.getCategoryName());
				if (cb.getList() != null) {
					ccbList.clear();
					ccbList.addAll(cb.getList());
				}
			}
		}
	}
}
