package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mc.util.StaticMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs 6, 7, 33, 34 and 35 of shared/jobs.md: choosing a car with the picker chain (guest and
 * logged in), managing the cars, editing a car's info and its parameters.
 */
public class CarJobsTest extends AppTest {

	@Before
	public void clearPickerScreens() {
		// The picker-screen list is static and outlives each test, so clearing it keeps screens
		// from an earlier test out of this one.
		MainApp.selectCarACList.clear();
	}

	@Test
	public void guestPicksCarThroughThePickerChain() {
		ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class).setup();
		settle();
		TextView carLabel = (TextView) home.get().findViewById(R.id.tv_car_show);
		assertEquals("添加您的车型", carLabel.getText().toString());
		carLabel.performClick();
		Activity brand = follow();
		ListView brands = loaded(brand, R.id.pinnedListView);
		assertEquals(Arrays.asList("B", "本田", "D", "大众", "F", "丰田"), rows(brands));
		tap(brands, 2); // the letter "D" is a header, not a brand
		assertNull(nextStarted());
		tap(brands, 3);
		Activity series = follow();
		ListView seriesList = loaded(series, R.id.pinnedListView);
		assertEquals(Arrays.asList("国产", "朗逸", "途观"), rows(seriesList));
		tap(seriesList, 1);
		Activity displacement = follow();
		ListView displacements = loaded(displacement, R.id.list);
		assertEquals(Arrays.asList("1.6L", "1.4T"), rows(displacements));
		tap(displacements, 0);
		Activity year = follow();
		ListView years = loaded(year, R.id.list);
		assertEquals(Arrays.asList("2015", "2016"), rows(years));
		tap(years, 1);
		Activity model = follow();
		ListView models = loaded(model, R.id.list);
		assertEquals(Arrays.asList(" 1.6L 手动 舒适版", " 1.6L 自动 舒适版"), rows(models));
		tap(models, 1);

		for (Activity screen : Arrays.asList(brand, series, displacement, year, model)) {
			assertTrue(screen.isFinishing());
		}
		SharedPreferences car = prefs("carinfo");
		assertEquals(2, car.getInt("userAutoModelID", 0));
		assertEquals("大众", car.getString("autoBrandName", ""));
		assertEquals("朗逸 1.6L 自动 舒适版", car.getString("autoModelName", ""));
		assertEquals("2016", car.getString("startYear", ""));
		assertEquals(2, StaticMember.autoModelID);
		assertEquals("2016", StaticMember.autoModelyear);
		home.pause().resume();
		assertEquals("大众 朗逸 1.6L 自动 舒适版 2016", carLabel.getText().toString());

		// The label now opens the car list, which shows the guest's car; its "+" replaces the car.
		carLabel.performClick();
		ActivityController<MyCarListAcivity> list = show(nextStarted());
		ListView cars = (ListView) list.get().findViewById(R.id.lv_cars);
		assertEquals(Arrays.asList("删除 大众 朗逸 1.6L 自动 舒适版 2016年产 未完善车辆信息"), rows(cars));
		list.get().findViewById(R.id.main_right).performClick();
		// Row 3 is 大众 (rows 0–2 are B, 本田, D) and series row 2 is 途观. -1 is used because that year
		// has one model.
		pick(follow(), 3, 2, 0, 0, -1);
		assertEquals(4, StaticMember.autoModelID);
		list.pause().resume();
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 未完善车辆信息"), rows(cars));

		swipeDelete(cars, 0);
		assertEquals(0, cars.getAdapter().getCount());
		// The -1 default shows the key is rewritten to 0 rather than removed.
		assertEquals(0, prefs("carinfo").getInt("userAutoModelID", -1));
		assertEquals(0, StaticMember.autoModelID);
		home.pause().resume();
		assertEquals("添加您的车型", carLabel.getText().toString());

