package com.seldator.space.view.expend;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections: each section is a header row followed by its item rows. A
 * subclass gives the sections and rows by (section, position in section); this class maps them
 * onto flat list positions. Headers and items are separate view types, so a recycled header is
 * never handed to getItemView or the other way round. {@link PinnedHeaderListView} pins the
 * headers.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	/** Flat position -> section, and flat position -> position within its section. */
	private SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
	private SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
	/** Section -> number of its items. */
	private SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();
	private int mCount = -1;
	private int mSectionCount = -1;

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		mSectionCache.clear();
		mSectionPositionCache.clear();
		mSectionCountCache.clear();
		mCount = -1;
		mSectionCount = -1;
	}

	@Override
	public final int getCount() {
		if (mCount >= 0) {
			return mCount;
		}
		int count = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			count += internalGetCountForSection(i);
			count++; // the section header
		}
		mCount = count;
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView,
				parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	public final int getSectionForPosition(int position) {
		locate(position);
		Integer section = mSectionCache.get(position);
		return section == null ? 0 : section;
	}

	/** Position of the row within its section; -1 for a section header. */
	private int getPositionInSectionForPosition(int position) {
		locate(position);
		Integer positionInSection = mSectionPositionCache.get(position);
		return positionInSection == null ? 0 : positionInSection;
	}

	/** Caches the section of position and its place there; a position past the end is left out. */
	private void locate(int position) {
		if (mSectionCache.get(position) != null) {
			return;
		}
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				mSectionCache.put(position, i);
				mSectionPositionCache.put(position, position - sectionStart - 1);
				return;
			}
			sectionStart = sectionEnd;
		}
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	private int internalGetCountForSection(int section) {
		Integer cached = mSectionCountCache.get(section);
		if (cached != null) {
			return cached;
		}
		int count = getCountForSection(section);
		mSectionCountCache.put(section, count);
		return count;
	}

	private int internalGetSectionCount() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}
}
