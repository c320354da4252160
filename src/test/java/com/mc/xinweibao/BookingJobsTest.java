package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mc.bean.MyCarBean;
import com.mc.fragment.FragmentHome;
import com.mc.util.StaticMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@Test
	public void homeTileBooksAProjectOrAsksForItsFluidsFirst() {
		MainTabActivity main = start(MainTabActivity.class);
		final GridView normal = homeGrid(main, 0);
		GridView modify = homeGrid(main, 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return normal.getAdapter().getCount() == 2;
			}
		});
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
		final GridView grid = (GridView) picker.findViewById(R.id.gv_project);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		settle();

		picker.findViewById(R.id.bt_sure).performClick();
		assertEquals("您还未选择保养项目!", lastToast());
		assertNull(nextStarted());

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

	// ------------------------------------------------------------------ helpers

	/** One of Home's three project grids (常规保养, 维修改装, 深度养护). */
	private static GridView homeGrid(Activity main, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
		FragmentHome.MyPagerAdapter pages = (FragmentHome.MyPagerAdapter) pager.getAdapter();
		return (GridView) pages.mListViews.get(page).findViewById(R.id.gv_project);
	}

	private static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Ticks a project's check box, as the user does in the picker's grid. */
	private static void tick(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		((CheckBox) item.findViewById(R.id.cb_select)).setChecked(true);
	}

	/** A fresh view of a list's row, bound by the list's own adapter. */
	private static View row(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		return list.getAdapter().getView(position, null, (android.view.ViewGroup) list);
	}

	private static void waitForRows(Activity screen, int listId, final int count) {
		final AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** Waits for the next activity the app starts (after an HTTP reply). */
	private static Intent awaitStarted() {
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
