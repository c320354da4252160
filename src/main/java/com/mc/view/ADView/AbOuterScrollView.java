package com.mc.view.ADView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that intercepts only drags that are more vertical than horizontal, so a horizontal
 * swipe reaches an inner pager (the ad carousel) instead of being taken as a scroll.
 */
public class AbOuterScrollView extends ScrollView {

	private float mXDistance, mYDistance, mLastX, mLastY;

	public AbOuterScrollView(Context context) {
		super(context);
	}

	public AbOuterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbOuterScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Totals restart with each gesture and sum absolute steps, so back-and-forth movement
			// still counts.
			mXDistance = mYDistance = 0f;
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			float curY = ev.getY();
			mXDistance += Math.abs(curX - mLastX);
			mYDistance += Math.abs(curY - mLastY);
			mLastX = curX;
			mLastY = curY;
			// Once the summed horizontal path is longer than the vertical one, super is skipped
			// and the events stay with the child.
			if (mXDistance > mYDistance) {
				return false;
			}
			break;
		}
		// DOWN always reaches super so the ScrollView records the start of a later vertical drag.
		return super.onInterceptTouchEvent(ev);
	}
}