		// a year for which the server returns no models: the picker closes without a model
		server.replyNext("auto/getmodelbyparams", new ArrayList<Object>());
		list.get().findViewById(R.id.main_right).performClick();
		pick(follow(), 3, 2, 0, 0, -1);
		assertEquals(0, StaticMember.autoModelID);
		// a year with two models, then (back on the years) an empty answer: the old models are not offered
		list.get().findViewById(R.id.main_right).performClick();
		tap(loaded(follow(), R.id.pinnedListView), 3);
		tap(loaded(follow(), R.id.pinnedListView), 1);
		tap(loaded(follow(), R.id.list), 0);
		Activity years2 = follow();
		tap(loaded(years2, R.id.list), 1);
		// Closing the model screen brings the years screen back on top for the second tap.
		follow().finish();
		server.replyNext("auto/getmodelbyparams", new ArrayList<Object>());
		tap((ListView) years2.findViewById(R.id.list), 1);
		// With no models, the years screen closes itself.
		waitUntil(StationJobsTest.finishing(years2));
		// The models from the previous answer do not reopen a model screen.
		assertNull(nextStarted());
	}

	@Test
	public void loggedInUserAddsCarsAndTheNewestBecomesDefault() {
		login("13800120071");
		ActivityController<MainTabActivity> home = show(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		TextView carLabel = (TextView) home.get().findViewById(R.id.tv_car_show);
		assertEquals("添加您的车型", carLabel.getText().toString());
		carLabel.performClick();
		pick(follow(), 3, 2, 0, 0, -1); // 大众 途观 2.0T 2015: one model
		int first = StaticMember.userautoModelID;
		assertTrue(first > 0);
		assertEquals("2015", StaticMember.userautoModelyear);
		assertEquals(first, prefs("usercarinfo").getInt("autoModelId", 0));
		assertEquals("大众 途观 2.0T 2015", prefs("usercarinfo").getString("autoModelName", ""));
		home.pause().resume();
		assertEquals("大众 途观 2.0T 2015", carLabel.getText().toString());

		carLabel.performClick();
		ActivityController<MyCarListAcivity> list = show(nextStarted());
		ListView cars = (ListView) list.get().findViewById(R.id.lv_cars);
		list.get().findViewById(R.id.main_right).performClick();
		// Series row 1 is 朗逸, year row 1 is 2016, and model row 0 is the 手动 model.
		pick(follow(), 3, 1, 0, 1, 0); // 大众 朗逸 1.6L 2016: two models, the first
		int second = StaticMember.userautoModelID;
		// The newer car gets the higher id.
		assertTrue(second > first);
		assertEquals("2016", prefs("usercarinfo").getString("year", ""));
		assertEquals("大众 朗逸 1.6L 2016", prefs("usercarinfo").getString("autoModelName", ""));
		// The list reloads from the server only when resumed.
		reload(list);
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 未完善车辆信息",
				"删除 大众 朗逸 1.6L 手动 舒适版 2016年产 默认 未完善车辆信息"), rows(cars));

		// Choosing a car the account already has adds no copy; it only becomes the default again.
		list.get().findViewById(R.id.main_right).performClick();
		pick(follow(), 3, 2, 0, 0, -1);
		assertEquals(first, StaticMember.userautoModelID);
		reload(list);
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 默认 未完善车辆信息",
				"删除 大众 朗逸 1.6L 手动 舒适版 2016年产 未完善车辆信息"), rows(cars));
	}

	@Test
	public void userManagesCarsInTheListAndTheDetailScreen() {
		login("13800120072");
		ActivityController<MyCarListAcivity> list = show(new Intent(RuntimeEnvironment.getApplication(), MyCarListAcivity.class));
		assertEquals("暂无车型数据，请添加!", lastToast());
		list.get().findViewById(R.id.main_right).performClick();
		pick(follow(), 3, 2, 0, 0, -1); // 途观 2015
		int kept = StaticMember.userautoModelID;
		list.get().findViewById(R.id.main_right).performClick();
		// Row 5 is 丰田: B, 本田, D, 大众 and F come before it.
		pick(follow(), 5, 3, 0, 0, -1); // 丰田 普拉多(进口) 4.0L 2016
		reload(list);
		ListView cars = (ListView) list.get().findViewById(R.id.lv_cars);
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 未完善车辆信息",
				"删除 丰田 普拉多 4.0L 自动 TX 2016年产 默认 未完善车辆信息"), rows(cars));

		// Deleting the default car by swiping its row also forgets it as the default.
		swipeDelete(cars, 1);
		replied();
		assertEquals("删除成功！", lastToast());
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 未完善车辆信息"), rows(cars));
		// -1 as the default shows the default car's id is reset to 0, not removed.
		assertEquals(0, prefs("usercarinfo").getInt("autoModelId", -1));
		assertEquals(0, StaticMember.userautoModelID);

		tap(cars, 0);
		Activity detail = follow();
		replied();
		assertEquals("大众 途观 2.0TSI 自动 四驱豪华版 2015年产", text(detail, R.id.tv_car_info));
		assertEquals("未完善车辆信息", text(detail, R.id.tv_car_dec));
		assertEquals("0条", text(detail, R.id.tv_services_count));
		detail.findViewById(R.id.bt_default).performClick();
		replied();
		assertEquals("设置默认车型成功！", lastToast());
		assertEquals(kept, prefs("usercarinfo").getInt("autoModelId", 0));
		assertEquals(kept, StaticMember.userautoModelID);
		assertEquals("2015", StaticMember.userautoModelyear);
		// a detail whose request failed: 设为默认 does nothing
		server.replyNext("user/getsserautomodeldetail", null);
		Activity failed = start(CarDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("userAutoModelID", kept));
		replied();
		failed.findViewById(R.id.bt_default).performClick();
		replied();
		// Without loaded details, 设为默认 only shows the network toast.
		assertEquals("网络不稳定！", lastToast());

		// Deleting asks first; "取消" keeps the car.
		detail.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		replied();
		assertEquals("删除成功！", lastToast());
		assertTrue(detail.isFinishing());
		// it was the default car: that is forgotten too, and the emptied list shows no rows
		assertEquals(0, prefs("usercarinfo").getInt("autoModelId", -1));
		assertEquals(0, StaticMember.userautoModelID);
		reload(list);
		assertEquals("暂无车型数据，请添加!", lastToast());
		assertEquals(0, cars.getAdapter().getCount());
		// the deleted car's detail, opened again, has no details: its info row opens nothing
		Activity gone = start(CarDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("userAutoModelID", kept));
		replied();
		gone.findViewById(R.id.rl_carinfo).performClick();
		// With no details loaded, the info row starts no screen.
		assertNull(nextStarted());
		MainTabActivity home = start(MainTabActivity.class);
		assertEquals("添加您的车型", text(home, R.id.tv_car_show));
	}

	@Test
	public void userEditsCarInfoAndSeesItAgain() {
		ActivityController<MyCarListAcivity> list = addedCar("13800120073");
		Activity detail = follow();
		replied();
		detail.findViewById(R.id.rl_carinfo).performClick();
		Intent edit = nextStarted();
		Activity info = start(CarInfoActivity.class, edit);
		replied();
		assertEquals("京", text(info, R.id.tv_province));
		// No production month is shown until one is chosen.
		assertEquals("", text(info, R.id.tv_pro_time));

		info.findViewById(R.id.tv_province).performClick();
		choose(9); // 苏
		((TextView) info.findViewById(R.id.et_lisence)).setText("E12345");
		info.findViewById(R.id.rl_product_time).performClick();
		// Index 11 is December. The year stays fixed at the car's year, 2015.
		choose(11); // December of the car's year 2015
		info.findViewById(R.id.rl_onroad_time).performClick();
		// Month 5 (0-based) is June, shown as 2015年06月.
		chooseMonth(2015, 5);
		((TextView) info.findViewById(R.id.tv_distance)).setText("12000");
		assertEquals("2015年12月", text(info, R.id.tv_pro_time));
		assertEquals("2015年06月", text(info, R.id.tv_onroad_time));

		// On the road before it was made: the server refuses and the screen stays open.
		info.findViewById(R.id.main_right).performClick();
		replied();
		// The server rejects the earlier on-road date, and its message is shown as a toast.
		assertEquals("上路时间不能早于生产日期", lastToast());
		assertFalse(info.isFinishing());
		info.findViewById(R.id.rl_onroad_time).performClick();
		// Month 2 is March, which comes after the production month 2015-12.
		chooseMonth(2016, 2);
		info.findViewById(R.id.main_right).performClick();
		replied();
		assertEquals("保存成功！", lastToast());
		assertTrue(info.isFinishing());

		// Reopening with the same intent reloads the saved values from the server.
		Activity again = start(CarInfoActivity.class, edit);
		replied();
		assertEquals(Arrays.asList("苏", "E12345", "2015年12月", "2016年03月", "12000"), form(again));
		// a record without its VIN still fills the other fields
		server.replyNext("user/getuserautomodelinfo", JsonParser.parseString("{\"plateNumber\":\"苏E12345\","
				+ "\"produceDate\":\"2015-12-01 00:00:00\",\"onRoadTime\":\"2016-03-01 00:00:00\",\"onRoadMileage\":\"12000\"}"));
		Activity noVin = start(CarInfoActivity.class, edit);
		replied();
		assertEquals(Arrays.asList("苏", "E12345", "2015年12月", "2016年03月", "12000"), form(noVin));
		reload(list);
		assertEquals(Arrays.asList("删除 大众 途观 2.0TSI 自动 四驱豪华版 2015年产 默认 苏E12345"),
				rows((ListView) list.get().findViewById(R.id.lv_cars)));
	}

	@Test
	public void carInfoWithoutItsDatesIsSaved() {
		addedCar("13800120075");
		Activity detail = follow();
		replied();
		detail.findViewById(R.id.rl_carinfo).performClick();
		Activity info = start(CarInfoActivity.class, nextStarted());
		replied();
		((TextView) info.findViewById(R.id.et_lisence)).setText("E54321");
		// Only the plate is set; both dates stay unchosen.
		info.findViewById(R.id.main_right).performClick();
		replied();
		assertEquals("保存成功！", lastToast());
		assertTrue(info.isFinishing());
	}

	@Test
	public void carParamsOpenFromCarInfoShowAndSaveTheChosenValues() throws IOException {
		addedCar("13800120074");
		Activity detail = follow();
		replied();
		detail.findViewById(R.id.rl_carinfo).performClick();
		Activity info = follow();
		replied();
		// The engine was chosen elsewhere (the car-parameters web page); the colour is unchosen.
		post("user/setuserautomodelparams", "userAutoModelID", StaticMember.userautoModelID, "data",
				"[{\"paramID\":1,\"paramValue\":\"涡轮增压\"}]");
		info.findViewById(R.id.tv_car_params).performClick();
		Intent open = nextStarted();
		Activity params = start(CarParamsActivity.class, open);
		replied();
		assertEquals("涡轮增压", text(params, R.id.tv_engine));
		assertEquals("", text(params, R.id.tv_color));
		// each row offers its group's values, the current one first shown
		params.findViewById(R.id.rl_color).performClick();
		NumberPicker colours = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.np_select);
		assertEquals("[白色, 黑色, 银色, 红色]", Arrays.toString(colours.getDisplayedValues()));
		// Index 2 of [白色, 黑色, 银色, 红色] is 银色.
		choose(2);
		params.findViewById(R.id.rl_engine).performClick();
		// The current engine, 涡轮增压, is at index 1 of its group; index 0, chosen next, is 自然吸气.
		assertEquals(1, ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.np_select)).getValue());
		choose(0);
		assertEquals("银色", text(params, R.id.tv_color));
		params.findViewById(R.id.main_right).performClick();
		replied();
		assertEquals("保存成功！", lastToast());

		Activity again = start(CarParamsActivity.class, open);
		replied();
		assertEquals("自然吸气", text(again, R.id.tv_engine));
		assertEquals("银色", text(again, R.id.tv_color));
	}

	/** Logs in, adds 大众 途观 2015 in the car list and taps its row; returns the list. */
	private static ActivityController<MyCarListAcivity> addedCar(String phone) {
		login(phone);
		ActivityController<MyCarListAcivity> list = show(new Intent(RuntimeEnvironment.getApplication(), MyCarListAcivity.class));
		list.get().findViewById(R.id.main_right).performClick();
		pick(follow(), 3, 2, 0, 0, -1);
		reload(list);
		tap((ListView) list.get().findViewById(R.id.lv_cars), 0);
		return list;
	}

	/** Confirms the number picker dialog on the given row, as a scroll to it would. */
	private static void choose(int value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.np_select);
		int old = picker.getValue();
		picker.setValue(value);
		// NumberPicker.setValue does not notify the listener, so the call a user's scroll would
		// trigger is made by hand. A dialog without a listener just takes the new value.
		if (shadowOf(picker).getOnValueChangeListener() != null) {
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Confirms the month picker dialog on a year and (0-based) month. */
	private static void chooseMonth(int year, int month) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The day is fixed at 1 because the screen shows only year and month.
		dialog.updateDate(year, month, 1);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Province, plate, production and on-road months and mileage as the car info screen shows them. */
	private static List<String> form(Activity info) {
		return Arrays.asList(text(info, R.id.tv_province), text(info, R.id.et_lisence), text(info, R.id.tv_pro_time),
				text(info, R.id.tv_onroad_time), text(info, R.id.tv_distance));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Pauses and resumes a screen that reloads on resume, and waits for its reply. */
	private static void reload(ActivityController<?> screen) {
		// These screens fetch their data again when resumed.
		screen.pause().resume();
		replied();
	}

	/** Waits until the progress dialog of the last request has closed. */
	private static void replied() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A dialog that was never shown, or has been closed, counts as replied.
				return dialog == null || !dialog.isShowing();
			}
		});
		settle();
	}

	/** Shows the screen the app started last. */
	private static Activity follow() {
		final Intent[] next = new Intent[1];
		// A screen may be started only after an asynchronous reply, so this polls until an intent
		// appears.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		return start(activityClass(next[0]), next[0]);
	}

	/** Builds and shows the screen of an intent, keeping its controller to pause and resume it. */
	private static <T extends Activity> ActivityController<T> show(Intent intent) {
		// The class comes from the intent, so the cast holds as long as the caller's type matches
		// that intent.
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) activityClass(intent);
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		settle();
		return screen;
	}

	/**
	 * Picks a car on the brand screen: brand and series rows (raw positions with the section
	 * headers), displacement and year rows, and the model row when the year has several models
	 * (-1 when it has one); waits until the picker screens have closed.
	 */
	private static void pick(Activity brand, int brandRow, int seriesRow, int displacementRow, int yearRow,
			int modelRow) {
		tap(loaded(brand, R.id.pinnedListView), brandRow);
		tap(loaded(follow(), R.id.pinnedListView), seriesRow);
		tap(loaded(follow(), R.id.list), displacementRow);
		final Activity year = follow();
		tap(loaded(year, R.id.list), yearRow);
		// A year with a single model has no model screen. The years screen is then the last one
		// and closes by itself.
		final Activity last = modelRow < 0 ? year : follow();
		if (modelRow >= 0) {
			tap(loaded(last, R.id.list), modelRow);
		}
		// Waits until the last picker screen is finishing, so later checks see the saved car.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return last.isFinishing();
			}
		});
		settle();
	}

	/** Drags a row of the list to the left until its delete button shows, and taps that button. */
	private static void swipeDelete(ListView list, int position) {
		// Lets the list lay out its rows first; getChildAt returns nothing for rows not yet laid
		// out.
		advance(100); // lets the list lay out its rows first
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Starts at 80% of the row's width so the leftward drag stays inside the row.
		float x = row.getLeft() + row.getWidth() * 0.8f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 5% of the width, one frame (16 ms) apart, drag the finger half the row's
		// width. On a 400 px row that is 20 px per step and 200 px in all.
		for (int step = 1; step <= 10; step++) {
			advance(16);
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x - step * row.getWidth() * 0.05f, y, 0));
		}
		advance(16);
		// Lifts the finger where the last move ended, at x minus half the width.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				x - row.getWidth() * 0.5f, y, 0));
		// Gives the row time to slide fully open before its button is checked.
		advance(1000);
		View delete = row.findViewById(R.id.ll_delete);
		// The button's right edge inside the row's width means it has slid into view.
		assertTrue("the delete button shows", delete.getRight() <= row.getWidth());
		delete.performClick();
		settle();
	}

	/** Taps a list row at its raw position, as the user's finger would. */
	private static void tap(ListView list, int position) {
		// getChildAt counts only the visible children, while performItemClick takes the raw
		// adapter position, section headers included.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The list of a screen once its rows have arrived from the backend. */
	private static ListView loaded(Activity screen, int id) {
		final ListView list = (ListView) screen.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only returns once at least one row is there, so the list's first load must
				// produce rows.
				return list.getAdapter().getCount() > 0;
			}
		});
		settle();
		return list;
	}

	/** The texts of each row the list shows, joined with spaces. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// getView with no view to reuse builds each row afresh, so rows scrolled out of sight
			// are read too.
			for (String text : texts(list.getAdapter().getView(i, null, list))) {
				// The separator goes only between texts, so a row never starts with a space.
				row.append(row.length() > 0 ? " " : "").append(text);
			}
			out.add(row.toString());
		}
		return out;
	}
}
