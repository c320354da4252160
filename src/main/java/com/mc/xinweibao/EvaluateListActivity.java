/*
 * Shows a paged list of maintenance-share reviews that the user can filter by car brand and by
 * service project, fetched from the server with the current filter ids and a page number. A
 * pull-down refresh starts again at page 1, and its reply replaces the list. A pull-up load asks
 * for the next page, and its reply is appended. The pull handlers set isRefresh or isLoadMore, and
 * the single reply callback reads them to tell which case it is answering. A project choice comes
 * back as an activity result and a brand choice as a broadcast, and both end in a header refresh.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.EvaluateListAdapter;
import com.mc.bean.EvaluateBean;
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

/**
 * 保养晒单
 */
public class EvaluateListActivity extends Activity implements View.OnClickListener,
  AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener
{
	private ImageView main_left;
	private TextView main_title;
	private ImageView main_right;

	private RelativeLayout rl_car_model;
	private RelativeLayout rl_car_project;
	
	private ListView lv_eva;
	private EvaluateListAdapter adapter;
	/**
	 * Handed to the adapter in initView; afterwards it is only cleared or appended to, never
	 * reassigned, and each change is followed by notifyDataSetChanged.
	 */
	private List<EvaluateBean> evaList=new ArrayList<EvaluateBean>();
	private RelativeLayout rl_empty;
    private PopupWindow  selectPopView;
    private View  selectView;
    private AbPullToRefreshView mPullRefreshView;
    /**
     * Set by the pull handlers and read by the next reply, which resets both so a later reply is
     * not taken for a refresh or a load-more; the first load from onCreate leaves both false, so
     * its reply only appends.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    public static final int REQUEST_PROJECT=1;
    /**
     * Filter ids are sent with every request as decimal strings; all start at 0.
     */
    private int stationID;
    private int autoBrandID;
    private int projectID;
	/**
	 * Action the receiver listens for; its intent carries the chosen brand as the int extra
	 * "autoBrandID".
	 */
	public static final String ACTION_NAME = "com.mc.getautomodelid";// 广播
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_evaluate_list_layout);
		initTopBar();
		initView();
		registerBoradcastReceiver();
		// Runs after the views and adapter exist, because the reply callback touches adapter and
		// mPullRefreshView.
		getEvaluateList(stationID+"", autoBrandID+"", projectID+"",true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// Paired with the registration in onCreate, so the receiver cannot trigger a refresh on a
		// destroyed screen.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 注册的广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_NAME))
			{
				// A missing extra yields 0, the same as the initial value.
				autoBrandID = intent.getIntExtra("autoBrandID", 0);
				// Reloads from page 1 so the list is rebuilt under the new brand.
				onHeaderRefresh(mPullRefreshView);
			}
		}
	};
	
	private void initTopBar()
	{
		main_left = (ImageView) findViewById(R.id.main_left);
		main_right = (ImageView) findViewById(R.id.main_right);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("保养晒单");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}
	private void initView(){
		// Runs first so selectPopView exists before main_right can be tapped.
		initPopView();
	    mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);

        mPullRefreshView.getHeaderView()
                .setHeaderProgressBarDrawable(getResources().getDrawable(
                        R.drawable.progress_circular));
        mPullRefreshView.getFooterView()
                .setFooterProgressBarDrawable(getResources().getDrawable(
                        R.drawable.progress_circular));
	    lv_eva=(ListView)findViewById(R.id.lv_eva);
	    adapter=new EvaluateListAdapter(this, evaList);
	    rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
	    // The ListView shows rl_empty whenever the adapter has no rows.
	    lv_eva.setEmptyView(rl_empty);
	    lv_eva.setAdapter(adapter);
	}
    private void initPopView()
    {
        selectView = LayoutInflater.from(this).inflate(
				R.layout.pop_evaluate_select_layout, null);
        rl_car_model=(RelativeLayout)selectView.findViewById(R.id.rl_car_model);
        rl_car_project=(RelativeLayout)selectView.findViewById(R.id.rl_car_project);
        
        rl_car_project.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
		        Intent intent = new Intent(EvaluateListActivity.this,
											      AllEvaProjectsActivity.class);
		        // The chosen project returns through onActivityResult under REQUEST_PROJECT.
		        startActivityForResult(intent, REQUEST_PROJECT);
		        selectPopView.dismiss();
			}
		});
        rl_car_model.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(EvaluateListActivity.this,
						                           SelectCarBrandActivity.class);
				 intent.putExtra("from", 3);
				 intent.putExtra("title", "选择品牌");
				 // Started without a result; this screen learns the brand only from the
				 // ACTION_NAME broadcast.
				 startActivity(intent);
				 selectPopView.dismiss();
			}
		});
        
        // Covers the whole screen with a transparent background; focusable so it takes touches and
        // keys while shown.
        selectPopView = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        selectPopView.setFocusable(true);
        selectPopView.setOutsideTouchable(false);
        selectPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, a cancel, or a missing intent leaves the project filter
		// unchanged; a missing "projectid" extra gives 0.
		if(requestCode==REQUEST_PROJECT&&resultCode==RESULT_OK&&data!=null)
		{
			projectID=data.getIntExtra("projectid", 0);
			onHeaderRefresh(mPullRefreshView);
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_left:
			{
				finish();
			}
				break;
			case R.id.main_right:
			{
				// Drops the popup under the right icon, 20 pixels lower.
				selectPopView.showAsDropDown(v, 0, 20);
			}
			break;

			default:
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		isLoadMore=true;
		// The page is advanced before the request goes out; if it fails, the reply steps it back so
		// the next load asks for the same page.
		pageIndex++;
		getEvaluateList(stationID+"", autoBrandID+"", projectID+"", false);
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		isRefresh=true;
		// The flag makes the reply clear the old rows before adding page 1.
		pageIndex=1;
		getEvaluateList(stationID+"", autoBrandID+"", projectID+"", false);
	}
	/**
	 * Read when the request is built. Example: a refresh sets 1, two load-mores ask for pages 2
	 * and 3, and a failed page 3 steps it back to 2.
	 */
	private int pageIndex=1;
	/**
     * 获取晒单评价列表
     */
    private void getEvaluateList(final String stationID,final String autoBrandID,
    		                      final String projectID,final boolean isShow)
    {
    	HttpRequest httpRequest = new HttpRequest(this,
    			new HttpRequestCallback<String>()
		{
			@Override
			public void onResult(String result)
			{
			    //刷新
			    if(isRefresh)
			    {
			        isRefresh=false;
			        isLoadMore=false;
			        //清空数据
			        evaList.clear();
			        adapter.notifyDataSetChanged();
			        mPullRefreshView.onHeaderRefreshFinish();
			    }
			    
			    //加载更多
			    if(isLoadMore)
			    {
			        isRefresh=false;
	                isLoadMore=false;
			        mPullRefreshView.onFooterLoadFinish();
			        // a failed page is asked for again by the next load-more
			        if (result == null)
			        {
			            pageIndex--;
			        }
			    }
			    
			    // A null result is treated as a network failure; apart from a refresh's clearing
			    // above, the list and adapter are left untouched.
			    if (result == null)
                {
                    Toast.makeText(EvaluateListActivity.this,
											       "网络不稳定", Toast.LENGTH_SHORT).show();
                }
			    else
			    {
		            try
		            {
		                JSONObject json = new JSONObject(result);
		                // getString throws JSONException when "body" is absent; that case shows the
		                // network toast.
		                String res=json.getString("body");
		                // An empty or "[]" body adds nothing, keeps the current rows and shows the
		                // no-more toast.
		                if (!TextUtils.isEmpty(res)&&!"[]".equals(res))
		                {
		                    Gson gson=new Gson();
		                    Type type=new TypeToken<List<EvaluateBean>>(){}.getType();
		                    List<EvaluateBean> tempList=gson.fromJson(res, type);
		                    if(tempList!=null)
		                    {
		                        evaList.addAll(tempList);
		                    }
		                }
		                else
		                {
		                    Toast.makeText(EvaluateListActivity.this, "没有更多评论!", Toast.LENGTH_SHORT).show();
		                }
		                adapter.notifyDataSetChanged();
		                
		                // The pull view is hidden whenever the list ends up empty after a parsed
		                // reply.
		                if(evaList.size()>0)
		                {
		                    mPullRefreshView.setVisibility(View.VISIBLE);
		                }
		                else
		                {
		                    mPullRefreshView.setVisibility(View.GONE);
		                }
		            }
		            catch (JSONException e)
		            {
		                // Still notifies, so a refresh's clearing above is drawn even when parsing
		                // fails.
		                adapter.notifyDataSetChanged();
		                Toast.makeText(EvaluateListActivity.this,
											       "网络不稳定", Toast.LENGTH_SHORT).show();
		                e.printStackTrace();
		            }
			    }
			}
		});
    	
    	// Parallel arrays: each name pairs with the value at the same index; pageIndex is read
    	// now, so it includes the increment made in onFooterLoad.
    	String[] key = new String[] { "stationID", "autoBrandID","projectID", "pageIndex" };
    	String[] value = new String[] { stationID, autoBrandID,projectID, pageIndex + "" };
		// The same pairs go both into the URL builder and to postForString.
		String url=AppDefs.getPostURL(AppDefs.GETSHAREINFOLISTV2,URLString.getParams(key, value));
		httpRequest.postForString( url, key, value, isShow);
	}
}
