/*
 * Every constructor ends in init(), which gives the list one layout animation built from a 200 ms
 * fade from transparent to fully opaque.
 */
package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose rows fade in one after another when the list first lays them out.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final long FADE_DURATION = 200;

	public AnimatedExpandableListView(Context context) {
		super(context);
		init();
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(FADE_DURATION);
		// The delay of 0.1 is a fraction of the fade's duration, so each row starts 20 ms after
		// the one before it; the fifth row starts at 80 ms and is opaque at 280 ms.
		LayoutAnimationController controller = new LayoutAnimationController(fadeIn, 0.1f);
		setLayoutAnimation(controller);
	}
}
