package com.seldator.space.view.expend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.seldator.space.view.RefreshListView;

/**
 * Sectioned list ({@link SectionedBaseAdapter}) whose current section header stays pinned at the
 * top while its rows scroll under it; the next header pushes it away. Being a
 * {@link RefreshListView}, it also has pull-down refresh and load-more.
 */
public class PinnedHeaderListView extends RefreshListView {

	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	private float mHeaderOffset;
	private int mWidthMode;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int listHeaders = getHeaderViewsCount();
		if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem < listHeaders) {
			// The top of the list (refresh header) is visible: headers sit in their rows.
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			return;
		}

		int first = firstVisibleItem - listHeaders;
		if (first >= mAdapter.getCount()) {
			mCurrentHeader = null;
			return;
		}
		mCurrentHeader = mAdapter.getSectionHeaderView(mAdapter.getSectionForPosition(first), mCurrentHeader, this);
		ensurePinnedHeaderLayout(mCurrentHeader);

		mHeaderOffset = 0.0f;
		for (int i = first; i < first + visibleItemCount && i < mAdapter.getCount(); i++) {
			if (mAdapter.isSectionHeader(i)) {
				View header = getChildAt(i - first);
				if (header == null) {
					continue;
				}
				float headerTop = header.getTop();
				float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
				header.setVisibility(VISIBLE);
				if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
					// The next header pushes the pinned one up.
					mHeaderOffset = headerTop - header.getHeight();
				} else if (headerTop <= 0) {
					// Covered by the pinned copy.
					header.setVisibility(INVISIBLE);
				}
			}
		}
		invalidate();
	}

	private void ensurePinnedHeaderLayout(View header) {
		if (header.isLayoutRequested() || header.getWidth() != getMeasuredWidth()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
			int heightSpec;
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			header.measure(widthSpec, heightSpec);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (mWidthMode == MeasureSpec.UNSPECIFIED || mWidthMode == MeasureSpec.AT_MOST) {
			mWidthMode = MeasureSpec.EXACTLY;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || mCurrentHeader == null) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(0, mHeaderOffset);
		// The pinned header is drawn over the rows, clipped to its own height.
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
