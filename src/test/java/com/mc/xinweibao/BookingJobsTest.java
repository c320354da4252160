package com.mc.xinweibao;

import static com.mc.xinweibao.StationJobsTest.failedPageIsAskedAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mc.bean.MyCarBean;
import com.mc.bean.ParamValue;
import com.mc.fragment.FragmentHome;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.mc.view.pulllistview.AbPullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The booking jobs (shared/jobs.md §2 Booking flow, jobs 14-21): project -> fluids -> package and
 * parts -> station and time -> order -> pay, through the app's screens against the backend
 * replacement. The car is catalogue model 2 (大众 朗逸 1.6L 自动 舒适版, 2016): both maintenance
 * params (防冻液, 变速箱油) apply to it.
 */
public class BookingJobsTest extends AppTest {

	private static final String CAR = "朗逸 1.6L 自动 舒适版";

	/** A guest's car as the car picker keeps it; the city Taicang (areaID 1) as the city picker keeps it. */
	@Before
	public void guestWithCar() {
		// A guest: no user and no account car, only the tourist car saved below.
		MainApp.userid = 0;
		StaticMember.userautoModelID = 0;
		StaticMember.userautoModelyear = "";
		MyCarBean car = new MyCarBean();
		car.setUserAutoModelID(2);
		car.setAutoBrandName("大众");
		car.setAutoModelName(CAR);
		car.setStartYear("2016");
		MainApp.theApp.mLoginUtils.saveTouristCar(car);
		StaticMember.autoModelID = 2;
		StaticMember.autoModelyear = "2016";
		StaticMember.currentCityId = 1;
		StaticMember.curCityName = "太仓市";
		StaticMember.currentCityName = "苏州市";
		// So that nextStarted() returns only what this test starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@Test
	public void homeTileBooksAProjectOrAsksForItsFluidsFirst() {
		MainTabActivity main = start(MainTabActivity.class);
		GridView normal = homeGrid(main, 0);
		GridView modify = homeGrid(main, 1);
		waitForCount(normal, 2);
		// Drops whatever the tabs started while loading, so the null checks below concern only the
		// clicks.
		nextStarted();

		// 蓄电池更换 is not open yet: nothing starts
		clickItem(modify, 1);
		assertEquals("暂未开通，敬请期待", lastToast());
		assertNull(nextStarted());

		// 小保养 needs no fluid: straight to the parts screen, the (empty) params as "paramskv"
		clickItem(normal, 0);
		Intent parts = awaitStarted();
		assertEquals(FirstOrderServicesActivity.class, activityClass(parts));
		assertEquals("1", parts.getStringExtra("ids"));
		assertEquals("[]", parts.getStringExtra("paramskv"));
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, parts);
		waitForRows(first, R.id.lv_services, 1);
		assertTrue(texts(row(first, R.id.lv_services, 0)).contains("小保养"));

		// 大保养 needs 防冻液 and 变速箱油: the fluid screen first
		clickItem(normal, 1);
		Intent fluids = awaitStarted();
		assertEquals(SelectAntifreezeOrTransmissionActivity.class, activityClass(fluids));
		assertEquals("2", fluids.getStringExtra("ids"));
		assertTrue(fluids.getStringExtra("params").contains("防冻液"));
		assertTrue(fluids.getStringExtra("params").contains("变速箱油"));
	}

	@Test
	public void projectPickerBooksProjectsTickedOverItsTabs() {
		SelectProjectActivity picker = start(SelectProjectActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_project);
		waitForCount(grid, 2);
		// Lets requests still running after the first grid filled reply before anything is ticked.
		settle();

		picker.findViewById(R.id.bt_sure).performClick();
		assertEquals("您还未选择保养项目!", lastToast());
		assertNull(nextStarted());

		// The same grid shows each tab's projects; ticks on earlier tabs are kept when the tab
		// changes, so the count is 2 and ids "1,3".
		tick(grid, 0); // 小保养
		((RadioButton) picker.findViewById(R.id.rb_project2)).setChecked(true);
		tick(grid, 0); // 刹车片更换
		assertEquals("2", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
		picker.findViewById(R.id.bt_sure).performClick();
		Intent parts = awaitStarted();
		assertEquals(FirstOrderServicesActivity.class, activityClass(parts));
		assertEquals("1,3", parts.getStringExtra("ids"));
		assertEquals("[]", parts.getStringExtra("paramskv"));
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, parts);
		waitForRows(first, R.id.lv_services, 2);

		((RadioButton) picker.findViewById(R.id.rb_project3)).setChecked(true);
		tick(grid, 0); // 防冻液更换
		picker.findViewById(R.id.bt_sure).performClick();
		Intent fluids = awaitStarted();
		assertEquals(SelectAntifreezeOrTransmissionActivity.class, activityClass(fluids));
		assertEquals("1,3,5", fluids.getStringExtra("ids"));
		assertTrue(fluids.getStringExtra("params").contains("防冻液"));
		assertFalse(fluids.getStringExtra("params").contains("变速箱油"));
	}

