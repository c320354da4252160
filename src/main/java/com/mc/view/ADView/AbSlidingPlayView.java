/*
 * mPages is the one list behind the adapter, the dot row and the click lookup, and every change to
 * it goes through pagesChanged. Autoplay is mPlayRunnable reposting itself on mHandler while
 * mPlaying is set. startPlay, the end of a touch and attaching each remove any pending post before
 * posting again, so at most one is queued; detaching removes it. A horizontal drag asks the
 * parent, or mParentScrollView if set, not to intercept.
 */
package com.mc.view.ADView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-playing carousel: an inner ViewPager with a row of dots over its bottom edge.
 * addView(View) and removeAllViews() work on the pages, not on this layout's children. A tap on a
 * page is reported with the page index; a horizontal drag keeps the parent ScrollView from
 * taking the gesture.
 */
public class AbSlidingPlayView extends LinearLayout {

	/** Time each page stays before the next one slides in. */
	private static final long PLAY_INTERVAL = 5000;
	/**
	 * Unselected dots are partly transparent white; the selected dot below is opaque white.
	 */
	private static final int DOT_COLOR = 0x88FFFFFF;
	private static final int DOT_SELECTED_COLOR = 0xFFFFFFFF;

	public interface AbOnItemClickListener {
		public void onClick(int position);
	}

	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	/**
	 * List order is page order: the dot index, the pager position and the position given to the
	 * click listener all come from it.
	 */
	private final ArrayList<View> mPages = new ArrayList<View>();
	private PagerAdapter mAdapter;
	private AbOnItemClickListener mOnItemClickListener;
	/**
	 * When set, this view gets requestDisallowInterceptTouchEvent instead of the direct parent, so
	 * a ScrollView further up the tree can be reached.
	 */
	private ScrollView mParentScrollView;

	private final Handler mHandler = new Handler();
	private boolean mPlaying;
	private float mDownX, mDownY;

	private final Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying) {
				return;
			}
			int count = mPages.size();
			if (count > 1) {
				// Wraps to the first page: with 3 pages, item 2 moves to (2+1)%3 = 0. With one
				// page or none the pager does not move, but the runnable keeps reposting.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	private final View.OnClickListener mPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The index is looked up at click time, so it stays right as pages are added; a view
			// no longer in mPages gives -1 and is ignored.
			int position = mPages.indexOf(v);
			if (mOnItemClickListener != null && position >= 0) {
				mOnItemClickListener.onClick(position);
			}
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		FrameLayout frame = new FrameLayout(context);
		mViewPager = new ViewPager(context);
		frame.addView(mViewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mNavLayout = new LinearLayout(context);
		mNavLayout.setOrientation(HORIZONTAL);
		mNavLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dip(5);
		mNavLayout.setPadding(pad, pad, pad, pad);
		frame.addView(mNavLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		// Uses super.addView because this class's addView adds pages; calling it here would make
		// the frame a page.
		super.addView(frame, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = mPages.get(position);
				// A page still attached from an earlier instantiation is detached first, since
				// ViewGroup.addView throws for a child that already has a parent.
				if (page.getParent() != null) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				int index = mPages.indexOf(object);
				// Returning POSITION_NONE for removed pages makes notifyDataSetChanged destroy
				// them after removeAllViews instead of keeping stale views.
				return index >= 0 ? index : POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
			}
		});
	}

	/**
	 * Adds a page (not a child of this layout).
	 */
	@Override
	public void addView(View child) {
		addPage(child);
		pagesChanged();
	}

	public void addViews(List<View> views) {
		for (View v : views) {
			addPage(v);
		}
		pagesChanged();
	}

	/**
	 * Removes all pages; the pager and the dots stay.
	 */
	@Override
	public void removeAllViews() {
		mPages.clear();
		pagesChanged();
	}

	private void addPage(View page) {
		// A page that has its own click listener (ConstructionFlowActivity's adverts) keeps it.
		if (!page.hasOnClickListeners()) {
			page.setOnClickListener(mPageClickListener);
		}
		mPages.add(page);
	}

	private void pagesChanged() {
		mAdapter.notifyDataSetChanged();
		mNavLayout.removeAllViews();
		// One 7dp dot per page, with 3dp margins on each side; the row is rebuilt from scratch on
		// every change.
		int size = dip(7);
		for (int i = 0; i < mPages.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = dip(3);
			mNavLayout.addView(dot, lp);
		}
		// New dots have no background until updateNav colours them.
		updateNav();
	}

	private void updateNav() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mNavLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? DOT_SELECTED_COLOR : DOT_COLOR);
			mNavLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	/**
	 * Horizontal position of the dots, a Gravity constant such as Gravity.CENTER_HORIZONTAL.
	 */
	public void setNavHorizontalGravity(int horizontalGravity) {
		mNavLayout.setGravity(horizontalGravity);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Starts moving to the next page every few seconds; pages added later are included.
	 */
	public void startPlay() {
		mPlaying = true;
		mHandler.removeCallbacks(mPlayRunnable);
		// Removing first keeps repeated startPlay calls from queueing two runnables; the first
		// move comes one full interval later.
		mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// No automatic page change under the user's finger.
			mHandler.removeCallbacks(mPlayRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares the total movement since the down event. A move of dx 30 and dy 10 counts
			// as horizontal, so the parent is told not to intercept and the pager keeps the swipe.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				ViewParent parent = mParentScrollView != null ? mParentScrollView
						: getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Restarts the full interval after the finger lifts, but only if startPlay was called.
			if (mPlaying) {
				mHandler.removeCallbacks(mPlayRunnable);
				mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposts after reattaching, because onDetachedFromWindow removed the pending runnable.
		if (mPlaying) {
			mHandler.removeCallbacks(mPlayRunnable);
			mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so it does not keep paging a view that is no longer in a window.
		mHandler.removeCallbacks(mPlayRunnable);
		super.onDetachedFromWindow();
	}

	private int dip(float dp) {
		// Converts dp to pixels, truncated: at density 2, dip(7) is 14.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
