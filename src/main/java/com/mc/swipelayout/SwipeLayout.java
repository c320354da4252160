package com.mc.swipelayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that can be dragged sideways. The last child is the surface; the first child is the
 * bottom view, laid out just right of the surface and pulled in with it when the surface is
 * dragged to the left (so a closed row never shows it). On release the row settles open or
 * closed. A tap on a closed row that sits in an AdapterView is passed on as that list's item
 * click; a tap on an open row closes it.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		public void onStartOpen(SwipeLayout layout);

		public void onOpen(SwipeLayout layout);

		public void onStartClose(SwipeLayout layout);

		public void onClose(SwipeLayout layout);

		public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		public void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	/**
	 * In dp per second; the constructor scales it by density, e.g. 400 × 2.0 = 800 px/s on a
	 * density-2 screen.
	 */
	private static final int MIN_FLING_VELOCITY_DP = 400;

	private static final int STATUS_CLOSE = 0;
	private static final int STATUS_MIDDLE = 1;
	private static final int STATUS_OPEN = 2;

	private final ViewDragHelper mDragHelper;
	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private boolean mSwipeEnabled = true;
	/** Resting state used when laying out while no drag or settle is going on. */
	private boolean mOpen;
	/**
	 * Set in dispatchSwipeEvent from the surface offset: 0 is closed, minus the bottom width is
	 * open, anything else is middle.
	 */
	private int mStatus = STATUS_CLOSE;

	private float mDownX, mDownY;
	private boolean mIsBeingDragged;
	/**
	 * Cleared once the finger moves past the slop in either direction, or when a drag starts.
	 */
	private boolean mMaybeTap;

	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances the settle by one frame and posts again until the helper reports it is
			// done.
			if (mDragHelper.continueSettling(false)) {
				ViewCompat.postOnAnimation(SwipeLayout.this, this);
			}
		}
	};

	private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Capture only follows a horizontal drag confirmed in handleTouch, so a vertical move
			// stays with the list.
			return mIsBeingDragged && (child == getSurfaceView() || child == getBottomView());
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Zero when there is no visible bottom view.
			return getBottomWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int closedLeft = getPaddingLeft();
			if (child == getBottomView()) {
				View surface = getSurfaceView();
				closedLeft += surface == null ? 0 : surface.getMeasuredWidth();
			}
			// Keeps a view between its closed left and its closed left minus the bottom width.
			// E.g. padding 0, surface 300, bottom 120: the surface stays in [-120, 0] and the
			// bottom view in [180, 300].
			return Math.max(closedLeft - getBottomWidth(), Math.min(closedLeft, left));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// No vertical movement.
			return getPaddingTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			View surface = getSurfaceView();
			View bottom = getBottomView();
			// The two views move together.
			if (changedView == surface && bottom != null) {
				// Offsetting the other view directly does not go back through the helper, so no
				// second callback fires.
				bottom.offsetLeftAndRight(dx);
			} else if (changedView == bottom && surface != null) {
				surface.offsetLeftAndRight(dx);
			}
			dispatchSwipeEvent();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				l.onHandRelease(SwipeLayout.this, xvel, yvel);
			}
			float minVelocity = mDragHelper.getMinVelocity();
			boolean open;
			// A fling left past the minimum velocity opens the row and a fling right closes it.
			// Otherwise the row opens only past half the bottom width, e.g. an offset below -60
			// for a 120 px bottom view.
			if (xvel < -minVelocity) {
				open = true;
			} else if (xvel > minVelocity) {
				open = false;
			} else {
				open = getSurfaceOffset() < -getBottomWidth() / 2;
			}
			if (open) {
				open();
			} else {
				close();
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				// Once settled, the resting state follows the last status so later layout passes
				// keep it.
				mOpen = mStatus == STATUS_OPEN;
			}
		}
	};

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDragHelper = ViewDragHelper.create(this, mDragCallback);
		// Slower releases settle by position (like DrawerLayout's 400dp/s).
		mDragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP
				* getResources().getDisplayMetrics().density);
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	/** The last child. */
	private View getSurfaceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	/** The first child, when there are at least two. */
	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private int getBottomWidth() {
		View bottom = getBottomView();
		// A gone bottom view counts as width 0, which also stops a drag from starting.
		return bottom == null || bottom.getVisibility() == GONE ? 0 : bottom.getMeasuredWidth();
	}

	private int getSurfaceOffset() {
		View surface = getSurfaceView();
		// 0 when closed, negative when open, e.g. -120 with a 120 px bottom view.
		return surface == null ? 0 : surface.getLeft() - getPaddingLeft();
	}

	/** True when the row rests open (or is settling open). */
	boolean isOpened() {
		return mStatus == STATUS_OPEN || mOpen;
	}

	/** Slides the surface to the left until the whole bottom view shows. */
	public void open() {
		open(true);
	}

	/** Slides the surface back over the bottom view. */
	public void close() {
		close(true);
	}

	void open(boolean smooth) {
		moveTo(true, smooth);
	}

	void close(boolean smooth) {
		moveTo(false, smooth);
	}

	private void moveTo(boolean open, boolean smooth) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		// Needs a surface that has been laid out; before the first layout the jump branch is
		// taken.
		if (smooth && surface.getWidth() > 0) {
			int left = getPaddingLeft() - (open ? getBottomWidth() : 0);
			if (mDragHelper.smoothSlideViewTo(surface, left, getPaddingTop())) {
				// False means there is nothing to move, so only the resting state is set.
				ViewCompat.postOnAnimation(this, mSettleRunnable);
			} else {
				mOpen = open;
			}
		} else {
			// Jumps without telling the listeners; used when a recycled row is rebound.
			if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
				// Stops any running drag or settle so that onLayout places the row from mOpen.
				mDragHelper.abort();
			}
			mOpen = open;
			mStatus = open ? STATUS_OPEN : STATUS_CLOSE;
			requestLayout();
		}
	}

	private void dispatchSwipeEvent() {
		int offset = getSurfaceOffset();
		int bottomWidth = getBottomWidth();
		int status;
		// Checked before open, so with no bottom width an offset of 0 reads as closed.
		if (offset == 0) {
			status = STATUS_CLOSE;
		} else if (offset == -bottomWidth) {
			status = STATUS_OPEN;
		} else {
			status = STATUS_MIDDLE;
		}
		int previous = mStatus;
		mStatus = status;
		View surface = getSurfaceView();
		int top = surface == null ? 0 : surface.getTop() - getPaddingTop();
		// Iterates over a copy, so a listener may add listeners during the dispatch.
		for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
			// For each listener the order is start, then update, then open or close.
			if (previous != status) {
				if (previous == STATUS_CLOSE) {
					l.onStartOpen(this);
				} else if (previous == STATUS_OPEN) {
					l.onStartClose(this);
				}
			}
			l.onUpdate(this, offset, top);
			if (previous != status) {
				if (status == STATUS_OPEN) {
					l.onOpen(this);
				} else if (status == STATUS_CLOSE) {
					l.onClose(this);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View surface = getSurfaceView();
		if (surface == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int pl = getPaddingLeft();
		int pt = getPaddingTop();
		int offset;
		// While dragging or settling, the current offset is kept, so a layout pass mid-drag does
		// not snap the row.
		if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			offset = mOpen ? -getBottomWidth() : 0;
		} else {
			offset = getSurfaceOffset();
		}
		int surfaceLeft = pl + offset;
		surface.layout(surfaceLeft, pt, surfaceLeft + surface.getMeasuredWidth(),
				pt + surface.getMeasuredHeight());
		View bottomView = getBottomView();
		if (bottomView != null) {
			// The bottom view sits flush against the surface's right edge.
			int bottomLeft = surfaceLeft + surface.getMeasuredWidth();
			bottomView.layout(bottomLeft, pt, bottomLeft + bottomView.getMeasuredWidth(),
					pt + bottomView.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return false;
		}
		handleTouch(ev);
		// Takes the gesture from the children only once a horizontal drag starts, so taps still
		// reach them.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		// Decided before handleTouch, because it clears mIsBeingDragged on ACTION_UP.
		boolean tap = action == MotionEvent.ACTION_UP && mMaybeTap && !mIsBeingDragged;
		handleTouch(ev);
		if (tap) {
			if (isOpened()) {
				close();
			} else {
				performAdapterViewItemClick();
			}
		}
		// Consumes every event so that the rest of the gesture comes here.
		return true;
	}

	/**
	 * Feeds the drag helper, which only captures a view once the finger has moved more
	 * horizontally than vertically past the touch slop; a mostly vertical move is left to the
	 * parent (a list scroll).
	 */
	private void handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			mMaybeTap = true;
			mDragHelper.processTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				int slop = mDragHelper.getTouchSlop();
				// A drag needs a bottom view to reveal; without one, a horizontal move only
				// cancels the tap.
				if (dx > slop && dx > dy && getBottomWidth() > 0) {
					mIsBeingDragged = true;
					mMaybeTap = false;
					ViewParent parent = getParent();
					if (parent != null) {
						// Keeps the list from taking over the gesture once the row is being
						// dragged.
						parent.requestDisallowInterceptTouchEvent(true);
					}
				} else if (dx > slop || dy > slop) {
					mMaybeTap = false;
				}
			}
			mDragHelper.processTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragHelper.processTouchEvent(ev);
			mIsBeingDragged = false;
			break;
		default:
			mDragHelper.processTouchEvent(ev);
			break;
		}
	}

	private void performAdapterViewItemClick() {
		View row = this;
		ViewParent parent = getParent();
		// row ends as the ancestor that is the AdapterView's direct child, which is the view whose
		// position is looked up.
		while (parent instanceof View) {
			if (parent instanceof AdapterView<?>) {
				AdapterView<?> adapterView = (AdapterView<?>) parent;
				int position = adapterView.getPositionForView(row);
				if (position != AdapterView.INVALID_POSITION) {
					adapterView.performItemClick(row, position,
							adapterView.getItemIdAtPosition(position));
				}
				// Stops at the first AdapterView, even when it has no valid position for the row.
				return;
			}
			row = (View) parent;
			parent = parent.getParent();
		}
	}
}
