package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/**
 * Base of the app's tests: one backend replacement for the whole run, the app's API base pointed at
 * it, and helpers that let the main looper run until the app's HTTP replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server serves every test class in the run.
	 */
	protected static final BackendServer server = BackendServer.start(0);

	static {
		// Set in a static block so that it is in place before the app of the first test reads its
		// API base.
		System.setProperty("xinweibao.api", server.baseUrl());
	}

	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Lets the requests that a test left running finish and reply inside it, so that no reply
	 * reaches the next test's main looper.
	 */
	@After
	public void finishRequests() {
		awaitRequests();
	}

	/** Runs the main looper until the app's HTTP requests have finished and their replies have run. */
	protected static void awaitRequests() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !requesting();
			}
		});
		// Once no request thread is left, its reply may still sit on the main looper; this runs
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether an HTTP request of the app is still running (its reply not yet posted to the main looper). */
	protected static boolean requesting() {
		// Finds running requests by scanning every thread's stack for the HTTP client's request
		// class, so no handle on the requests is needed.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (HTTP replies come back on it), for at most 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) {
		// Wall-clock time, not looper time, because the replies come from real threads.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// The condition is checked after each idle and before the deadline, so a condition
				// that already holds returns at once, however late.
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as it is, so the timeout message reaches the report unwrapped; other
			// exceptions from the condition are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for a while so that pending requests can finish. */
	protected static void settle() {
		// About 25 × 20 ms = 0.5 s of real time with no condition, so a slower request can still
		// be running when this returns.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, as a real start
		// would.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@SuppressWarnings("unchecked")
	protected static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component; an implicit one has none, and this call
			// then throws NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		// Each call takes the intent off the queue, so the next call returns a later start; a test
		// that ignores one start has to call this to drop it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through LoginActivity with the SMS code from the backend's outbox; returns the user id. */
	protected static int login(String phone) {
		login(start(LoginActivity.class), phone);
		settle();
		return MainApp.userid;
	}

	/** Logs in on a LoginActivity (e.g. one the app opened) with the code from the backend's outbox; the user id. */
	protected static int login(LoginActivity login, String phone) {
		((TextView) login.findViewById(R.id.et_code)).setText(smsCode(login, phone));
		login.findViewById(R.id.bt_login).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.userid > 0;
			}
		});
		return MainApp.userid;
	}

	/** Fills in the phone on a LoginActivity and sends for a code; the code from the backend's outbox. */
	protected static String smsCode(LoginActivity login, final String phone) {
		// Kept so that a code sent in an earlier login of the same phone does not end the wait.
		final String earlier = server.lastSmsCode(phone);
		((TextView) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.tv_send).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String code = server.lastSmsCode(phone);
				return code != null && !code.equals(earlier);
			}
		});
		return server.lastSmsCode(phone);
	}

	/** POSTs a form (name, value, ...) to an endpoint of the backend as the app does; the reply text. */
	protected static String post(String endpoint, Object... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		// Fields come in name/value pairs; an odd count throws on fields[i + 1]. Only values are
		// encoded, e.g. ("a", 1, "b", "c d") gives "a=1&b=c+d".
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		// Assumes baseUrl() ends with "/": endpoint "maintain/getmaintaininfov2" gives base +
		// "0_1/service/maintain/getmaintaininfov2.ashx".
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "0_1/service/" + endpoint + ".ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// A reply other than 200 fails the test before any body is read.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			reply.write(buf, 0, n);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	/** The texts of the visible text views under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so none of its children are visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so positions in the result need not match positions of views.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
