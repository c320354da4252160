/*
 * Paints one light dot per adapter page, with centers three radii apart, then a darker dot at
 * mCurrentPage plus mPageOffset, so the dark dot slides between dots during a swipe. The bound
 * pager's callbacks update that state and are passed on to mListener. setCurrentItem throws until
 * setViewPager has bound a pager that has an adapter.
 */
package com.mc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of dots for a support ViewPager, the current page drawn filled. Binding makes the indicator
 * the pager's page listener; a caller that later replaces that listener has to call
 * setCurrentItem itself.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final int PAGE_COLOR = 0xFFCCCCCC;
	private static final int FILL_COLOR = 0xFF666666;

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius, 3dp in pixels; the dot size, the spacing and the measured size all derive from
	 * it.
	 */
	private float mRadius;
	private boolean mCentered = true;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	/**
	 * Last scroll state. onPageSelected jumps the dot only when the pager is idle; during a drag
	 * or settle, onPageScrolled moves it instead.
	 */
	private int mScrollState;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(PAGE_COLOR);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(FILL_COLOR);
	}

	/**
	 * true: the dots are centered horizontally; false: they start at the left padding.
	 */
	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// After pages are removed, the stored page can be past the end. The dot snaps to the last
		// page, and the invalidate in setCurrentItem triggers another draw.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		float threeRadius = mRadius * 3;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Span from the first dot's edge to the last dot's edge: 4 dots of radius 3 use 3*9 +
			// 6 = 33 px, and left moves right by half the spare width.
			float used = (count - 1) * threeRadius + 2 * mRadius;
			left += (available - used) / 2f;
		}
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * threeRadius, cy, mRadius, mPaintPage);
		}
		// On page 1 with an offset of 0.5 and a spacing of 9, cx is left + 13.5, halfway between
		// dots 1 and 2.
		float cx = left + (mCurrentPage + mPageOffset) * threeRadius;
		canvas.drawCircle(cx, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Clears the old pager's listener so that pager stops driving this view.
			mViewPager.setOnPageChangeListener(null);
		}
		// An adapter is required because onDraw and measureWidth read its count.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		mPageOffset = 0;
		// Layout is requested because the wrap-content width depends on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mCurrentPage = position;
		// positionOffset is the fraction, from 0 to 1, of the way to the next page.
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY || mViewPager == null
				|| mViewPager.getAdapter() == null) {
			return specSize;
		}
		int count = mViewPager.getAdapter().getCount();
		// Width for dots of diameter 2r with gaps of r, plus padding, plus 1 against truncation: 4
		// dots of radius 3 give 24 + 9 + 1 = 34 px.
		int result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ (count - 1) * mRadius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		// One dot high plus padding, with 1 px against truncation; AT_MOST caps it.
		int result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
