package com.seldator.space.view.expend;

import android.content.Context;
import android.content.DialogInterface;

import com.seldator.space.R;
import com.seldator.space.view.NormalDialog;

/**
 * Two-button prompt in builder style: content(text).show(), then setOnBtnClickL(left, right).
 * It is the app's {@link NormalDialog} with a "tip" title, a cancel button on the left and a
 * confirm button on the right. A button without a listener just closes the dialog.
 */
public class GNormalDialog extends NormalDialog {

	private OnBtnClickL onBtnLeftClickL;
	private OnBtnClickL onBtnRightClickL;

	public GNormalDialog(Context context) {
		super(context);
		setTitle(context.getString(R.string.views_dialog_title));
		setNegativeButton(context.getString(R.string.cancel1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onBtnLeftClickL != null) {
					onBtnLeftClickL.onBtnClick();
				} else {
					dismiss();
				}
			}
		});
		setPositiveButton(context.getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onBtnRightClickL != null) {
					onBtnRightClickL.onBtnClick();
				} else {
					dismiss();
				}
			}
		});
	}

	/** Sets the message text. */
	public GNormalDialog content(String content) {
		setMessage(content);
		return this;
	}

	/**
	 * Listeners for the buttons from left to right: the first for cancel, the second for
	 * confirm. Buttons left without a listener close the dialog.
	 */
	public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
		onBtnLeftClickL = onBtnClickLs != null && onBtnClickLs.length > 0 ? onBtnClickLs[0] : null;
		onBtnRightClickL = onBtnClickLs != null && onBtnClickLs.length > 1 ? onBtnClickLs[1] : null;
	}
}
