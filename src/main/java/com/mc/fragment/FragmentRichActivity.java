/*
 * Fragment that shows the activities list in a WebView. The view is inflated and the list URL
 * loaded only on the first onCreateView; later calls reuse the same view. After each page
 * finishes, the back arrow is shown only when the WebView has history, and the page's JavaScript
 * function loading receives the user id. Tapping the arrow steps back through that history.
 */
package com.mc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.util.URLString;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;

/**
 * 活动
 */
public class FragmentRichActivity extends Fragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls so the loaded page and its history survive when the
	 * fragment's view is recreated.
	 */
	private View view;
	private ImageView main_left;
	private TextView main_title;
	private WebView webview;

	public FragmentRichActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_rich_layout, null);
			initView(view);
			webview.loadUrl(URLString.ACTIVITIESLIST);
		} else {
			// A reused view may still be attached to its old container, and adding a view that
			// already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView(View view) {
		main_left = (ImageView) view.findViewById(R.id.main_left);
		main_title = (TextView) view.findViewById(R.id.main_title);
		main_title.setText("活动");
		main_left.setOnClickListener(this);

		webview = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		// JavaScript must be on for the loading call made after every page load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link in this same WebView keeps navigation inside it and builds the
				// history that the back arrow uses.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 活动详情页可返回列表
				main_left.setVisibility(webview.canGoBack() ? View.VISIBLE : View.GONE);
				// Runs after every page, detail pages included; appending "" turns the id into
				// text.
				setJSLoading(MainApp.userid + "");
			}
		});
	}

	private void setJSLoading(String params) {
		// Has an effect only if the loaded page defines a loading function.
		webview.loadUrl("javascript:loading('" + params + "');");
		Log.d("appdebug", "--JS-->" + "javascript:loading('" + params + "');");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			// The arrow is hidden when there is no history, but a click still checks before going
			// back.
			if (webview.canGoBack()) {
				webview.goBack();
			}
			break;
		}
	}
}
