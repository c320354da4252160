/*
 * Shows a paged, pull-to-refresh list of service stations for the city currently chosen in
 * StaticMember, sorted by distance or by score, and opens a web detail page when a row is tapped.
 * A pull on the header resets to page 1, a pull on the footer moves to the next page, and both
 * call getStationList with the matching flag set. The response callback reads those flags to
 * decide whether to clear mList and which pull animation to finish. mList is the list the adapter
 * draws, so every change to it is followed by notifyDataSetChanged.
 */
package com.mc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.StattionListAdapter;
import com.mc.bean.StationInfoEntity;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.mc.xinweibao.SelectCityActivity;
import com.mc.xinweibao.WebViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStationList extends Fragment implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Kept across onCreateView calls so the layout is inflated and initialised only once per
	 * fragment instance.
	 */
	private View view;
	private View topView;
	private StattionListAdapter adapter;
	/**
	 * Shared by reference with the adapter; cleared when a refresh response arrives and appended
	 * to for each page received.
	 */
	private List<StationInfoEntity> mList = new ArrayList<StationInfoEntity>();
	private ListView lv_shop;
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Set just before a request so the response callback knows whether it answers a header refresh
	 * or a footer load; both are cleared there.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	/**
	 * Page numbers start at 1; this value is sent as the pageIndex request parameter.
	 */
	private int pageIndex = 1;
	private ImageView main_left;
	private TextView main_title, main_right;
	private RadioGroup rg_select;
	private TextView tv_gps;
	private int orderBy = 1;// 1距离，2评分
	/**
	 * Holds the city of the last request, so onResume can spot a city change made elsewhere, such
	 * as in SelectCityActivity.
	 */
	private int cityId;// 列表所列网点的城市

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view may still be attached to its old container, and a view
		// with a parent cannot be added again, so it is detached first.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_station_list_layout, null);
			initView(view);
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tv_gps.setVisibility(View.GONE);
		main_right.setText(StaticMember.curCityName);		
		// Reloads only when the selected city differs from the one last requested.
		if (cityId != StaticMember.currentCityId) {
			onHeaderRefresh(mPullRefreshView);
		}
	}

	private void initTopBar(View view) {
		main_left = (ImageView) view.findViewById(R.id.main_left);
		main_title = (TextView) view.findViewById(R.id.main_title);
		main_right = (TextView) view.findViewById(R.id.main_right);
		main_right.setVisibility(View.VISIBLE);
		main_title.setText("附近服务网点");
		main_left.setVisibility(View.GONE);
		main_right.setOnClickListener(this);
	}

	private void initView(View view) {
		initTopBar(view);
		mPullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.list_top_select_shop, null);
		tv_gps = (TextView) topView.findViewById(R.id.tv_gps);
		rg_select = (RadioGroup) topView.findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_distance:
					orderBy = 1;
					onHeaderRefresh(mPullRefreshView);
					break;
				case R.id.rb_score:
					orderBy = 2;
					onHeaderRefresh(mPullRefreshView);
					break;

				default:
					break;
				}
			}
		});
		lv_shop = (ListView) view.findViewById(R.id.lv_shop);
		// The header takes list position 0, so data rows start at position 1.
		lv_shop.addHeaderView(topView);
		adapter = new StattionListAdapter(getActivity(), mList, 1);
		lv_shop.setAdapter(adapter);
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "服务网点");
				intent.putExtra("from", 1);
				// A tap on the header (position 0) does nothing; otherwise position 3, for
				// example, maps to mList index 2.
				if(arg2>0){
				intent.putExtra("url", "http://wx.carservice.example/webview/stationDetail.html?StationID="+mList.get(arg2-1).getStationID());
				intent.putExtra("stationid", mList.get(arg2-1).getStationID());
				startActivity(intent);
				}
			}
		});

		// First load: neither flag is set, so the callback only appends results and finishes no
		// pull animation.
		getStationList(StaticMember.currentCityId, MainApp.theApp.lng,MainApp.theApp.lat, true);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// The page is advanced before the request; the callback steps it back if that page yields
		// nothing.
		pageIndex++;
		getStationList(StaticMember.currentCityId, MainApp.theApp.lng,MainApp.theApp.lat, true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// Old rows stay on screen until the response arrives, because the list is cleared only in
		// the callback.
		pageIndex = 1;
		getStationList(StaticMember.currentCityId, MainApp.theApp.lng,MainApp.theApp.lat, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_right:
			Intent intent = new Intent(getActivity(),SelectCityActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	private void getStationList(int areaID, double lng, double lat,boolean isShow) {
		// Only cityId uses the arguments; the request values below read the city and coordinates
		// from StaticMember and MainApp directly.
		cityId = areaID;
		HttpRequest httpRequest = new HttpRequest(getActivity(),new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// The list is cleared before the result is checked, so a refresh that fails leaves
				// the list empty.
				if (isRefresh) {// 刷新
					isRefresh = false;
					isLoadMore = false;
					mList.clear();
					adapter.notifyDataSetChanged();
					mPullRefreshView.onHeaderRefreshFinish();
				}
				if (isLoadMore) {// 加载更多
					isRefresh = false;
					isLoadMore = false;
					mPullRefreshView.onFooterLoadFinish();
				}
				// Runs after the flag handling so the pull animations stop even when the fragment
				// is no longer attached.
				if (getActivity() == null) {
					return;
				}
				if (result == null) {
					Toast.makeText(getActivity(), "网络不稳定！", Toast.LENGTH_SHORT).show();
					// For example, a footer load that fails on page 3 resets pageIndex to 2, so
					// the next footer load asks for page 3 again.
					if (pageIndex > 1) {// 加载更多没有得到新的一页，下次仍取这一页
						pageIndex--;
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String body = jsonObject.getString("body");
						// A missing, empty or "[]" body counts as no more data.
						if (TextUtils.isEmpty(body)||"[]".equals(body)) {
							Toast.makeText(getActivity(), "没有更多网点!", Toast.LENGTH_SHORT).show();
							if (pageIndex > 1) {// 加载更多没有得到新的一页，下次仍取这一页
								pageIndex--;
							}
						} else {
							Gson gson = new Gson();
							Type type = new TypeToken<List<StationInfoEntity>>() {
							}.getType();
							List<StationInfoEntity> tempList = gson.fromJson(body, type);
							if (tempList != null) {
								mList.addAll(tempList);
							}
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Keys and values are parallel arrays matched by index; IP is sent as an empty string.
		String[] key = new String[] {
				"areaID", "lng", "lat", "IP", "orderBy", "pageIndex" };
		String[] value = new String[] {
				StaticMember.currentCityId + "",
				MainApp.theApp.lng + "",
				MainApp.theApp.lat + "", "",
				orderBy+"", pageIndex + "" };

		// The same parameters go both into the URL and into the post fields.
		String url = AppDefs.getPostURL(AppDefs.GETSTATIONLIST,URLString.getParams(key, value));
		httpRequest.postForString(url, key, value,isShow);
	}
}