	@Test
	public void fluidsAreChosenOneByOneSavedToTheCarAndPassedOn() {
		// Logged in, so the fluids chosen are saved to the account's car.
		loggedIn("13900140016");
		SelectProjectActivity picker = start(SelectProjectActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_project);
		waitForCount(grid, 2);
		tick(grid, 1); // 大保养
		picker.findViewById(R.id.bt_sure).performClick();
		SelectAntifreezeOrTransmissionActivity fluids = start(SelectAntifreezeOrTransmissionActivity.class, awaitStarted());
		waitForText(fluids, R.id.tv_alarm, "请按当地冬季最低气温选择冰点");
		assertEquals("选择防冻液", text(fluids, R.id.main_title));
		clickItem((GridView) fluids.findViewById(R.id.gv_select), 1); // -40℃
		fluids.findViewById(R.id.main_right).performClick();
		assertEquals("选择变速箱油", text(fluids, R.id.main_title));
		waitForText(fluids, R.id.tv_alarm, "请按变速箱类型选择");

		// no 变速箱油 chosen: the backend refuses to save, the screen stays
		fluids.findViewById(R.id.main_right).performClick();
		// The refusal comes in an HTTP reply, so this waits for the toast instead of checking it
		// at once.
		waitUntil(toastIs("请选择变速箱油"));
		assertNull(nextStarted());

		fluids.findViewById(R.id.main_left).performClick(); // back to 防冻液, still -40℃
		assertEquals("选择防冻液", text(fluids, R.id.main_title));
		assertTrue(selected(fluids, 1));
		fluids.findViewById(R.id.main_right).performClick();
		clickItem((GridView) fluids.findViewById(R.id.gv_select), 1); // CVT
		fluids.findViewById(R.id.main_right).performClick();
		Intent parts = awaitStarted();
		assertEquals(FirstOrderServicesActivity.class, activityClass(parts));
		assertEquals("2", parts.getStringExtra("ids"));
		String kv = parts.getStringExtra("paramskv");
		// Position 1 was chosen in each grid (-40℃, CVT); both values must travel to the parts
		// screen together.
		assertTrue(kv, kv.contains("\"paramValueID\":112") && kv.contains("\"paramValueID\":122"));

		// saved to the car: the next booking preselects both
		picker.findViewById(R.id.bt_sure).performClick();
		SelectAntifreezeOrTransmissionActivity again = start(SelectAntifreezeOrTransmissionActivity.class, awaitStarted());
		// Position 1 comes from the car saved above, not from the grid's default.
		assertTrue(selected(again, 1) && !selected(again, 0));
		again.findViewById(R.id.main_right).performClick();
		assertTrue(selected(again, 1) && !selected(again, 0));
	}

	@Test
	public void partsScreenSwitchesPackagesSwapsAndRemovesPartsWithThePrice() {
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, partsIntent("1,3", "[]"));
		waitForRows(first, R.id.lv_services, 2);
		// 小保养 原厂 60+238+45, 刹车片更换 100+280
		assertEquals("￥723.0", total(first));
		List<String> oil = texts(part(first, 0, 0));
		assertTrue(oil.toString(), oil.contains("用量:4L") && oil.contains("5000公里或者6个月建议更换"));

		// the shown rows stay bound: binding a row does not refresh the list again and again
		AdapterView<?> services = (AdapterView<?>) first.findViewById(R.id.lv_services);
		Object partsShown = ((AdapterView<?>) services.getChildAt(0).findViewById(R.id.lv_peijian)).getAdapter();
		// If binding a row refreshed the list, a new parts adapter would be bound within this
		// second of looper time and assertSame would fail.
		advance(1000);
		assertSame(partsShown, ((AdapterView<?>) services.getChildAt(0).findViewById(R.id.lv_peijian)).getAdapter());

