/*
 * Checks the shares list, the construction-flow screen, feedback, the info web pages and the
 * analytics calls by driving the app's activities under Robolectric against the backend `server`
 * that AppTest provides. List and page helpers come from StationJobsTest. Some data is made
 * straight through the backend's endpoints (`evaluatedOrder`, `body`), and the rest through taps
 * on real views, with `settle` and `waitUntil` between steps. Tests share static state
 * (`MainApp.userid`, `StaticMember.autoModelID`, `MobclickAgent.calls`), so each test sets what it
 * reads first. The private helpers find views, switch tabs, pick filters and hand activity results
 * back by hand.
 */
package com.mc.xinweibao;

import static com.mc.xinweibao.StationJobsTest.column;
import static com.mc.xinweibao.StationJobsTest.count;
import static com.mc.xinweibao.StationJobsTest.finishPage;
import static com.mc.xinweibao.StationJobsTest.failedPageIsAskedAgain;
import static com.mc.xinweibao.StationJobsTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mc.util.StaticMember;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs of issue 16 off the station pages: shares, construction flow, feedback, info pages, analytics. */
public class InfoJobsTest extends AppTest {

	@Test
	public void sharesListEvaluationsFilteredByBrandAndProject() throws Exception {
		// Adding the returned user ID to each text makes both texts unique to this user, so the
		// contains checks below match only these two shares.
		int user = login("13916160011");
		// two finished and evaluated orders: a 大众 小保养 and a 丰田 刹车片更换
		String oil = "晒单小保养" + user, brakes = "晒单刹车片" + user;
		// Model 1 with project 1 and service 101 gives the 小保养 order, and model 5 with project 3
		// and service 106 gives the brake order. The items string is spliced as is into the
		// order's items array.
		evaluatedOrder(user, 1, "2015", 1, 101, "{'itemID':2,'grade':1},{'itemID':5,'grade':1}", oil);
		evaluatedOrder(user, 5, "2014", 3, 106, "{'itemID':11,'grade':1}", brakes);

		MainTabActivity main = start(MainTabActivity.class);
		settle();
		GridView tiles = (GridView) main.findViewById(R.id.gv_title);
		// Tile 3 of the Home grid fires the intent that `nextStarted()` returns, and the shares
		// screen is built from that intent.
		tiles.performItemClick(tiles.getChildAt(3), 3, 0);
		EvaluateListActivity shares = start(EvaluateListActivity.class, nextStarted());
		ListView lv = (ListView) shares.findViewById(R.id.lv_eva);
		settle();
		assertTrue(column(lv, R.id.tv_content).containsAll(Arrays.asList(oil, brakes)));
		// a share with a picture over shares without any (no contentImgs): its row, scrolled off and reused, shows none
		JsonObject share = JsonParser.parseString(post("evaluate/getshareinfolistv2", "stationID", 0, "autoBrandID", 0,
				"projectID", 0, "pageIndex", 1)).getAsJsonObject().getAsJsonArray("body").get(0).getAsJsonObject();
		// The first share of the unfiltered page 1 becomes a template. Dropping contentImgs gives
		// its copies no picture list at all.
		share.remove("contentImgs");
		JsonArray rows = new JsonArray();
		for (int i = 0; i < 6; i++) {
			rows.add(share.deepCopy());
		}
		JsonArray pictures = new JsonArray();
		pictures.add(share.get("img"));
		// Only row 0 gets a one-entry contentImgs array, reusing the template's img value as its
		// picture.
		rows.get(0).getAsJsonObject().add("contentImgs", pictures);
		// The server answers the next call to this endpoint with these six rows in place of its
		// own data.
		server.replyNext("evaluate/getshareinfolistv2", rows);
		shares.onHeaderRefresh((AbPullToRefreshView) shares.findViewById(R.id.mPullRefreshView));
		waitUntil(StationJobsTest.count(lv, 6));
		settle();
		View top = lv.getChildAt(0);
		assertEquals(1, ((GridView) top.findViewById(R.id.gv_pic)).getCount());
		// Scrolling one pixel past the top row's height pushes it off-screen, so the ListView
		// recycles it. The assertSame shows the same view object came back as the last child, now
		// bound to a share without contentImgs, so its picture grid must have been emptied rather
		// than left with one picture.
		lv.scrollListBy(top.getHeight() + 1);
		assertSame(top, lv.getChildAt(lv.getChildCount() - 1));
		assertEquals(0, ((GridView) top.findViewById(R.id.gv_pic)).getCount());
		// a load-more whose request fails: the next one asks for the same page again
		final AbPullToRefreshView pullView = (AbPullToRefreshView) shares.findViewById(R.id.mPullRefreshView);
		// StationJobsTest's helper drives the footer load through this endpoint. The two strings
		// are toasts that helper checks for.
		failedPageIsAskedAgain("evaluate/getshareinfolistv2", new Runnable() {
			@Override
			public void run() {
				shares.onFooterLoad(pullView);
			}
		}, "网络不稳定", "没有更多评论!");
		// a refresh whose request fails: the list view is told that its rows went
		server.replyNext("evaluate/getshareinfolistv2", null);
		// The null reply queued just above makes this refresh fail, and its 网络不稳定 toast is what
		// the wait below looks for.
		shares.onHeaderRefresh((AbPullToRefreshView) shares.findViewById(R.id.mPullRefreshView));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "网络不稳定".equals(lastToast());
			}
		});
		// The ListView keeps its own item count until the adapter notifies it, so the two counts
		// agree only if the failed refresh told the list that its rows changed.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		// 车型: a brand from the brand list, sent back by broadcast
		filter(shares, R.id.rl_car_model);
		// The 车型 row of the filter popup opens the brand screen.
		SelectCarBrandActivity brands = start(SelectCarBrandActivity.class, nextStarted());
		ListView bl = (ListView) brands.findViewById(R.id.pinnedListView);
		// The adapter reaches six entries while only three rows carry a tv_name. Position 5, the
		// last child, is 丰田.
		waitUntil(count(bl, 6));
		settle();
		assertEquals("[本田, 大众, 丰田]", column(bl, R.id.tv_name).toString());
		bl.performItemClick(bl.getChildAt(bl.getChildCount() - 1), 5, 0);
		assertTrue(brands.isFinishing());
		settle();
		assertTrue(column(lv, R.id.tv_content).contains(brakes));
		assertFalse(column(lv, R.id.tv_content).contains(oil));
		// Every row's car label must start with the chosen brand.
		for (String car : column(lv, R.id.tv_car)) {
			assertTrue(car, car.startsWith("丰田"));
		}
		// 全部品牌 clears the brand again; 项目 is a project from the list of all projects, as the activity's result
		filter(shares, R.id.rl_car_model);
		// On a fresh brand screen, tv_all_brand removes the brand filter, so the project filter
		// next is the only one in force.
		start(SelectCarBrandActivity.class, nextStarted()).findViewById(R.id.tv_all_brand).performClick();
		pickProject(shares, "小保养");
		assertTrue(column(lv, R.id.tv_content).contains(oil));
		assertFalse(column(lv, R.id.tv_content).contains(brakes));
		// a project not yet offered has no shares: the list gives way to its empty view
		pickProject(shares, "蓄电池更换");
		// An empty result shows this toast, hides the pull-to-refresh view and shows rl_empty in
		// its place.
		assertEquals("没有更多评论!", lastToast());
		assertEquals(View.GONE, shares.findViewById(R.id.mPullRefreshView).getVisibility());
		assertEquals(View.VISIBLE, shares.findViewById(R.id.rl_empty).getVisibility());
	}

	@Test
	public void constructionFlowShowsProcessesAndBannerAndOpensAProcess() {
		// A user ID of 0 runs the screens as a guest, matching the 游客 label that the analytics
		// test checks.
		MainApp.userid = 0;
		MainTabActivity main = start(MainTabActivity.class);
		settle();
		GridView tiles = (GridView) main.findViewById(R.id.gv_title);
		tiles.performItemClick(tiles.getChildAt(1), 1, 0);
		ConstructionFlowActivity flow = start(ConstructionFlowActivity.class, nextStarted());
		final GridView grid = (GridView) flow.findViewById(R.id.gv_project);
		final List<View> banner = new ArrayList<View>();
		// The banner list is not cleared between polls, so it may collect repeats. It only has to
		// be non-empty here and is cleared before it is used below.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getCount() > 0 && views(grid.getRootView(), R.id.mPlayImage, banner).size() > 0;
			}
		});
		settle();
		assertEquals("施工流程", title(flow));
		// only the processes in use (state 1) are shown
		assertEquals("[小保养, 大保养, 刹车片更换]", column(grid, R.id.tv_name).toString());
		// The second process, 大保养, carries projectID 2 in the intent it starts.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent detail = nextStarted();
		assertEquals(2, detail.getIntExtra("projectID", 0));
		WebViewConstructionActivity page = start(WebViewConstructionActivity.class, detail);
		assertEquals("大保养", title(page));
		WebView wv = (WebView) page.findViewById(R.id.webview);
		// Robolectric's WebView does not run real page loads, so onPageFinished is called by hand.
		// The activity then loads a javascript: URL carrying the project ID.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertEquals("javascript:loading('2');", shadowOf(wv).getLastLoadedUrl());

		// the banner holds getAdvertise's Aid-3 adverts, each opening its page
		banner.clear();
		// The first banner image found in the decor view is tapped, and its intent holds the
		// advert's title and page URL.
		views(flow.getWindow().getDecorView(), R.id.mPlayImage, banner).get(0).performClick();
		Intent ad = nextStarted();
		assertEquals("标准施工流程", ad.getStringExtra("title"));
		assertEquals("http://wx.carcare.example/webview/serviceFlow.html", ad.getStringExtra("url"));
	}

	@Test
	public void feedbackTakesATypeAndTextAndIsConfirmed() {
		MainApp.userid = 0;
		SettingsActivity settings = start(SettingsActivity.class);
		settings.findViewById(R.id.tv_feedback).performClick();
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted());
		settle();
		// Submitting before a type is chosen only shows a toast.
		feedback.findViewById(R.id.main_right).performClick();
		assertEquals("请选择反馈类型!", lastToast());

		feedback.findViewById(R.id.tv_select).performClick();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) types.findViewById(R.id.np_select);
		assertEquals("[功能建议, 服务投诉, 其他问题]", Arrays.toString(picker.getDisplayedValues()));
		// Accepting the picker without moving it takes its first value, 功能建议.
		types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("功能建议", ((TextView) feedback.findViewById(R.id.tv_feedback)).getText().toString());
		feedback.findViewById(R.id.main_right).performClick();
		assertEquals("请输入反馈内容!", lastToast());

		((TextView) feedback.findViewById(R.id.et_content)).setText("希望增加夜间预约");
		feedback.findViewById(R.id.main_right).performClick();
		settle();
		// A valid submission shows a confirmation dialog, and its positive button finishes the
		// screen.
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的意见我们已经收到，我们将尽快处理相关问题", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(feedback.isFinishing());

		// no types from the server: the screen stays up, with no type to choose
		server.replyNext("user/getuseropiniontype", new ArrayList<Object>());
		// This screen is started directly, so its type request gets the empty reply queued above.
		FeedbackActivity none = start(FeedbackActivity.class);
		settle();
		// With no types loaded, tapping select leaves no type set, and submitting still asks for
		// one.
		none.findViewById(R.id.tv_select).performClick();
		none.findViewById(R.id.main_right).performClick();
		assertEquals("请选择反馈类型!", lastToast());
	}

	@Test
	public void infoPagesOpenTheirWebPagesWithTheirParameters() {
		MainApp.userid = 0;
		MainTabActivity main = start(MainTabActivity.class);
		// As a guest, the 积分 item opens LoginActivity instead of a web page.
		tab(main, 3).findViewById(R.id.ll_intergral).performClick();
		assertEquals(LoginActivity.class, activityClass(nextStarted()));
		// the maintenance manual needs a car; a guest's tourist car goes into its address
		StaticMember.autoModelID = 0;
		// With autoModelID 0 there is no car, so tv_show sends the user to pick a brand. Once it
		// is 5, the manual URL carries userautoid=5.
		SelectProjectActivity booking = start(SelectProjectActivity.class);
		booking.findViewById(R.id.tv_show).performClick();
		assertEquals(SelectCarBrandActivity.class, activityClass(nextStarted()));
		StaticMember.autoModelID = 5;
		booking.findViewById(R.id.tv_show).performClick();
		assertEquals("http://wx.carcare.example/webview/maintenanceManual.html?userautoid=5", nextStarted().getStringExtra("url"));

		int user = login("13916160012");
		main = start(MainTabActivity.class);
		View mine = tab(main, 3);
		// The two arrays are parallel. Entry i of items must open the page named by entry i of
		// pages, e.g. ll_balance opens myBalance.html.
		int[] items = { R.id.ll_intergral, R.id.ll_balance, R.id.rl_mine_package };
		String[] pages = { "myIntegral", "myBalance", "myPacket" };
		for (int i = 0; i < items.length; i++) {
			mine.findViewById(items[i]).performClick();
			Intent page = nextStarted();
			assertEquals("http://wx.carservice.example/webview/" + pages[i] + ".html", page.getStringExtra("url"));
			// the page gets the user's ID
			assertEquals("javascript:loading('" + user + "');", finishPage(start(WebViewActivity.class, page)));
		}
		// rl_call starts a dial intent rather than a web page.
		mine.findViewById(R.id.rl_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// The Mine tab's left button opens the settings screen, whose two items give fixed pages.
		mine.findViewById(R.id.main_left).performClick();
		SettingsActivity settings = start(SettingsActivity.class, nextStarted());
		settings.findViewById(R.id.tv_use).performClick();
		assertEquals("http://wx.appserver.example/webview/signinTerm.html", nextStarted().getStringExtra("url"));
		settings.findViewById(R.id.tv_about).performClick();
		assertEquals("http://wx.appserver.example/webview/aboutUs.html", nextStarted().getStringExtra("url"));

		// Tab 0's right button opens the messages page, which is loaded with the user ID like the
		// pages above.
		tab(main, 0).findViewById(R.id.main_right).performClick();
		Intent messages = nextStarted();
		assertEquals("http://wx.carcare.example/webview/myMsg.html", messages.getStringExtra("url"));
		assertEquals("javascript:loading('" + user + "');", finishPage(start(WebViewActivity.class, messages)));
	}

	@Test
	public void screensAndClicksReachTheAnalytics() {
		MainApp.userid = 0;
		// Clearing the recorded calls means event() only sees calls made by this test.
		MobclickAgent.calls.clear();
		Intent brands = new Intent(RuntimeEnvironment.getApplication(), SelectCarBrandActivity.class).putExtra("from", 1);
		// setup() then pause() runs the lifecycle hooks. Each hook shows up in MobclickAgent.calls
		// as onResume: or onPause: followed by the class name.
		Robolectric.buildActivity(SelectCarBrandActivity.class, brands).setup().pause();
		assertTrue(MobclickAgent.calls.contains("onResume:SelectCarBrandActivity"));
		assertTrue(MobclickAgent.calls.contains("onPause:SelectCarBrandActivity"));
		assertTrue(event("44").contains("userinfo=游客"));
		// a Home tile and the station page's process chart
		GridView tiles = (GridView) tab(start(MainTabActivity.class), 0).findViewById(R.id.gv_title);
		tiles.performItemClick(tiles.getChildAt(2), 2, 0);
		// Cutting from the first '{' compares only the event's attribute map, e.g.
		// `{userinfo=游客}`.
		assertEquals("{userinfo=游客}", event("4").substring(event("4").indexOf('{')));
		Intent station = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("from", 1)
				.putExtra("projects", "小保养").putExtra("amounts", "298");
		WebViewActivity page = start(WebViewActivity.class, station);
		// Following this station-page link records event 30 with the projects extra the page was
		// started with.
		link(page, StationJobsTest.PAGE + "stationid=1#9");
		assertTrue(event("30").contains("projects=小保养"));

		// a wrong SMS code is a failed login; then a good one
		final String phone = "13916160013";
		LoginActivity login = start(LoginActivity.class);
		String code = smsCode(login, phone);
		((TextView) login.findViewById(R.id.et_code)).setText(code.substring(1) + (code.charAt(0) == '1' ? '2' : '1'));
		// The code typed above shifts the real one left by one character and ends in a digit other
		// than its first, e.g. 4821 becomes 8211. It can never equal the real code, since that
		// would need every digit to equal the first while the last one differs from it.
		login.findViewById(R.id.bt_login).performClick();
		settle();
		assertTrue(event("41").contains("successLogin=登录失败"));
		login(phone);
		assertTrue(event("41").contains("successLogin=登录成功"));
		// The same brand intent, reopened after login, now reports the user as 登录用户 plus the phone
		// number.
		start(SelectCarBrandActivity.class, brands);
		assertTrue(event("44").contains("userinfo=登录用户" + phone));
	}

	/** The last analytics event with this ID, or null. */
	private static String event(String id) {
		// Returns null when no call has this ID.
		String last = null;
		// Iterates a copy of the calls, so calls recorded while it scans do not disturb the loop.
		for (String call : new ArrayList<String>(MobclickAgent.calls)) {
			// The trailing colon keeps ID "4" from matching calls for "41" or "44".
			if (call.startsWith("onEvent:" + id + ":")) {
				// Later matches overwrite earlier ones, so the most recent event wins.
				last = call;
			}
		}
		return last;
	}

	/** Shows a tab of the main screen as a tap on it does; returns its fragment's view. */
	private static View tab(MainTabActivity main, int index) {
		// Tapping the tab widget's child switches tabs the way the user would. settle() lets the
		// fragment attach, so its view exists on the next line.
		main.mTabHost.getTabWidget().getChildAt(index).performClick();
		settle();
		return main.getSupportFragmentManager().findFragmentByTag(main.mTabHost.getCurrentTabTag()).getView();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.main_title)).getText().toString();
	}

	/** Every view with this id under root, in layout order. */
	private static List<View> views(View root, int id, List<View> into) {
		// Walks the tree depth-first, visiting each view before its children, and appends to
		// `into` without clearing it.
		if (root.getId() == id) {
			into.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), id, into);
			}
		}
		return into;
	}

	private static void filter(EvaluateListActivity shares, int id) {
		// main_right opens the filter popup. The row is looked up in the latest popup window
		// Robolectric has recorded.
		shares.findViewById(R.id.main_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static void pickProject(EvaluateListActivity shares, String name) {
		filter(shares, R.id.rl_car_project);
		// The project row starts AllEvaProjectsActivity for a result, and the request is taken
		// from the shares screen's shadow.
		ShadowActivity.IntentForResult asked = shadowOf(shares).getNextStartedActivityForResult();
		AllEvaProjectsActivity projects = start(AllEvaProjectsActivity.class, asked.intent);
		ListView lv = (ListView) projects.findViewById(R.id.lv_services);
		// The list is ready once its adapter holds six entries. The row is then found by the
		// project name in its tv_name column.
		waitUntil(count(lv, 6));
		settle();
		int i = column(lv, R.id.tv_name).indexOf(name);
		lv.performItemClick(lv.getChildAt(i), i, 0);
		assertTrue(projects.isFinishing());
		// Robolectric does not pass results between activities by itself, so the project screen's
		// result code and intent are handed to the shares screen here.
		shadowOf(shares).receiveResult(asked.intent, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
		settle();
	}

	/**
	 * Set-up through the backend's own endpoints: the user's car, an order for it at station 1, paid
	 * (markPaid), serviced, completed and evaluated with the given text.
	 */
	private static void evaluatedOrder(int user, int model, String year, int project, int service, String items, String text)
			throws Exception {
		// The State field of the add-car reply is the new user-car ID, which the order refers to.
		int car = new JSONObject(body("auto/adduserautomodel", "userID", user, "autoModelID", model, "year", year)).getInt("State");
		Calendar day = Calendar.getInstance();
		// The service date is two days from today.
		day.add(Calendar.DAY_OF_MONTH, 2);
		// The order JSON is written with single quotes and turned into double quotes when posted.
		String order = "[{'userID':" + user + ",'userautoID':" + car + ",'projectID':" + project + ",'stationID':1,'serviceDate':'"
				+ new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "','isMorning':1,'services':[{'serviceID':" + service
				+ ",'items':[" + items + "]}]}]";
		// The reply body is the new order ID, possibly quoted, so quotes are stripped before
		// parsing.
		int id = Integer.parseInt(body("order/createorder", "data", order.replace('\'', '"')).replace("\"", ""));
		// The order moves through paid, serviced, completed and evaluated in that order, each step
		// through the backend.
		server.markPaid(id);
		server.markServiced(id);
		body("order/completeorder", "userID", user, "orderID", id);
		body("user/setuserAttention", "data", ("{'orderID':" + id + ",'userID':" + user + ",'evaluateContent':'" + text
				+ "','autoEvaluate':5,'techEvaluate':5,'mannerEvaluate':5,'environmentEvaluate':5}").replace('\'', '"'));
		// Status 7 is the value the order tests also expect once an evaluation is accepted.
		assertEquals(7, server.orderStatus(id));
	}

	/** POSTs form fields to an endpoint of the backend; returns the reply's body as JSON text. */
	private static String body(String endpoint, Object... kv) throws Exception {
		// The whole reply is parsed and its body field is returned as JSON text, e.g. a plain
		// number for createorder.
		return new JSONObject(post(endpoint, kv)).get("body").toString();
	}

}
