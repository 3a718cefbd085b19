// Stand-in for DragSortListView (com.mobeta.android.dslv, Carl Bauer): only the members this app
// calls. A ListView whose rows are dragged as the library's default controller does: a row held
// (a long press) follows the finger and, let go, is dropped where the finger is (DropListener.drop);
// moved sideways by more than half the list's width, it is flung away (RemoveListener.remove). The
// positions exclude header views. It draws no floating row and does not scroll while dragging.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** Told that the item at adapter position from was dropped at position to. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Told that the item at adapter position which was removed (flung away). */
	public interface RemoveListener {
		void remove(int which);
	}

	/** Scroll speed (px/ms) while dragging near an edge; w in [0,1] is the depth into the region. */
	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragScrollProfile scrollProfile;

	/** Inflated from the app's layout. */
	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragScrollProfile(DragScrollProfile ssp) {
		scrollProfile = ssp;
	}

	/** Where the finger went down, and the row being dragged (-1: none). */
	private float downX, downY;
	private long downTime;
	private int dragged = -1;

	/** The rows, without header and footer views. */
	private int rows() {
		return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/** The row under the point, kept within the rows. */
	private int rowAt(float x, float y) {
		int p = pointToPosition((int) x, (int) y);
		if (p < 0) {
			p = y > downY ? Integer.MAX_VALUE : 0;
		}
		return Math.max(0, Math.min(rows() - 1, p - getHeaderViewsCount()));
	}

	/** Follows the finger; whether the event belongs to a drag. */
	private boolean drag(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			dragged = -1;
			return false;
		}
		if (dragged < 0) {
			int p = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
			if (action == MotionEvent.ACTION_MOVE && p >= 0 && p < rows()
					&& ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
				dragged = p;
			}
			return dragged >= 0;
		}
		if (action == MotionEvent.ACTION_UP) {
			int from = dragged;
			dragged = -1;
			if (Math.abs(ev.getX() - downX) > getWidth() / 2f) {
				if (removeListener != null) {
					removeListener.remove(from);
				}
			} else if (dropListener != null) {
				dropListener.drop(from, rowAt(downX, ev.getY()));
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			dragged = -1;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return drag(ev) || super.onTouchEvent(ev);
	}
}
