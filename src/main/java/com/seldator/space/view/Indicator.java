/*
 * A tab strip that builds one clickable TextView per tab name inside llTitleContainer, with
 * weighted spacer views between them. It also slides the line view under the chosen tab. Selecting
 * a tab recolours every title, animates the line from mUnderLineFromX to the tab's left edge, and,
 * with setTabsDisplay, tells the OnTopIndicatorListener. onLayout reads titles[0], so setTabs must
 * run before the view is first laid out.
 */
package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * 自定义的Indicator
 */
public class Indicator extends LinearLayout {
	private LinearLayout llTitleContainer;
	private View line;
	private TextView[] titles = null;
	/**
	 * The x position the line was last moved to, used as the start of the next animation. Each
	 * layout pass where the first title has a width resets it to the line's laid-out left.
	 */
	private int mUnderLineFromX = 0;
	private OnTopIndicatorListener mTabListener;

	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);		
	}

	public Indicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Indicator(Context context) {
		super(context);
		init(context);
	}

	
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		addView(LayoutInflater.from(getContext()).inflate(
				R.layout.view_indicator, null));
		line = findViewById(R.id.line);
		llTitleContainer = (LinearLayout) findViewById(R.id.llTitleContainer);
	}

	/**
	 * With null or empty tabs nothing changes. Otherwise the old run of children, from the first
	 * title through the last title with its spacers, is removed; three old tabs at children 0 to 4
	 * give removeViews(0, 5). def only sets the initial colours, with no animation or callback,
	 * and an out-of-range def leaves every title normal.
	 */
	public void setTabs(String[] tabs, int def) {
		if (tabs != null && tabs.length > 0) {
			if (titles != null) {
				int first = llTitleContainer.indexOfChild(titles[0]);
				llTitleContainer.removeViews(first, llTitleContainer.indexOfChild(titles[titles.length-1]) - first + 1);
			}
			titles = new TextView[tabs.length];
			// n tabs get n-1 spacers of weight 1, which share the leftover width equally.
			for (int i = 0; i < titles.length-1; i++) {
				titles[i] = addTitle(tabs[i], def == i);
				addSub();
			}
			titles[titles.length-1] =  addTitle(tabs[titles.length-1], titles.length-1 == def);
		}
		
	}

	/***
	 * 添加分割
	 */
	private void addSub() {
		View view = new View(getContext());
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;		
		llTitleContainer.addView(view, params);
	}

	public void setTabs(String[] tabs) {
		setTabs(tabs, 0);
	}

	/**
	 * 生成对应的view
	 * 
	 * @param name
	 * @param selected
	 * @return
	 */
	private TextView addTitle(String name, boolean selected) {
		TextView title = new TextView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// Horizontal padding of 20 scaled by Env.density.
		int padding = (int) (20 * Env.density);
		title.setPadding(padding, 0, padding, 0);
		title.setText(name);
		title.setClickable(true);
		title.setTextColor(selected ? getResources().getColor(R.color.textcolor_tab_selected) : getResources().getColor(R.color.textcolor_tab_normal));
		float size = getResources().getDimension(R.dimen.textsize);
		// getDimension already returns pixels, so the size is set in px to avoid scaling it twice.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);		
		title.setGravity(Gravity.CENTER);
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped view is matched by identity against the current titles array to find
				// its index.
				for (int i = 0; i < titles.length; i++) {
					if (titles[i] == v) {
						setTabsDisplay(i);
					}
				}
			}
		});
		llTitleContainer.addView(title, params);
		return title;
	}

	/**
	 * 设置显示哪个tab
	 */
	public void setTabsDisplay(int index) {
		// index must be within titles, because doUnderLineAnimation reads titles[index].
		int size = titles.length;
		for (int i = 0; i < size; i++) {
			if (i == index) {
				titles[i].setTextColor(getResources().getColor(R.color.textcolor_tab_selected));
			} else {
				titles[i].setTextColor(getResources().getColor(R.color.textcolor_tab_normal));
			}
		}
		doUnderLineAnimation(index);
		if (mTabListener != null) {
			mTabListener.onIndicatorSelected(index);
		}
	}
	
	/**
	 * 设置显示哪个tab，不调用回调
	 */
	public void setTabsDisplay1(int index) {
		// Same as setTabsDisplay but without notifying the listener.
		int size = titles.length;
		for (int i = 0; i < size; i++) {
			if (i == index) {
				titles[i].setTextColor(getResources().getColor(R.color.textcolor_tab_selected));
			} else {
				titles[i].setTextColor(getResources().getColor(R.color.textcolor_tab_normal));
			}
		}
		doUnderLineAnimation(index);
	}

	private void doUnderLineAnimation(int index) {
		// Skips the animation when the line already sits at the target. setFillAfter keeps the
		// line at its end position after the 150 ms move, because the animation does not change
		// its layout position.
		if (mUnderLineFromX != titles[index].getLeft()) {
			TranslateAnimation animation = new TranslateAnimation(
					mUnderLineFromX, titles[index].getLeft(), 0, 0);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			animation.setDuration(150);
			line.startAnimation(animation);
			mUnderLineFromX = titles[index].getLeft();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The line is made as wide as the first title. Before measuring, the width is 0 and the
		// line is left alone.
		int width = titles[0].getWidth();
		if (width > 0) {
			line.layout(line.getLeft(), line.getTop(), line.getLeft() + width,
					line.getBottom());
			mUnderLineFromX = line.getLeft();
		}
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		this.mTabListener = listener;
	}

	/**
	 * title监听器
	 */
	public static interface OnTopIndicatorListener {
		public void onIndicatorSelected(int index);
	}
}
