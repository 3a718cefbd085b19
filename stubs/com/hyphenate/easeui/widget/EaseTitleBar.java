// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chat screen's title line.
 */
public class EaseTitleBar extends LinearLayout {
	private final TextView titleView;

	public EaseTitleBar(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		addView(titleView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public TextView getTitleView() {
		return titleView;
	}
}
