/*
 * Wraps an Android Dialog around the inflated normal_dialog layout and offers chainable setters
 * that fill in the title, message, custom content and buttons before show() displays it. Text
 * buttons (btn_left, btn_right) and image buttons (btn_left_img, btn_right_img) exclude each
 * other: each setter of one kind hides both buttons of the other kind. Until setPositiveButton
 * replaces its listener, the right text button only dismisses the dialog. Every setter looks its
 * view up again through root, so root and dialog must come from the Context constructor.
 */
package com.seldator.space.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;

public class NormalDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout root;
	private LinearLayout dialog_container;
	
	/**
	 * Leaves context, dialog and root null, so show() returns without showing anything and most
	 * other methods throw NullPointerException.
	 */
	public NormalDialog(){}
	
	public NormalDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		Window win=dialog.getWindow();
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own background show around the
		// content.
		win.setBackgroundDrawableResource(R.color.transparent);
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.normal_dialog,null);
        dialog_container = (LinearLayout) root.findViewById(R.id.dialog_container);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        // This default only dismisses; either setPositiveButton call installs a new listener that
        // replaces it.
        root.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Sets both flags together, so passing false also stops the back key from cancelling the
	 * dialog.
	 */
	public void setCanceledOnTouchOutside(boolean b) {
		dialog.setCancelable(b);
		dialog.setCanceledOnTouchOutside(b);
	}
	
	/**
	 * Also shows title_line; setNoTitle toggles only the title view, so the line stays visible
	 * after setNoTitle(true).
	 */
	public NormalDialog setTitle(String title) {
		root.findViewById(R.id.title).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		((TextView)root.findViewById(R.id.title)).setText(title);
		
		return this;
	}
	
	public NormalDialog setNoTitle(boolean nottitle) {
		root.findViewById(R.id.title).setVisibility(nottitle ? View.GONE : View.VISIBLE);

		return this;
	}
	
	public NormalDialog setMessage(String str) {
		((TextView)root.findViewById(R.id.message)).setText(str);

		return this;
	}
	
	public NormalDialog setMessage(String str, int textSize) {
		((TextView)root.findViewById(R.id.message)).setText(str);
		((TextView)root.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		return this;
	}
	
	/**
	 * Hides both button kinds and both divider lines, leaving only the centred message.
	 */
	public NormalDialog setToastOnly() {
		hiddenButton();
		hiddenImageButton();
		root.findViewById(R.id.dlg_split_line).setVisibility(View.GONE);
		root.findViewById(R.id.dlg_split_line_hor).setVisibility(View.GONE);
		((TextView)root.findViewById(R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}
	
	/**
	 * The message is parsed as HTML, so markup is rendered and not shown as literal text.
	 */
	public NormalDialog setHtmlMessage(String str, int gravity) {
		((TextView)root.findViewById(R.id.message)).setText(Html.fromHtml(str));
		((TextView)root.findViewById(R.id.message)).setGravity(gravity);

		return this;
	}
	
	public NormalDialog setNegativeButtonTextColor(int color) {
		Button button = ((Button)root.findViewById(R.id.btn_left));
		button.setTextColor(color);
		
		return this;
	}
	
	/**
	 * The click calls the listener but does not dismiss; with a null listener the button does
	 * nothing and the default dismiss is gone.
	 */
	public NormalDialog setPositiveButton(String value, final DialogInterface.OnClickListener listener) {
		hiddenImageButton();
		
		root.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button)root.findViewById(R.id.btn_right)).setText(value);
		root.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		
		return this;
	}
	
	/**
	 * Unlike the text variant, a null listener here falls back to dismissing the dialog.
	 */
	public NormalDialog setPositiveButton(final DialogInterface.OnClickListener listener) {
		hiddenButton();
		
		root.findViewById(R.id.btn_right_img).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_right_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				} else {
					dialog.dismiss();
				}
			}
		});
		
		return this;
	}
	
	/**
	 * Also shows the divider dlg_split_line; a null listener leaves the button inert.
	 */
	public NormalDialog setNegativeButton(String value, final DialogInterface.OnClickListener listener) {
		hiddenImageButton();
		
		root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
		((Button)root.findViewById(R.id.btn_left)).setText(value);
		root.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		
		return this;
	}
	
	public NormalDialog setNegativeButton(final DialogInterface.OnClickListener listener) {
		hiddenButton();
		
		root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left_img).setVisibility(View.VISIBLE);
		root.findViewById(R.id.btn_left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null)
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		
		return this;
	}
	
	/**
	 * Only buttons that are currently VISIBLE are switched to GONE; other states are left
	 * unchanged.
	 */
	public void hiddenButton() {
		if(root.findViewById(R.id.btn_left).getVisibility() == View.VISIBLE) 
			root.findViewById(R.id.btn_left).setVisibility(View.GONE);
		if(root.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE) 
			root.findViewById(R.id.btn_right).setVisibility(View.GONE);
	}
	
	public void hiddenImageButton() {
		if(root.findViewById(R.id.btn_left_img).getVisibility() == View.VISIBLE) 
			root.findViewById(R.id.btn_left_img).setVisibility(View.GONE);
		if(root.findViewById(R.id.btn_right_img).getVisibility() == View.VISIBLE) 
			root.findViewById(R.id.btn_right_img).setVisibility(View.GONE);
	}
	
	/**
	 * Any earlier custom view is removed first, so the container holds at most one view.
	 */
	public NormalDialog setView(View v) {
		dialog_container.removeAllViews();
		dialog_container.addView(v);
		
		return this;
	}
	
	/**
	 * Casts context to Activity, so a non-Activity context throws ClassCastException; showing is
	 * skipped while the Activity is finishing.
	 */
	public NormalDialog show() {
		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}
		
		return this;
	}
	
	public NormalDialog dismiss() {
		dialog.dismiss();
		return this;
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	/**
	 * Ignores res and changes nothing.
	 */
	public NormalDialog setIcon(int res) {
		return this;
	}
	
	/**
	 * A null listener is ignored, so an already set cancel listener stays in place.
	 */
	public NormalDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		if (null != onCancelListener && null != dialog) {
			dialog.setOnCancelListener(onCancelListener);
		}
		return this;
	}
}