		// 机油: 美孚 -> 壳牌, which comes with a 1L top-up; a part row reused for 机油滤清器 drops it
		ChangeBrandActivity brands = changeBrand(first, 0, 0);
		clickItem((AdapterView<?>) brands.findViewById(R.id.lv_brand), 1);
		handBack(first, brands);
		View shell = part(first, 0, 0);
		assertTrue(texts(shell).toString().contains("补充装"));
		AdapterView<?> parts = (AdapterView<?>) row(first, R.id.lv_services, 0).findViewById(R.id.lv_peijian);
		// Row 0's view is passed as convertView for position 1; 机油's top-up text must not carry
		// over to 机油滤清器.
		assertFalse(texts(parts.getAdapter().getView(1, shell, parts)).toString().contains("补充装"));

		// 小保养's package is switched on its own row, though 刹车片更换 (one package) was bound after it
		View small = row(first, R.id.lv_services, 0);
		View brakes = row(first, R.id.lv_services, 1);
		assertEquals(View.GONE, brakes.findViewById(R.id.package_right).getVisibility());
		small.findViewById(R.id.package_right).performClick();
		// 542 for 小保养 plus 380 for 刹车片更换 = 922.
		assertEquals("￥922.0", total(first)); // 升级 60+398+45+39
		assertEquals("优于4S店原厂等级的配件", ((TextView) small.findViewById(R.id.tv_taocan_desc)).getText().toString());
		assertEquals("与4S店相同原厂等级的配件", ((TextView) brakes.findViewById(R.id.tv_taocan_desc)).getText().toString());
		// 刹车片更换's row view, reused for 小保养, offers both packages again
		View reused = services.getAdapter().getView(0, brakes, (ViewGroup) services);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.package_right).getVisibility());

		// 前刹车片: 博世 -> 菲罗多
		brands = changeBrand(first, 1, 0);
		assertEquals(2, ((AdapterView<?>) brands.findViewById(R.id.lv_brand)).getAdapter().getCount());
		// 前刹车片 cannot be left out: its bt_no is hidden.
		assertEquals(View.INVISIBLE, brands.findViewById(R.id.bt_no).getVisibility());
		clickItem((AdapterView<?>) brands.findViewById(R.id.lv_brand), 1);
		handBack(first, brands);
		// 菲罗多 costs 80 more than 博世: 922 + 80 = 1002.
		assertEquals("￥1002.0", total(first));
		assertTrue(texts(part(first, 1, 0)).contains("菲罗多 菲罗多 前刹车片"));

		// 发动机舱清洁 may be left out
		brands = changeBrand(first, 0, 2);
		brands.findViewById(R.id.bt_no).performClick();
		handBack(first, brands);
		// 1002 - 39 for 发动机舱清洁 = 963.
		assertEquals("￥963.0", total(first));
		assertTrue(texts(part(first, 0, 2)).contains("已取消该配件"));
		// opened again when the app no longer holds the part (as after a restart): no brands to choose
		MainApp.theApp.setChangeParts(null);
		// request still holds the intent from the last changeBrand call, for 发动机舱清洁.
		brands = start(ChangeBrandActivity.class, request);
		assertEquals(0, ((AdapterView<?>) brands.findViewById(R.id.lv_brand)).getAdapter().getCount());
		assertEquals(View.INVISIBLE, brands.findViewById(R.id.bt_no).getVisibility());

		first.findViewById(R.id.tv_next).performClick();
		Intent next = nextStarted();
		assertEquals(SecondOrderServicesActivity.class, activityClass(next));
		// "totalpeice" is the key as the app reads it.
		assertEquals(963.0, next.getDoubleExtra("totalpeice", 0), 0.001);
		String info = next.getStringExtra("info");
		assertTrue(info, info.contains("\"itemID\":12") && info.contains("\"cancelParts\":\"1006\""));

		// 蓄电池更换 (not open, but the picker lets it be ticked): no parts, no next step
		final FirstOrderServicesActivity none = start(FirstOrderServicesActivity.class, partsIntent("4", "[]"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "￥0.0".equals(total(none));
			}
		});
		none.findViewById(R.id.tv_next).performClick();
		assertEquals("暂无相关配件，无法提供服务!", lastToast());
		assertNull(nextStarted());
	}

	@Test
	public void aRemovedMultiBrandPartIsNeitherOrderedNorCharged() {
		loggedIn("13900140022");
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, partsIntent("2", FLUIDS));
		waitForRows(first, R.id.lv_services, 1);
		assertTrue(texts(part(first, 0, 4)).contains("变速箱油")); // one of several brands
		ChangeBrandActivity brands = changeBrand(first, 0, 4);
		brands.findViewById(R.id.bt_no).performClick();
		handBack(first, brands);
		// Before the removal: 627 + 352 = 979.
		assertEquals("￥627.0", total(first)); // 120+238+45+68+156, without 352
		first.findViewById(R.id.tv_next).performClick();
		Intent next = nextStarted();
		String info = next.getStringExtra("info"); // 机油滤清器 and 防冻液, of several brands, have one item each: no spare list
		// Parts with one item carry it in itemIds; the removed part appears in cancelParts.
		assertTrue(info, info.contains("\"itemIds\":\"2,5\"") && info.contains("\"itemIds\":\"9\"")
				&& info.contains("\"cancelParts\":\"1007\""));
		SecondOrderServicesActivity second = start(SecondOrderServicesActivity.class, next);
		pickStation(second, openStations(second, 0), "新维保太仓旗舰店");
		openTimes(second, 0);
		chooseTime(0, 0);
		second.findViewById(R.id.tv_next).performClick();
		ThirdOnlinePayOrderServicesActivity pay = start(ThirdOnlinePayOrderServicesActivity.class, awaitStarted());
		waitForRows(pay, R.id.lv_orders, 1);
		// The pay screen charges the same 627: the removed part is not ordered.
		assertEquals("￥627.0", text(pay, R.id.tv_price));
	}

	@Test
	public void aMultiBrandPartWithNoItemForTheCarShowsNoPart() throws Exception {
		// 机油滤清器 (of several brands) comes without an OEM, so with no item to show
		JsonArray packages = JsonParser.parseString(post("maintain/getmaintaininfov2", "autoModelID", 2, "projectIDs", "1",
				"year", "2016", "areaID", 1, "params", "[]")).getAsJsonObject().getAsJsonArray("body");
		for (JsonElement pk : packages) {
			for (JsonElement part : pk.getAsJsonObject().getAsJsonArray("services").get(0).getAsJsonObject().getAsJsonArray("parts")) {
				if (part.getAsJsonObject().get("PartsID").getAsInt() == 1002) {
					part.getAsJsonObject().add("OEMList", new JsonArray());
				}
			}
		}
		server.replyNext("maintain/getmaintaininfov2", packages);
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, partsIntent("1", "[]"));
		waitForRows(first, R.id.lv_services, 1);
		View filter = part(first, 0, 1);
		assertTrue(texts(filter).toString(), texts(filter).containsAll(Arrays.asList("机油滤清器", "暂无匹配的配件")));
		assertEquals(View.GONE, filter.findViewById(R.id.ll_delete).getVisibility());
	}

	@Test
	public void stationPickerListsTheCitysStationsSortedAndSplitsOffWhatTheStationCannotDo() {
		// Set before the screens load, so distances are measured from 城厢店 and it shows "0m".
		MainApp.theApp.lat = 31.4490; // the position the location service reports: at 城厢店
		MainApp.theApp.lng = 121.1050;
		SecondOrderServicesActivity second = bookingRows();
		second.findViewById(R.id.tv_next).performClick();
		assertEquals("您还有项目未选择网点！", lastToast());

		SelectShopActivity shop = openStations(second, 0);
		// The right title shows curCityName set in guestWithCar, not the located currentCityName.
		assertEquals("太仓市", text(shop, R.id.main_right)); // the picked city, not the located 苏州市
		assertEquals("[新维保太仓城厢店, 新维保太仓旗舰店]", stationNames(shop).toString());
		assertTrue(texts(group(shop, 0)).contains("0m"));

		ExpandableListView stations = (ExpandableListView) shop.findViewById(R.id.elv_shop);
		// Adapter position 0 is the sort header; pickStation adds getHeaderViewsCount() for the
		// same reason.
		View sort = stations.getAdapter().getView(0, null, stations); // the list's header
		((RadioButton) sort.findViewById(R.id.rb_score)).setChecked(true);
		waitUntil(firstStationIs(shop, "新维保太仓旗舰店"));
		assertEquals("[新维保太仓旗舰店, 新维保太仓城厢店]", stationNames(shop).toString());
		// a refresh whose request fails, then the next page: its reply adds to the list, not replaces it
		server.replyNext("station/selectstation", null);
		shop.onHeaderRefresh((AbPullToRefreshView) shop.findViewById(R.id.mPullRefreshView));
		waitUntil(toastIs("网络不稳定!"));
		shop.onFooterLoad((AbPullToRefreshView) shop.findViewById(R.id.mPullRefreshView));
		waitUntil(toastIs("没有更多数据!"));
		// After a failed refresh, the load-more reply adds nothing and keeps both stations.
		assertEquals(2, stationNames(shop).size());
		// a load-more whose request fails: the next one asks for the same page (in its data field) again
		failedPageIsAskedAgain("station/selectstation", new Runnable() {
			@Override
			public void run() {
				shop.onFooterLoad((AbPullToRefreshView) shop.findViewById(R.id.mPullRefreshView));
			}
		}, "网络不稳定!", "没有更多数据!");

		pickStation(second, shop, "新维保太仓城厢店"); // does 小保养, not 大保养
		assertEquals(2, ((AdapterView<?>) second.findViewById(R.id.lv_services)).getAdapter().getCount());
		List<String> done = booking(second, 0);
		assertTrue(done.toString(), done.contains("新维保太仓城厢店") && done.contains("小保养") && !done.contains("大保养"));
		List<String> left = booking(second, 1);
		assertTrue(left.toString(), left.contains("选择服务网点") && left.contains("大保养"));
		// 333 + 979 = 1312 once both rows have prices.
		assertEquals("￥1312.0", total(second)); // 城厢店's labour for 小保养 is 10 less
	}

	@Test
	public void bookingTimesComeFromEachRowsStationAndLandOnTheRow() {
		SecondOrderServicesActivity second = bookingRows();
		// Without a station the time dialog must not open.
		row(second, R.id.lv_services, 0).findViewById(R.id.tv_select_time).performClick();
		assertEquals("您还未选择服务网点！", lastToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pickStation(second, openStations(second, 0), "新维保太仓城厢店"); // books 2 to 10 days ahead
		String[] days = openTimes(second, 0);
		// 2 to 10 days ahead, both ends included: 9 days.
		assertEquals(9, days.length);
		assertTrue(days[0].startsWith(day(2, "yyyy-MM-dd")) && days[8].startsWith(day(10, "yyyy-MM-dd")));
		// Day index 1 is today + 3; wheel value 1 is 下午.
		chooseTime(1, 1);
		String time = time(second, 0);
		assertTrue(time, time.startsWith(day(3, "yyyy年MM月dd")) && time.endsWith("下午"));

		pickStation(second, openStations(second, 1), "新维保太仓旗舰店"); // 1 to 7 days ahead
		days = openTimes(second, 1);
		assertEquals(7, days.length);
		assertTrue(days[0].startsWith(day(1, "yyyy-MM-dd")));
		chooseTime(0, 0);
		time = time(second, 1);
		assertTrue(time, time.startsWith(day(1, "yyyy年MM月dd")) && time.endsWith("上午"));
	}

	@Test
	public void submittingSendsAGuestToLogInThenMakesAnOrderPerProject() {
		// Only row 0 gets a time, so submitting must refuse.
		SecondOrderServicesActivity second = scheduledRows(1);
		second.findViewById(R.id.tv_next).performClick();
		assertEquals("您还有项目未预约时间！", lastToast());
		openTimes(second, 1);
		chooseTime(0, 0);

		second.findViewById(R.id.tv_next).performClick();
		// Kept so that handBack can return the login result to the booking screen.
		request = nextStarted();
		assertEquals(LoginActivity.class, activityClass(request));
		assertEquals(2, request.getIntExtra("from", 0));
		LoginActivity login = start(LoginActivity.class, request);
		login(login, "13900140020");
		waitUntil(finished(login));
		handBack(second, login);
		assertTrue(StaticMember.userautoModelID > 0);
		// Logging in makes no order; orders are made only by the next 下一步.
		assertEquals(0, server.orderCount(MainApp.userid));

		second.findViewById(R.id.tv_next).performClick();
		Intent pay = awaitStarted();
		assertEquals(ThirdOnlinePayOrderServicesActivity.class, activityClass(pay));
		String[] orders = pay.getStringExtra("orders").split(",");
		assertEquals(2, orders.length);
		assertEquals(2, server.orderCount(MainApp.userid));
		assertEquals(0, server.orderStatus(Integer.parseInt(orders[0])));
		// Every booking screen the app recorded is closed once the orders exist.
		for (Activity booking : MainApp.theApp.payACList) {
			assertTrue(booking.getClass().getSimpleName(), booking.isFinishing());
		}
	}

	@Test
	public void payShowsTheOrdersAndPayTypesSubmitsAndShowsTheFailedPaymentPage() {
		loggedIn("13900140021");
		SecondOrderServicesActivity second = scheduledRows(2);
		second.findViewById(R.id.tv_next).performClick();
		Intent orders = awaitStarted();
		String[] ids = orders.getStringExtra("orders").split(",");
		ThirdOnlinePayOrderServicesActivity pay = start(ThirdOnlinePayOrderServicesActivity.class, orders);
		waitForRows(pay, R.id.lv_orders, 2);
		List<String> first = texts(row(pay, R.id.lv_orders, 0));
		assertTrue(first.toString(), first.contains("小保养") && first.contains("新维保太仓城厢店 县府东街12号")
				&& first.contains(day(2, "yyyy-MM-dd") + "上午"));
		assertTrue(texts(row(pay, R.id.lv_orders, 1)).contains("大保养"));
		assertEquals(View.GONE, row(pay, R.id.lv_orders, 0).findViewById(R.id.tv_red_package).getVisibility()); // none to use
		RadioGroup types = (RadioGroup) pay.findViewById(R.id.rg_pay_type);
		assertEquals("[支付宝支付, 微信支付]", texts(types).toString());
		// 333 + 979 = 1312.
		assertEquals("￥1312.0", text(pay, R.id.tv_price)); // 50+238+45 and 120+238+45+68+156+352
		assertEquals("账户余额：￥0.0    积分：0", text(pay, R.id.tv_account));

		pay.findViewById(R.id.tv_pay).performClick();
		assertEquals("请选择支付方式", lastToast());
		assertNull(nextStarted());

		((TextView) row(pay, R.id.lv_orders, 0).findViewById(R.id.et_remark)).setText("请先检查刹车");
		((RadioButton) types.getChildAt(1)).setChecked(true);
		pay.findViewById(R.id.tv_pay).performClick();
		Intent result = awaitStarted();
		assertEquals("在线支付暂未开通，订单未支付", lastToast());
		assertEquals(WebViewActivity.class, activityClass(result));
		assertEquals("支付失败", result.getStringExtra("title"));
		assertEquals(URLString.PAYFAILED, result.getStringExtra("url"));
		assertTrue(pay.isFinishing());
		// The unpaid orders are kept together, in order, for the failed-payment page.
		assertEquals(ids[0] + "," + ids[1], MainApp.theApp.orderIDs);
		assertEquals(0, server.orderStatus(Integer.parseInt(ids[0])));
		assertEquals(0, server.orderStatus(Integer.parseInt(ids[1])));

		// still to pay from the order list's 去付款, with its remark kept, now with a red packet
		int red = server.giveRedPacket(MainApp.userid, 20, "新用户红包");
		server.givePoints(MainApp.userid, 120);
		server.giveBalance(MainApp.userid, 50.5);
		Intent again = new Intent(RuntimeEnvironment.getApplication(), ThirdOnlinePayOrderServicesActivity.class);
		again.putExtra("orders", ids[0]);
		ThirdOnlinePayOrderServicesActivity unpaid = start(ThirdOnlinePayOrderServicesActivity.class, again);
		waitForRows(unpaid, R.id.lv_orders, 1);
		assertTrue(texts(row(unpaid, R.id.lv_orders, 0)).contains("请先检查刹车"));
		assertEquals("账户余额：￥50.5    积分：120", text(unpaid, R.id.tv_account));
		// 小保养 at 城厢店 alone: 50 + 238 + 45 = 333.
		assertEquals("￥333.0", text(unpaid, R.id.tv_price));
		TextView redPackage = (TextView) row(unpaid, R.id.lv_orders, 0).findViewById(R.id.tv_red_package);
		assertEquals("选择现金红包抵扣（共有1张）", redPackage.getText().toString());
		redPackage.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 applies the 20 packet: 333 - 20 = 313.
		assertEquals("￥313.0", text(unpaid, R.id.tv_price));
		((RadioButton) ((RadioGroup) unpaid.findViewById(R.id.rg_pay_type)).getChildAt(0)).setChecked(true);
		unpaid.findViewById(R.id.tv_pay).performClick();
		awaitStarted();
		// The packet picked is recorded on the order at submission.
		assertEquals(red, server.redPacketOf(Integer.parseInt(ids[0])));
	}

	// ------------------------------------------------------------------ helpers

	/** The fluids a guest picks for model 2 (as SelectAntifreezeOrTransmissionActivity passes them on). */
	private static final String FLUIDS = "[{\"paramID\":11,\"paramValueID\":111,\"paramValue\":\"-25℃\",\"userAutoModelID\":0},"
			+ "{\"paramID\":12,\"paramValueID\":121,\"paramValue\":\"ATF 自动变速箱油\",\"userAutoModelID\":0}]";

	/** The intent a screen last started for a result, to hand that result back. */
	private Intent request;

	/** Logs in through LoginActivity; the guest's car moves to the account and becomes its default car. */
	private static void loggedIn(String phone) {
		login(phone);
		// The move of the guest's car to the account is done when userautoModelID turns positive.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StaticMember.userautoModelID > 0;
			}
		});
		// Drops the activities that logging in started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** FirstOrderServicesActivity's intent as the project picker and the fluid screen make it. */
	private static Intent partsIntent(String ids, String paramskv) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstOrderServicesActivity.class);
		intent.putExtra("ids", ids);
		intent.putExtra("paramskv", paramskv);
		return intent;
	}

	/** 小保养 and 大保养 with their 原厂 packages, on to the booking screen (one row, no station yet). */
	private static SecondOrderServicesActivity bookingRows() {
		FirstOrderServicesActivity first = start(FirstOrderServicesActivity.class, partsIntent("1,2", FLUIDS));
		waitForRows(first, R.id.lv_services, 2);
		first.findViewById(R.id.tv_next).performClick();
		return start(SecondOrderServicesActivity.class, nextStarted());
	}

	/** Swipes a part of a project row open and taps 更换品牌: ChangeBrandActivity for that part. */
	private ChangeBrandActivity changeBrand(FirstOrderServicesActivity first, int project, int part) {
		part(first, project, part).findViewById(R.id.ll_delete).performClick();
		request = nextStarted();
		return start(ChangeBrandActivity.class, request);
	}

	private static View part(FirstOrderServicesActivity first, int project, int part) {
		AdapterView<?> parts = (AdapterView<?>) row(first, R.id.lv_services, project).findViewById(R.id.lv_peijian);
		// A freshly bound view (convertView null), not the one on screen; clicks on it act on the
		// adapter's data.
		return parts.getAdapter().getView(part, null, (ViewGroup) parts);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private void handBack(Activity caller, Activity called) {
		assertTrue(called.isFinishing());
		// Results are not delivered automatically here, so the finished screen's code and intent
		// are handed to the caller by hand.
		shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** The booking rows with their stations (小保养 at 城厢店, 大保养 at 旗舰店) and the first dates of the first rows. */
	private SecondOrderServicesActivity scheduledRows(int timed) {
		SecondOrderServicesActivity second = bookingRows();
		pickStation(second, openStations(second, 0), "新维保太仓城厢店");
		pickStation(second, openStations(second, 1), "新维保太仓旗舰店");
		for (int row = 0; row < timed; row++) {
			openTimes(second, row);
			chooseTime(0, 0);
		}
		return second;
	}

	/** Taps a booking row's time: the dialog with the station's bookable days; returns them. */
	private static String[] openTimes(SecondOrderServicesActivity second, int row) {
		// Kept so that the wait ends on the dialog this tap opens, which comes only after the
		// station's days arrive.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(second, R.id.lv_services, row).findViewById(R.id.tv_select_time).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.np_date)).getDisplayedValues();
	}

	/** Turns the dialog's day and 上午/下午 wheels, then 确定. */
	private static void chooseTime(int day, int afternoon) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		turn((NumberPicker) dialog.findViewById(R.id.np_date), day);
		turn((NumberPicker) dialog.findViewById(R.id.np_am_pm), afternoon);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	private static void turn(NumberPicker wheel, int value) {
		int old = wheel.getValue();
		wheel.setValue(value);
		// setValue does not call the change listener, so it is called by hand, and only when the
		// value changed, as a real turn would.
		if (old != value) {
			shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
		}
	}

	private static String time(SecondOrderServicesActivity second, int row) {
		return ((TextView) row(second, R.id.lv_services, row).findViewById(R.id.tv_select_time)).getText().toString();
	}

	/** Today plus some days, formatted. */
	private static String day(int days, String format) {
		// Counts from the current date in the default time zone, as the app does when it shows the
		// days.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private static Callable<Boolean> finished(final Activity screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/** The texts of a booking row with those of its projects (a list inside the row). */
	private static List<String> booking(SecondOrderServicesActivity second, int row) {
		View view = row(second, R.id.lv_services, row);
		List<String> out = texts(view);
		AdapterView<?> projects = (AdapterView<?>) view.findViewById(R.id.lv_project);
		for (int i = 0; i < projects.getAdapter().getCount(); i++) {
			out.addAll(texts(projects.getAdapter().getView(i, null, (ViewGroup) projects)));
		}
		return out;
	}

	/** Taps a booking row's station: SelectShopActivity with its stations loaded. */
	private SelectShopActivity openStations(SecondOrderServicesActivity second, int row) {
		row(second, R.id.lv_services, row).findViewById(R.id.rl_select_shop).performClick();
		request = nextStarted();
		final SelectShopActivity shop = start(SelectShopActivity.class, request);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stationNames(shop).size() > 0;
			}
		});
		return shop;
	}

	private void pickStation(SecondOrderServicesActivity second, SelectShopActivity shop, String name) {
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.elv_shop);
		int group = stationNames(shop).indexOf(name);
		assertTrue(name, group >= 0);
		// The list position counts header views; the click is on the group, with id 0.
		list.performItemClick(null, list.getHeaderViewsCount() + group, 0);
		handBack(second, shop);
	}

	private static List<String> stationNames(SelectShopActivity shop) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ((ExpandableListView) shop.findViewById(R.id.elv_shop)).getExpandableListAdapter().getGroupCount(); i++) {
			// The first text of a group view is the station's name.
			names.add(texts(group(shop, i)).get(0));
		}
		return names;
	}

	private static View group(SelectShopActivity shop, int i) {
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.elv_shop);
		return list.getExpandableListAdapter().getGroupView(i, true, null, list);
	}

	private static Callable<Boolean> firstStationIs(final SelectShopActivity shop, final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> names = stationNames(shop);
				return names.size() > 0 && names.get(0).equals(name);
			}
		};
	}

	private static boolean selected(SelectAntifreezeOrTransmissionActivity fluids, int position) {
		return ((ParamValue) ((GridView) fluids.findViewById(R.id.gv_select)).getAdapter().getItem(position)).isSelect();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen's total (its bottom bar's tv_price; the rows have their own). */
	private static String total(Activity screen) {
		// The bottom bar is tv_next's parent; looking up tv_price there skips the rows' own
		// tv_price views.
		return ((TextView) ((View) screen.findViewById(R.id.tv_next).getParent()).findViewById(R.id.tv_price)).getText().toString();
	}

	private static void waitForText(final Activity screen, final int id, final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(lastToast());
			}
		};
	}

	/** One of Home's three project grids (常规保养, 维修改装, 深度养护). */
	private static GridView homeGrid(Activity main, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
		FragmentHome.MyPagerAdapter pages = (FragmentHome.MyPagerAdapter) pager.getAdapter();
		return (GridView) pages.mListViews.get(page).findViewById(R.id.gv_project);
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Ticks a project's check box, as the user does in the picker's grid. */
	private static void tick(GridView grid, int position) {
		// Ticks on a freshly bound view, so the tick is recorded by what the adapter set up on
		// that view, not by the view itself.
		View item = grid.getAdapter().getView(position, null, grid);
		((CheckBox) item.findViewById(R.id.cb_select)).setChecked(true);
	}

	/** A fresh view of a list's row, bound by the list's own adapter. */
	private static View row(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	private static void waitForRows(Activity screen, int listId, int count) {
		waitForCount((AdapterView<?>) screen.findViewById(listId), count);
	}

	private static void waitForCount(final AdapterView<?> list, final int count) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** Waits for the next activity the app starts (after an HTTP reply). */
	private static Intent awaitStarted() {
		// An array, so the anonymous class can keep the intent: nextStarted() takes it off the
		// queue and a second call would not return it.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
