/*
 * Holds app-wide mutable state (a location flag, the current city, province and district, and car
 * model fields), picture request codes, and a lookup of city ids by name.
 */
package com.mc.util;

import com.mc.bean.CityBean;
import com.mc.bean.CityClassBean;

import java.util.Iterator;
import java.util.List;

/**
 * 放置一些静态成员、定义一些常量
 */
public class StaticMember {
	/**
	 * The three values are distinct so that a result handler can tell the three picture sources
	 * apart.
	 */
	public static final int GET_PIC_FROM_CAMERA = 10;
	public static final int GET_PIC_FROM_ALBUM = 11;
	public static final int GET_PIC_FROM_CUT = 12;
	public static boolean isLocation = false;
	public static int currentCityId = 1;
	public static String curCityName = "太仓市";//定位城市
	public static String currentCityName = "苏州市";//当前城市
	public static String currentProvinceName = "江苏省";//当前省份
	public static String currentDistrictName = "太仓市";//当前地区
	/**
	 * 用户的DefaultautoID
	 */
	public static int userautoModelID = 0;
	/**
	 * 用户DefaultautoID的生产年份
	 */
	public static String userautoModelyear;
	public static int autoModelID = 0;
	public static String autoModelyear;

	/**根据城市名称in CityClassBean获取城市id
	 * @param list
	 * @param cityname
	 * @return
	 */
	public static int getCityId(List<CityClassBean> list,String cityname) {
		if(list!=null)
			for (CityClassBean cityclassbean : list) {
				//返回第一个名称匹配的城市id，若无则返回0
				if(cityclassbean.getCityList()!=null)
					for (CityBean cityBean : cityclassbean.getCityList()) {
						// The check uses contains, not equals, so a name such as 苏州 matches a city
						// named 苏州市. The first match in list order wins.
						if (cityBean.getArea_Cn().contains(cityname)) {
							return cityBean.getAreaID();
						}
					}
			}
		// A null list also returns 0.
		return 0;
	}
}
