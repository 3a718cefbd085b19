/*
 * A LinearLayout that inflates m_loading into itself and shows a message in txtTitleName. The
 * message comes from the third constructor and is applied during initialisation. A null or empty
 * message leaves the layout's own text in place.
 */
package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;

public class MLoadingView extends LinearLayout {

	private TextView mTitleName;
	private Context mContext;
	private String msg = "";

	public MLoadingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MLoadingView(Context context, String msg) {
		super(context);
		mContext = context;
		this.msg = msg;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attach true makes the inflated views children of this layout.
		View view = layoutInflater.inflate(R.layout.m_loading, this, true);
		mTitleName = (TextView) view.findViewById(R.id.txtTitleName);
		initValue();
	}

	private void initValue() {
		if (mTitleName != null && msg != null && !"".equals(msg)) {
			mTitleName.setText(msg);
		}
	}

	public TextView getmTitleName() {
		return mTitleName;
	}

	public void setmTitleName(String str) {
		// Unlike initValue, this writes the text even when it is null or empty.
		mTitleName.setText(str);
	}

}
