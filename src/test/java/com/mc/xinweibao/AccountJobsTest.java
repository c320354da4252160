package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mc.bean.MyCarBean;
import com.mc.util.StaticMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The account jobs (jobs.md §2 Account, §6 jobs 8-13): log in, register, the Mine tab, the profile,
 * the bound phone and logging out, through the app's own screens against the backend replacement.
 */
public class AccountJobsTest extends AppTest {

	private ActivityController<MainTabActivity> tabs;

	@Before
	public void guest() {
		MainApp.userid = 0;
		StaticMember.userautoModelID = 0;
		StaticMember.userautoModelyear = "";
	}

	@Test
	public void guestLogsInFromMineAndTheTouristCarMovesToTheAccount() {
		touristCar("大众", "朗逸", 1, "朗逸 1.6L 手动 舒适版", "2016");
		View mine = mineTab();
		assertEquals("登录/注册", text(mine, R.id.tv_name));
		assertEquals("大众朗逸朗逸 1.6L 手动 舒适版2016", text(mine, R.id.tv_content));

		mine.findViewById(R.id.tv_name).performClick();
		LoginActivity login = start(LoginActivity.class, nextStarted());
		String phone = "13813130001";
		setText(login, R.id.et_phone, "12813130001");
		assertEquals("输入的手机号码有误！", afterClick(login, R.id.tv_send));
		setText(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_send).performClick();
		String code = sms(phone, null);
		setText(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误或已失效", afterClick(login, R.id.bt_login));
		assertEquals(0, MainApp.userid);

		setText(login, R.id.et_code, code);
		login.findViewById(R.id.bt_login).performClick();
		waitFinished(login);
		assertTrue(MainApp.userid > 0);
		assertEquals(MainApp.userid, MainApp.theApp.mLoginUtils.getUserid());
		assertEquals(phone, MainApp.theApp.mLoginUtils.getUserPhone());
		assertEquals(0, MainApp.theApp.mLoginUtils.getTouristCar().getUserAutoModelID());
		assertEquals("大众 朗逸朗逸 1.6L 手动 舒适版 2016", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		assertEquals(StaticMember.userautoModelID, MainApp.theApp.mLoginUtils.getUserAutoModelId());

		tabs.pause().resume();
		waitText(mine, R.id.tv_name, "用户0001");
		assertEquals("1辆", text(mine, R.id.tv_car_count));
		assertEquals("大众 朗逸 1.6L 手动 舒适版", text(mine, R.id.tv_content));
	}

	@Test
	public void registerScreenRegistersANewPhoneAndLogsIn() {
		touristCar("丰田", "卡罗拉", 5, "卡罗拉 1.6L CVT GL", "2015");
		RegisterActivity register = start(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		String phone = "13813130002";
		setText(register, R.id.et_phone, phone);
		register.findViewById(R.id.tv_send).performClick();
		String code = sms(phone, null);
		assertEquals("请输入验证码！", afterClick(register, R.id.bt_register));

		setText(register, R.id.et_code, code);
		assertEquals("注册成功！", afterClick(register, R.id.bt_register));
		final int userid = MainApp.userid;
		assertTrue(userid > 0);
		assertEquals(phone, MainApp.theApp.mLoginUtils.getUserPhone());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.theApp.mLoginUtils.getTouristCar().getUserAutoModelID() == 0;
			}
		});
		assertTrue(MainApp.theApp.mLoginUtils.getUserAutoModelId() > 0);

		View mine = mineTab();
		waitText(mine, R.id.tv_name, "用户0002");
		assertEquals("丰田 卡罗拉 1.6L CVT GL", text(mine, R.id.tv_content));

		RegisterActivity again = start(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		setText(again, R.id.et_phone, phone);
		again.findViewById(R.id.tv_send).performClick();
		setText(again, R.id.et_code, sms(phone, code));
		assertEquals("该手机号已注册，请直接登录", afterClick(again, R.id.bt_register));
		assertEquals(userid, MainApp.userid);
	}

	@Test
	public void mineShowsTheAccountFiguresAndDefaultCarOrTheGuestView() {
		View mine = mineTab();
		assertEquals("登录/注册", text(mine, R.id.tv_name));
		assertEquals("0辆", text(mine, R.id.tv_car_count));
		assertEquals("暂无我的车辆", text(mine, R.id.tv_content));
		assertEquals(View.GONE, mine.findViewById(R.id.bv_orders).getVisibility());
		mine.findViewById(R.id.rl_mine_order).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		String phone = "13813130003";
		touristCar("大众", "途观", 4, "途观 2.0TSI 自动 四驱豪华版", "2015");
		login(phone);
		MainApp.theApp.mLoginUtils.backLogin();
		touristCar("本田", "思域", 7, "思域 1.8L 自动 舒适版", "2015");
		login(phone);

		tabs.pause().resume();
		waitText(mine, R.id.tv_name, "用户0003");
		assertEquals("2辆", text(mine, R.id.tv_car_count));
		assertEquals("本田 思域 1.8L 自动 舒适版", text(mine, R.id.tv_content));
		assertEquals("0个红包", text(mine, R.id.tv_package_count));
		assertEquals("0.0", text(mine, R.id.tv_balance));
		assertEquals("0", text(mine, R.id.bv_orders));
		assertEquals("本田 思域 1.8L 自动 舒适版", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		assertEquals("2015", StaticMember.userautoModelyear);
		assertEquals(MainApp.theApp.mLoginUtils.getUserAutoModelId(), StaticMember.userautoModelID);
		mine.findViewById(R.id.rl_mine_order).performClick();
		assertEquals(MyOrderListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsLogsOutAndClearsTheDefaultCar() {
		touristCar("大众", "朗逸", 3, "朗逸 1.4TSI DSG 豪华版", "2016");
		login("13813130004");
		assertTrue(StaticMember.userautoModelID > 0);
		View mine = mineTab();
		waitText(mine, R.id.tv_name, "用户0004");
		mine.findViewById(R.id.main_left).performClick();
		SettingsActivity settings = start(SettingsActivity.class, nextStarted());
		assertEquals("退出当前账号", text(settings, R.id.bt_back));
		assertEquals("退出登录成功!", afterClick(settings.findViewById(R.id.bt_back)));
		assertTrue(settings.isFinishing());
		assertEquals(0, MainApp.userid);
		assertEquals(0, MainApp.theApp.mLoginUtils.getUserid());
		assertEquals("", MainApp.theApp.mLoginUtils.getUserPhone());
		assertEquals(0, MainApp.theApp.mLoginUtils.getUserAutoModelId());
		assertEquals("", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		assertEquals(0, StaticMember.userautoModelID);

		tabs.pause().resume();
		assertEquals("登录/注册", text(mine, R.id.tv_name));
		assertEquals("暂无我的车辆", text(mine, R.id.tv_content));
		settings = start(SettingsActivity.class);
		assertEquals("去登录", text(settings, R.id.bt_back));
		settings.findViewById(R.id.bt_back).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private void touristCar(String brand, String series, int modelID, String model, String year) {
		MyCarBean car = new MyCarBean();
		car.setAutoBrandName(brand);
		car.setAutoModelName(series + model);
		car.setUserAutoModelID(modelID);
		car.setStartYear(year);
		MainApp.theApp.mLoginUtils.saveTouristCar(car);
	}

	/** Shows MainTabActivity and taps its 我的 tab; returns the Mine fragment's view. */
	private View mineTab() {
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabs.get().mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
		settle();
		return tabs.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void waitText(final View root, final int id, final String expected) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(root, id));
			}
		});
	}

	/** Clicks the view and returns the next toast shown (the checks' own or after a reply). */
	private static String afterClick(Activity activity, int id) {
		return afterClick(activity.findViewById(id));
	}

	private static String afterClick(View view) {
		final int before = ShadowToast.shownToastCount();
		view.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return lastToast();
	}

	/** Waits for a new SMS code to the phone in the backend's outbox. */
	private static String sms(final String phone, final String old) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(old);
			}
		});
		return server.lastSmsCode(phone);
	}

	private static void waitFinished(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
