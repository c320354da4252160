/*
 * Sends real touch events to three list widgets under Robolectric and checks the behaviour the
 * screens rely on. The SideBar letter index moves the PinnedHeaderListView to a section, and row
 * clicks map to a city. In the station collection adapter only one swipe row is open at a time.
 * AbPullToRefreshView fires refresh or load-more only at the list's ends. The private helpers
 * build gestures: drag sends down, ten evenly spaced moves and up; swipe and tap find a row's
 * vertical middle from its child view. idle runs the main looper's pending tasks so layout and
 * scrolling settle before each check.
 */
package com.mc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.adapter.MyStationCollectionListViewAdapter;
import com.mc.bean.CityClassBean;
import com.mc.bean.StationInfoEntity;
import com.mc.swipelayout.SwipeLayout;
import com.mc.util.StaticMember;
import com.mc.view.PinnedHeaderListView.PinnedHeaderListView;
import com.mc.view.PinnedHeaderListView.SideBar;
import com.mc.view.pulllistview.AbPullToRefreshView;
import com.mc.xinweibao.AppTest;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.R;
import com.mc.xinweibao.SelectCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gestures and list rules that the screens rest on: the A–Z index and the section/position
 * mapping of the pinned-header list, swipe rows in Single mode, and pull-to-refresh.
 */
public class ViewRulesTest extends AppTest {

	@Test
	public void sideBarJumpsToTheTouchedLetterAndRowsMapToSectionAndPosition() {
		// Sections of different sizes, as getarea groups them: A 9 cities, S 10, T 10.
		StringBuilder json = new StringBuilder("[");
		for (String letter : new String[] { "A", "S", "T" }) {
			json.append(json.length() > 1 ? "," : "").append("{\"firstLetter\":\"").append(letter).append("\",\"list\":[");
			// A gets 9 cities while S and T get 10 each; every areaID is the letter's char code
			// times 100 plus i, so the second T city is 'T'*100+1.
			for (int i = 0; i < (letter.equals("A") ? 9 : 10); i++) {
				json.append(i > 0 ? "," : "").append("{\"areaID\":").append(letter.charAt(0) * 100 + i)
						.append(",\"area_Cn\":\"").append(letter).append("城").append(i).append("\"}");
			}
			json.append("]}");
		}
		List<CityClassBean> cities = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<CityClassBean>>() {
		}.getType());
		MainApp.theApp.mCityList.clear();
		MainApp.theApp.mCityList.addAll(cities);
		SelectCityActivity screen = start(SelectCityActivity.class);
		SideBar sideBar = (SideBar) screen.findViewById(R.id.sidebar);
		TextView overlay = (TextView) screen.findViewById(R.id.dialog);
		PinnedHeaderListView list = (PinnedHeaderListView) screen.findViewById(R.id.pinnedListView);
		idle();
		// 32 rows = 3 headers + 9 + 10 + 10. The A header is at 0 with cities at 1–9, the S header
		// at 10 with 11–20, and the T header at 21 with 22–31.
		assertEquals(32, list.getCount());

