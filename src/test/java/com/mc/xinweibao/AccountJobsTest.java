/*
 * Runs the account flows through the app's own screens against the test server object. These cover
 * login, registration, the Mine tab, the profile editor, rebinding the phone and logout. Before
 * each test the static login fields are reset to a guest. A test may then store a tourist car
 * through LoginUtils, click through the screens, and check toasts, stored login data and shown
 * text. Server replies are asynchronous, so the helpers wait. toastAfter waits for the toast count
 * to rise. sms waits for a fresh code in the server's outbox and then for pending requests.
 * waitText polls a TextView. mineTab creates MainTabActivity and keeps its controller in tabs, so
 * that pause() then resume() makes the Mine tab reload.
 */
package com.mc.xinweibao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.MyCarBean;
import com.mc.util.StaticMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The account jobs (jobs.md §2 Account, §6 jobs 8-13): log in, register, the Mine tab, the profile,
 * the bound phone and logging out, through the app's own screens against the backend replacement.
 */
public class AccountJobsTest extends AppTest {

	/**
	 * Set by mineTab and null until then; the tests call pause().resume() on it to make the Mine
	 * fragment fetch the account again.
	 */
	private ActivityController<MainTabActivity> tabs;

	@Before
	public void guest() {
		// Puts the static login fields back to guest values, so each test starts logged out
		// whatever an earlier one left.
		MainApp.userid = 0;
		StaticMember.userautoModelID = 0;
		StaticMember.userautoModelyear = "";
	}

