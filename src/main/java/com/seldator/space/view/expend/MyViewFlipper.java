package com.seldator.space.view.expend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

	private float new_x, new_y, old_x, old_y, down_x, down_y;

	private ScrollView myScrollView;

	public ScrollView getMyScrollView() {
		return myScrollView;
	}

	public void setMyScrollView(ScrollView myScrollView) {
		this.myScrollView = myScrollView;
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lets a mostly horizontal drag reach this flipper instead of the enclosing ScrollView, which
	 * would take it for scrolling.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			old_x = ev.getX();
			old_y = ev.getY();
			down_x = old_x;
			down_y = old_y;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			new_x = ev.getX();
			new_y = ev.getY();
			// Compares the whole distance from the down point, so a single sideways step in a
			// mostly vertical drag does not disallow interception for the rest of the gesture.
			if (Math.abs(new_x - down_x) > Math.abs(new_y - down_y)
					&& myScrollView != null)
				myScrollView.requestDisallowInterceptTouchEvent(true);

			// Updated on every move to hold the latest position.
			old_x = new_x;
			old_y = new_y;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
