/*
 * Reads the screen's width and height in pixels from the context's resource display metrics,
 * afresh on each call.
 */
package com.mc.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AbViewUtil {

	/** 屏幕宽度(px) */
	public static int getWindowWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getWindowHeigh(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

}
