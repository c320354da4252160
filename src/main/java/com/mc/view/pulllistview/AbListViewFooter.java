package com.mc.view.pulllistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Footer of AbPullToRefreshView: the header's view with the texts "上拉加载更多", "松开加载更多" and
 * "正在加载...", the spinner shown while loading.
 */
public class AbListViewFooter extends AbListViewHeader {

	/**
	 * Same value as STATE_REFRESHING, so setState shows the "正在加载..." text and the spinner.
	 */
	public static final int STATE_LOADING = STATE_REFRESHING;

	public AbListViewFooter(Context context) {
		// 50dp tall with a 25dp spinner. The tips are given in STATE_NORMAL, STATE_READY,
		// STATE_REFRESHING order.
		super(context, 50, 25, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	/**
	 * Height in pixels that the footer takes when fully shown.
	 */
	public int getFooterHeight() {
		return getHeaderHeight();
	}

	public void setFooterProgressBarDrawable(Drawable indeterminateDrawable) {
		setHeaderProgressBarDrawable(indeterminateDrawable);
	}
}
