// Stand-in for DragSortListView (com.mobeta.android.dslv, Carl Bauer): only the members this app
// calls. A plain ListView that keeps the drop/remove listeners and the drag-scroll profile; it does
// not drag or fling items (the app reorders its rows with its own up/down buttons).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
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
}
