package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mc.fragment.FragmentHome;
import com.mc.fragment.FragmentMine;
import com.mc.fragment.FragmentRichActivity;
import com.mc.fragment.FragmentStationList;
import com.mc.util.DateUtil;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.CustomProgressDialog;
import com.mc.view.pulllistview.AbPullToRefreshView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Issue 11: start and first-use guide, location, update check, home, choosing a city and the tabs,
 * each run from the app's own screens against the backend replacement.
 */
public class StartAndHomeJobsTest extends AppTest {

	@Test
	public void guideLastPageOpensTheTabsAndLeavingWelcomeEarlyOpensNothing() {
		// StaticMember's statics outlive a test, so the start location is set again here.
		homeLocation();
		Activity guide = start(FirstUseViewPagerActivity.class, welcome());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(3, pages.getAdapter().getCount());
		// Only the last page shows its start button; with the first page current, none of the
		// attached pages does.
		assertNull(visibleStartButton(pages));
		// Index 2 is the last of the three pages.
		pages.setCurrentItem(2);
		settle();
		visibleStartButton(pages).performClick();
		assertEquals(MainTabActivity.class, activityClass(nextStarted()));
		assertTrue(guide.isFinishing());

		// the user leaves the welcome screen within its 2 s: nothing opens and no launch is counted
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Paused before the 2 s delay runs out.
		welcome.pause();
		advance(2000);
		assertNull(nextStarted());
		assertFalse(welcome.get().isFinishing());
		assertEquals(1, MainApp.theApp.mLoginUtils.getFirstUse());
		// back on it, the screen waits its 2 s again and opens the tabs
		welcome.resume();
		advance(2000);
		assertEquals(MainTabActivity.class, activityClass(nextStarted()));
		// Only one start of the tabs, although the first delay had been running before the pause.
		assertNull(nextStarted());
		assertTrue(welcome.get().isFinishing());
		// The launch is counted only once the tabs open: 1 before, 2 after.
		assertEquals(2, MainApp.theApp.mLoginUtils.getFirstUse());
	}

