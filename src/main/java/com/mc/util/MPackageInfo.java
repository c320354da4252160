/*
 * Reads this app's own PackageInfo once, at construction, and returns its version code, version
 * name and package name from that cached copy.
 */
package com.mc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 用于获取包信息的相关工具
 */
public class MPackageInfo {

	private Context context;

	private PackageInfo packageInfo;

	/**
	 * Instantiates a new m package info.
	 */
	public MPackageInfo(Context context) {
		this.context = context;// 传递Context
		// The package info is fetched only here; the getters never query PackageManager again.
		packageInfo = getAppPackageInfo();
	}

	/**
	 * 获取包信息
	 */
	public PackageInfo getAppPackageInfo() {
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名，0表示不获取额外信息
		PackageInfo packInfo = new PackageInfo();
		// If the lookup fails, the empty PackageInfo is kept, so versionCode reads 0 and the two
		// name fields read null.
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * 获取app的versioncode
	 */
	public int getPackageVersion() {
		return packageInfo.versionCode;
	}

	/**
	 * 获取app的versionname
	 */
	public String getVersionName() {
		return packageInfo.versionName;
	}

	/**
	 * 获取app的packagename
	 */
	public String getPackageName() {
		return packageInfo.packageName;
	}

}
