/*
 * Wraps a ProgressDialog whose content is replaced by an MLoadingView. Building an MProgress
 * already shows the dialog. setMessage writes into the loading view's TextView rather than the
 * dialog's own message. The other methods pass straight through to the ProgressDialog.
 */
package com.seldator.space.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.seldator.space.R;

public class MProgress {

	private TextView title;
	private ProgressDialog pd;
	private Context context;

	public MProgress(Context context) {
		this.context = context;
		init();
	}

	public MProgress(Context context, String tip) {
		this.context = context;
		init();
	}

	public MProgress(Context context, int theme) {
		this.context = context;
		init();
	}

	private void init(){
		pd = new ProgressDialog(context);
		// The dialog builds its own layout when first shown, so it is shown before the custom
		// content is set; otherwise that layout would replace the MLoadingView.
		pd.show();
		MLoadingView mLoadingView = new MLoadingView(context);
		pd.setContentView(mLoadingView);
		// Kept so setMessage can write into the loading view.
		title = (TextView) mLoadingView.findViewById(R.id.txtTitleName);
	}
	
	public void setMessage(CharSequence message) {
		title.setText(message);
	}

	public void show() {
		pd.show();
	}

	public void setProgressStyle(int style) {
		pd.setProgressStyle(style);
	}

	public void setContentView(View view) {
		pd.setContentView(view);
	}

	public void setContentView(int layoutResID) {
		pd.setContentView(layoutResID);
	}

	public void setIndeterminate(boolean indeterminate) {
		pd.setIndeterminate(indeterminate);
	}

	public void setCancelable(boolean flag) {
		pd.setCancelable(flag);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		pd.setOnKeyListener(onKeyListener);
	}

	public void dismiss() {
		pd.dismiss();
	}

	public boolean isShowing() {
		return pd.isShowing();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		pd.setOnCancelListener(onCancelListener);
	}

	public void cancel() {
		pd.cancel();
	}

	public void setTitle(CharSequence title) {
		pd.setTitle(title);
	}

	/**
	 * The returned MProgress is already visible, since its constructor shows the dialog. The title
	 * goes to the dialog and the message to the loading view.
	 */
	public static MProgress show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		MProgress bp = new MProgress(context);
		bp.setTitle(title);
		bp.setMessage(message);
		bp.setIndeterminate(indeterminate);
		bp.setCancelable(cancelable);
		return bp;
	}

	public void setCanceledOnTouchOutside(boolean b) {
		pd.setCanceledOnTouchOutside(b);
	}

	public void setProgress(int progress) {
		pd.setProgress(progress);
	}

	public void setMax(int max) {
		pd.setMax(max);
	}

}
