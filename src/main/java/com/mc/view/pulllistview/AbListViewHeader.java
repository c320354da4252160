/*
 * Builds a centred horizontal row in code: an indeterminate ProgressBar followed by a gray status
 * text. setState picks the text from mTips by the state constant and shows the bar only in
 * STATE_REFRESHING. The protected constructor takes the row height and bar size in dp plus three
 * texts, so a subclass can reuse the same view. getHeaderHeight gives that height in pixels, for
 * the container to size and offset the view.
 */
package com.mc.view.pulllistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of AbPullToRefreshView, built in code: a status text ("下拉刷新", "松开刷新",
 * "正在刷新...") with a progress spinner shown while refreshing. AbListViewFooter is the same view
 * with its own texts and size.
 */
public class AbListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	/**
	 * Starts at -1 so the constructor's setState(STATE_NORMAL) is not skipped by the equal-state
	 * check.
	 */
	private int mState = -1;
	private int mHeaderHeight;
	/** The texts of STATE_NORMAL, STATE_READY and STATE_REFRESHING. */
	private String[] mTips;

	public AbListViewHeader(Context context) {
		this(context, 60, 30, "下拉刷新", "松开刷新", "正在刷新...");
	}

	/**
	 * tips must hold at least three strings, indexed by STATE_NORMAL, STATE_READY and
	 * STATE_REFRESHING.
	 */
	protected AbListViewHeader(Context context, int heightDp, int barDp, String... tips) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mHeaderHeight = dip(heightDp);
		mTips = tips;

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		int barSize = dip(barDp);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barSize, barSize);
		barParams.rightMargin = dip(10);
		addView(mProgressBar, barParams);

		mTipsTextView = new TextView(context);
		mTipsTextView.setTextColor(Color.GRAY);
		mTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addView(mTipsTextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		// Any value other than READY or REFRESHING shows the normal text; for example, setState(5)
		// shows mTips[0] and hides the bar.
		mTipsTextView.setText(mTips[state == STATE_READY || state == STATE_REFRESHING ? state : STATE_NORMAL]);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mState = state;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Height in pixels that the header takes when fully shown.
	 */
	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	public void setHeaderProgressBarDrawable(Drawable indeterminateDrawable) {
		mProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}

	/**
	 * The cast truncates; for example, 60dp at density 1.5 gives 90 px.
	 */
	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
