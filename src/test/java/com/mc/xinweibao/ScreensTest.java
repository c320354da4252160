/*
 * Signs a user in against the backend, adds a car, makes it the default and creates an unpaid
 * order, so that screens needing a car or an order have real ids. It then opens each tab of the
 * two tabbed screens, each row of the screen table, and the screens reachable only by clicking on
 * another screen. Every opening goes through show, and every tab through showTab; both run
 * checkViews, which gathers unset view fields into missing rather than failing at once. The test
 * ends by checking that every manifest activity is in opened and that missing is empty, so one run
 * reports all faults together.
 */
package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every screen of the manifest opens once, with the extras its callers give (taken from the caller
 * itself where they are built from loaded data), against the backend replacement: its layout
 * inflates and every view field that it looks up is found; the same for the tabs' fragments.
 */
public class ScreensTest extends AppTest {

	/** View fields that no screen looks up when it opens: one of a dialog, one that no code sets. */
	private static final List<String> NOT_LOOKED_UP = Arrays.asList("CarInfoActivity.mPSpinner", "MyOrderDetailActivity.tv_send");

	/**
	 * Fully qualified class names of the screens shown, compared at the end with the manifest's
	 * activity names.
	 */
	private final Set<String> opened = new HashSet<String>();
	/**
	 * Entries of the form "SimpleClassName.field" for view fields still null after opening.
	 */
	private final List<String> missing = new ArrayList<String>();

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOpensWithItsViews() throws Exception {
		int user = login("13900000081");
		// The new car's id is the digits after "State" in the reply; for example, a reply holding
		// "State":17 gives 17.
		int car = Integer.parseInt(body(post("auto/adduserautomodel", "userID", "" + user, "autoModelID", "2", "year", "2015"), "State"));
		post("user/setdefaultautomodel", "userID", "" + user, "userAutoModelID", "" + car);
		int order = orderOf(user, car);
		String params2 = post("maintain/getmaintainparams", "userAutoModelID", "" + car, "projectIDs", "2", "year", "2015");
		// Keeps what lies between the first colon and the last closing brace; for example,
		// {"body":V} becomes V, which is passed on as the params extra.
		params2 = params2.substring(params2.indexOf(':') + 1, params2.lastIndexOf('}'));

		// The tabs; the Mine tab also makes the default car the current one.
		FragmentActivity tabs = (FragmentActivity) open(MainTabActivity.class);
		for (int i = 0; i < 4; i++) {
			showTab(tabs, i);
		}
		assertEquals(car, com.mc.util.StaticMember.userautoModelID);
		FragmentActivity orders = (FragmentActivity) open(MyOrderListActivity.class);
		for (int i = 0; i < 4; i++) {
			showTab(orders, i);
		}

		Object[][] screens = {
				{ WelcomeActivity.class }, { FirstUseViewPagerActivity.class }, { LoginActivity.class },
				{ RegisterActivity.class }, { SelectCityActivity.class }, { SettingsActivity.class }, { FeedbackActivity.class },
				{ MyInfoActivity.class }, { BindingOneActivity.class }, { BindingTwoActivity.class }, { BindingThreeActivity.class },
				{ WebViewActivity.class, "title", "服务条款", "url", "http://wx.appserver.example/webview/signinTerm.html", "from", 0 },
				{ ConstructionFlowActivity.class, "from", 1 }, { WebViewConstructionActivity.class, "projectID", 1, "title", "小保养" },
				{ EvaluateListActivity.class }, { AllEvaProjectsActivity.class },
				{ SelectCarBrandActivity.class, "from", 1, "title", "选择品牌" },
				{ SelectCarSeriesActivity.class, "autoBrandID", 1, "autoBrandName", "大众", "from", 1 },
				{ SelectCarDisplacementActivity.class, "autoSeriesID", 1, "autoBrandName", "大众", "autoSeriesName", "朗逸", "from", 1 },
				{ MyCarListAcivity.class }, { CarDetailActivity.class, "userAutoModelID", car },
				{ CarInfoActivity.class, "userAutoModelID", car, "year", "2015" },
				{ CarParamsActivity.class, "userAutoModelID", car },
				{ SelectProjectActivity.class }, { SelectProjectNoCheckActivity.class, "stationid", "1" },
				{ SelectAntifreezeOrTransmissionActivity.class, "params", params2, "ids", "2" },
				{ OrderEvaluateActivity.class, "orderid", order }, { SelectPhotoActivity.class, "max", 3 },
				{ ViewPagerActivity.class }, { MyStationCollectionListAcivity.class }, { AddStaticonActivity.class },
				{ AllServicesActivity.class, "stationid", "1" },
				{ MyselfServicesActivity.class, "stationID", "1", "categoryID", "1", "title", "洗车美容" },
				{ ServicesSignActivity.class, "serviceid", "1" }, { SelectTireActivity.class }, };
		for (Object[] row : screens) {
			// Column 0 is the screen class and the rest are key/value pairs; for example, {X,
			// "from", 1} passes {"from", 1}.
			open((Class<? extends Activity>) row[0], Arrays.copyOfRange(row, 1, row.length));
		}

		// Screens whose extras their callers build from what they loaded.
		Activity years = open(SelectCarYearActivity.class, "autoSeriesID", 1, "displacement", "1.6L", "autoBrandName", "大众",
				"autoSeriesName", "朗逸", "from", 1);
		((ListView) years.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// The clicked row makes the year screen start the next one, so the intent taken from
		// started carries the extras the caller built.
		show(started(SelectCarSmallSeriesActivity.class));

		Activity first = open(FirstOrderServicesActivity.class, "ids", "1", "paramskv", "[]");
		// The first visible ll_delete, possibly inside a list row, is what starts
		// ChangeBrandActivity.
		clickFirst(first, R.id.ll_delete);
		show(started(ChangeBrandActivity.class));
		first.findViewById(R.id.tv_next).performClick();
		Activity second = show(started(SecondOrderServicesActivity.class));
		clickFirst(second, R.id.rl_select_shop);
		show(started(SelectShopActivity.class));

		Activity detail = open(MyOrderDetailActivity.class, "orderid", order);
		detail.findViewById(R.id.bt_left).performClick(); // 去付款
		show(started(ThirdOnlinePayOrderServicesActivity.class));
		// The earlier detail screen loaded the order while it was unpaid; reopening it after the
		// payment is what gives it the refund button.
		server.markPaid(order);
		detail = open(MyOrderDetailActivity.class, "orderid", order);
		detail.findViewById(R.id.bt_unbuy).performClick(); // 申请退款
		show(started(AfterSalesActivity.class));

		for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.mc.xinweibao", PackageManager.GET_ACTIVITIES).activities) {
			// Uses the full class name, the same form that show stores.
			assertTrue("not opened: " + a.name, opened.contains(a.name));
		}
		// Comparing with an empty list makes a failure print every missing field at once.
		assertEquals("views not found", new ArrayList<String>(), missing);
	}

