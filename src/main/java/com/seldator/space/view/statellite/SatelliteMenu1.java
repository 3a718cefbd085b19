/*
 * Builds a floating fan menu entirely in code: a round main button in the bottom-right corner,
 * with the items added by addItems hidden beneath it. The rotated flag records whether the fan is
 * open. The main button toggles it through expand and collapse, and tapping an item collapses the
 * fan before passing its id to the listener. expand spreads the items evenly over a 90-degree arc,
 * and onMeasure makes the view large enough to hold that arc.
 */
package com.seldator.space.view.statellite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating "satellite" menu: a round "+" button in the bottom-right corner of this view. A tap
 * fans the items out on a quarter circle (from straight up to straight left); tapping an item
 * reports its id and folds the menu back, as does a second tap on the button.
 */
public class SatelliteMenu1 extends FrameLayout {

	/** Receives the id of the tapped item. */
	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	/**
	 * Radius of the fan, measured from the items' resting centre.
	 */
	private static final int DEFAULT_DISTANCE_DP = 100;
	private static final int MAIN_SIZE_DP = 48;
	private static final int ITEM_SIZE_DP = 40;
	private static final int MARGIN_DP = 10;
	/**
	 * Duration in milliseconds of every open and close animation.
	 */
	private static final long EXPAND_DURATION = 300;
	/** Degrees covered by the fan. */
	private static final float TOTAL_SPACING_DEGREE = 90f;

	private final List<ImageView> itemViews = new ArrayList<ImageView>();
	private TextView mainButton;
	private SateliteClickedListener itemClickedListener;
	/**
	 * True while the fan is open; the main button reads it to choose between expand and collapse.
	 */
	private boolean rotated = false;

	public SatelliteMenu1(Context context) {
		super(context);
		init(context);
	}

	public SatelliteMenu1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SatelliteMenu1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Lets children draw outside their own bounds while they animate.
		setClipChildren(false);
		mainButton = new TextView(context);
		mainButton.setText("+");
		mainButton.setTextColor(Color.WHITE);
		mainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setIncludeFontPadding(false);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(context.getResources().getColor(R.color.btn1_normal));
		mainButton.setBackgroundDrawable(bg);
		LayoutParams lp = new LayoutParams(dp(MAIN_SIZE_DP), dp(MAIN_SIZE_DP), Gravity.BOTTOM | Gravity.RIGHT);
		lp.rightMargin = dp(MARGIN_DP);
		lp.bottomMargin = dp(MARGIN_DP);
		addView(mainButton, lp);
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rotated) {
					collapse();
				} else {
					expand();
				}
			}
		});
	}

	/** Adds the items (in fan order, from top to left). */
	public void addItems(List<SatelliteMenuItem> items) {
		if (items == null) {
			return;
		}
		for (final SatelliteMenuItem item : items) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(item.getImgResourceId());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setVisibility(View.GONE);
			// Centres each 40 dp item on the 48 dp button: the 10 dp margin plus half the 8 dp
			// difference gives 14 dp insets, each term converted to pixels separately.
			int offset = dp(MARGIN_DP) + (dp(MAIN_SIZE_DP) - dp(ITEM_SIZE_DP)) / 2;
			LayoutParams lp = new LayoutParams(dp(ITEM_SIZE_DP), dp(ITEM_SIZE_DP), Gravity.BOTTOM | Gravity.RIGHT);
			lp.rightMargin = offset;
			lp.bottomMargin = offset;
			// Items sit under the main button until the menu opens.
			addView(iv, getChildCount() - 1, lp);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Folds the menu before reporting, so the listener is called with the fan
					// already closing.
					collapse();
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId());
					}
				}
			});
			itemViews.add(iv);
		}
	}

	public void setOnItemClickedListener(SateliteClickedListener itemClickedListener) {
		this.itemClickedListener = itemClickedListener;
	}

	private void expand() {
		rotated = true;
		mainButton.animate().rotation(45f).setDuration(EXPAND_DURATION).start();
		int n = itemViews.size();
		float distance = dp(DEFAULT_DISTANCE_DP);
		for (int i = 0; i < n; i++) {
			// Spreads n items evenly from 90 degrees (straight up) to 180 (straight left); e.g. n
			// = 3 gives 90, 135 and 180, and a single item sits at 135.
			double degree = 90.0 + (n == 1 ? TOTAL_SPACING_DEGREE / 2 : i * TOTAL_SPACING_DEGREE / (n - 1));
			double radians = Math.toRadians(degree);
			float x = (float) (distance * Math.cos(radians));
			// Screen y grows downward, hence the minus: at 90 degrees x is 0 and y is -distance
			// (up); at 180 x is -distance (left) and y is 0.
			float y = (float) (-distance * Math.sin(radians));
			ImageView iv = itemViews.get(i);
			// Cancels any running animation and resets the item to its resting point, so a quick
			// reopen starts from under the button.
			iv.animate().cancel();
			iv.setTranslationX(0);
			iv.setTranslationY(0);
			iv.setAlpha(0f);
			iv.setVisibility(View.VISIBLE);
			iv.animate().translationX(x).translationY(y).alpha(1f).setDuration(EXPAND_DURATION)
					.start();
		}
	}

	private void collapse() {
		rotated = false;
		mainButton.animate().rotation(0f).setDuration(EXPAND_DURATION).start();
		for (final ImageView iv : itemViews) {
			// Cancels an expand still running, so the fold starts from the item's current
			// position.
			iv.animate().cancel();
			iv.animate().translationX(0).translationY(0).alpha(0f).setDuration(EXPAND_DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// Hidden only after fading out, so folded items stop taking taps.
							iv.setVisibility(View.GONE);
						}
					}).start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wrapped, the view is just big enough for the open fan.
		int size = dp(DEFAULT_DISTANCE_DP) + dp(MAIN_SIZE_DP) + dp(ITEM_SIZE_DP) / 2 + dp(MARGIN_DP);
		int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Converts dp to pixels for this view's context through Utils.dip2px.
	 */
	private int dp(int value) {
		return Utils.dip2px(getContext(), value);
	}
}
