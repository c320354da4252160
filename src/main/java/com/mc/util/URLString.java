/*
 * Keeps the fixed addresses of pages shown in a WebView, all on one web host, and builds GET query
 * strings. The maintenance manual and station detail addresses end in a parameter name and an
 * equals sign, so an id is appended after them. getParams always ends the query with the screen
 * width from MainApp.width and online=true.
 */
package com.mc.util;

import android.util.Log;

import com.mc.xinweibao.MainApp;

/**
 * webview的静态Url地址
 */
public class URLString {
	/**
	 * 服务保障
	 */
	public static final String SERVICESAFEGUARD = "http://wx.carservice.example/webview/serviceSafeguard.html";
	/**
	 * 选择服务站信息
	 */
	public static final String SELECTSTATIONDETAIL = "http://wx.carservice.example/webview/selectStationDetail.html";
	/**
	 * 服务流程
	 */
	public static final String SERVICEFLOW = "http://wx.carservice.example/webview/serviceFlow.html";
	
	/**
	 * 用户注册协议
	 */
	public static final String SIGNINTERM = "http://wx.carservice.example/webview/signinTerm.html";
	
	/**
	 * 服务记录
	 */
	public static final String SERVICERECORD = "http://wx.carservice.example/webview/serviceRecord.html";
	
	/**
	 * 车辆参数
	 */
	public static final String MYCARPARAMS = "http://wx.carservice.example/webview/myCarParams.html";
	
	
	/**
	 * VIN码介绍
	 */
	public static final String VINCODE = "http://wx.carservice.example/webview/VINCode.html";
	
	/**
	 * 活动列表
	 */
	public static final String ACTIVITIESLIST = "http://wx.carservice.example/webview/activitiesList.html";
	/**
	 * 项目详情
	 */
	public static final String PROJECTDETAIL = "http://wx.carservice.example/webview/projectDetail.html";
	/**
	 * 保养手册
	 */
	public static final String MAINTENANCEMANUAL = "http://wx.carservice.example/webview/maintenanceManual.html?userautoid=";

	/**
	 * 关于我们
	 */
	public static final String ABOUTRUS = "http://wx.carservice.example/webview/aboutUs.html";
	/**
	 * 服务站信息
	 */
	public static final String STATION_DETAIL = "http://wx.carservice.example/webview/stationDetail.html?StationID=";
	
	/**
	 * 配件详情
	 */
	public static final String PARTDETAIL = "http://wx.carservice.example/webview/partDetail.html";
	
	/**
	 * 自助服务详情
	 */
	public static final String SELFSERVICEDETAIL = "http://wx.carservice.example/webview/selfServiceDetail.html";

	
	/**
	 * 车型详情
	 */
	public static final String CARDETAIL = "http://wx.carservice.example/webview/carDetail.html";
	/**
	 * 施工详情
	 */
	public static final String CONSTRUCTIONDETAIL = "http://wx.carservice.example/webview/constructionDetail.html";
	
	
	/**
	 * 支付成功 
	 */
	public static final String PAYSUCCESS = "http://wx.carservice.example/webview/paySuccess.html";
	
	/**
	 * 支付失败
	 */
	public static final String PAYFAILED = "http://wx.carservice.example/webview/payFailed.html";
	
	/**
	 *  我的余额
	 */
	public static final String MYBALANCE = "http://wx.carservice.example/webview/myBalance.html";
	
	/**
	 *  我的红包
	 */
	public static final String MYPACKET = "http://wx.carservice.example/webview/myPacket.html";
	
	/**
	 *  我的积分页面
	 */
	public static final String MYINTEGRAL = "http://wx.carservice.example/webview/myIntegral.html";
	
	/**
	 *  消息中心
	 */
	public static final String MYMSG = "http://wx.carservice.example/webview/myMsg.html";
	
	/**
	 *  webview服务器地址
	 */
	public static final String WX_HTTP = "http://wx.carservice.example";

	
	/**
	 * @Title: 拼装get请求参数
	 */
	public static String getParams(String key[], String value[]) {
		// The key-value pairs are used only when both arrays exist and have equal length;
		// otherwise only width and online are returned. For example, keys {a, b} with values {1,
		// 2} give a=1&b=2&width=W&online=true, where W is MainApp.width.
		if(key != null && value !=null && key.length == value.length){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < key.length; i++) {
				// Keys and values are appended exactly as given. An & follows each pair so the
				// fixed parameters can come after it.
				sb.append(key[i]).append("=").append(value[i]).append("&");
			}
			//屏幕宽度
			sb.append("width="+MainApp.width).append("&");
			//是否是网络版本
			sb.append("online=true");
			// The full query is written to the debug log under the tag URLString.
			Log.d("URLString", sb.toString());
			return sb.toString();
		}
		// This returns the same fixed tail as the success path, without the leading pairs. Neither
		// path adds a leading question mark.
		return "width="+MainApp.width+"&online=true";
	}


}
