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
 * "正在刷新...") with a progress spinner shown while refreshing.
 */
public class AbListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private static final int HEIGHT_DP = 60;

	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private int mState = -1;
	private int mHeaderHeight;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mHeaderHeight = dip(HEIGHT_DP);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		int barSize = dip(30);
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
		switch (state) {
		case STATE_READY:
			mTipsTextView.setText("松开刷新");
			mProgressBar.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mTipsTextView.setText("正在刷新...");
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			mTipsTextView.setText("下拉刷新");
			mProgressBar.setVisibility(View.GONE);
			break;
		}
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

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
