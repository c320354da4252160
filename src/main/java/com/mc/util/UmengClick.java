/*
 * Builds a map of string attributes for an analytics event and sends it through Umeng's
 * MobclickAgent.onEvent, using the integer tag as the event id. Each static method serves one or a
 * few tags. Most methods first add identity attributes from the shared MainApp state, then add
 * their own arguments and values read from global state: the login helper, the StaticMember city
 * fields and DateUtil's current date. The class holds no state of its own, and the tag-specific
 * branches only fire if callers pass the tag numbers those methods test for.
 */
package com.mc.util;

import android.content.Context;

import com.mc.xinweibao.MainApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/*
 * UM数据采集类
 */
public class UmengClick {


	
	//9、11
	public static void umengClick9_11(int tag,Context context){
		// A new map is built on every call, so attributes never carry over from one event to the
		// next.
		HashMap<String, String> map=new HashMap<String, String>();
		// A userid above zero counts as logged in; zero or any negative value takes the guest
		// branch.
		if(MainApp.userid>0){
			// The logged-in label is prefixed directly to the phone number, with no separator
			// between them.
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			// The guest model joins the tourist car's brand name and model name with no separator,
			// so brand "A" and model "B" give "AB"; this branch expects getTouristCar() to return
			// a car object.
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		// Only tag 9 carries appOpenCount; tag 11 sends just userinfo and autoModelName.
		if(tag==9){
			// Appending "" turns whatever getFirstUse() returns into its string form.
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		}
		// The event id is the tag's decimal text, so tag 9 is sent as event "9".
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	
	//10
	public static void umengClick10(int tag,String projectNames,String nextSuccess,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		// Unlike umengClick9_11, appOpenCount is added on every call here.
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		map.put("projects", projectNames);
		// Arguments are stored as passed; HashMap accepts null values, so a null argument becomes
		// a key with a null value.
		map.put("nextSuccess", nextSuccess);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//12、13
	public static void umengClick12_13(int tag,String projectNames,String grade,String originAmount,String oem,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		// The grade goes under "grades" here, while umengClick14 and umengClick15_16 use the key
		// "grade", so the two groups report it under different attribute names.
		map.put("grades", grade);
		// The originAmount argument is reported under the key "packageAmount".
		map.put("packageAmount", originAmount);
		map.put("oem", oem);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//14
	public static void umengClick14(int tag,String projectNames,String grade,String originAmount,String oem,String nextSuccess,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		map.put("grade", grade);
		map.put("packageAmount", originAmount);
		map.put("oem", oem);
		// Tag 14 sends the same attributes as 12 and 13, under the key "grade", plus the
		// nextSuccess flag.
		map.put("nextSuccess", nextSuccess);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//15、16
	public static void umengClick15_16(int tag,String projectNames,String grade,String service,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		// Tag 15 adds grade and tag 16 adds service; any other tag adds neither, and the unused
		// argument is dropped.
		if(tag==15){
			map.put("grade", grade);
		}else if(tag==16){
			map.put("service", service);
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//17、18
	public static void umengClick17_18(int tag,String projectNames,String service,String brandMode,String defaultBrandMode,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		map.put("service", service);
		// selectBrand is sent only for tag 17, while defaultBrand goes out for both 17 and 18.
		if(tag==17){
			map.put("selectBrand", brandMode);
		}
		map.put("defaultBrand", defaultBrandMode);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//19、20
	public static void umengClick19_20(int tag,String projectNames,String originPrice,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		// The originPrice argument is reported under the key "packageAmount".
		map.put("packageAmount", originPrice);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//21、23、24、25
	public static void umengClick21_23_24_25(int tag,String projectNames,String originPrice,String orderDate,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("packageAmount", originPrice);
		// currentDate is the device date formatted by DateUtil as a four-digit year, a two-digit
		// month and a two-digit day, joined by hyphens; orderDate is passed through as the caller
		// gives it.
		map.put("currentDate", DateUtil.getCurrentDate("yyyy-MM-dd"));
		map.put("orderDate", orderDate);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//22
	public static void umengClick22(int tag,String projectNames,String originPrice,String packageAmount,String orderDate,String oem,String nextSuccess,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		// As in umengClick21_23_24_25, "packageAmount" holds originPrice.
		map.put("packageAmount", originPrice);
		map.put("currentDate", DateUtil.getCurrentDate("yyyy-MM-dd"));
		map.put("orderDate", orderDate);
		map.put("packageAmount", originPrice);
		// The parameter named packageAmount is sent under "serviceAmount", so the argument names
		// and attribute keys do not line up one to one.
		map.put("serviceAmount", packageAmount);
		map.put("oem", oem);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		map.put("nextSuccess", nextSuccess);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	
	//27、30
	public static void umengClick27_30(int tag,String projectNames,String originPrice,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		map.put("packageAmount", originPrice);
		// Only tag 27 carries appOpenCount; tag 30 sends only identity, projects and
		// packageAmount.
		if(tag==27){
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
		
	//26
	public static void umengClick26(int tag,String projectNames,String originPrice,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		}else {
			map.put("userinfo","游客");
			map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
		}
		map.put("projects", projectNames);
		// currentCity comes from StaticMember.curCityName and locationCity from
		// StaticMember.currentDistrictName, whatever those globals hold when the event fires.
		map.put("currentCity", StaticMember.curCityName);
		map.put("locationCity", StaticMember.currentDistrictName);
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//32、33
	public static void umengClick32_33(int tag,String projectNames,String originPrice,String packageAmount,String orderDate,String RedOverdueDate,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		// There is no login check here: no userinfo key is added, and the model always comes from
		// getUserAutoModelName, with no guest fallback.
		map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		map.put("projects", projectNames);
		map.put("packageAmount", originPrice);
		map.put("currentDate", DateUtil.getCurrentDate("yyyy-MM-dd"));
		map.put("orderDate", orderDate);
		map.put("packageAmount", originPrice);
		// The packageAmount parameter is reported under "serviceAmount", and originPrice under
		// "packageAmount".
		map.put("serviceAmount", packageAmount);
		// Tag 32 adds appOpenCount; every other tag, 33 included, adds redOverdueDate instead.
		if(tag==32){
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		}else {
			map.put("redOverdueDate", RedOverdueDate);
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//34、35、36、37
	public static void umengClick34_35_36_37(int tag,String projectNames,String originPrice,String packageAmount,String orderDate,String RedOverdueDate,String payType,String nextSuccess,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
		map.put("projects", projectNames);
		map.put("packageAmount", originPrice);
		map.put("currentDate", DateUtil.getCurrentDate("yyyy-MM-dd"));
		map.put("orderDate", orderDate);
		map.put("packageAmount", originPrice);
		map.put("serviceAmount", packageAmount);
		// payType and appOpenCount go out for all four tags, 34, 35, 36 and 37.
		map.put("payType", payType);
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		// Only tag 35 adds redOverdueDate and nextSuccess; tags 34, 36 and 37 leave those
		// arguments unused.
		if(tag==35){
			map.put("redOverdueDate", RedOverdueDate);
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
			map.put("nextSuccess", nextSuccess);
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//40、41
	public static void umengClick40_41(int tag,String successLogin,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		// This event carries no identity attributes, only the two city values and one tag-specific
		// key.
		map.put("currentCity", StaticMember.curCityName);
		map.put("locationCity", StaticMember.currentDistrictName);
		// Tag 41 adds successLogin and tag 40 adds appOpenCount; any other tag sends only the
		// cities, and successLogin is then ignored.
		if(tag==41){
			map.put("successLogin", successLogin);
		}else if(tag==40) {
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");			
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//42、43
	public static void umengClick42_43(int tag,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("currentCity", StaticMember.curCityName);
		map.put("locationCity", StaticMember.currentDistrictName);		
		// Only tag 42 adds the car model and appOpenCount; tag 43 reports the two cities alone.
		if(tag==42){
			// The same split as the other methods: logged-in users report their saved model, and
			// guests report tourist brand plus model run together.
			if(MainApp.userid>0){
				map.put("autoModelName", MainApp.theApp.mLoginUtils.getUserAutoModelName());
			}else {
				map.put("autoModelName", MainApp.theApp.mLoginUtils.getTouristCar().getAutoBrandName()+MainApp.theApp.mLoginUtils.getTouristCar().getAutoModelName());
			}
			map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		}
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	//44、45、46、47
	public static void umengClick44_45_46_47(int tag,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		// These tags report identity only through userinfo; no car model is included.
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
		}else {
			map.put("userinfo","游客");
		}
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		MobclickAgent.onEvent(context,tag+"",map);
	}
	
	
	/**
	 * Reports a payment event under whatever tag the caller passes, adding order ids, payment type
	 * and outcome to the user identity and current date.
	 */
	public static void umengClickPayOrder(int tag,String orderIds,String redOverdueDate,String payType,String nextSuccess,Context context){
		HashMap<String, String> map=new HashMap<String, String>();
		if(MainApp.userid>0){
			map.put("userinfo", "登录用户"+MainApp.theApp.mLoginUtils.getUserPhone());
		}else {
			map.put("userinfo","游客");
		}
		// orderIds is sent as the single string the caller built; this method does not split or
		// count the ids.
		map.put("orderIDs", orderIds);
		map.put("currentDate", DateUtil.getCurrentDate("yyyy-MM-dd"));
		map.put("appOpenCount", MainApp.theApp.mLoginUtils.getFirstUse()+"");
		map.put("redOverdueDate", redOverdueDate);
		map.put("nextSuccess", nextSuccess);
		// All seven attributes are added on every call, with no branch on the tag.
		map.put("payType", payType);
		MobclickAgent.onEvent(context,tag+"",map);
	}
}