		// The bar is split into equal bands, one per letter; band*18.5 is the middle of band index
		// 18, the one the test expects to be S.
		float band = sideBar.getHeight() / (float) SideBar.LETTERS.length;
		long down = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, band * 18.5f, 0)); // S
		idle();
		assertEquals("S", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Touching a letter moves the list to that section's header, which for S is row 10.
		assertEquals(10, list.getFirstVisiblePosition());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, band * 2.5f, 0)); // C: no section
		idle();
		assertEquals("C", overlay.getText().toString());
		// A letter with no section still shows in the overlay, but the list stays where it was.
		assertEquals(10, list.getFirstVisiblePosition());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 10, band * 19.5f, 0)); // T
		idle();
		assertEquals(21, list.getFirstVisiblePosition());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 10, band * 19.5f, 0));
		// Lifting the finger hides the overlay again.
		assertEquals(View.INVISIBLE, overlay.getVisibility());

		// Row 23 is the second city of T (header at 21); a header row picks nothing.
		StaticMember.curCityName = null;
		// Row 21 is T's header and is the first visible row after the jump, so it is child 0; a
		// click there leaves curCityName null.
		list.performItemClick(list.getChildAt(0), 21, 21);
		assertEquals(null, StaticMember.curCityName);
		// Child 2 while row 21 is first visible is row 23, the second T city: "T城1" with id
		// 'T'*100+1.
		list.performItemClick(list.getChildAt(2), 23, 23);
		assertEquals("T城1", StaticMember.curCityName);
		assertEquals('T' * 100 + 1, StaticMember.currentCityId);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aDragOpensASwipeRowAndOpeningAnotherClosesIt() {
		List<StationInfoEntity> stations = new Gson().fromJson("[{\"stationID\":1,\"stationName\":\"太仓旗舰店\"},"
				+ "{\"stationID\":2,\"stationName\":\"城厢店\"},{\"stationID\":3,\"stationName\":\"园区店\"}]",
				new TypeToken<List<StationInfoEntity>>() {
				}.getType());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		MyStationCollectionListViewAdapter adapter = new MyStationCollectionListViewAdapter(host, stations);
		list.setAdapter(adapter);
		final List<Integer> clicked = new ArrayList<Integer>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		host.setContentView(list);
		idle();

		// Moves the finger 200 px left from near the right edge of row 0.
		swipe(list, 0, -200);
		assertEquals(Arrays.asList(0), adapter.getOpenItems());
		assertTrue(surfaceLeft(list, 0) < 0);

		swipe(list, 1, -200);
		assertEquals(Arrays.asList(1), adapter.getOpenItems());
		// Opening row 1 has closed row 0, whose surface is back at left 0.
		assertEquals(0, surfaceLeft(list, 0));
		assertTrue(surfaceLeft(list, 1) < 0);

		// A tap on the open row closes it; a tap on a closed row is the list's item click.
		tap(list, 1);
		assertTrue(adapter.getOpenItems().isEmpty());
		assertEquals(0, surfaceLeft(list, 1));
		// The tap that closed row 1 was not passed on as an item click.
		assertTrue(clicked.isEmpty());
		tap(list, 2);
		assertEquals(Arrays.asList(2), clicked);

		// A swipe to the right closes nothing that is not open and opens nothing.
		swipe(list, 2, 200);
		assertTrue(adapter.getOpenItems().isEmpty());
	}

	@Test
	public void pullAtTheTopRefreshesAndPullAtTheEndLoadsMore() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View layout = LayoutInflater.from(host).inflate(R.layout.fragment_station_list_layout, null);
		AbPullToRefreshView pull = (AbPullToRefreshView) layout.findViewById(R.id.mPullRefreshView);
		ListView list = (ListView) layout.findViewById(R.id.lv_shop);
		List<String> rows = new ArrayList<String>();
		// 40 rows, so that from row 15 the list can still scroll either way.
		for (int i = 0; i < 40; i++) {
			rows.add("网点" + i);
		}
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, rows));
		final int[] fired = new int[2];
		pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fired[0]++;
			}
		});
		pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fired[1]++;
			}
		});
		host.setContentView(layout);
		idle();

		// At the top: a short pull springs back, a long one refreshes once until it is finished.
		drag(pull, 200, 100, 200, 130);
		assertEquals(0, fired[0]);
		drag(pull, 200, 100, 200, 500);
		assertEquals(1, fired[0]);
		drag(pull, 200, 100, 200, 500);
		assertEquals(1, fired[0]);
		pull.onHeaderRefreshFinish();
		idle();

		// In the middle of the list a pull scrolls it either way; only at its end does a pull up load more.
		list.setSelection(15);
		idle();
		// Pulling down mid-list scrolls the list back (first row below 15) and leaves the refresh
		// count at 1.
		drag(pull, 200, 100, 200, 300);
		assertEquals(1, fired[0]);
		int first = list.getFirstVisiblePosition();
		assertTrue(String.valueOf(first), first < 15);
		drag(pull, 200, 300, 200, 100);
		assertTrue(list.getFirstVisiblePosition() > first);
		assertEquals(0, fired[1]);
		// With the last row selected the list is at its end, so the 400 px pull up below fires
		// load-more exactly once.
		list.setSelection(rows.size() - 1);
		idle();
		drag(pull, 200, 500, 200, 100);
		assertEquals(1, fired[1]);
		assertEquals(1, fired[0]);
	}

	private static void idle() {
		// Runs every task already queued on the main looper, such as layout passes and posted
		// scrolls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A horizontal drag across a list row, with real move events, then lets the row settle. */
	private static void swipe(ListView list, int position, float dx) {
		// getChildAt counts only visible children, so the adapter position is offset by the first
		// visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// Starts 20 px inside the edge the finger moves away from: width-20 for a left swipe and
		// 20 for a right one.
		float x = dx < 0 ? list.getWidth() - 20 : 20;
		drag(list, x, y, x + dx, y);
	}

	private static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// A tap is a drag of zero length, so it goes through the same down, move and up sequence.
		drag(list, 100, y, 100, y);
	}

	private static int surfaceLeft(ListView list, int position) {
		SwipeLayout swipe = (SwipeLayout) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.swipe);
		// The test reads the last child of the SwipeLayout as the row's surface; a negative left
		// means the row is open.
		return swipe.getChildAt(swipe.getChildCount() - 1).getLeft();
	}

	/** Down, ten moves 16 ms apart, up: the finger from (x0, y0) to (x1, y1). */
	private static void drag(View target, float x0, float y0, float x1, float y1) {
		// Move i is at start + (end-start)*i/10; for example, y from 100 to 500 gives 140, 180, …
		// 500. The final advance(2000) after up gives settle and spring-back animations time to
		// end.
		long down = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			advance(16);
			target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		advance(16);
		target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		advance(2000);
	}
}
