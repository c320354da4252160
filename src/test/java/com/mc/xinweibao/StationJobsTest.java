package com.mc.xinweibao;

import static com.mc.xinweibao.AccountJobsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mc.bean.StationInfoEntity;
import com.mc.swipelayout.SwipeLayout;
import com.mc.util.StaticMember;
import com.mc.view.pulllistview.AbListViewHeader;
import com.mc.view.pulllistview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Jobs of issue 16 around stations: nearby and followed stations, the station page's services, self-service sign-in. */
public class StationJobsTest extends AppTest {

	static final String PAGE = "http://wx.carservice.example/webview/stationDetail.html?";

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
		ListView lv = (ListView) main.findViewById(R.id.lv_shop);
		// The list has three rows but only two names. Position 0 has no tv_shopname, and the
		// stations are at positions 1 and 2.
		waitUntil(count(lv, 3));
		assertEquals("[新维保太仓城厢店, 新维保太仓旗舰店]", column(lv, R.id.tv_shopname).toString());

		// 评分: the server's order by rating (ties by ID), shown as each row's stars
		main.findViewById(R.id.rb_score).performClick();
		settle();
		StationInfoEntity a = (StationInfoEntity) lv.getItemAtPosition(1), b = (StationInfoEntity) lv.getItemAtPosition(2);
		assertTrue(a.getEvaluate() > b.getEvaluate() || a.getEvaluate() == b.getEvaluate() && a.getStationID() < b.getStationID());
		// RatingBar holds a float, hence the tolerance.
		assertEquals(a.getEvaluate(), ((RatingBar) lv.getChildAt(1).findViewById(R.id.rb_score)).getRating(), 0.01);

		// pulling up asks for page 2, which is empty
		pull(main.findViewById(R.id.mPullRefreshView), -1);
		settle();
		assertEquals("没有更多网点!", lastToast());
		// Count 3 is the count from before the pull, so the empty page 2 added no rows.
		assertEquals(3, lv.getCount());

