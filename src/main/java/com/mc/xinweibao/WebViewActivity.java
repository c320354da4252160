/*
 * Shows a web page in a WebView under a title bar whose back button steps back through page
 * history before closing the screen. onCreate reads the page address, the title and a set of IDs
 * from the launching Intent, builds the top bar and the WebView, then loads the address. A
 * WebViewClient intercepts clicked links: addresses ending in known markers such as "#1" or "#8",
 * "tel:" links and "success=1" open other screens, the dialer or close the page, and any other
 * address loads in place. When a page finishes loading, the from code picks which IDs are pushed
 * into the page through its JavaScript loading function. The flag field links the "#4" login path
 * to onResume, which reloads the page once after the user comes back.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.util.StaticMember;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用加载网页
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	/** 通用ImageView */
	private ImageView main_left;

	/** 通用TextView */
	private TextView main_title;

	/** WebView */
	private WebView webview;

	/** 地址url */
	private String url;

	/** 记录是登陆回来  0 为静默，4 为登录返回后刷新页面 */
	private int flag = 0;

	/**
	 * Chooses which loading(...) call onPageFinished makes after each load; 0 or any value outside
	 * 1 to 12 makes no call.
	 */
	private int from = 0;

	/** 标题*/
	private String title;

	/** 进页面所带的参数*/
	private String detailParams;

	/** 服务站ID*/
	private int stationid;

	/** 品牌ID*/
	private String autobrandid;

	/** 品目录ID*/
	private int itemid;

	/** 用户车型ID*/
	private int userautomodelid;

	/** 项目ID*/
	private int proid;

	/** 服务分类*/
	private int catagoryid;

	/** 车型ID*/
	private int autoid;

	/** 项目类别列表*/
	private String projects;

	/** 价格*/
	private String amounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_webview_layout);
		// Missing int extras become 0 and missing string extras stay null, so title, url and the
		// other strings may be null.
		from = this.getIntent().getIntExtra("from", 0);
		title = this.getIntent().getStringExtra("title");
		detailParams = this.getIntent().getStringExtra("detailParams");
		url = this.getIntent().getStringExtra("url");
		autobrandid = this.getIntent().getStringExtra("autobrandid");
		stationid = this.getIntent().getIntExtra("stationid", 0);
		itemid = this.getIntent().getIntExtra("itemid", 0);
		userautomodelid = this.getIntent().getIntExtra("userautomodelid", 0);
		proid = this.getIntent().getIntExtra("proid", 0);
		catagoryid = this.getIntent().getIntExtra("catagoryid", 0);
		autoid = this.getIntent().getIntExtra("autoid", 0);
		projects = this.getIntent().getStringExtra("projects");
		amounts = this.getIntent().getStringExtra("amounts");
		
		// Order matters: both views exist only after setContentView, and webview is assigned
		// inside initWebView, so it must run before loadUrl.
		initTopBar();
		initWebView();
		webview.loadUrl(url);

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
		// Only the "#4" link sets 4, when no user is logged in; resetting to 0 means later resumes
		// do not reload again.
		if (flag == 4) {
			webview.reload();
			flag = 0;
		}
	}

	@JavascriptInterface
	private void setJSUserID () {
		// Calls the page's loading function with the user ID and station ID, e.g. user 12 and
		// station 5 give "javascript:loading(12,5);".
		webview.loadUrl(String.format("javascript:loading(" + MainApp.userid+ ","+stationid+");"));
		Log.d("appdebug", "--JS-->"+String.format("javascript:loading(" + MainApp.userid+ ","+stationid+");"));
	}

	@JavascriptInterface
	private void setJSLoadPackage () {
		// Passes only the user ID, e.g. user 12 gives "javascript:loading(12);".
		webview.loadUrl(String.format("javascript:loading(" + MainApp.userid+ ");"));
	}
	@JavascriptInterface
	private void setJSLoadPart () {
		// Passes the item ID and project ID as two numeric arguments, e.g. 7 and 9 give
		// "javascript:loading(7,9);".
		webview.loadUrl(String.format("javascript:loading(" + itemid+","+proid+");"));
		Log.d("appdebug", "--JS-->"+String.format("javascript:loading(" + itemid+","+proid+");"));
	}

	@JavascriptInterface
	private void setJSLoading(String detailParams) {
		// Wraps the single argument in single quotes, so the page receives a string, e.g. "12"
		// gives "javascript:loading('12');".
		webview.loadUrl(String.format("javascript:loading('" + detailParams+"');"));

	}

	@JavascriptInterface
	private void setJSLoading(String detailParams,String autobrandid) {
		// Both values go in unquoted, so each must read as a JavaScript expression, e.g. station
		// "5" and brand "3" give loading(5,3).
		webview.loadUrl(String.format("javascript:loading(" + detailParams+","+autobrandid+");"));
		Log.d("appdebug", "--JS-->"+ String.format("javascript:loading('" + detailParams+","+autobrandid+"');"));
	}


	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js打开新窗口
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
		/* 隐藏缩放控件 */
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);// 启用JS
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true); //设置WebView可触摸放大缩小
		webSettings.setSupportZoom(true);	//设置WebView可缩放
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);	//开启DOM
		webSettings.setLoadWithOverviewMode(true);

		// One client both routes clicked links and pushes data into every page that finishes
		// loading.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This local shadows the activity's flag field, which is why the "#4" branch
				// writes WebViewActivity.this.flag.
				boolean flag;

				// Removing "#none" first lets a link such as "a?x=1#1#none" still match the "#1"
				// suffix check below.
				url = url.replace("#none", "");
				Log.d("appdebug", "--点击url-->"+url);
				if (url.endsWith("#1")) {// 马上办卡
					int index1 = url.indexOf("?");
					int index2 = url.indexOf("#");
					// The query is the text between the first "?" and the first "#", e.g.
					// "page?stationid=5&x=2#1" gives "stationid=5&x=2".
					String params = url.substring(index1+1, index2);
					Log.d("appdebug", "--params-->"+params);
					// Passed on as a String extra; getParams gives "" when the key is absent.
					String stationid = getParams(params, "stationid");

					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this,
							AllServicesActivity.class);
					intent.putExtra("stationid", stationid);
					startActivity(intent);
					flag = true;
				}else if (url.endsWith("#6")||url.endsWith("#7")) {// 自营服务
					int index1 = url.indexOf("?");
					int index2 = url.indexOf("#");
					String params = url.substring(index1+1, index2);
					Log.d("appdebug", "--params-->"+params);
					String categoryID= getParams(params, "categoryID");
					String stationID = getParams(params, "stationID");
					
					Intent intent = new Intent();
					intent.setClass(
							WebViewActivity.this,
							MyselfServicesActivity.class);
					intent.putExtra("stationID", stationID);
					intent.putExtra("categoryID", categoryID);
					intent.putExtra("title", "自营服务");
					startActivity(intent);
					flag = true;
				}else if (url.endsWith("#2")) {// 可服务车型
					int index1 = url.indexOf("?");
					int index2 = url.indexOf("#");
					String params = url.substring(index1+1, index2);
					Log.d("appdebug", "--params-->"+params);
					String stationid = getParams(params, "stationid");

					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this, SelectCarBrandActivity.class);
					// from 2 tells the car brand screen it was opened for the serviceable-models
					// list.
					intent.putExtra("from", 2);
					intent.putExtra("title", "可服务车型");
					intent.putExtra("stationid", stationid);
					startActivity(intent);
					flag = true;
					
				}else if (url.endsWith("#3")) {// 办卡流程图
					int index1 = url.indexOf("?");
					int index2 = url.indexOf("#");
					String params = url.substring(index1+1, index2);
					Log.d("appdebug", "--params-->"+params);
					String stationid = getParams(params, "stationid");

					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this, SelectProjectNoCheckActivity.class);
					intent.putExtra("stationid", stationid);
					startActivity(intent);
					flag = true;					
				}else if (url.endsWith("#4")) {// 开通微宝
					// A logged-in user gets the IDs pushed at once; otherwise the activity flag is
					// set to 4 so onResume reloads the page after login.
					if (MainApp.userid > 0) {
						setJSUserID();
					} else {
						WebViewActivity.this.flag = 4;
						Intent intent = new Intent(WebViewActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
					flag = true;
				}else if (url.startsWith("tel:")) {// 拨打电话
					// Opens the dialer with the number filled in rather than calling directly.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					flag = true;
					
				}else if (url.endsWith("#8")) {// 立即预约卡
					int index1 = url.indexOf("?");
					int index2 = url.indexOf("#");
					String params = url.substring(index1+1, index2);
					Log.d("appdebug", "--params-->"+params);
					String serviceid = getParams(params, "serviceid");

					// Unlike "#4", this login path leaves the activity flag at 0, so the page is
					// not reloaded on return.
					if (MainApp.userid > 0) {
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this, ServicesSignActivity.class);
						intent.putExtra("serviceid", serviceid);
						startActivity(intent);
					}else {
						Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					flag = true;
				}else if (url.endsWith("#9")) {// 查看流程图
					// Reports an analytics click with the projects and amounts extras read in
					// onCreate.
					UmengClick.umengClick27_30(30,projects, amounts,WebViewActivity.this);
					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this, ConstructionFlowActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					flag = true;					
				}else if (url.endsWith("#10")) {// 立即预约
					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this, SelectProjectActivity.class);
					startActivity(intent);
					flag = true;
					
				}else if (url.endsWith("success=1")) {// 微宝卡支付成功
					finish();
					flag = true;
				} else {
					// Any other address loads in this same WebView; the return value comes from
					// the base class.
					view.loadUrl(url);
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including links loaded in place, so the chosen
				// loading call repeats on each page.
				if (from == 1) {// 需要传用户ID到网页
					setJSUserID();
				} else if (from == 2) { // 需要传用户ID到网页
					// from 2, 4, 5 and 7 all send the user ID as one quoted string.
					setJSLoading(MainApp.userid+ ""); 
				} else if (from == 3) { //查看流程图
					setJSLoadPart();
				} else if (from == 4) { //返回
					setJSLoading(MainApp.userid + ""); 
				} else if (from == 5) {
					setJSLoading(MainApp.userid + ""); 
				}else if (from == 6) { //我的车型-车辆历史明细
					// Sends the detailParams extra unchanged as one quoted string.
					setJSLoading(detailParams);
				}else if (from == 7) { //返回我的车型
					setJSLoading(MainApp.userid + ""); 
				}else if (from == 8) { //返回首页-可服务车型
					// Sends station ID and brand ID unquoted through the two-argument form.
					setJSLoading(stationid+"",autobrandid);
				}else if (from == 9) { //返回首页-可服务车型
					setJSLoading(userautomodelid+"");
				}else if (from == 10) { //选择车型
					setJSLoading(catagoryid+"");
				}else if (from == 11) { //流程图
					// Joins station, project and car-model ID into one quoted string, e.g.
					// "5,8,3"; logged-in users send their own car model ID, others the general
					// one.
					if (MainApp.userid > 0) {
						setJSLoading(stationid+","+proid+","+StaticMember.userautoModelID);
					}else {
						setJSLoading(stationid+","+proid+","+StaticMember.autoModelID);
					}
				}else if (from == 12) { //流程图 
					setJSLoading(autoid+"");
                    
				}
			}

		});

	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		// A missing title extra leaves title null.
		main_title.setText(title);

		main_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			// The back button walks the WebView history first and closes the screen only when no
			// earlier page is left.
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				finish();
			}
			break;
		}
	}

	/**
	 * 获取url里面参数值
	 * @param params
	 * @param name
	 * @return
	 */
	private String getParams(String params,String name){
		// Returns the value of the first "&"-separated pair whose text contains name anywhere,
		// e.g. "stationid=5&x=2" with "stationid" gives "5"; pairs without exactly one "=" are
		// skipped, and no match gives "".
		String[] param = params.split("&");
		if (param != null) {
			for (String string : param) {
				if (string.contains(name)) {
					String[] str = string.split("=");
					if (str.length == 2) {
						Log.d("appdebug", "--value-->"+str[1]);
						return str[1];
					}
				}
			}
		}
		return "";
	}
}
