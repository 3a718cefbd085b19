/*
 * Wraps a plain Dialog around the input_dialog layout, with chainable setters that return this. OK
 * and Cancel both dismiss the dialog first and then call the EnterListener: onEnter gets the typed
 * text, onCancel gets nothing. A back-key cancel reaches only the listener given to
 * setOnCancelListener, not EnterListener.onCancel.
 */
package com.seldator.space.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;

public class InputDialog {

	private Context context;
	private Dialog dialog;

	private LinearLayout root;
	private EditText edittext;
	private LayoutInflater mInflater;
	private EnterListener listener = null;

	public interface EnterListener {
		public void onEnter(String str);
		public void onCancel();
	}

	public InputDialog(Context context, EnterListener lis) {


		this.context = context;
		listener = lis;


		dialog = new Dialog(context);
		Window win = dialog.getWindow();
		// A window feature must be requested before setContentView, or the platform throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout supply the visible frame.
		win.setBackgroundDrawableResource(R.color.transparent);

		mInflater = LayoutInflater.from(context);
		root = (LinearLayout) mInflater.inflate(R.layout.input_dialog, null);
		edittext = (EditText) root.findViewById(R.id.edittext);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		// The back key can close the dialog, but touches outside it cannot.
		dialog.setCanceledOnTouchOutside(false);		

		root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The EditText keeps its contents after dismiss, so the text read in the callback
				// is still what was typed.
				dismiss();
				if (listener != null)
					listener.onEnter(edittext.getText().toString());
			}
		});

		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null)
					listener.onCancel();
			}
		});
	}

	public InputDialog setTitle(String title) {
		// Shows both the title and its separator line.
		root.findViewById(R.id.title).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.title)).setText(title);
		return this;
	}

	public InputDialog setNoTitle(boolean hasTitle) {
		// true hides the title view and false shows it; title_line's visibility is left unchanged.
		root.findViewById(R.id.title).setVisibility(hasTitle ? View.GONE : View.VISIBLE);
		return this;
	}

	public InputDialog setMessage(String message) {
		// A null message hides the message view; any other string shows it.
		if (message == null) {
			root.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.message).setVisibility(View.VISIBLE);
		}
		((TextView) root.findViewById(R.id.message)).setText(message);
		return this;
	}

	public InputDialog setDefault(String def){
		edittext.setText(def);
		return this;
	}

	/**
	 * 显示
	 * 
	 * @param message
	 *            Html内容
	 * @param gravity
	 *            布局
	 * @return
	 */
	public InputDialog setHtmlMessage(String message, int gravity) {
		// The message is parsed with Html.fromHtml, and gravity is applied to the message
		// TextView.
		if (message == null) {
			root.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.message).setVisibility(View.VISIBLE);
		}
		((TextView) root.findViewById(R.id.message)).setText(message == null ? null : Html.fromHtml(message));
		((TextView) root.findViewById(R.id.message)).setGravity(gravity);
		return this;
	}

	public InputDialog show() {
		dialog.show();
		return this;
	}

	public InputDialog dismiss() {
		dialog.dismiss();
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public InputDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		// A null listener is ignored, keeping any previous one.
		if (onCancelListener != null && dialog != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
		return this;
	}

}