	@Test
	public void guestLogsInFromMineAndTheTouristCarMovesToTheAccount() {
		touristCar("大众", "朗逸", 1, "朗逸 1.6L 手动 舒适版", "2016");
		View mine = mineTab();
		assertEquals("登录/注册", text(mine, R.id.tv_name));
		// The guest view joins brand, stored model name and year with no spaces; touristCar stores
		// series+model, hence "朗逸朗逸".
		assertEquals("大众朗逸朗逸 1.6L 手动 舒适版2016", text(mine, R.id.tv_content));

		mine.findViewById(R.id.tv_name).performClick();
		LoginActivity login = start(LoginActivity.class, nextStarted());
		String phone = "13813130001";
		// A number starting with 12 is rejected by the screen's own check before any code is sent.
		setText(login, R.id.et_phone, "12813130001");
		assertEquals("输入的手机号码有误！", afterClick(login, R.id.tv_send));
		setText(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_send).performClick();
		String code = sms(phone, null);
		// Picks a wrong code that can never equal the real one.
		setText(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误或已失效", afterClick(login, R.id.bt_login));
		assertEquals(0, MainApp.userid);

		setText(login, R.id.et_code, code);
		login.findViewById(R.id.bt_login).performClick();
		waitFinished(login);
		assertTrue(MainApp.userid > 0);
		assertEquals(MainApp.userid, MainApp.theApp.mLoginUtils.getUserid());
		assertEquals(phone, MainApp.theApp.mLoginUtils.getUserPhone());
		// After login the tourist car's id is reset to 0 and the account's default car takes its
		// name, now joined with spaces.
		assertEquals(0, MainApp.theApp.mLoginUtils.getTouristCar().getUserAutoModelID());
		assertEquals("大众 朗逸朗逸 1.6L 手动 舒适版 2016", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		assertEquals(StaticMember.userautoModelID, MainApp.theApp.mLoginUtils.getUserAutoModelId());

		// Pausing and resuming the tabs makes Mine reload and show the logged-in account.
		tabs.pause().resume();
		waitText(mine, R.id.tv_name, "用户0001");
		assertEquals("1辆", text(mine, R.id.tv_car_count));
		assertEquals("大众 朗逸 1.6L 手动 舒适版", text(mine, R.id.tv_content));
	}

	@Test
	public void registerScreenRegistersANewPhoneAndLogsIn() throws InterruptedException {
		touristCar("丰田", "卡罗拉", 5, "卡罗拉 1.6L CVT GL", "2015");
		RegisterActivity register = start(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		String phone = "13813130002";
		setText(register, R.id.et_phone, phone);
		register.findViewById(R.id.tv_send).performClick();
		String code = sms(phone, null);
		// With the code field empty, the register button only shows the prompt.
		assertEquals("请输入验证码！", afterClick(register, R.id.bt_register));

		setText(register, R.id.et_code, code);
		// Steps the looper task by task, so the checks below see the state right after the success
		// toast, before the car-moving requests have answered.
		assertEquals("注册成功！", afterClickOneTaskAtATime(register.findViewById(R.id.bt_register)));
		final int userid = MainApp.userid;
		assertTrue(userid > 0);
		assertEquals(phone, MainApp.theApp.mLoginUtils.getUserPhone());
		assertFalse(register.isFinishing()); // it stays open while the tourist car moves to the account
		// The screen finishes only once the tourist car has been moved, which clears its id to 0.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.theApp.mLoginUtils.getTouristCar().getUserAutoModelID() == 0;
			}
		});
		assertTrue(MainApp.theApp.mLoginUtils.getUserAutoModelId() > 0);
		assertTrue(register.isFinishing());

		View mine = mineTab();
		waitText(mine, R.id.tv_name, "用户0002");
		assertEquals("丰田 卡罗拉 1.6L CVT GL", text(mine, R.id.tv_content));

		RegisterActivity again = start(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		setText(again, R.id.et_phone, phone);
		again.findViewById(R.id.tv_send).performClick();
		// Passing the first code makes sms wait for a newly sent code, not the one already in the
		// outbox.
		setText(again, R.id.et_code, sms(phone, code));
		assertEquals("该手机号已注册，请直接登录", afterClick(again, R.id.bt_register));
		// The refused registration leaves the logged-in user unchanged.
		assertEquals(userid, MainApp.userid);
	}

	@Test
	public void mineShowsTheAccountFiguresAndDefaultCarOrTheGuestView() {
		View mine = mineTab();
		assertEquals("登录/注册", text(mine, R.id.tv_name));
		assertEquals("0辆", text(mine, R.id.tv_car_count));
		assertEquals("暂无我的车辆", text(mine, R.id.tv_content));
		assertEquals(View.GONE, mine.findViewById(R.id.bv_orders).getVisibility());
		// As a guest, the orders row leads to LoginActivity.
		mine.findViewById(R.id.rl_mine_order).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		String phone = "13813130003";
		touristCar("大众", "途观", 4, "途观 2.0TSI 自动 四驱豪华版", "2015");
		login(phone);
		MainApp.theApp.mLoginUtils.backLogin(); // as Settings logs out (tested below)
		touristCar("本田", "思域", 7, "思域 1.8L 自动 舒适版", "2015");
		// Logging in twice with different tourist cars gives the account two cars, and the later
		// one becomes the default shown below.
		login(phone);
		server.givePoints(MainApp.userid, 120);
		server.giveBalance(MainApp.userid, 50.5);
		server.giveRedPacket(MainApp.userid, 20, "新用户红包");
		server.giveRedPacket(MainApp.userid, 10, "保养红包");

		tabs.pause().resume();
		waitText(mine, R.id.tv_name, "用户0003");
		assertEquals("2辆", text(mine, R.id.tv_car_count));
		assertEquals("本田 思域 1.8L 自动 舒适版", text(mine, R.id.tv_content));
		assertEquals("2个红包", text(mine, R.id.tv_package_count));
		assertEquals("50.5", text(mine, R.id.tv_balance));
		assertEquals("120", text(mine, R.id.tv_intergral));
		// The order badge is hidden for a guest but shows "0" once the account is loaded.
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
		// Logging in moved the tourist car to the account, so a default car id is set; the logout
		// below must reset it.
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
		// With no user, the same button reads "去登录" and opens the login screen.
		settings = start(SettingsActivity.class);
		assertEquals("去登录", text(settings, R.id.bt_back));
		settings.findViewById(R.id.bt_back).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myInfoEditsTheProfileAndAvatarAndReopensWithThem() throws Exception {
		login("13813130005");
		View mine = mineTab();
		waitText(mine, R.id.tv_name, "用户0005");
		mine.findViewById(R.id.photo).performClick();
		Intent open = nextStarted();
		MyInfoActivity info = start(MyInfoActivity.class, open);
		// The profile arrives from the server, so the test waits for the phone text before reading
		// the other fields.
		waitText(info.getWindow().getDecorView(), R.id.tv_phone, "13813130005");
		assertEquals("用户0005", text(info, R.id.tv_nickname));
		assertEquals("1990-01-01", text(info, R.id.tv_birthday));
		assertEquals("男", text(info, R.id.tv_sex));

		info.findViewById(R.id.rl_nickname).performClick();
		// The nickname row opens a popup; blank text is refused with a prompt and is not saved.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_info)).setText("");
		assertEquals("请输入更改的名字", afterClick(pop.findViewById(R.id.main_right)));
		((TextView) pop.findViewById(R.id.et_info)).setText("老司机");
		assertEquals("保存成功！", afterClick(pop.findViewById(R.id.main_right)));
		info.findViewById(R.id.rl_name).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_info)).setText("王小明");
		assertEquals("保存成功！", afterClick(pop.findViewById(R.id.main_right)));

		info.findViewById(R.id.rl_sex).performClick();
		AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) sex.findViewById(R.id.np_select)).getChildAt(0).performClick(); // the picker's "+" button
		assertEquals("保存成功！", afterClick(sex.getButton(DialogInterface.BUTTON_POSITIVE)));
		info.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 4 is May and the birthday later reads 1988-05-20.
		date.updateDate(1988, 4, 20);
		assertEquals("保存成功！", afterClick(date.getButton(DialogInterface.BUTTON_POSITIVE)));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.rl_photo).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.tv_camera).performClick();
		Intent camera = nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		int before = ShadowToast.shownToastCount();
		// The camera result carries a 40×30 bitmap under "data", and saving it shows the success
		// toast.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(40, 30)));
		assertEquals("保存成功！", toastAfter(before));

		info.findViewById(R.id.rl_photo).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.tv_picture).performClick();
		Intent picker = nextStarted();
		assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		bitmap(60, 45).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result intent below is null; the picked file is given through MainApp's
		// selected-image list instead.
		MainApp.theApp.mSelectedImage.add(photo.getPath());
		byte[] picked = Files.readAllBytes(photo.toPath());
		before = ShadowToast.shownToastCount();
		shadowOf(info).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals("保存成功！", toastAfter(before));
		// Saving the avatar must leave the picked file's bytes unchanged.
		assertArrayEquals(picked, Files.readAllBytes(photo.toPath())); // the picked photo is left as it was

		final MyInfoActivity again = start(MyInfoActivity.class, open);
		waitText(again.getWindow().getDecorView(), R.id.tv_nickname, "老司机");
		assertEquals("王小明", text(again, R.id.tv_name));
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("1988-05-20", text(again, R.id.tv_birthday));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = ((ImageView) again.findViewById(R.id.iv_photo)).getDrawable();
				// A width of 60 shows that the picked photo, not the earlier 40-wide camera image,
				// is the avatar on reopening.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 60;
			}
		});
	}

	@Test
	public void bindingScreensMoveTheAccountToANewPhone() {
		String old = "13813130006";
		String fresh = "13813130016";
		final int userid = login(old);
		MyInfoActivity info = start(MyInfoActivity.class);
		info.findViewById(R.id.rl_phone).performClick();
		BindingOneActivity one = start(BindingOneActivity.class, nextStarted());
		assertEquals(old + "（绑定手机）", text(one, R.id.et_old_phone));
		one.findViewById(R.id.bt_rebind).performClick();
		BindingTwoActivity two = start(BindingTwoActivity.class, nextStarted());
		assertEquals(old, text(two, R.id.et_phone));
		// the code goes to the account's phone even when another number is typed over it
		String other = "13813130026";
		setText(two, R.id.et_phone, other);
		// Recorded so that sms waits for a code other than the one left over from logging in.
		String loginCode = server.lastSmsCode(old);
		two.findViewById(R.id.tv_send).performClick();
		String code = sms(old, loginCode);
		// The typed-over number gets no code at all.
		assertNull(server.lastSmsCode(other));
		assertEquals("请输入验证码！", afterClick(two, R.id.main_right));
		setText(two, R.id.et_code, code);
		two.findViewById(R.id.main_right).performClick();
		// The third screen opens only after the server's reply, so the test waits until a start is
		// queued.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		BindingThreeActivity three = start(BindingThreeActivity.class, nextStarted());
		// Ten digits are refused before any request is made.
		setText(three, R.id.et_phone, "1381313001");
		assertEquals("输入的手机号码有误！", afterClick(three, R.id.tv_send));
		setText(three, R.id.et_phone, fresh);
		three.findViewById(R.id.tv_send).performClick();
		setText(three, R.id.et_code, sms(fresh, null));
		assertEquals("重新绑定成功！", afterClick(three, R.id.main_right));
		assertEquals(fresh, MainApp.theApp.mLoginUtils.getUserPhone());
		assertEquals(userid, MainApp.theApp.mLoginUtils.getUserid());
		// A successful rebind finishes all three binding screens.
		assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());

		MainApp.userid = 0;
		// Logging in with the new number reaches the same user id.
		assertEquals(userid, login(fresh));
		assertEquals(fresh, MainApp.theApp.mLoginUtils.getUserPhone());
	}

	private void touristCar(String brand, String series, int modelID, String model, String year) {
		MyCarBean car = new MyCarBean();
		car.setAutoBrandName(brand);
		// Stored without a space between series and model, which is why the guest view shows "朗逸朗逸
		// …".
		car.setAutoModelName(series + model);
		car.setUserAutoModelID(modelID);
		car.setStartYear(year);
		MainApp.theApp.mLoginUtils.saveTouristCar(car);
	}

	/** Shows MainTabActivity and taps its 我的 tab; returns the Mine fragment's view. */
	private View mineTab() {
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabs.get().mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
		// Lets the tab switch attach the fragment, so that findFragmentByTag finds its view.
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
		int before = ShadowToast.shownToastCount();
		view.performClick();
		return toastAfter(before);
	}

	/**
	 * Clicks, then runs the main looper's due tasks one at a time until a new toast shows, so that the
	 * screen is seen as the toast's reply left it, before the replies of requests that it started.
	 */
	private static String afterClickOneTaskAtATime(View view) throws InterruptedException {
		int before = ShadowToast.shownToastCount();
		view.performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Wall-clock limit of 10 seconds for the whole wait.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() == before) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			// Runs a task only once it is due by the looper's clock; otherwise it sleeps 5 ms so
			// background replies can post.
			if (next > 0 && next <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
			} else {
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(5);
			}
		}
		return lastToast();
	}

	static String toastAfter(final int before) {
		// before is the toast count taken ahead of the action; once any newer toast has shown, the
		// latest one is returned.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return lastToast();
	}

	private static Bitmap bitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		return bitmap;
	}

	/** Waits for a new SMS code to the phone in the backend's outbox and for the send-code reply to be shown. */
	private static String sms(final String phone, final String old) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A code equal to old is treated as not yet sent, so an earlier code in the outbox
				// is not returned by mistake.
				return server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(old);
			}
		});
		// Also waits for pending requests, so the send-code reply has been handled before the code
		// is typed.
		awaitRequests();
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
