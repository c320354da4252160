/*
 * onScroll picks the section whose header is pinned and works out how far the next header pushes
 * it up. It also hides the list's own header row where the pinned copy covers it. dispatchDraw
 * then paints the pinned view over the children. That view is fetched from the adapter with
 * mCurrentHeader as the view to reuse, and is measured and laid out by hand, since it is never a
 * child. setAdapter needs a PinnedSectionedHeaderAdapter, and the click listener needs a
 * SectionedBaseAdapter.
 */
package com.mc.view.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a sectioned adapter that keeps the header of the topmost section drawn at the
 * top; the next section's header pushes it up as it arrives. Item clicks are reported as
 * (section, position in section) through PinnedHeaderListView.OnItemClickListener.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * What the list needs from its adapter to find and draw the pinned header.
	 */
	public static interface PinnedSectionedHeaderAdapter {
		public boolean isSectionHeader(int position);

		public int getSectionForPosition(int position);

		public View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		public int getCount();
	}

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * -1 means no section is pinned yet, so the first header is always measured.
	 */
	private int mCurrentSection = -1;
	/**
	 * Vertical shift of the pinned header: zero normally, negative while the next header pushes it
	 * up.
	 */
	private float mHeaderOffset;
	/**
	 * Width mode from the last onMeasure, reused when measuring the pinned header.
	 */
	private int mWidthMode;

	public PinnedHeaderListView(Context context) {
		super(context);
		// The list listens to its own scrolling. setOnScrollListener is not overridden, so a
		// caller's listener would replace this one.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		mCurrentSection = -1;
		// The cast throws ClassCastException for an adapter without the interface. The header
		// state is reset first, so no header from the old adapter is drawn.
		mAdapter = (PinnedSectionedHeaderAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int headerCount = getHeaderViewsCount();
		// Nothing is pinned while the list is empty or while its addHeaderView rows are still at
		// the top. Rows hidden by an earlier scroll are made visible again.
		if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem < headerCount) {
			mCurrentHeader = null;
			mHeaderOffset = 0f;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			return;
		}
		// Converts a list position to an adapter position: with one header view, firstVisibleItem
		// 5 becomes adapter position 4.
		int first = firstVisibleItem - headerCount;
		int section = mAdapter.getSectionForPosition(first);
		mCurrentHeader = getSectionHeaderView(section, mCurrentHeader);
		mHeaderOffset = 0f;

		int adapterCount = mAdapter.getCount();
		// Child i shows adapter position first + i; the adapterCount bound skips footer rows.
		for (int i = 0; i < visibleItemCount && first + i < adapterCount; i++) {
			if (!mAdapter.isSectionHeader(first + i)) {
				continue;
			}
			View header = getChildAt(i);
			if (header == null) {
				continue;
			}
			float headerTop = header.getTop();
			float pinnedHeight = mCurrentHeader.getMeasuredHeight();
			// Shown again first, so a header hidden on an earlier scroll reappears once it moves
			// down.
			header.setVisibility(VISIBLE);
			// With the pinned header 40 px high and the next 40 px header at top 25, the offset is
			// 25 - 40 = -15.
			if (headerTop > 0 && headerTop <= pinnedHeight) {
				// The next section's header is pushing the pinned one up.
				mHeaderOffset = headerTop - header.getHeight();
			} else if (headerTop <= 0) {
				// The pinned copy is drawn in its place.
				header.setVisibility(INVISIBLE);
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private View getSectionHeaderView(int section, View oldView) {
		// A new section, or nothing to reuse, forces a remeasure.
		boolean changed = section != mCurrentSection || oldView == null;
		View view = mAdapter.getSectionHeaderView(section, oldView, this);
		if (view.getLayoutParams() == null) {
			// A header inflated without a parent has none, and TextView.setText needs them when
			// the view is reused.
			view.setLayoutParams(generateDefaultLayoutParams());
		}
		if (changed) {
			mCurrentSection = section;
		}
		ensurePinnedHeaderLayout(view, changed);
		return view;
	}

	private void ensurePinnedHeaderLayout(View header, boolean force) {
		// Otherwise, only a header that asked for layout, for example after its text changed, is
		// measured again.
		if (!force && !header.isLayoutRequested()) {
			return;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
		int heightSpec;
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// A fixed height in the layout params is used exactly; otherwise the header takes its
		// content height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		header.measure(widthSpec, heightSpec);
		// Laid out at 0,0 because dispatchDraw positions it with a canvas translation.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned header covers the rows under it.
		super.dispatchDraw(canvas);
		if (mAdapter == null || mCurrentHeader == null) {
			return;
		}
		int save = canvas.save();
		canvas.translate(0, mHeaderOffset);
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(save);
	}

	public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	/**
	 * Splits a click into a section header click or an item click inside a section.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter;
			int position = rawPosition;
			if (adapterView.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter wrapper = (HeaderViewListAdapter) adapterView.getAdapter();
				// Removes the addHeaderView rows: with 2 header views, raw position 2 becomes
				// adapter position 0.
				position -= wrapper.getHeadersCount();
				if (position < 0 || position >= wrapper.getWrappedAdapter().getCount()) {
					return; // a list header or footer view
				}
				adapter = (SectionedBaseAdapter) wrapper.getWrappedAdapter();
			} else {
				adapter = (SectionedBaseAdapter) adapterView.getAdapter();
			}
			int section = adapter.getSectionForPosition(position);
			int positionInSection = adapter.getPositionInSectionForPosition(position);
			// A position in section of -1 is taken as a click on that section's header row.
			if (positionInSection == -1) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, positionInSection, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section,
				int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section,
				long id);
	}
}
