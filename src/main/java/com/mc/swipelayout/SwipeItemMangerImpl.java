package com.mc.swipelayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which adapter positions are open, so that recycled rows show the right state, and
 * keeps the SwipeLayouts that have been shown. In Single mode at most one row is open: opening a
 * row closes the others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	}

	private static final int INVALID_POSITION = -1;

	/**
	 * Single is the default, and setMode clears all open state.
	 */
	private Mode mMode = Mode.Single;
	private int mOpenPosition = INVALID_POSITION;
	/**
	 * This set is used only in Multiple mode; mOpenPosition is used only in Single mode.
	 */
	private final Set<Integer> mOpenPositions = new HashSet<Integer>();
	/**
	 * Only removeShownLayouts takes layouts out of this set.
	 */
	private final Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();
	/** The position tracker added once to each SwipeLayout ever bound. */
	private final Map<SwipeLayout, PositionMemory> mMemories = new HashMap<SwipeLayout, PositionMemory>();
	private final BaseSwipeAdapter mAdapter;

	public SwipeItemMangerImpl(BaseSwipeAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Ties the SwipeLayout in a row view to the row's position and gives it that position's open
	 * state.
	 */
	public void bind(View rowView, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(resId);
		if (swipeLayout == null) {
			throw new IllegalStateException("can not find SwipeLayout in target view");
		}
		PositionMemory memory = mMemories.get(swipeLayout);
		// The listener is added only the first time a layout is seen, so rebinding a recycled row
		// never stacks listeners.
		if (memory == null) {
			memory = new PositionMemory();
			swipeLayout.addSwipeListener(memory);
			mMemories.put(swipeLayout, memory);
		}
		// A recycled layout now reports swipes for its new position.
		memory.position = position;
		mShownLayouts.add(swipeLayout);
		// No animation and no listener events, so a recycled row does not slide or rewrite state
		// when shown.
		if (isOpen(position)) {
			swipeLayout.open(false);
		} else {
			swipeLayout.close(false);
		}
	}

	@Override
	public void openItem(int position) {
		if (mMode == Mode.Multiple) {
			mOpenPositions.add(position);
		} else {
			mOpenPosition = position;
		}
		// Redraws the rows so that bind applies the new state to the layouts on screen.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		if (mMode == Mode.Multiple) {
			mOpenPositions.remove(position);
		} else if (mOpenPosition == position) {
			mOpenPosition = INVALID_POSITION;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : new ArrayList<SwipeLayout>(mShownLayouts)) {
			if (s != layout) {
				// An animated close; when it ends, the layout's onClose updates the open
				// positions.
				s.close();
			}
		}
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		List<Integer> items = new ArrayList<Integer>();
		if (mMode == Mode.Multiple) {
			items.addAll(mOpenPositions);
		} else if (mOpenPosition != INVALID_POSITION) {
			items.add(mOpenPosition);
		}
		return items;
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout s : mShownLayouts) {
			// Asks each layout, so the result reflects what is on screen rather than the stored
			// positions.
			if (s.isOpened()) {
				layouts.add(s);
			}
		}
		return layouts;
	}

	@Override
	public boolean isOpen(int position) {
		if (mMode == Mode.Multiple) {
			return mOpenPositions.contains(position);
		}
		return mOpenPosition == position;
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
		mOpenPositions.clear();
		mOpenPosition = INVALID_POSITION;
	}

	/**
	 * Follows one SwipeLayout's swipes and records them for the position it currently shows.
	 */
	private class PositionMemory extends SimpleSwipeListener {
		int position = INVALID_POSITION;

		@Override
		public void onStartOpen(SwipeLayout layout) {
			// Closing the others as soon as a drag starts keeps at most one row sliding open in
			// Single mode.
			if (mMode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			if (mMode == Mode.Multiple) {
				mOpenPositions.add(position);
			} else {
				closeAllExcept(layout);
				mOpenPosition = position;
			}
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (mMode == Mode.Multiple) {
				mOpenPositions.remove(position);
			} else if (mOpenPosition == position) {
				mOpenPosition = INVALID_POSITION;
			}
		}
	}
}
