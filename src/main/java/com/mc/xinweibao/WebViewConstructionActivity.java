/*
 * Shows the web page for one construction project. onCreate reads the project ID and the title
 * from the intent, fills the title bar, sets up the WebView and loads the detail page. Each time a
 * page finishes loading, the WebViewClient calls the page's JavaScript loading function with that
 * ID. The back arrow steps back through the WebView's history before it closes the screen. The
 * analytics pause and resume calls bracket each period the screen is in front.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

/**
 * 施工详情网页（施工流程里点某个项目进入）
 */
public class WebViewConstructionActivity extends Activity implements View.OnClickListener {
	private ImageView main_left;
	private TextView main_title;
	private WebView webview;

	/** 项目ID */
	private int projectID;

	/** 标题 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_webview_construction_layout);
		// With no "projectID" extra this is 0, and that 0 is still passed to the page later.
		projectID = getIntent().getIntExtra("projectID", 0);
		title = getIntent().getStringExtra("title");
		initTopBar();
		// Must run before loadUrl, because it assigns webview and installs the client that passes
		// the ID once the page has loaded.
		initWebView();
		webview.loadUrl(URLString.CONSTRUCTIONDETAIL);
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
		main_title.setText(title);
		main_left.setOnClickListener(this);
	}

	/**
	 * 初始化WebView，页面加载完后把项目ID传给网页
	 */
	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every followed link inside this WebView instead of letting it leave the
				// app; returning true marks the load as handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished page, links included, so each page gets the call; for
				// example, projectID 42 becomes javascript:loading('42');.
				setJSLoading(projectID + "");
			}
		});
	}

	private void setJSLoading(String params) {
		webview.loadUrl("javascript:loading('" + params + "');");
		Log.d("appdebug", "--JS-->" + "javascript:loading('" + params + "');");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			// Back walks the in-page history first, so the screen only closes from the first page.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		}
	}
}
