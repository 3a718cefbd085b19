package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports when its content reaches the left edge (top), the right edge
 * (bottom), or scrolls anywhere in between (change).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Scroll border callbacks. onTop: scrolled to the left end; onBottom: scrolled to the right
	 * end; onChange: called on every scroll change.
	 */
	public interface OnBorderListener {
		void onTop();

		void onBottom();

		void onChange();
	}

	private OnBorderListener onBorderListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	/** True when the content is scrolled fully to the left. */
	public boolean isTop() {
		return getScrollX() <= 0;
	}

	/** True when the right end of the content is visible (also when the content fits). */
	public boolean isBottom() {
		View child = getChildAt(0);
		if (child == null) {
			return true;
		}
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		return getScrollX() + visibleWidth >= child.getMeasuredWidth();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null) {
			return;
		}
		if (isTop()) {
			onBorderListener.onTop();
		} else if (isBottom()) {
			onBorderListener.onBottom();
		}
		onBorderListener.onChange();
	}
}
