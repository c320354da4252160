/*
 * Runs a three-tab screen whose tab titles read service flow, construction flow and service
 * guarantee. Tabs 0 and 2 show a fixed web page in the WebView, and tab 1 shows a scroll view
 * holding an ad carousel and a grid of construction projects. The field from holds the current
 * tab: it starts from the launch intent, the radio group changes it, and updateView applies it. At
 * start-up getAd and getProcess each post a request; each reads the "body" field of the JSON reply
 * as an array and parses it with Gson. A tap on an enabled grid cell opens
 * WebViewConstructionActivity for that project.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.ProcessGridNoCheckAdapter;
import com.mc.bean.AdBean;
import com.mc.bean.ProcessBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.view.ADView.AbOuterScrollView;
import com.mc.view.ADView.AbSlidingPlayView;
import com.mc.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstructionFlowActivity extends Activity implements View.OnClickListener{
	private ImageView main_left;
	private TextView main_title;
	private WebView webView;
	private RadioGroup rg_project;
	
	private LinearLayout ll_ad;//广告布局图
	
	private MyGridView gv_project;
	private ProcessGridNoCheckAdapter adapter;
	private List<ProcessBean> projectList = new ArrayList<ProcessBean>();
	
	/**
	 * Current tab: 0 is service flow, 1 is construction flow, 2 is service guarantee.
	 */
	private int from = 0;
	private AbOuterScrollView sv;
	
	private AbSlidingPlayView mSlidingPlayView = null;//广告页
	private List<AdBean> adLists = new ArrayList<AdBean>();
	
	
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_construction_flow_layout);
		from = getIntent().getIntExtra("from", 0);
		initView();
	}
	
	private void initView(){
		
		main_left = (ImageView) findViewById(R.id.main_left);
		main_left.setOnClickListener(this);
		
		main_title = (TextView) findViewById(R.id.main_title);
		
		ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
		// 初始化广告图View
		mSlidingPlayView = new AbSlidingPlayView(this);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		// The carousel height is 40% of the screen width, so a 1080 px wide display gives 432 px.
		int  width =getWindowManager().getDefaultDisplay().getWidth(); 
		ViewGroup.LayoutParams  params = new ViewGroup.LayoutParams( 
				 ViewGroup.LayoutParams.MATCH_PARENT,(int) (width * 0.4)); 
		mSlidingPlayView.setLayoutParams(params); 
		ll_ad.addView(mSlidingPlayView);
		
		// Left empty; taps on ads are handled by the listener that getAd puts on each image.
		mSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {

			@Override
			public void onClick(int position) {
			}
		});
		
		//网格
		gv_project = (MyGridView) findViewById(R.id.gv_project);
		adapter = new ProcessGridNoCheckAdapter(this);
		gv_project.setAdapter(adapter);
		gv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//指定项目是否开通，0：未开通，1：已开通
				if(projectList.get(arg2).getState()==0){
					Toast.makeText(ConstructionFlowActivity.this, "暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(ConstructionFlowActivity.this,WebViewConstructionActivity.class);
					intent.putExtra("projectID", projectList.get(arg2).getProjectID());
					intent.putExtra("title",projectList.get(arg2).getProjectName());
					startActivity(intent);
				}
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		
		intiWebView();
		
		sv = (AbOuterScrollView) findViewById(R.id.sv);
		
		// Links the carousel to the outer scroll view, and smoothScrollTo(0, 0) starts that view
		// at its top.
		mSlidingPlayView.setParentScrollView(sv);
		sv.smoothScrollTo(0, 0);
		
		rg_project = (RadioGroup) findViewById(R.id.rg_project);
		rg_project.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_project1:
					from = 0;
					break;

				case R.id.rb_project2:
					from = 1;
					// Hands the current project list to the adapter again each time tab 1 is
					// chosen.
					adapter.setmList(projectList);
					adapter.notifyDataSetChanged();
					break;
				case R.id.rb_project3:
					from = 2;
					break;
				}
				
				// updateView calls check with the id that is already checked, which does not fire
				// this listener again, so the two don't loop.
				updateView(from);
			}
		});
		
		// Shows the tab taken from the intent; the network requests below fill the grid and
		// carousel later, in their callbacks.
		updateView(from);
		
		getAd();
		getProcess();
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
	 * The parameter hides the field of the same name; callers pass the field in.
	 */
	private void updateView(int from){
		if( from == 0){
			//服务流程
			main_title.setText("服务流程");
			rg_project.check(R.id.rb_project1);
			webView.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			// The page is loaded again each time this tab is shown.
			webView.loadUrl("http://wx.carcare.example/webview/serviceFlow.html");
		}else if(from == 1){
			//施工流程
			main_title.setText("施工流程");
			rg_project.check(R.id.rb_project2);
			webView.setVisibility(View.GONE);
			// Only the scroll view is shown here; the WebView keeps the page it last loaded.
			sv.setVisibility(View.VISIBLE);
		}else{
			//服务保障
			main_title.setText("服务保障");
			rg_project.check(R.id.rb_project3);
			webView.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			webView.loadUrl("http://wx.carcare.example/webview/serviceSafeguard.html");
		}
	}
	
	private void intiWebView(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed inside the page opens in this same WebView.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
	    });
		
		// Nothing is loaded for tab 1, which shows native views instead.
		if(from == 0){
			webView.loadUrl("http://wx.carcare.example/webview/serviceFlow.html");
		}else if(from == 2){
			webView.loadUrl("http://wx.carcare.example/webview/serviceSafeguard.html");
		}
	}

	/**
	 * 设置施工流程数据
	 */
	private void getProcess() {
		HttpRequest httpRequest = new HttpRequest(ConstructionFlowActivity.this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				// A null result means the request failed, so a toast is shown and the grid keeps
				// its current contents.
				if(result==null){
					Toast.makeText(ConstructionFlowActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String body = jsonObject.getString("body");
						// An empty or "[]" body returns early and leaves projectList unchanged.
						if(TextUtils.isEmpty(body)||"[]".equals(body))
							return;
						Gson gson = new Gson();
						Type type = new TypeToken<List<ProcessBean>>() { }.getType();
						
						List<ProcessBean> templist = gson.fromJson(body, type);
						if(templist!=null){
							// Rebuilt from scratch with only state-1 projects, so a reply of five
							// projects with two disabled gives three cells.
							projectList.clear();
							for(ProcessBean bean:templist){
								if(bean.getState()==1)
									projectList.add(bean);
							}
							adapter.setmList(projectList);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the grid keeps what it had.
						e.printStackTrace();
					}
				}
				
			}
		});
		
		String url = AppDefs.getPostURL(AppDefs.GETPROCESS, URLString.getParams(null, null));
		httpRequest.postForString(url, null, null, false);
	}
	
	private void  getAd(){
		HttpRequest httpRequest = new HttpRequest(ConstructionFlowActivity.this, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				if(result==null){
					// On failure the carousel shows a single placeholder page with the icon_load
					// image.
					mSlidingPlayView.removeAllViews();
					//轮播图默认图片
					View mPlayView = LayoutInflater.from(ConstructionFlowActivity.this).inflate(R.layout.ad_view_item, null);
					ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
					mPlayImage.setBackgroundResource(R.drawable.icon_load);
					mSlidingPlayView.addView(mPlayView);
					Toast.makeText(ConstructionFlowActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String adList = jsonObject.getString("body");
						if(TextUtils.isEmpty(adList) || "[]".equals(adList))
							return;
						Gson gson = new Gson();
						Type type = new TypeToken<List<AdBean>>() { }.getType();
						List<AdBean> templist = gson.fromJson(adList, type);
						// If Gson returns null, the previous adLists stays in place and is drawn
						// again below.
						if(templist!=null){
							adLists.clear();
							adLists.addAll(templist);
						}
						mSlidingPlayView.removeAllViews();
						// 批量加入View
						final List<View> tempViews = new ArrayList<View>();
						// Each ad becomes one page; bean is final so the click listener can read
						// that ad's URL and name.
						for(final AdBean bean:adLists ){
							View mPlayView = LayoutInflater.from(ConstructionFlowActivity.this).inflate(R.layout.ad_view_item, null);
							ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
							mPlayImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String url = bean.getHttpUrl();
									Intent intent = new Intent(ConstructionFlowActivity.this,WebViewActivity.class);
									intent.putExtra("title", bean.getAdname());
									intent.putExtra("url", url);
									startActivity(intent);									
								}
							});
							
							// Images load asynchronously through the shared ImageLoader, using the
							// display options held by MainApp.
							ImageLoader.getInstance().displayImage(bean.getImgUrl(), mPlayImage, MainApp.theApp.options);
							tempViews.add(mPlayView);
						}
						
						mSlidingPlayView.addViews(tempViews);
						mSlidingPlayView.startPlay();
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error shows the placeholder page, without a toast.
						mSlidingPlayView.removeAllViews();
						//轮播图默认图片
						View mPlayView = LayoutInflater.from(ConstructionFlowActivity.this).inflate(R.layout.ad_view_item, null);
						ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
						mPlayImage.setBackgroundResource(R.drawable.icon_load);
						mSlidingPlayView.addView(mPlayView);
					}
					
				}
				
			}
		});
		
		// The same key and value arrays are used both to build the URL parameters and as the post
		// fields.
		String[] key = {"Aid"};
		String[] value = {"3"};
		String url = AppDefs.getPostURL(AppDefs.GETADVERTISE, URLString.getParams(key, value));
		httpRequest.postForString(url, key, value, false);
	}
	
}
