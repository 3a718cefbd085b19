package com.seldator.space.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * "Add to cart" animation: a small view (the ball) flies on an arc from the centre of one view to
 * the centre of another, drawn on a transparent layer over the activity's window.
 */
public class ShopCartAni {

	/** Follows the flight of the ball. */
	public interface Listener {
		void onStart();

		void onRepeat();

		void onEnd();
	}

	private static final long DURATION = 800;

	private Activity activity;
	private FrameLayout animLayer;

	public ShopCartAni(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Puts ball over the centre of from and moves it to the centre of to: horizontally at an even
	 * speed, vertically accelerating, which gives the arc. The ball is removed when it arrives.
	 */
	public void start(final View ball, View from, View to, final Listener listener) {
		final FrameLayout layer = getAnimLayer();
		if (layer == null || ball == null || from == null || to == null) {
			return;
		}
		if (ball.getParent() instanceof ViewGroup) {
			((ViewGroup) ball.getParent()).removeView(ball);
		}
		ball.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int ballW = ball.getMeasuredWidth();
		int ballH = ball.getMeasuredHeight();

		int[] layerLoc = new int[2];
		layer.getLocationInWindow(layerLoc);
		int[] fromLoc = new int[2];
		from.getLocationInWindow(fromLoc);
		int[] toLoc = new int[2];
		to.getLocationInWindow(toLoc);

		int startX = fromLoc[0] - layerLoc[0] + from.getWidth() / 2 - ballW / 2;
		int startY = fromLoc[1] - layerLoc[1] + from.getHeight() / 2 - ballH / 2;
		int endX = toLoc[0] - layerLoc[0] + to.getWidth() / 2 - ballW / 2;
		int endY = toLoc[1] - layerLoc[1] + to.getHeight() / 2 - ballH / 2;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startX;
		lp.topMargin = startY;
		layer.addView(ball, lp);
		ball.setVisibility(View.VISIBLE);

		TranslateAnimation moveX = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				endX - startX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		moveX.setInterpolator(new LinearInterpolator());
		TranslateAnimation moveY = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY - startY);
		moveY.setInterpolator(new AccelerateInterpolator());

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onRepeat();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ball.setVisibility(View.GONE);
				// Removing a view from inside its own animation callback is unsafe while drawing.
				layer.post(new Runnable() {
					@Override
					public void run() {
						layer.removeView(ball);
					}
				});
				if (listener != null) {
					listener.onEnd();
				}
			}
		});
		ball.startAnimation(set);
	}

	/** A transparent full-window layer on top of the activity's content, created once. */
	private FrameLayout getAnimLayer() {
		if (animLayer != null && animLayer.getParent() != null) {
			return animLayer;
		}
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View decor = activity.getWindow().getDecorView();
		if (!(decor instanceof ViewGroup)) {
			return null;
		}
		animLayer = new FrameLayout(activity);
		animLayer.setClickable(false);
		animLayer.setFocusable(false);
		((ViewGroup) decor).addView(animLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return animLayer;
	}
}
