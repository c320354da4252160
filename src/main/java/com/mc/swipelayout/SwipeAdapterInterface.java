/*
 * Adapter contract mapping each item position to the resource id of its swipe layout.
 */
package com.mc.swipelayout;

public interface SwipeAdapterInterface {
	public int getSwipeLayoutResourceId(int position);
}
