/*
 * A stepper control that shows an integer between a minus and a plus image. It keeps the count
 * both in the num field and in the TextView text. initViews inflates the layout, starts num at 1
 * and gives both images one click listener. Each click moves num by one, rewrites the text and
 * notifies any registered OnNumChangeListener.
 */
package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;

/**
 *	含有加减功能的输入框。
 *
 */
public class AddSubInput extends LinearLayout {

	private ImageView ivAdd, ivSub;
	private TextView tvValue;
	
	private boolean add = true;
	private boolean sub = true;
	
	private OnNumChangeListener onNumChangeListener;
	
	private int num;
	/**
	 * Compared with the int count before each decrement, so with the default 0 the minus button
	 * stops at 0.
	 */
	private float minValue = 0;
	
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public AddSubInput(Context context) {
		super(context);
		initViews();
	}

	public AddSubInput(Context context, AttributeSet attrs) {
		super(context,attrs);
		initViews();
	}
	
	private void initViews() {
		addView(LayoutInflater.from(getContext()).inflate(R.layout.view_addsubinput, null));
		num = 1;
		ivAdd = (ImageView)findViewById(R.id.ivAdd);
		ivSub = (ImageView)findViewById(R.id.ivSub);
		tvValue = (TextView)findViewById(R.id.tvValue);
		setViewListener();
	}
	
	public void setNum(int num) {
		this.num = num;
		tvValue.setText(num+"");
	}
	
	public int getNum() {
		// Reads the displayed text rather than num, so it reflects both setNum and clicks.
		return Integer.parseInt(tvValue.getText().toString());
	}
	
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}
	
	private void setViewListener() {
		ivAdd.setOnClickListener(new OnButtonClickListener());
		ivSub.setOnClickListener(new OnButtonClickListener());
	}
	
	
	class OnButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String numString = tvValue.getText().toString();
			// An empty display only resets the count to 0 and shows "0"; that click neither steps
			// nor notifies.
			if(numString==null || numString.equals("")) {
				num = 0;
				tvValue.setText("0");
				return;
			}
			
			if(v==ivAdd) {
				if(add) {
					num ++;
					// Incrementing Integer.MAX_VALUE wraps to a negative value, so stepping back
					// keeps the count at the maximum and skips the update.
					if(num<0) {
						num--;
					} else {
						tvValue.setText(num+"");
						if(onNumChangeListener!=null) onNumChangeListener.onNumChange(AddSubInput.this, num);
					}
				}
			}
			else if(v==ivSub) {
				if(sub) {
					// With minValue 1 and num 1 the click returns here, so the count never steps
					// below minValue.
					if(num<=minValue)
						return;
					num --;
					if(num<0) {
						num++;
					}
					else {
						tvValue.setText(num+"");
						if(onNumChangeListener!=null) onNumChangeListener.onNumChange(AddSubInput.this, num);
					}
				}
			}
		}
		
	}
	
	
	public interface OnNumChangeListener {
		public void onNumChange(View view, int num);
	}
	
}
