package com.mc.view.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Wraps one AdapterView or ScrollView child (from XML) between a header above it and a footer
 * below it, both hidden. Pulling down while the child is at its top shows the header; released
 * far enough, it stays shown and onHeaderRefresh fires. Pulling up while the child shows its end
 * does the same with the footer and onFooterLoad. The callers end each with
 * onHeaderRefreshFinish() / onFooterLoadFinish(), which hide the header or footer again.
 */
public class AbPullToRefreshView extends LinearLayout {

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/** Share of the finger's movement that moves the content. */
	private static final float PULL_RATIO = 0.5f;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		public void onFooterLoad(AbPullToRefreshView view);
	}

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	/**
	 * The header height is the pull-down threshold. Header plus footer height is the pull-up
	 * threshold.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	private int mTouchSlop;
	private float mDownX, mDownY, mLastMotionY;
	private boolean mIsPulling;
	private int mPullState;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Added in the constructor, before inflation adds the XML children, so the header is child
		// 0 and sits above the content.
		mHeaderView = new AbListViewHeader(context);
		mHeaderViewHeight = mHeaderView.getHeaderHeight();
		LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeaderViewHeight);
		// Hidden above the top edge; its top margin is what moves during a pull.
		headerParams.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, headerParams);

		mFooterView = new AbListViewFooter(context);
		mFooterViewHeight = mFooterView.getFooterHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header is neither an AdapterView nor a ScrollView, so it is skipped. If several
		// children match, the last one of each kind is used.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}
		// Without a scrollable child, isRefreshViewScroll could never start a pull.
		if (mAdapterView == null && mScrollView == null) {
			throw new IllegalArgumentException(
					"AbPullToRefreshView must contain an AdapterView or a ScrollView");
		}
		// Below the match_parent child, so it is out of sight until the content moves up.
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mFooterViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			// mLastMotionY starts at the down point, so the first move handled in onTouchEvent
			// also counts the slop already travelled.
			mLastMotionY = mDownY;
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, the child loses the gesture and the remaining moves arrive
			// in onTouchEvent.
			if (startPullIfNeeded(e)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch (e.g. an empty list); a pull may still start.
			mDownX = e.getX();
			mDownY = y;
			mLastMotionY = y;
			mIsPulling = false;
			// Taking the down event keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Until a pull starts, moves are consumed without moving anything.
			if (!mIsPulling && !startPullIfNeeded(e)) {
				return true;
			}
			// Measured from the previous move, so the margin follows the finger step by step.
			float deltaY = y - mLastMotionY;
			mLastMotionY = y;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else {
				footerPrepareToLoad(deltaY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsPulling) {
				mIsPulling = false;
				// Example: with a 60dp header and a 50dp footer at density 2 (120 px and 100 px),
				// a refresh needs the margin to go from -120 to 0, which is 240 px of finger
				// travel. A load needs it to reach -220, which is 200 px of travel.
				int topMargin = getHeaderTopMargin();
				if (mPullState == PULL_DOWN_STATE) {
					if (topMargin >= 0) {
						headerRefreshing();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				} else {
					// The margin is negative in this direction, hence the absolute value.
					if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
						footerLoading();
					} else {
						setHeaderTopMargin(-mHeaderViewHeight);
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Starts a pull once the finger has moved past the touch slop, mostly vertically, in a
	 * direction the content cannot scroll any further.
	 */
	private boolean startPullIfNeeded(MotionEvent e) {
		// Measured from the down point, so a slow drag also starts a pull once its total movement
		// passes the slop.
		float deltaY = e.getY() - mDownY;
		float deltaX = e.getX() - mDownX;
		if (Math.abs(deltaY) > mTouchSlop && Math.abs(deltaY) > Math.abs(deltaX)
				&& isRefreshViewScroll(deltaY)) {
			mIsPulling = true;
			return true;
		}
		return false;
	}

	private boolean isRefreshViewScroll(float deltaY) {
		// No new pull starts while a refresh or load is running. The finish methods clear these
		// flags.
		if (mPullRefreshing || mPullLoading) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (!mEnablePullRefresh) {
					return false;
				}
				// No first child means an empty list, which counts as being at the top. Otherwise
				// the first row must be fully shown.
				View first = mAdapterView.getChildAt(0);
				if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& first.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				if (!mEnableLoadMore) {
					return false;
				}
				// The last item must be the adapter's last and must show its bottom inside the
				// padding. An empty list never loads more.
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (last != null
						&& last.getBottom() <= mAdapterView.getHeight()
								- mAdapterView.getPaddingBottom()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0) {
				// The ScrollView is only checked when the AdapterView checks did not already start
				// a pull.
				if (mEnablePullRefresh && mScrollView.getScrollY() == 0) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				// The child's bottom has been reached when its height is no more than the
				// scrolled-in height. Content shorter than the ScrollView always qualifies.
				if (mEnableLoadMore && child != null && child.getMeasuredHeight()
						<= mScrollView.getHeight() + mScrollView.getScrollY()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(float deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0) {
			mHeaderView.setState(AbListViewHeader.STATE_READY);
		} else {
			mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
		}
	}

	private void footerPrepareToLoad(float deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight) {
			mFooterView.setState(AbListViewFooter.STATE_READY);
		} else {
			mFooterView.setState(AbListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Moves the header (and with it the content and footer) by a share of the finger's movement,
	 * never past the hidden position in the wrong direction.
	 */
	private int changingHeaderViewTopMargin(float deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// PULL_RATIO halves the movement: 40 px of finger travel moves the margin 20 px.
		float newTopMargin = params.topMargin + deltaY * PULL_RATIO;
		if (mPullState == PULL_DOWN_STATE) {
			// Reversing the direction stops at the resting margin, so a pull never turns into the
			// other kind.
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		// Margins are ints, so any fraction of a pixel is dropped on each move.
		params.topMargin = Math.round(newTopMargin);
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		// The flag and state are set before the listener runs, so a listener that calls
		// onHeaderRefreshFinish() at once leaves the view hidden and unlocked.
		mPullRefreshing = true;
		mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
		setHeaderTopMargin(0);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mPullLoading = true;
		mFooterView.setState(AbListViewFooter.STATE_LOADING);
		// Lifts the content by exactly the footer's height, so the footer rests at the bottom
		// edge.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onHeaderRefreshFinish() {
		// Both finish methods restore the same resting margin, which hides both the header and the
		// footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
		mPullRefreshing = false;
	}

	/**
	 * Hides the footer again after loading more.
	 */
	public void onFooterLoadFinish() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterView.setState(AbListViewFooter.STATE_NORMAL);
		mPullLoading = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
		mOnFooterLoadListener = footerLoadListener;
	}

	/**
	 * false: pulling down no longer refreshes.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * false: pulling up no longer loads more.
	 */
	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}
}
