/*
 * Shows a splash screen for two seconds, then opens either a first-use pager or the main tab
 * screen and finishes. While it waits, two requests start: one fills the shared city list, the
 * other sets the current city in StaticMember from the stored location names. The delayed jump is
 * cancelled in onPause and posted again in onResume, so the two seconds restart whenever the
 * screen returns to the front. Each jump raises the stored use counter, so only a count of 0 leads
 * to the pager.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.CityClassBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.StaticMember;
import com.mc.util.URLString;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动欢迎页
 *
 */
public class WelcomeActivity extends Activity {

	/**
	 * Shared by onCreate, onPause and onResume so the same delayed jump can be cancelled and
	 * posted again.
	 */
	private Handler handle; 

	private Runnable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_welcome);
		// Both requests run in the background; the jump does not wait for their results.
		getArea();
		getLocalArea();
		handle = new Handler();
		// 定义2秒切换到主界面
		runnable = new Runnable() {
			@Override
			public void run() {
				// A stored count of 0 means the app has never passed this screen before.
				if (MainApp.theApp.mLoginUtils.getFirstUse() == 0) { // 第一次打开app
					Intent mainIntent = new Intent(WelcomeActivity.this,
							FirstUseViewPagerActivity.class);
					WelcomeActivity.this.startActivity(mainIntent);
					// Passing 0 for both animations switches screens with no transition.
					WelcomeActivity.this.overridePendingTransition(0, 0);
					// Both branches add one to the counter, so the next launch skips the pager.
					MainApp.theApp.mLoginUtils
							.saveFirstUse(MainApp.theApp.mLoginUtils
									.getFirstUse() + 1);
					Log.e("appdebug",
							"---打开app--->"
									+ MainApp.theApp.mLoginUtils.getFirstUse());
					WelcomeActivity.this.finish();
				} else { // 不是第一次打开app
					Intent mainIntent = new Intent(WelcomeActivity.this,
							MainTabActivity.class);
					WelcomeActivity.this.startActivity(mainIntent);
					WelcomeActivity.this.overridePendingTransition(0, 0);
					MainApp.theApp.mLoginUtils
							.saveFirstUse(MainApp.theApp.mLoginUtils
									.getFirstUse() + 1);
					Log.e("appdebug",
							"---打开app--->"
									+ MainApp.theApp.mLoginUtils.getFirstUse());
					WelcomeActivity.this.finish();
				}
			}
		};	
		// onResume follows onCreate, removes this post and posts again, so only one jump is ever
		// pending.
		handle.postDelayed(runnable, 2000);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cancelling before the screen leaves the front stops the jump from firing while the app
		// is in the background.
		handle.removeCallbacks(runnable);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 重新开始onPause取消的2秒跳转
		handle.removeCallbacks(runnable);
		handle.postDelayed(runnable, 2000);
	}

	/**
	 * 获取所有城市列表
	 */
	private void getArea() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						// A null result shows a network warning and keeps whatever city list was
						// there before.
						if (result == null) {
							Toast.makeText(WelcomeActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
						} else {
							String body;
							try {
								body = new JSONObject(result).getString("body");
								// An empty body or "[]" also leaves the existing list untouched.
								if (!TextUtils.isEmpty(body) && !"[]".equals(body)) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<CityClassBean>>() {
									}.getType();
									List<CityClassBean> cityslist = gson.fromJson(
											body, type);
									if (cityslist != null) {
										// clear then addAll replaces the contents in place, so the
										// same list object stays shared through MainApp.
										MainApp.theApp.mCityList.clear();
										MainApp.theApp.mCityList.addAll(cityslist);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		httpRequest
				.postForString(
						AppDefs.getPostURL(
								AppDefs.GETAREA, ""),
						null, null, false);
	}
	
	/**
	 * 获取当前所在城市ID
	 */
	private void getLocalArea() {
		HttpRequest httpRequest = new HttpRequest(this,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(WelcomeActivity.this, "网络不稳定!", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject res = new JSONObject(result);
								JSONObject json = new JSONObject(res.getString("body"));
								// All four fields are read before anything is assigned, so a
								// missing key throws JSONException and leaves StaticMember
								// unchanged.
								int areaID = json.getInt("areaID");
								String areaName = json.getString("areaName");
								int defaultareaID = json.getInt("defaultareaID");
								String defaultareaName = json.getString("defaultareaName");
								// An areaID above 0 is taken as a located city; otherwise the
								// server's default city is used and isLocation is set to false.
								if (areaID > 0) {
									StaticMember.isLocation = true;
									StaticMember.currentCityId = areaID;
									StaticMember.curCityName = areaName;
								}else {
									StaticMember.isLocation = false;
									StaticMember.currentCityId = defaultareaID;
									StaticMember.curCityName = defaultareaName;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		// key and value are parallel arrays, city, district, province and ip, with ip sent empty;
		// the same pairs feed both the URL and the post body.
		String[] key = new String[] { "city", "district","province","ip" };
		String[] value = new String[] { StaticMember.currentCityName,
				StaticMember.currentDistrictName,StaticMember.currentProvinceName, "",};
		String url = AppDefs.getPostURL(
				AppDefs.GETLOCALAREA,
				URLString.getParams(key, value));
		httpRequest
				.postForString(
						url, key,
						value, false);
	}
}