		// a row opens the station's page, which the app hands the user and station IDs
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent page = nextStarted();
		assertEquals(PAGE + "StationID=" + b.getStationID(), page.getStringExtra("url"));
		// The 0 is the guest's user ID, set at the start of this test, followed by the station's
		// ID.
		assertEquals("javascript:loading(0," + b.getStationID() + ");", finishPage(start(WebViewActivity.class, page)));
	}

	@Test
	public void leavingTheTabsBeforeACityWithoutStationsIsAnsweredStopsNothing() {
		MainApp.userid = 0;
		StaticMember.currentCityId = 4;
		StaticMember.curCityName = "北京市";
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		settle();
		tabs.get().mTabHost.getTabWidget().getChildAt(2).performClick();
		// Runs the tab switch now, so the station tab's fragment is attached and its request is
		// sent before the tabs are destroyed.
		tabs.get().getSupportFragmentManager().executePendingTransactions();
		// The request for city 4, which has no stations, is answered after the screen is gone; the
		// test passes if handling that late reply throws nothing.
		tabs.pause().stop().destroy();
		awaitRequests();
		// StaticMember's fields are static and outlive this test, so the city goes back to 1 (太仓市)
		// for the other tests.
		StaticMember.currentCityId = 1;
		StaticMember.curCityName = "太仓市";
	}

	@Test
	@Config(shadows = StartAndHomeJobsTest.PlatformGeocoder.class)
	public void followedStationsAreAddedTogetherAndRemovedBySwiping() {
		login("13916160001");
		StaticMember.currentCityId = 1;
		ActivityController<MyStationCollectionListAcivity> ctl = Robolectric.buildActivity(MyStationCollectionListAcivity.class).setup();
		MyStationCollectionListAcivity mine = ctl.get();
		settle();
		assertEquals("没有更多网点!", lastToast());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_empty).getVisibility());

		mine.findViewById(R.id.main_right).performClick();
		ActivityController<AddStaticonActivity> addScreen = Robolectric.buildActivity(AddStaticonActivity.class, nextStarted()).setup();
		AddStaticonActivity add = addScreen.get();
		ListView all = (ListView) add.findViewById(R.id.lv_shop);
		waitUntil(count(all, 3));
		// a failed pull ends the pull, and the page of a failed footer load is asked for again by the next
		final AbPullToRefreshView pullAll = (AbPullToRefreshView) add.findViewById(R.id.mPullRefreshView);
		// Only the next request to this endpoint gets an empty reply and fails; the ones after it
		// are answered as usual.
		server.replyNext("station/getstationlist", null);
		int toasts = ShadowToast.shownToastCount();
		pull(pullAll, 1);
		assertEquals("网络不稳定！", toastAfter(toasts));
		assertEquals(AbListViewHeader.STATE_NORMAL, pullAll.getHeaderView().getState());
		all.setSelection(2); // the list's end shows, so that a pull up loads more
		advance(100);
		failedPageIsAskedAgain("station/getstationlist", new Runnable() {
			@Override
			public void run() {
				pull(pullAll, -1);
			}
		}, "网络不稳定！", "没有更多网点!");
		assertEquals(3, all.getCount());
		add.findViewById(R.id.bt_sure).performClick();
		assertEquals("请选择需关注的网点", lastToast());
		all.performItemClick(all.getChildAt(1), 1, 0);
		all.performItemClick(all.getChildAt(2), 2, 0);
		// The button counts the rows selected so far.
		assertEquals("确定（2）", ((TextView) add.findViewById(R.id.bt_sure)).getText().toString());
		add.findViewById(R.id.bt_sure).performClick();
		waitUntil(finishing(add));
		assertEquals("添加成功！", lastToast());
		// the screen shows the located district while open, and takes no location updates once closed
		TextView district = (TextView) add.findViewById(R.id.main_right);
		locate(31.4490, 121.1050, "太仓市");
		assertEquals("太仓市", district.getText().toString());
		// After destroy, the second location (昆山市) must leave the district text at 太仓市.
		addScreen.pause().stop().destroy();
		locate(31.3850, 120.9800, "昆山市");
		assertEquals("太仓市", district.getText().toString());

		// back on the list, which reloads when it shows again
		ctl.pause().resume();
		ListView lv = (ListView) mine.findViewById(R.id.lv_cars);
		waitUntil(count(lv, 2));
		settle();
		List<String> followed = column(lv, R.id.tv_shopname);
		assertEquals(2, followed.size());
		// a pull whose request fails still ends the pull
		final AbPullToRefreshView pullView = (AbPullToRefreshView) mine.findViewById(R.id.mPullRefreshView);
		server.replyNext("station/getuserattentionstation", null);
		toasts = ShadowToast.shownToastCount();
		pull(pullView, 1);
		assertEquals("网络不稳定", toastAfter(toasts));
		assertEquals(AbListViewHeader.STATE_NORMAL, pullView.getHeaderView().getState());
		// a failed footer load: the next one asks for the same page again
		failedPageIsAskedAgain("station/getuserattentionstation", new Runnable() {
			@Override
			public void run() {
				pull(pullView, -1);
			}
		}, "网络不稳定", "没有更多网点!");
		// a refresh whose reply does not parse (a number beyond a double): the list view is told its rows
		// went, so it gives way to the empty text
		server.replyNext("station/getuserattentionstation", new BigDecimal("1e400"));
		pull(pullView, 1);
		final View empty = mine.findViewById(R.id.tv_empty);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// This reload brings back the two followed stations for the swipe part.
		ctl.pause().resume();
		waitUntil(count(lv, 2));
		settle();

		// swipe the first row open and tap its delete view
		SwipeLayout row = (SwipeLayout) lv.getChildAt(0);
		row.open();
		advance(1000);
		// Once the open animation has run, the front child at index 1 has slid left past the row's
		// edge.
		assertTrue(row.getChildAt(1).getLeft() < 0);
		row.findViewById(R.id.ll_delete).performClick();
		waitUntil(count(lv, 1));
		assertEquals("取消关注成功！", lastToast());
		ctl.pause().resume();
		settle();
		assertEquals(followed.subList(1, 2), column(lv, R.id.tv_shopname));
	}

	@Test
	public void twoFollowedStationsRemovedOneAfterTheOtherLeaveTheThird() throws Exception {
		int user = login("13916160004");
		StaticMember.currentCityId = 1;
		// The three IDs are sent comma-separated, so one call follows stations 1, 2 and 3.
		post("station/adduserattentionstation", "userID", user, "stationID", "1,2,3");
		ListView lv = (ListView) start(MyStationCollectionListAcivity.class).findViewById(R.id.lv_cars);
		waitUntil(count(lv, 3));
		settle();
		List<String> followed = column(lv, R.id.tv_shopname);
		lv.getChildAt(0).findViewById(R.id.ll_delete).performClick();
		// the first reply is in, not yet handled, when the second row is tapped
		while (requesting()) {
			Thread.sleep(20);
		}
		lv.getChildAt(1).findViewById(R.id.ll_delete).performClick();
		waitUntil(count(lv, 1));
		awaitRequests();
		// Rows 0 and 1 as they were on screen were the ones removed. Only the third name of the
		// first load, subList(2, 3), is left.
		assertEquals(followed.subList(2, 3), column(lv, R.id.tv_shopname));
	}

	@Test
	public void stationPageOpensItsSelfServicesByCategoryAndSubcategory() {
		MainApp.userid = 0;
		WebViewActivity station = stationPage(1);
		assertTrue(link(station, PAGE + "stationid=1#1"));
		AllServicesActivity all = start(AllServicesActivity.class, nextStarted());
		ListView categories = (ListView) all.findViewById(R.id.lv_services);
		waitUntil(count(categories, 2));
		assertEquals("[洗车美容, 轮胎服务]", texts(categories).toString());

		categories.performItemClick(categories.getChildAt(0), 0, 0);
		MyselfServicesActivity services = start(MyselfServicesActivity.class, nextStarted());
		ListView lv = (ListView) services.findViewById(R.id.lv_services);
		waitUntil(count(lv, 2));
		settle();
		assertEquals("洗车美容", ((TextView) services.findViewById(R.id.main_title)).getText().toString());
		assertEquals("[标准洗车, 精洗打蜡]", column(lv, R.id.tv_name).toString());

		// the sub-category popup narrows the list
		services.findViewById(R.id.main_right).performClick();
		settle();
		ListView sub = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_select);
		assertEquals("[普通洗车, 精洗打蜡]", texts(sub).toString());
		sub.performItemClick(sub.getChildAt(1), 1, 0);
		waitUntil(count(lv, 1));
		settle();
		assertEquals("[精洗打蜡]", column(lv, R.id.tv_name).toString());

		// a service opens its detail page with its ID
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(10, detail.getIntExtra("from", 0));
		assertEquals("精洗打蜡", detail.getStringExtra("title"));
		assertEquals("javascript:loading('2');", finishPage(start(WebViewActivity.class, detail)));
		// a load-more whose request fails: the next one asks for the same page again
		final AbPullToRefreshView pullView = (AbPullToRefreshView) services.findViewById(R.id.mPullRefreshView);
		failedPageIsAskedAgain("station/getselfservicelist", new Runnable() {
			@Override
			public void run() {
				services.onFooterLoad(pullView);
			}
		}, "网络不稳定！", "没有更多自营服务！");
		// a refresh whose request fails: the list view is told that its rows went
		server.replyNext("station/getselfservicelist", null);
		services.onHeaderRefresh(pullView);
		waitUntil(toastIs("网络不稳定！"));
		// A ListView keeps its own item count, which changes only when the adapter tells it, so
		// equal counts show the emptied adapter was announced.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		// the page's own category link (#6/#7), here to a station without such services
		assertTrue(link(station, PAGE + "stationID=2&categoryID=1#7"));
		start(MyselfServicesActivity.class, nextStarted());
		settle();
		assertEquals("没有更多自营服务！", lastToast());
	}

	@Test
	public void stationPageShowsTheModelsAndProjectsTheStationServes() {
		MainApp.userid = 0;
		// The guest's car model, which the project page receives last (the 5 in '2,3,5').
		StaticMember.autoModelID = 5;
		WebViewActivity station = stationPage(4);
		assertTrue(link(station, PAGE + "stationid=4#2"));
		Intent brands = nextStarted();
		assertEquals(2, brands.getIntExtra("from", 0));
		SelectCarBrandActivity models = start(SelectCarBrandActivity.class, brands);
		ListView lv = (ListView) models.findViewById(R.id.pinnedListView);
		// There are four rows for two brands, because each brand sits under its letter's header.
		// Position 3 is the last row, the second brand.
		waitUntil(count(lv, 4));
		settle();
		// station 4 serves 本田 and 丰田 only, under their letters
		assertEquals("[本田, 丰田]", column(lv, R.id.tv_name).toString());
		lv.performItemClick(lv.getChildAt(3), 3, 0);
		Intent car = nextStarted();
		assertEquals(8, car.getIntExtra("from", 0));
		assertEquals("javascript:loading(4,2);", finishPage(start(WebViewActivity.class, car)));

		// the station's projects: 大保养 is not offered at station 2, 小保养 and 刹车片更换 are
		WebViewActivity station2 = stationPage(2);
		assertTrue(link(station2, PAGE + "stationid=2#3"));
		SelectProjectNoCheckActivity projects = start(SelectProjectNoCheckActivity.class, nextStarted());
		GridView grid = (GridView) projects.findViewById(R.id.gv_project);
		waitUntil(count(grid, 2));
		settle();
		assertEquals("[未开通]", texts(grid.getChildAt(1)).toString());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("该项目尚未开通，敬请期待!", lastToast());
		// A project not yet offered shows a toast and starts no screen.
		assertEquals(null, nextStarted());
		projects.findViewById(R.id.rb_project2).performClick();
		settle();
		assertEquals("[]", texts(grid.getChildAt(0)).toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(11, detail.getIntExtra("from", 0));
		// the project page gets its station, project and the guest's car
		assertEquals("javascript:loading('2,3,5');", finishPage(start(WebViewActivity.class, detail)));
		projects.findViewById(R.id.bt_sure).performClick();
		assertEquals(SelectProjectActivity.class, activityClass(nextStarted()));
	}

	@Test
	public void stationPageGatesItsCardAndSignInBehindLoginAndBooks() {
		MainApp.userid = 0;
		ActivityController<WebViewActivity> ctl = Robolectric.buildActivity(WebViewActivity.class, stationIntent(3)).setup();
		WebViewActivity station = ctl.get();
		String page = PAGE + "stationid=3";
		// a guest is sent to log in, and the page reloads when the user comes back logged in
		assertTrue(link(station, page + "#4"));
		assertEquals(LoginActivity.class, activityClass(nextStarted()));
		assertTrue(link(station, page + "&serviceid=4#8"));
		assertEquals(LoginActivity.class, activityClass(nextStarted()));
		int user = login("13916160002");
		ctl.pause().resume();
		// One resume after logging in reloads the page exactly once.
		assertEquals(1, shadowOf(webView(station)).getReloadInvocations());

		assertTrue(link(station, page + "#4"));
		// The card page is loaded with the logged-in user's ID and station 3.
		assertEquals("javascript:loading(" + user + ",3);", shadowOf(webView(station)).getLastLoadedUrl());
		assertTrue(link(station, page + "&serviceid=4#8"));
		Intent sign = nextStarted();
		assertEquals(ServicesSignActivity.class, activityClass(sign));
		assertEquals("4", sign.getStringExtra("serviceid"));

		// booking from the page, its process chart and the station's phone
		assertTrue(link(station, page + "#10"));
		assertEquals(SelectProjectActivity.class, activityClass(nextStarted()));
		assertTrue(link(station, page + "#9"));
		Intent flow = nextStarted();
		assertEquals(ConstructionFlowActivity.class, activityClass(flow));
		assertEquals(1, flow.getIntExtra("from", 0));
		assertTrue(link(station, "tel:0512-62880003"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0512-62880003", dial.getDataString());
		// a paid card's link closes the page
		assertTrue(link(station, "http://wx.carservice.example/webview/paySuccess.html?success=1"));
		assertTrue(station.isFinishing());
	}

	@Test
	public void selfServiceSignInSendsTextRecommendationAndPhotos() {
		login("13916160003");
		// a phone with its SD card in (Robolectric's default has none; the camera path checks it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String before = servedCount();
		WebViewActivity station = stationPage(1);
		link(station, PAGE + "stationid=1&serviceid=3#8");
		ServicesSignActivity sign = start(ServicesSignActivity.class, nextStarted());
		sign.findViewById(R.id.main_right).performClick();
		assertEquals("请填写签到内容！", lastToast());

		// two photos from the camera, each uploaded as it is taken
		GridView photos = (GridView) sign.findViewById(R.id.gv_pic);
		for (int i = 0; i < 2; i++) {
			settle();
			photos.performItemClick(photos.getChildAt(i), i, 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.tv_camera).performClick();
			Intent camera = shadowOf(sign).getNextStartedActivityForResult().intent;
			// A 64×48 bitmap under "data", the way a camera result hands back its picture.
			Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
			shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, shot);
			final int shown = i + 1;
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// After photo shown=1 the list must hold 2 entries, one more than the photos
					// taken, and entry 0 must have a positive ID, which comes back with its
					// upload's reply; waiting on the size alone would pass before the upload is
					// answered.
					return MainApp.theApp.picList.size() == shown + 1 && MainApp.theApp.picList.get(shown - 1).getId() > 0;
				}
			});
		}

		((TextView) sign.findViewById(R.id.et_content)).setText("洗得很干净");
		sign.findViewById(R.id.rb_tuijian).performClick();
		sign.findViewById(R.id.main_right).performClick();
		waitUntil(finishing(sign));
		assertEquals("签到成功！", lastToast());
		// the service's count of sign-ins went up by one
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(servedCount()));
	}

	@Test
	public void signInLeavesTheAlbumsPhotoAsItWasAndALeftScreenTakesNoUploadReply() throws Exception {
		login("13916160004");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real PNG is written and its bytes kept, so the album's file can be compared byte for
		// byte after its copy is uploaded.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/sign.png");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
		byte[] taken = Files.readAllBytes(photo.toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicesSignActivity.class).putExtra("serviceid", "3");
		ActivityController<ServicesSignActivity> screen = Robolectric.buildActivity(ServicesSignActivity.class, intent).setup();
		ServicesSignActivity sign = screen.get();
		GridView photos = (GridView) sign.findViewById(R.id.gv_pic);

		// the album's photo is uploaded as a smaller copy; the album keeps its own file
		settle();
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_picture).performClick();
		Intent album = shadowOf(sign).getNextStartedActivityForResult().intent;
		// This fills the selection as the album screen would before its result arrives, which is
		// why the result intent can be null.
		MainApp.theApp.mSelectedImage.clear();
		MainApp.theApp.mSelectedImage.add(photo.getPath());
		shadowOf(sign).receiveResult(album, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.theApp.picList.get(0).getId() > 0;
			}
		});
		assertTrue(Arrays.equals(taken, Files.readAllBytes(photo.toPath())));

		// a camera photo whose upload replies after the user has left the screen
		settle();
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_camera).performClick();
		Intent camera = shadowOf(sign).getNextStartedActivityForResult().intent;
		shadowOf(sign).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// The screen is left and destroyed before the camera photo's upload has replied.
		sign.findViewById(R.id.main_left).performClick();
		screen.pause().stop().destroy();
		awaitRequests();
		// The late reply adds nothing to the shared picture list once the screen has been
		// destroyed.
		assertEquals(0, MainApp.theApp.picList.size());
	}

	/** "N" of 轮胎修补's "已服务N次" on station 1's self-service list. */
	private String servedCount() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyselfServicesActivity.class);
		intent.putExtra("stationID", "1");
		intent.putExtra("categoryID", "21");
		ListView lv = (ListView) start(MyselfServicesActivity.class, intent).findViewById(R.id.lv_services);
		waitUntil(count(lv, 1));
		settle();
		// Keeps only the digits, so "已服务12次" gives "12"; this is an empty string when the row
		// shows no number.
		return column(lv, R.id.tv_count).get(0).replaceAll("\\D", "");
	}

	/** The station's page as the station lists open it. */
	private static WebViewActivity stationPage(int stationID) {
		return start(WebViewActivity.class, stationIntent(stationID));
	}

	private static Intent stationIntent(int stationID) {
		// The station ID goes both into the URL, as StationID, and into the int extra "stationid".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("title", "服务网点");
		intent.putExtra("from", 1);
		intent.putExtra("url", PAGE + "StationID=" + stationID);
		intent.putExtra("stationid", stationID);
		return intent;
	}

	static Callable<Boolean> count(final AdapterView<?> lv, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getCount() == n;
			}
		};
	}

	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(lastToast());
			}
		};
	}

	/** The platform gets a position in 苏州市 with its district, and the location client is asked for it. */
	private static void locate(double lat, double lng, String district) {
		StartAndHomeJobsTest.place(lat, lng, "江苏省", "苏州市", district);
		MainApp.theApp.mLocationClient.requestLocation();
		settle();
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** The texts of one view of each row shown (rows without it, such as headers, are left out). */
	static List<String> column(ViewGroup lv, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/**
	 * A load-more whose request fails (its toast failed), then another (its toast noMore): the second
	 * asks for the failed page again, so both POST the same signed URL.
	 */
	static void failedPageIsAskedAgain(String endpoint, Runnable loadMore, String failed, String noMore) {
		server.replyNext(endpoint, null);
		// The count is taken before each load, so toastAfter looks at that load's own toast and
		// not at one shown earlier.
		int toasts = ShadowToast.shownToastCount();
		loadMore.run();
		assertEquals(failed, toastAfter(toasts));
		String failedPage = lastPost();
		toasts = ShadowToast.shownToastCount();
		loadMore.run();
		assertEquals(noMore, toastAfter(toasts));
		// The logged URL carries a signature over the form, page number included, so equal URLs
		// mean the second load asked for the page that failed, not the one after it.
		assertEquals(failedPage, lastPost());
	}

	/** The URL of the app's last POST as it logs it; its signature covers the form, page number included. */
	private static String lastPost() {
		String url = null;
		// Keeps the last matching message, so earlier POSTs in the same test are passed over; the
		// result is null if nothing was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("haijiang")) {
			if (item.msg.startsWith("--postUrl-->")) {
				url = item.msg;
			}
		}
		return url;
	}

	/** A finger drag over the view, down (dir 1) or up (dir -1). */
	private static void pull(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts 10 px below the top and a pull up 10 px above the bottom. Thirty
		// moves of 30 px each carry the finger 900 px over 300 ms, and it lifts at 400 ms. For
		// example, a view 800 px high pulled up goes from 790 to -110.
		float x = v.getWidth() / 2f, y = dir > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dir * 900, 0));
	}

	static WebView webView(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	/** Lets the page "finish loading" as the web view reports it; returns the JavaScript the app then runs. */
	static String finishPage(WebViewActivity page) {
		WebView wv = webView(page);
		// The intent's own URL is reported as the finished page.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page.getIntent().getStringExtra("url"));
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** Follows a link of the page as the web view asks its client; returns whether the app took it. */
	static boolean link(WebViewActivity page, String url) {
		WebView wv = webView(page);
		// True means the app handled the link itself instead of letting the web view load it.
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}
}
