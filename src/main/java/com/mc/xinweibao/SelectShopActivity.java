/*
 * Lets the user pick a service station for a caller and returns the choice as an activity result.
 * The launching intent supplies a request JSON in params and a detail JSON in detailparams.
 * onCreate posts the first request, and pulling down (onHeaderRefresh) or up (onFooterLoad)
 * rewrites params with a new page index, sort order or area before posting again. Every reply
 * lands in the one callback built in getSelectStation, which uses isRefresh and isLoadMore to
 * decide whether to replace or extend mList. Tapping a group returns that station and finishes the
 * screen; tapping a child opens a web page of the station's details.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.SelectShopElvAdapter;
import com.mc.bean.ShopStationBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.SelectStationDetailParams;
import com.mc.jsonparams.SelectStationParams;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.util.UmengClick;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopActivity extends Activity implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private ImageView main_left;
	private TextView main_title;
	private TextView main_right;
	private ExpandableListView elv_shop;
	private SelectShopElvAdapter adapter;
	/**
	 * Holds the stations on screen. It is passed to the adapter in initView, cleared on a
	 * successful refresh and appended to by each page, with notifyDataSetChanged after every
	 * change.
	 */
	private List<ShopStationBean> mList = new ArrayList<ShopStationBean>();
	/**
	 * from and position are read from the launching intent and handed back unchanged in the result
	 * intent when a station is picked.
	 */
	private int from;
	private int position;// 设置列表的position
	/**
	 * Current request JSON. onHeaderRefresh and onFooterLoad rewrite its page index, order and
	 * area before each request, so it describes the latest page asked for.
	 */
	private String params = "";// 选择网点传的参数
	private String detailparams = "";// 选择网点详情传的参数
	private RadioGroup rg_select;
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * These flags tell the shared callback in getSelectStation which pull indicator to finish.
	 * Both stay false for the first load from onCreate.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	private View topView;
	/**
	 * Sort order written into the request: 0 from the distance button, 1 from the score button.
	 */
	private int orderby = 0;
	private String url;
	private String projects;
	private String amounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_shop_layout);
		position = getIntent().getIntExtra("position", -1);
		from = getIntent().getIntExtra("from", -1);
		params = getIntent().getStringExtra("params");
		detailparams = getIntent().getStringExtra("detailparams");
		projects = getIntent().getStringExtra("projects");
		amounts = getIntent().getStringExtra("amounts");
		Log.d("haijiang", "---选择网点params--->" + params);
		initTopBar();
		initView();
		// Logged-in users (userid > 0) send only data; others also send StaticMember.autoModelID.
		// The same split is repeated in onFooterLoad, onHeaderRefresh and getSelectStation.
		if (MainApp.userid > 0) {
			String[] key = { "data" };
			String[] value = { params };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		} else {
			String[] key = { "data", "autoModelID" };
			String[] value = { params, StaticMember.autoModelID + "" };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		}
		// First load. The page index and area are used as the caller gave them, show is true, and
		// because neither flag is set the result is appended to the still-empty list.
		getSelectStation(url, params, StaticMember.autoModelID, true);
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
		// Re-read on every resume, so the city label follows StaticMember.curCityName after
		// returning from another screen. The list itself is not reloaded here.
		main_right
				.setText(StaticMember.curCityName);
		// 友盟点击21_23_24_25
		UmengClick.umengClick21_23_24_25(23,projects,amounts,"", this);
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);
		main_right.setVisibility(View.VISIBLE);

		main_title.setText("选择服务网点");

		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	private void initView() {
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// The radio group lives in a list header view, so it scrolls with the stations.
		topView = LayoutInflater.from(this).inflate(
				R.layout.list_top_select_shop, null);
		rg_select = (RadioGroup) topView.findViewById(R.id.rg_select);
		rg_select
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Either choice sets orderby and reruns onHeaderRefresh. That resets to
						// page 1 and clears the list on success, so results in the new order
						// replace the old ones.
						switch (checkedId) {
						case R.id.rb_score:
							//友盟点击24
							UmengClick.umengClick21_23_24_25(24,projects,amounts,"", SelectShopActivity.this);							
							orderby = 1;
							onHeaderRefresh(mPullRefreshView);
							break;
						case R.id.rb_distance:
							orderby = 0;
							onHeaderRefresh(mPullRefreshView);
							break;
						}
					}
				});
		elv_shop = (ExpandableListView) findViewById(R.id.elv_shop);
		elv_shop.addHeaderView(topView);
		elv_shop.setGroupIndicator(null);
		adapter = new SelectShopElvAdapter(this, mList);
		adapter.setDetailParams(detailparams);
		elv_shop.setAdapter(adapter);
		// 设置分组监听
		elv_shop.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Marks the station, then returns its name, id, address and project list with
				// RESULT_OK. Returning true consumes the tap, so the group is not collapsed or
				// expanded.
				mList.get(groupPosition).setSelect(true);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("from", from);
				intent.putExtra("stationName", mList.get(groupPosition)
						.getStationName());
				intent.putExtra("stationId", mList.get(groupPosition)
						.getStationID());
				intent.putExtra("stationAddress", mList.get(groupPosition)
						.getAddress());
				intent.putExtra("projectList", mList.get(groupPosition)
						.getProjectSelectList());
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
		});
		// 设置子项监听
		elv_shop.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//友盟点击25
				UmengClick.umengClick21_23_24_25(25,projects,amounts,"", SelectShopActivity.this);
				// The detailParams extra is the caller's detail JSON with this station's id
				// swapped in by getStationDetail.
				Intent intent = new Intent(SelectShopActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "服务网点");
				intent.putExtra("from", 6);
				intent.putExtra("url", "http://wx.carservice.example/webview/selectStationDetail.html");
				intent.putExtra(
						"detailParams",
						getStationDetail(detailparams, mList
								.get(groupPosition).getStationID()));
				Log.e("haijiang",
						"---detailParams----"
								+ getStationDetail(detailparams, mList
										.get(groupPosition).getStationID()));
				intent.putExtra("projects", projects.toString());
				intent.putExtra("amounts", amounts.toString());	
				startActivity(intent);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			break;
		// The city picker is opened without expecting a result. The new city shows up through
		// onResume for the label and through onHeaderRefresh for the area ID.
		case R.id.main_right:
			// 友盟点击26
			UmengClick.umengClick26(26, projects, amounts,
					SelectShopActivity.this);
			Intent intent = new Intent(SelectShopActivity.this,
					SelectCityActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Group taps are consumed as a selection, so expanding every group after each load is what
	 * makes the child rows visible.
	 */
	private void expandAll() {
		int groupCount = mList.size();
		for (int i = 0; i < groupCount; i++) {
			elv_shop.expandGroup(i);

		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Moves one page past what params holds. For example, with pageIndex 2 the request asks
		// for page 3 and the reply is appended. The area ID is left as it was; only
		// onHeaderRefresh applies the current city.
		isLoadMore = true;
		SelectStationParams sp = getJSONToBean(params);
		sp.setPageIndex(sp.getPageIndex() + 1);
		sp.setOrderBy(orderby);
		params = getBeanToJSON(sp);
		if (MainApp.userid > 0) {
			String[] key = { "data" };
			String[] value = { params };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		} else {
			String[] key = { "data", "autoModelID" };
			String[] value = { params, StaticMember.autoModelID + "" };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		}
		Log.d("haijiang", "---选择网点params--->" + params);
		getSelectStation(url, params, StaticMember.autoModelID, false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Restarts at page 1 with the current city and sort order. On success the callback clears
		// mList before adding, so the list then holds only the new first page. Unlike the first
		// load, show is passed as false.
		isRefresh = true;
		SelectStationParams sp = getJSONToBean(params);
		sp.setAreaID(StaticMember.currentCityId);
		sp.setPageIndex(1);
		sp.setOrderBy(orderby);
		params = getBeanToJSON(sp);
		if (MainApp.userid > 0) {
			String[] key = { "data" };
			String[] value = { params };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		} else {
			String[] key = { "data", "autoModelID" };
			String[] value = { params, StaticMember.autoModelID + "" };
			url = AppDefs.getPostURL(
					AppDefs.SELECTSTATION, URLString
							.getParams(key, value));
		}
		Log.d("haijiang", "---选择网点params--->" + params);
		getSelectStation(url, params, StaticMember.autoModelID, false);
	}

	/**
	 * Round-tripping through SelectStationParams lets the paging fields be edited. With Gson, JSON
	 * fields the bean does not declare are dropped when getBeanToJSON writes it back.
	 */
	private SelectStationParams getJSONToBean(String json) {
		Gson gson = new Gson();// 创建Gson对象
		Type type = new TypeToken<SelectStationParams>() {
		}.getType();
		// 将此json串转为SelectStationParams对象
		return gson.fromJson(json, type);
	}

	private String getBeanToJSON(SelectStationParams bean) {
		Gson gson = new Gson();// 创建Gson对象
		Type type = new TypeToken<SelectStationParams>() {
		}.getType();
		return gson.toJson(bean, type);
	}

	/**
	 * Posts data, plus autoModelID for guests, and handles the reply in the callback. On success a
	 * refresh replaces the list and a load-more extends it, then every group is expanded. The
	 * reply's body field must hold a JSON array of stations. A missing body raises JSONException,
	 * which only shows a toast.
	 */
	private void getSelectStation(String url, String data, int autoModelID,
			boolean show) {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						// A null result means the request failed; it still finishes the pull
						// view and clears the refresh and load flags.
						if (result == null) {
							if (isRefresh) {
								mPullRefreshView.onHeaderRefreshFinish();
							}
							if (isLoadMore) {
								mPullRefreshView.onFooterLoadFinish();
								// the failed page is asked for again by the next load-more
								SelectStationParams sp = getJSONToBean(params);
								sp.setPageIndex(sp.getPageIndex() - 1);
								params = getBeanToJSON(sp);
							}
							isRefresh = false;
							isLoadMore = false;
							Toast.makeText(SelectShopActivity.this, "网络不稳定!", Toast.LENGTH_SHORT)
									.show();
						} else {
							// 如果是刷新
							if (isRefresh) {
								isRefresh = false;
								isLoadMore = false;
								mList.clear();
								mPullRefreshView.onHeaderRefreshFinish();
							}
							// 如果是加载更多
							if (isLoadMore) {
								isRefresh = false;
								isLoadMore = false;
								mPullRefreshView.onFooterLoadFinish();
							}
							try {
								JSONObject jsonObject = new JSONObject(result);
								String body = jsonObject.getString("body");
								// An empty or "[]" body is treated as no more data, and nothing is
								// added.
								if (TextUtils.isEmpty(body)
										|| "[]".equals(body)) {
									Toast.makeText(SelectShopActivity.this,
											"没有更多数据!", Toast.LENGTH_SHORT).show();
								} else {
									Gson gson = new Gson();// 创建Gson对象
									Type type = new TypeToken<List<ShopStationBean>>() {
									}.getType();
									// 将此json串转为ShopStationBean列表
									List<ShopStationBean> tempList = gson
											.fromJson(body, type);
									if (tempList != null) {
										mList.addAll(tempList);
									}
								}
								// Runs for both empty and non-empty bodies, so a refresh that
								// returns nothing still shows the cleared list.
								adapter.notifyDataSetChanged();
								expandAll();
							} catch (JSONException e) {
								adapter.notifyDataSetChanged();
								Toast.makeText(SelectShopActivity.this, "网络不稳定!", Toast.LENGTH_SHORT)
										.show();
								e.printStackTrace();
							}
						}
					}
				});
		if (MainApp.userid > 0) {
			httpRequest.postForString(url, new String[] { "data" },
					new String[] { data }, show);
		} else {
			httpRequest.postForString(url,
					new String[] { "data", "autoModelID" }, new String[] {
							data, autoModelID + "" }, show);
		}
	}

	/**
	 * Parses the caller's detail JSON, sets stationID to the given id and serializes it again.
	 * Returns an empty string when parsing yields null, as Gson does for a null or empty
	 * detailparams.
	 */
	public static String getStationDetail(String detailparams, int stationid) {
		String params = "";
		Gson gson = new Gson();// 创建Gson对象
		Type type = new TypeToken<SelectStationDetailParams>() {
		}.getType();
		SelectStationDetailParams detailBean = gson.fromJson(detailparams, type);

		if (detailBean != null) {
			detailBean.setStationID(stationid);
			params = gson.toJson(detailBean);
		}
		return params;
	}
}
