// Stand-in for GridPasswordView (com.amberwhitesky.pwd, a fork of jungerr's GridPasswordView):
// only the members this app calls. Entry of a 6-digit password: a row of 6 boxes over a hidden
// numeric EditText that takes the typing; each typed digit shows as a dot.
package com.amberwhitesky.pwd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends FrameLayout {

	public interface OnPasswordChangedListener {
		/** Called on each change, with the password typed so far. */
		void onChanged(String psw);

		/** Called when all six digits have been typed. */
		void onMaxLength(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;
	private static final String TRANSFORMATION = "\u25CF";

	private final EditText inputView;
	private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
	private OnPasswordChangedListener listener;

	/** Inflated from the app's layouts. */
	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;

		// The input sits under the boxes and takes every touch that the boxes let through.
		inputView = new EditText(context);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		inputView.setTextColor(Color.TRANSPARENT);
		inputView.setBackgroundColor(Color.TRANSPARENT);
		inputView.setCursorVisible(false);
		inputView.setLongClickable(false);
		addView(inputView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.WHITE);
		frame.setStroke(Math.max(1, (int) density), Color.parseColor("#cccccc"));
		row.setBackgroundDrawable(frame);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i > 0) {
				TextView divider = new TextView(context);
				divider.setBackgroundColor(Color.parseColor("#cccccc"));
				row.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) density),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.BLACK);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			box.setMinHeight((int) (44 * density));
			row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			boxes[i] = box;
		}
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					boxes[i].setText(i < psw.length() ? TRANSFORMATION : "");
				}
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	/** Focuses the hidden input and opens the soft keyboard. */
	public void forceInputViewGetFocus() {
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public String getPassWord() {
		return inputView.getText().toString();
	}

	public void clearPassword() {
		inputView.setText("");
	}
}
