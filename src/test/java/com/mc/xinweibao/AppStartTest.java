package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mc.util.StaticMember;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's start, as the README's start command runs it: the launcher activity from the manifest,
 * with MainApp as the application, against the backend replacement; prints each screen it shows.
 */
public class AppStartTest extends AppTest {

	/**
	 * Each launch sees the state the earlier one left, so the first reaches the guide and the
	 * second the main tabs.
	 */
	@Test
	public void welcomeHandsOnToTheGuideThenToTheMainTabs() {
		Activity first = launch();
		assertEquals(FirstUseViewPagerActivity.class, first.getClass());
		assertTrue(MainApp.theApp.mCityList.size() > 1);

		Activity second = launch();
		assertEquals(MainTabActivity.class, second.getClass());
		assertEquals(2, MainApp.theApp.mLoginUtils.getFirstUse());
	}

	/** Starts the launcher activity, waits out its delay and shows the screen it hands on to. */
	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mc.xinweibao");
		// Cleared so that the wait below ends on the city this launch finds, not on one left by an
		// earlier launch.
		StaticMember.curCityName = null;
		Activity welcome = start(activityClass(launcher), launcher);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApp.theApp.mCityList.size() > 0 && StaticMember.curCityName != null;
			}
		});
		// Moves the main looper's clock on by 2000 ms without real waiting, so the welcome
		// screen's delayed hand-on runs now.
		advance(2000);
		assertTrue(welcome.isFinishing());
		Intent next = nextStarted();
		Class<? extends Activity> type = activityClass(next);
		Activity shown = start(type, next);
		settle();
		System.out.println("Showing " + type.getSimpleName() + ": " + texts(shown.getWindow().getDecorView()));
		return shown;
	}
}
