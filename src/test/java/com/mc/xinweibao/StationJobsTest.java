package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mc.bean.StationInfoEntity;
import com.mc.util.StaticMember;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs of issue 16 around stations: nearby and followed stations, the station page's services, self-service sign-in. */
public class StationJobsTest extends AppTest {

	@Test
	public void nearbyStationsTabSortsPagesAndOpensTheStationPage() {
		MainApp.userid = 0;
		StaticMember.currentCityId = 1;
		StaticMember.curCityName = "太仓市";
		MainApp.theApp.lat = 31.4490;
		MainApp.theApp.lng = 121.1050;
		MainTabActivity main = start(MainTabActivity.class);
		main.mTabHost.getTabWidget().getChildAt(2).performClick();
		settle();
		final ListView lv = (ListView) main.findViewById(R.id.lv_shop);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getCount() > 1;
			}
		});
		assertEquals("[新维保太仓城厢店, 新维保太仓旗舰店]", names(lv).toString());

		// 评分: the server's order by rating (ties by ID), shown as each row's stars
		main.findViewById(R.id.rb_score).performClick();
		settle();
		List<StationInfoEntity> byScore = new ArrayList<StationInfoEntity>();
		for (int i = 1; i < lv.getCount(); i++) {
			byScore.add((StationInfoEntity) lv.getItemAtPosition(i));
		}
		assertEquals(2, byScore.size());
		StationInfoEntity a = byScore.get(0), b = byScore.get(1);
		assertTrue(a.getEvaluate() > b.getEvaluate() || a.getEvaluate() == b.getEvaluate() && a.getStationID() < b.getStationID());
		assertEquals(a.getEvaluate(), ((RatingBar) lv.getChildAt(1).findViewById(R.id.rb_score)).getRating(), 0.01);

		// pulling up asks for page 2, which is empty
		pull(main.findViewById(R.id.mPullRefreshView), -1);
		settle();
		assertEquals("没有更多网点!", lastToast());
		assertEquals(3, lv.getCount());

		// a row opens the station's page, which the app hands the user and station IDs
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent page = nextStarted();
		assertEquals(WebViewActivity.class, activityClass(page));
		assertEquals(1, page.getIntExtra("from", 0));
		assertEquals(b.getStationID(), page.getIntExtra("stationid", 0));
		assertEquals("http://wx.carservice.example/webview/stationDetail.html?StationID=" + b.getStationID(), page.getStringExtra("url"));
		WebViewActivity web = start(WebViewActivity.class, page);
		assertEquals("javascript:loading(0," + b.getStationID() + ");", finishPage(web));
	}

	/** The station names of the list's rows (rows without a name, such as the list's header, are left out). */
	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View name = lv.getChildAt(i).findViewById(R.id.tv_shopname);
			if (name != null) {
				out.add(((android.widget.TextView) name).getText().toString());
			}
		}
		return out;
	}

	/** A finger drag over the view, down (dir 1) or up (dir -1). */
	private static void pull(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dir > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dir * 900, 0));
	}

	private static WebView webView(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	/** Lets the page "finish loading" as the web view reports it; returns the JavaScript the app then runs. */
	private static String finishPage(WebViewActivity page) {
		WebView wv = webView(page);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page.getIntent().getStringExtra("url"));
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** Follows a link of the page as the web view asks its client; returns whether the app took it. */
	private static boolean link(WebViewActivity page, String url) {
		WebView wv = webView(page);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}
}
