/*
 * Contract for tracking open swipe rows: open or close by position, close all but one layout,
 * query open positions and layouts, and get or set the SwipeItemMangerImpl Mode.
 */
package com.mc.swipelayout;

import java.util.List;

public interface SwipeItemMangerInterface {

	public void openItem(int position);

	public void closeItem(int position);

	public void closeAllExcept(SwipeLayout layout);

	public void removeShownLayouts(SwipeLayout layout);

	public List<Integer> getOpenItems();

	public List<SwipeLayout> getOpenLayouts();

	public boolean isOpen(int position);

	public SwipeItemMangerImpl.Mode getMode();

	public void setMode(SwipeItemMangerImpl.Mode mode);
}