	private Activity open(Class<? extends Activity> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			// Integers go in as int extras and every other value is cast to String, so any other
			// type throws ClassCastException, and an odd number of extras runs past the array's
			// end.
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return show(intent);
	}

	/** Starts the screen, lets its requests come back, and notes the view fields it left null. */
	private Activity show(Intent intent) {
		// Empties the queue of started intents, so a later started call sees only what this screen
		// starts.
		while (nextStarted() != null) {
			// drops what earlier screens started
		}
		Activity screen = start(activityClass(intent), intent);
		// The view check below comes after this, so fields that are set only once the replies
		// arrive count as found.
		settle();
		checkViews(screen);
		opened.add(screen.getClass().getName());
		System.out.println("Showing " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
		return screen;
	}

	private void showTab(FragmentActivity screen, int index) {
		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		settle();
		// The fragment is looked up after settling because the tab change puts it in place only
		// then.
		Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertNotNull(fragment);
		checkViews(fragment);
	}

	private void checkViews(Object owner) {
		// Walks up from the owner's class while the class name starts with "com.mc.", so app base
		// classes are checked too and the walk stops at the first framework class.
		for (Class<?> c = owner.getClass(); c.getName().startsWith("com.mc."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Only instance fields whose type is View or a subclass are checked.
				if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					try {
						// The key has the same form as the entries in NOT_LOOKED_UP, so listed
						// fields are skipped.
						if (f.get(owner) == null && !NOT_LOOKED_UP.contains(c.getSimpleName() + "." + f.getName())) {
							missing.add(c.getSimpleName() + "." + f.getName());
						}
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static Intent started(Class<? extends Activity> type) {
		// Settles first so that starts made by the last click are in the queue.
		settle();
		Intent intent;
		// Intents for other classes are consumed and lost; the loop ends at the first match or at
		// an empty queue.
		while ((intent = nextStarted()) != null && !intent.getComponent().getClassName().equals(type.getName())) {
			// skips the screens started on the way (none expected)
		}
		// Null here means the queue ran dry without a start of the wanted class.
		assertNotNull("not started: " + type.getSimpleName(), intent);
		return intent;
	}

	/** Clicks the first shown view with this id (in list rows too). */
	private static void clickFirst(Activity screen, int id) {
		View view = find(screen.getWindow().getDecorView(), id);
		assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
		view.performClick();
	}

	private static View find(View view, int id) {
		// An invisible or gone view hides its whole subtree, so only views that are shown can
		// match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		// The search is depth-first in child order, so the first match in that order wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An unpaid order of the user's car at station 1 (small service, standard package), made as the app makes it. */
	private static int orderOf(int user, int car) throws Exception {
		// The service date is two days from now, in the JVM's local time zone.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		String data = "[{\"serviceDate\":\"" + day + "\",\"userID\":" + user + ",\"userautoID\":" + car
				+ ",\"isMorning\":1,\"orderSource\":3,\"projectID\":1,\"stationID\":1,\"services\":[{\"serviceID\":101,"
				+ "\"items\":[{\"itemID\":2,\"OEID\":1,\"grade\":1,\"quantity\":1},{\"itemID\":5,\"OEID\":2,\"grade\":1,\"quantity\":1}]}]}]";
		String reply = post("order/createorder", "data", data);
		// Takes the digits of a quoted body; for example, ..."body":"42"... gives 42. If the reply
		// has no such body, parseInt fails on the whole reply.
		return Integer.parseInt(reply.replaceAll(".*\"body\":\"(\\d+)\".*", "$1"));
	}

	private static String body(String reply, String key) {
		// Matches an unquoted number after the key; if the key is absent, the reply comes back
		// unchanged and the caller's parseInt throws.
		return reply.replaceAll(".*\"" + key + "\":(\\d+).*", "$1");
	}
}
