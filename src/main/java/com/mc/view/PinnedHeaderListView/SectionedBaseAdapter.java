package com.mc.view.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over sections of items. Each section takes one header row followed by its items, so
 * sections of 3 and 2 items give the flat rows H0 0 1 2 H1 0 1. Subclasses describe the sections;
 * the flat list methods are implemented here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	/**
	 * Item rows and header rows use separate view types, so a convertView passed to getItemView or
	 * getSectionHeaderView always comes from a row of the same kind. Both values must stay below
	 * getViewTypeCount().
	 */
	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView,
			ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Every section adds its items plus one header row, even a section with no items. Sections of
	 * 3, 0 and 2 items give 4 + 1 + 3 = 8 rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * The item behind a flat row; null for a section header row.
	 */
	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Header rows have no item id; they report -1.
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position),
				getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView,
				parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	/**
	 * For sections of 3 and 2 items, the header positions are the running section starts 0 and 4.
	 * Positions at or past getCount() return false.
	 */
	@Override
	public boolean isSectionHeader(int position) {
		int sectionStart = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			sectionStart += getCountForSection(i) + 1;
		}
		return false;
	}

	/**
	 * The section that a flat row (header or item) belongs to.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int sectionStart = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				return i;
			}
			sectionStart = sectionEnd;
		}
		// A position outside 0..getCount()-1 falls back to section 0.
		return 0;
	}

	/**
	 * The index of a flat row inside its section; -1 for the section's header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				// The header row at sectionStart gives -1. In the class example, flat row 5 lies
				// in section 1, which starts at 4, so it is item 5 - 4 - 1 = 0.
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}
}
