/*
 * Persists small pieces of app state in private SharedPreferences files: a first-use flag, the
 * last viewed comment and activity, the logged-in user id and phone, a tourist default car and a
 * user default car. Each save opens its file, writes through an Editor and commits synchronously.
 * Each getter reads one key with a default of 0 or an empty string, so a missing value and a
 * cleared value look the same. backLogin clears the login and user-car records and resets the
 * in-memory copies held in MainApp and StaticMember.
 */
package com.mc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mc.bean.MyCarBean;
import com.mc.xinweibao.MainApp;

public class LoginUtils {
	/**
	 * The Context is used only to open the preference files. The instance holds no other state, so
	 * every call reads or writes storage directly.
	 */
	private Context mContext;

	public LoginUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 保持首次使用应用 0,为第一次 ，1以后
	 */
	public void saveFirstUse(int firstUse) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"firstInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("firstUse", firstUse);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	/**
	 * 获取是否第一次使用应用
	 */
	public int getFirstUse() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"firstInfo", Context.MODE_PRIVATE);
		// The default of 0 means a device that never saved the flag is treated as using the app
		// for the first time.
		int firstUse = preferences.getInt("firstUse", 0);
		return firstUse;
	}

	/**
	 * 保持最新的评论
	 */
	public void saveLastViewEvaluate(String lastViewEvaluate) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"homeInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastViewEvaluate", lastViewEvaluate);
		editor.commit();

	}

	/**
	 * 保持最新活动
	 */
	public void saveLastViewActivity(String lastViewActivity) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"homeInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastViewActivity", lastViewActivity);
		editor.commit();

	}

	/**
	 * 获取最新的评论
	 */
	public String getlastViewEvaluate() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"homeInfo", Context.MODE_PRIVATE);
		String lastViewEvaluate = preferences.getString("lastViewEvaluate", "");
		return lastViewEvaluate;
	}

	/**
	 * 获取最新的活动
	 */
	public String getlastViewActivity() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"homeInfo", Context.MODE_PRIVATE);
		String lastViewActivity = preferences.getString("lastViewActivity", "");
		return lastViewActivity;
	}

	/**
	 * 保持用户登录信息到shareperference
	 */
	public void saveLoginInfo(int userid, String phone) {
		SharedPreferences preferences = mContext.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Both keys go into one commit, so the id and the phone are always updated together.
		editor.putInt("userid", userid);
		editor.putString("phone", phone);
		editor.commit();

	}

	/**
	 * 获取用userid登陆
	 */

	public int getUserid() {
		SharedPreferences preferences = mContext.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// 0 is the logged-out value, because it is both the default and what backLogin writes.
		int userid = preferences.getInt("userid", 0);
		return userid;
	}

	public String getUserPhone() {
		SharedPreferences preferences = mContext.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String phone = preferences.getString("phone", "");
		return phone;
	}

	/**
	 * 保存游客默认车辆
	 */
	public boolean saveTouristCar(MyCarBean bean) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"carinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The tourist car is stored in carinfo, separate from usercarinfo, so backLogin leaves it
		// in place.
		editor.putInt("userAutoModelID", bean.getUserAutoModelID());
		editor.putString("autoBrandName", bean.getAutoBrandName());
		editor.putString("autoModelName", bean.getAutoModelName());
		editor.putString("startYear", bean.getStartYear());
		editor.commit();
		// Returns true whatever commit reports.
		return true;
	}

	/**
	 * 获取游客默认车辆
	 */
	public MyCarBean getTouristCar() {
		// A fresh bean is always returned, never null. Keys that were never saved come back as 0
		// or empty strings.
		MyCarBean bean = new MyCarBean();
		SharedPreferences preferences = mContext.getSharedPreferences(
				"carinfo", Context.MODE_PRIVATE);
		bean.setUserAutoModelID(preferences.getInt("userAutoModelID", 0));
		bean.setAutoBrandName(preferences.getString("autoBrandName", ""));
		bean.setAutoModelName(preferences.getString("autoModelName", ""));
		bean.setStartYear(preferences.getString("startYear", ""));
		return bean;
	}

	/**
	 * 保持用户默认车辆到shareperference
	 */
	public void saveUserDefaultCar(String autoModelName, String year, int autoModelId) {
		SharedPreferences preferences = mContext.getSharedPreferences("usercarinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("autoModelId", autoModelId);
		editor.putString("autoModelName", autoModelName);
		editor.putString("year", year);
		editor.commit();

	}
	
	/**
	 * 获取车型ID
	 */

	public int getUserAutoModelId() {
		SharedPreferences preferences = mContext.getSharedPreferences("usercarinfo",
				Context.MODE_PRIVATE);
		int autoModelId = preferences.getInt("autoModelId", 0);
		return autoModelId;
	}
	
	/**
	 * 获取车型
	 */

	public String getUserAutoModelName() {
		SharedPreferences preferences = mContext.getSharedPreferences("usercarinfo",
				Context.MODE_PRIVATE);
		String autoModelName = preferences.getString("autoModelName", "");
		return autoModelName;
	}
	
	/**
	 * 获取年
	 */

	public String getUserAutoModelYear() {
		SharedPreferences preferences = mContext.getSharedPreferences("usercarinfo",
				Context.MODE_PRIVATE);
		String year = preferences.getString("year", "");
		return year;
	}
	
	/**
	 * 退出登陆时，清空登陆保存用户信息，默认车辆信息，用户信息
	 */
	public void backLogin(){
		// Writing 0 and an empty string instead of removing the keys gives the same result,
		// because the getters use these values as their defaults.
		saveLoginInfo(0, "");//清空登陆保存用户信息
		// The in-memory copies are reset alongside the stored values so that both agree after
		// logout.
		MainApp.userid = 0;
		saveUserDefaultCar("", "", 0);//清空默认车辆信息
		StaticMember.userautoModelID = 0;
		// This sets an empty string, whereas the field's initial value in StaticMember is null.
		StaticMember.userautoModelyear = "";
	}
	
}
