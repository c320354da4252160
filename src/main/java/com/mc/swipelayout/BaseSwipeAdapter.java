package com.mc.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for rows holding a SwipeLayout. Subclasses create a row in generateView and fill it in
 * fillValues; getView binds the row's SwipeLayout (found by getSwipeLayoutResourceId) to the item
 * manager, which keeps each position's open state across recycling.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * Built in the field initializer with this adapter, so each adapter instance has its own
	 * manager.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	/**
	 * @return the id of the SwipeLayout inside the row view
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Creates a new row view; no data is filled in here.
	 */
	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * Fills a new or recycled row view with the data of position.
	 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		// Bind comes before fillValues so the row already shows its position's open state. Bind
		// throws if the SwipeLayout id is not found in the row.
		mItemManger.bind(v, position);
		fillValues(position, v);
		return v;
	}

	@Override
	public void openItem(int position) {
		mItemManger.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mItemManger.removeShownLayouts(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();
	}

	@Override
	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	@Override
	public SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	@Override
	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}
}