	@Test
	@Config(shadows = PlatformGeocoder.class)
	public void locationFixesReachTheAppAndChooseTheCurrentCity() {
		fix(31.3830, 121.2500, "上海市", "上海市", "嘉定区");
		assertEquals(31.3830, MainApp.theApp.lat, 1e-9);
		assertEquals(121.2500, MainApp.theApp.lng, 1e-9);
		assertEquals(Arrays.asList("上海市", "上海市", "嘉定区"), located());
		welcome();
		assertEquals("上海市", StaticMember.curCityName);
		// City ids are those of the backend replacement's city list; 上海市 is 3 here and also when
		// picked from the list below.
		assertEquals(3, StaticMember.currentCityId);
		assertTrue(StaticMember.isLocation);

		// a place the backend does not serve: the start falls back to the server's default city
		fix(23.1291, 113.2644, "广东省", "广州市", "天河区");
		assertEquals(23.1291, MainApp.theApp.lat, 1e-9);
		assertEquals(Arrays.asList("广东省", "广州市", "天河区"), located());
		welcome();
		assertEquals("苏州市", StaticMember.curCityName);
		assertEquals(2, StaticMember.currentCityId);
		// isLocation false marks a city that did not come from the fix.
		assertFalse(StaticMember.isLocation);
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedForTheInstallerTheSameVersionIsNot() throws Exception {
		start(MainTabActivity.class);
		// null: any showing offer will do, as none was shown before.
		AlertDialog offer = updateOffer(null);
		assertEquals("版本升级！", shadowOf(offer).getTitle());
		assertEquals("1. 优化预约保养流程\n2. 修复已知问题", shadowOf(offer).getMessage());
		// not a forced update: cancel only closes the offer
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(offer.isShowing());
		assertNull(nextStarted());

		start(MainTabActivity.class);
		offer = updateOffer(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// The install intent comes only after the download ends, so it is polled for.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				install[0] = nextStarted();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file holds what the backend replacement serves for the newer version; reading it
		// shows the download reached the path given to the installer.
		assertEquals("xinweibao apk, version 1.1, type 2\n",
				new String(Files.readAllBytes(Paths.get(install[0].getData().getPath())), "UTF-8"));

		// once the installed app is that version, the check offers nothing
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.mc.xinweibao").versionName = "1.1";
		start(MainTabActivity.class);
		// requestsDone sees only requests that show the loading dialog; once none does, the check
		// has had its reply.
		waitUntil(requestsDone());
		// The latest dialog is still the earlier offer, so no new one was made.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeShowsBannerAndProjectGridsAndAPullBringsNewShares() throws Exception {
		MainTabActivity main = start(MainTabActivity.class);
		FragmentHome home = (FragmentHome) current(main);
		final View view = home.getView();
		final ViewPager grids = (ViewPager) view.findViewById(R.id.pager);
		final ViewPager banner = bannerPager(view);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the third grid and the banner must be filled before any counts are read.
				return grid(grids, 2).getCount() > 0 && banner.getAdapter().getCount() > 0;
			}
		});
		assertEquals(2, banner.getAdapter().getCount());
		// Page 0 has two tiles that show no text; pages 1 and 2 mark their second tile 未开通.
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), tiles(grids, 0));
		// The heading is the tv_title beside bt_all; looking up tv_title on the whole page could
		// find another view first.
		TextView heading = (TextView) ((View) view.findViewById(R.id.bt_all).getParent()).findViewById(R.id.tv_title);
		grids.setCurrentItem(1);
		assertEquals("维修改装", heading.getText().toString());
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("未开通")), tiles(grids, 1));
		grids.setCurrentItem(2);
		assertEquals("深度养护", heading.getText().toString());
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("未开通")), tiles(grids, 2));
		assertEquals(Arrays.asList(), shareBadge(view));

		// a closed project only says so; an open one asks a guest without a car for the car first
		tap(grid(grids, 2), 1);
		assertEquals("暂未开通，敬请期待", lastToast());
		assertNull(nextStarted());
		tap(grid(grids, 2), 0);
		Intent picker = nextStarted();
		assertEquals(SelectCarBrandActivity.class, activityClass(picker));
		assertEquals(1, picker.getIntExtra("from", 0));
		// a banner without a project link opens its page
		banner.getChildAt(1).performClick();
		Intent page = nextStarted();
		assertEquals(WebViewActivity.class, activityClass(page));
		assertEquals("新维保服务保障", page.getStringExtra("title"));
		assertEquals("http://wx.carcare.example/webview/serviceSafeguard.html", page.getStringExtra("url"));

		// the badge counts the shares newer than the saved view time (whole seconds), as the tile saves it
		Thread.sleep(1000);
		MainApp.theApp.mLoginUtils.saveLastViewEvaluate(DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
		shareEvaluation("13911000104");
		pull(view);
		assertEquals(Arrays.asList("1"), shareBadge(view));

		// banners that fail to come leave a placeholder, which opens nothing
		server.replyNext("advertise/getAdvertise", null);
		pull(view);
		awaitRequests();
		assertEquals(1, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		assertNull(nextStarted());

		// projects that come without a picture: their reused tiles show the placeholder, not the earlier picture
		grids.setCurrentItem(1);
		// Each grid shows two tiles with pictures before the blank projects come.
		final List<Boolean> pictured = Arrays.asList(true, true);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pictures(grids).equals(Arrays.asList(pictured, pictured, pictured));
			}
		});
		// The real type-1 projects with every img emptied, so only the picture differs.
		JsonArray blank = JsonParser.parseString(post("project/getproject", "projectType", 1)).getAsJsonObject().getAsJsonArray("body");
		for (JsonElement project : blank) {
			project.getAsJsonObject().addProperty("img", "");
		}
		// Only one request gets this reply; the other two grids keep their pictures, hence one
		// all-false list and two all-true ones.
		server.replyNext("project/getproject", blank); // whichever of the three grids asks first
		pull(view);
		List<List<Boolean>> shown = pictures(grids);
		// The shown lists are the failure message, so a mismatch prints what each grid held.
		assertEquals(shown.toString(), 1, Collections.frequency(shown, Arrays.asList(false, false)));
		assertEquals(shown.toString(), 2, Collections.frequency(shown, pictured));
	}

	@Test
	public void cityPickedFromTheListShowsOnHomeAndStationTabs() {
		homeLocation();
		MainApp.theApp.mLoginUtils.saveFirstUse(1);
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, welcome()).setup();
		settle();
		View home = current(tabs.get()).getView();
		TextView homeCity = (TextView) home.findViewById(R.id.main_left);
		// The home city matches the district set by homeLocation, a city in the backend's list.
		assertEquals("太仓市", homeCity.getText().toString());

		homeCity.performClick();
		SelectCityActivity picker = start(SelectCityActivity.class, nextStarted());
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.pinnedListView);
		assertEquals(Arrays.asList("B", "北京市", "S", "苏州市", "上海市", "T", "太仓市"), rows(list));
		pick(list, "S"); // a letter heading is no city
		assertFalse(picker.isFinishing());
		assertEquals("太仓市", StaticMember.curCityName);
		pick(list, "上海市");
		assertTrue(picker.isFinishing());
		assertEquals(3, StaticMember.currentCityId);
		// Pausing and resuming makes the tabs read the chosen city again.
		tabs.pause().resume();
		assertEquals("上海市", homeCity.getText().toString());

		tab(tabs.get(), 2);
		final View stations = current(tabs.get()).getView();
		final TextView stationCity = (TextView) stations.findViewById(R.id.main_right);
		assertEquals("上海市", stationCity.getText().toString());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Settling inside the poll lets the list's replies be handled between checks.
				settle();
				return texts(stations).contains("新维保上海嘉定店");
			}
		});
		// The list is replaced for the new city, not added to.
		assertFalse(texts(stations).contains("新维保太仓旗舰店"));

		stationCity.performClick();
		picker = start(SelectCityActivity.class, nextStarted());
		pick((AdapterView<?>) picker.findViewById(R.id.pinnedListView), "北京市");
		assertEquals("北京市", StaticMember.curCityName);
		assertEquals(4, StaticMember.currentCityId);
		tabs.pause().resume();
		assertEquals("北京市", stationCity.getText().toString());
		// the list is asked again for the new city, which has no stations
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				settle();
				return !texts(stations).contains("新维保上海嘉定店");
			}
		});
		// An empty station list is reported with this toast.
		assertEquals("没有更多网点!", lastToast());
		tab(tabs.get(), 0);
		assertEquals("北京市", homeCity.getText().toString());
	}

	@Test
	public void tabsSwitchAndTheBadgesCountFromTheSavedLastViewTimes() throws Exception {
		String lastEvaluate = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		MainApp.theApp.mLoginUtils.saveLastViewEvaluate(lastEvaluate);
		MainApp.theApp.mLoginUtils.saveLastViewActivity(lastEvaluate);
		shareEvaluation("13911000106");
		server.publishActivity();
		MainTabActivity main = start(MainTabActivity.class);
		oneNewShare(current(main).getView());
		assertEquals(Arrays.asList("1"), activityBadge(main));

		Thread.sleep(1000); // saved times have whole seconds: a time saved from here on is a later one
		tab(main, 1);
		View rich = current(main).getView();
		assertTrue(current(main) instanceof FragmentRichActivity);
		assertEquals("活动", ((TextView) rich.findViewById(R.id.main_title)).getText().toString());
		assertEquals(URLString.ACTIVITIESLIST, shadowOf((WebView) rich.findViewById(R.id.webview)).getLastLoadedUrl());
		// Saved times are fixed-width "yyyy-MM-dd HH:mm:ss" strings, so string order is time
		// order.
		assertTrue(MainApp.theApp.mLoginUtils.getlastViewActivity().compareTo(lastEvaluate) >= 0);
		// Opening the 活动 tab set only its own time.
		assertEquals(lastEvaluate, MainApp.theApp.mLoginUtils.getlastViewEvaluate());
		tab(main, 2);
		assertTrue(current(main) instanceof FragmentStationList);
		assertTrue(texts(current(main).getView()).contains("附近服务网点"));
		tab(main, 3);
		assertTrue(current(main) instanceof FragmentMine);
		assertTrue(texts(current(main).getView()).contains("登录/注册"));
		// back on another tab returns to the home tab
		main.onBackPressed();
		settle();
		assertEquals(0, main.mTabHost.getCurrentTab());
		assertTrue(current(main) instanceof FragmentHome);

		// the 活动 visit left the 晒单 time alone, so the new share still counts
		View again = current(main).getView();
		pull(again);
		assertEquals(Arrays.asList("1"), shareBadge(again));
		// a new start of the tabs counts no activity: the 活动 tab was visited after it was published
		MainTabActivity restarted = start(MainTabActivity.class);
		oneNewShare(current(restarted).getView());
		assertEquals(Arrays.asList(), activityBadge(restarted));
		// Position 3 is the 保养晒单 tile; opening the share list saves a new view time, which then
		// clears the badge.
		tap((AdapterView<?>) again.findViewById(R.id.gv_title), 3);
		assertEquals(EvaluateListActivity.class, activityClass(nextStarted()));
		assertTrue(MainApp.theApp.mLoginUtils.getlastViewEvaluate().compareTo(lastEvaluate) > 0);
		pull(again);
		assertEquals(Arrays.asList(), shareBadge(again));
	}

	/** The platform's geocoder: the address it holds for a position (Robolectric's keeps one per instance). */
	@Implements(Geocoder.class)
	public static class PlatformGeocoder {
		/**
		 * Static, so addresses put in one test stay for later tests in the same run.
		 */
		static final Map<String, Address> addresses = new HashMap<String, Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// Keyed by the two doubles joined as text: 31.383 and 121.25 give "31.383,121.25"; a
			// position that prints differently finds no address and gets an empty list. maxResults
			// is not used, and at most one address comes back.
			if (addresses.containsKey(latitude + "," + longitude)) {
				found.add(addresses.get(latitude + "," + longitude));
			}
			return found;
		}
	}

	/** The location the app starts with when no fix has arrived (StaticMember's statics outlive a test). */
	private static void homeLocation() {
		StaticMember.currentProvinceName = "江苏省";
		StaticMember.currentCityName = "苏州市";
		StaticMember.currentDistrictName = "太仓市";
	}

	/** The platform gets a position with its address; the location client's next scan (5 min) reports it. */
	private static void fix(double lat, double lng, String province, String city, String district) {
		place(lat, lng, province, city, district);
		// 5 × 60 × 1000 = 300,000 ms.
		advance(5 * 60 * 1000);
	}

	/** The platform's last known position and the address its Geocoder gives for it. */
	static void place(double lat, double lng, String province, String city, String district) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		PlatformGeocoder.addresses.put(lat + "," + lng, address);
	}

	private static List<String> located() {
		return Arrays.asList(StaticMember.currentProvinceName, StaticMember.currentCityName, StaticMember.currentDistrictName);
	}

	/** Starts the launcher (WelcomeActivity), waits for its two replies and its delay; the screen it opens. */
	private static Intent welcome() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mc.xinweibao");
		// Cleared so the wait below passes only on values this start sets, not ones left by an
		// earlier test.
		StaticMember.curCityName = null;
		MainApp.theApp.mCityList.clear();
		start(activityClass(launcher), launcher);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.theApp.mCityList.size() > 0 && StaticMember.curCityName != null;
			}
		});
		// The welcome screen's 2 s delay before it starts the next screen.
		advance(2000);
		return nextStarted();
	}

	private static View visibleStartButton(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			View button = pages.getChildAt(i).findViewById(R.id.bt_start);
			if (button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		return null;
	}

	/** Waits for an update offer other than the one before. */
	private static AlertDialog updateOffer(final AlertDialog before) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Excluding the earlier offer keeps a second start from returning the dialog of
				// the first.
				return d != null && d != before && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** True once every request that shows the loading dialog has had its reply. */
	private static Callable<Boolean> requestsDone() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof CustomProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		};
	}

	private static Fragment current(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static void tab(MainTabActivity main, int index) {
		main.mTabHost.getTabWidget().getChildAt(index).performClick();
		settle();
	}

	/** A pull down on the home page, then the replies it asks for. */
	private static void pull(View home) {
		AbPullToRefreshView view = (AbPullToRefreshView) home.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 400, 800 and 1200, up at 1200: five events 20 ms apart; the index
		// is clamped so the last event reuses 1200.
		float[] ys = { 10, 400, 800, 1200 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[Math.min(i, ys.length - 1)], 0);
			view.onTouchEvent(e);
			e.recycle();
		}
		waitUntil(requestsDone());
		settle();
	}

	private static ViewPager bannerPager(View home) {
		// The slider's ViewPager sits three levels below ad_ll, each level the first child.
		ViewGroup slider = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ad_ll)).getChildAt(0);
		return (ViewPager) ((ViewGroup) slider.getChildAt(0)).getChildAt(0);
	}

	private static AdapterView<?> grid(ViewPager grids, int page) {
		// Pages come from the adapter's list, since a ViewPager keeps only pages near the current
		// one attached, and not in page order.
		List<View> pages = ((FragmentHome.MyPagerAdapter) grids.getAdapter()).mListViews;
		return (AdapterView<?>) pages.get(page).findViewById(R.id.gv_project);
	}

	/** For each project grid, whether each tile shown holds a picture (not the placeholder). */
	private static List<List<Boolean>> pictures(ViewPager grids) {
		List<List<Boolean>> out = new ArrayList<List<Boolean>>();
		// Three grids, one per pager page.
		for (int page = 0; page < 3; page++) {
			AdapterView<?> grid = grid(grids, page);
			List<Boolean> tiles = new ArrayList<Boolean>();
			// Reads the attached tiles, the reused ones the picture check is about, not freshly
			// made views.
			for (int i = 0; i < grid.getChildCount(); i++) {
				tiles.add(((ImageView) grid.getChildAt(i).findViewById(R.id.img_project)).getDrawable() instanceof BitmapDrawable);
			}
			out.add(tiles);
		}
		return out;
	}

	/** The texts each tile of a project grid shows. */
	private static List<List<String>> tiles(ViewPager grids, int page) {
		AdapterView<?> grid = grid(grids, page);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < grid.getCount(); i++) {
			// A fresh view per position, so tiles that are not on screen count too.
			out.add(texts(grid.getAdapter().getView(i, null, grid)));
		}
		return out;
	}

	/** The badge of the 保养晒单 tile ([] when hidden). */
	private static List<String> shareBadge(View home) {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_title);
		// Position 3 is the 保养晒单 tile.
		return texts(grid.getAdapter().getView(3, null, grid).findViewById(R.id.bv_count));
	}

	/** Waits for Home's counts to arrive: the 保养晒单 badge shows one new share. */
	private static void oneNewShare(final View home) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shareBadge(home).equals(Arrays.asList("1"));
			}
		});
	}

	/** The badge of the 活动 tab ([] when hidden). */
	private static List<String> activityBadge(MainTabActivity main) {
		// Tab index 1 is 活动.
		return texts(main.mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.bv_count));
	}

	private static void tap(AdapterView<?> list, int position) {
		// A freshly made row stands in for the clicked view; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Taps the row of the city list that shows this text. */
	private static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				tap(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Someone's evaluated order, a new share for the 保养晒单 badge, made through the backend's own API. */
	private static void shareEvaluation(String phone) throws Exception {
		post("phone/sendsms", "phoneNum", phone, "type", "1");
		int user = state(post("user/logUser", "phoneNum", phone, "code", server.lastSmsCode(phone)));
		int car = state(post("auto/adduserautomodel", "userID", "" + user, "autoModelID", "1", "year", "2015"));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		String order = post("order/createorder", "data", "[{\"userID\":" + user + ",\"userautoID\":" + car
				+ ",\"projectID\":3,\"stationID\":1,\"serviceDate\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())
				+ "\",\"services\":[{\"serviceID\":106,\"items\":[{\"itemID\":11}]}]}]");
		int id = Integer.parseInt(new JSONObject(order).getString("body"));
		// Marked paid and serviced so that completing the order succeeds (State 1) and it can be
		// evaluated.
		server.markPaid(id);
		server.markServiced(id);
		assertEquals(1, state(post("order/completeorder", "orderID", "" + id)));
		assertNotEquals(0, state(post("user/setuserAttention", "data",
				"{\"orderID\":" + id + ",\"userID\":" + user + ",\"evaluateContent\":\"刹车片换得很快\"}")));
	}

	private static int state(String reply) throws Exception {
		// The reply's body is itself JSON text inside a string, so it is parsed twice.
		return new JSONObject(new JSONObject(reply).getString("body")).getInt("State");
	}
}
