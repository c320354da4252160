// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the served SDK's common
// module fails the JVM's bytecode verifier under Robolectric, so this records the calls instead.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** Every call in order, as "onResume:Activity", "onPause:Activity" or "onEvent:id:{segments}". */
	public static final List<String> calls = new ArrayList<String>();

	public static void onResume(Context context) {
		record("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause:" + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("onEvent:" + eventId + ":" + map);
	}

	private static synchronized void record(String call) {
		calls.add(call);
	}
}
