package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.util.StaticMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		assertEquals(Arrays.asList("朗逸 1.6L 手动 舒适版", "朗逸 1.6L 自动 舒适版"), rows(models));
		tap(models, 1);

		for (Activity screen : Arrays.asList(brand, series, displacement, year, model)) {
			assertTrue(screen.isFinishing());
		}
		SharedPreferences car = prefs("carinfo");
		assertEquals(2, car.getInt("userAutoModelID", 0));
		assertEquals("大众", car.getString("autoBrandName", ""));
		assertEquals("朗逸朗逸 1.6L 自动 舒适版", car.getString("autoModelName", ""));
		assertEquals("2016", car.getString("startYear", ""));
		assertEquals(2, StaticMember.autoModelID);
		assertEquals("2016", StaticMember.autoModelyear);
		home.pause().resume();
		assertEquals("大众 朗逸朗逸 1.6L 自动 舒适版 2016", carLabel.getText().toString());

		// The label now opens the car list, which shows the guest's car; its "+" replaces the car.
		carLabel.performClick();
		ActivityController<MyCarListAcivity> list = show(nextStarted());
		ListView cars = (ListView) list.get().findViewById(R.id.lv_cars);
		assertEquals(Arrays.asList("删除 大众 朗逸朗逸 1.6L 自动 舒适版 2016年产 未完善车辆信息"), rows(cars));
		list.get().findViewById(R.id.main_right).performClick();
		pick(follow(), 3, 2, 0, 0, -1);
		assertEquals(4, StaticMember.autoModelID);
		list.pause().resume();
		assertEquals(Arrays.asList("删除 大众 途观途观 2.0TSI 自动 四驱豪华版 2015年产 未完善车辆信息"), rows(cars));
	}

	/** Shows the screen the app started last. */
	private static Activity follow() {
		final Intent[] next = new Intent[1];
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
		final Activity last = modelRow < 0 ? year : follow();
		if (modelRow >= 0) {
			tap(loaded(last, R.id.list), modelRow);
		}
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return last.isFinishing();
			}
		});
		settle();
	}

	/** Taps a list row at its raw position, as the user's finger would. */
	private static void tap(ListView list, int position) {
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
			for (String text : texts(list.getAdapter().getView(i, null, list))) {
				row.append(row.length() > 0 ? " " : "").append(text);
			}
			out.add(row.toString());
		}
		return out;
	}
}
