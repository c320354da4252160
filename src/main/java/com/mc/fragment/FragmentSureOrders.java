/*
 * Shows the user's orders as a paged, pull-to-refresh list, always requesting order status 1, and
 * opens an order's detail screen when a row is tapped. The header pull resets to page 1 and the
 * footer pull moves to the next page, each setting a flag that the response callback reads to
 * clear the list or finish the right animation. Every onResume runs a header refresh, which is
 * also how the first load happens, since initView starts no request.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.MyOrderListAdapter;
import com.mc.bean.MyOrdersListBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.MyOrderDetailActivity;
import com.mc.xinweibao.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSureOrders extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private View view;
	private ListView lv_orders;
	/**
	 * Shared by reference with the adapter; cleared by a refresh response and extended by each
	 * page received.
	 */
	private List<MyOrdersListBean> orderList = new ArrayList<MyOrdersListBean>();
	private AbPullToRefreshView mPullRefreshView;
	private boolean isRefresh;
	private boolean isLoadMore;
	private int pageIndex = 1;
	private MyOrderListAdapter adapter;
	private TextView tv_empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; a cached view is detached from its previous parent
		// before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_orders_list_layout,
					null);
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
		    // Reloads from page 1 on every resume, so returning from the detail screen shows fresh
		    // data.
		    onHeaderRefresh(mPullRefreshView);
	}

	private void initView(View view) {
		mPullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		lv_orders = (ListView) view.findViewById(R.id.lv_orders);
		adapter = new MyOrderListAdapter(getActivity(), orderList);
		adapter.setAllFlag(1);
		lv_orders.setAdapter(adapter);
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
				// This list has no header view, so the tapped position is the orderList index.
				intent.putExtra("orderid", orderList.get(arg2).getOrderID());
				startActivity(intent);
			}
		});
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		// The ListView shows tv_empty in place of rows whenever the adapter has no items.
		lv_orders.setEmptyView(tv_empty);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		pageIndex++;
		// The page is advanced first; the callback steps it back when that page returns nothing.
		getOrderList(1, false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		pageIndex = 1;
		getOrderList(1, false);
	}
	private void getOrderList(int orderStatus,boolean show) {
		HttpRequest httpRequest = new HttpRequest(getActivity(),new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// The list is cleared before the result is checked, so a failed refresh leaves it
				// empty.
				if (isRefresh) {// 刷新
					isRefresh = false;
					isLoadMore = false;
					orderList.clear();
					adapter.notifyDataSetChanged();
					mPullRefreshView.onHeaderRefreshFinish();
				}
				if (isLoadMore) {// 加载更多
					isRefresh = false;
					isLoadMore = false;
					mPullRefreshView.onFooterLoadFinish();
				}
				// Parsing and toasts are skipped once the fragment is detached, though the flags
				// and animations are still reset above.
				if(getActivity()!=null){
				if (result == null) {
					Toast.makeText(getActivity(), "网络不稳定!", Toast.LENGTH_SHORT).show();
					// For example, a footer load that fails on page 2 resets pageIndex to 1, so
					// the next footer load asks for page 2 again.
					if (pageIndex > 1) {// 加载更多没有得到新的一页，下次仍取这一页
						pageIndex--;
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String body = jsonObject.getString("body");
						// A missing, empty or "[]" body counts as the end of the orders.
						if (TextUtils.isEmpty(body)||"[]".equals(body)) {
							Toast.makeText(getActivity(), "没有更多订单!", Toast.LENGTH_SHORT).show();
							if (pageIndex > 1) {// 加载更多没有得到新的一页，下次仍取这一页
								pageIndex--;
							}
						} else {
							Gson gson = new Gson();
							Type type = new TypeToken<List<MyOrdersListBean>>() {
							}.getType();
							List<MyOrdersListBean> tempList = gson.fromJson(body, type);
							if (tempList != null) {
								orderList.addAll(tempList);
							}
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}}
			}
		});

		// Keys and values are parallel arrays matched by index; the user id is read from MainApp.
		String[] key = new String[] {
				"userID", "orderStatus", "pageIndex" };

		String[] value = new String[] {
				MainApp.userid + "", orderStatus+"", pageIndex + "" };

		String url = AppDefs.getPostURL(AppDefs.GETORDERLIST,URLString.getParams(key, value));
		httpRequest.postForString(url, key, value,show);
	}
	
}
