// Stand-in for CustomDialog (com.amberwhitesky.dialog): only the members this app calls.
// A pay-password dialog built from the layout the caller passes. In that layout it uses the
// GridPasswordView (found by type) and, when present, the views with these ids: tvMoney (the
// amount), btnOk (confirm: enabled once every digit is typed), btnCancel, tvForgotpwd. Without a
// btnOk the password is confirmed as soon as the last digit is typed.
// Confirm and "forgot" close the dialog; cancel only tells the listener, which decides.
package com.amberwhitesky.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amberwhitesky.pwd.GridPasswordView;

import java.util.Locale;

public class CustomDialog extends Dialog {

	public interface InputDialogListener {
		/** The typed password, when the user confirms. */
		void onOK(String password);

		void onCancel();

		/** The user forgot the password. */
		void onForgent();
	}

	private InputDialogListener listener;
	private GridPasswordView passwordView;
	private TextView tvMoney;
	private View btnOk;

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		View root = getWindow().getDecorView();
		passwordView = findPasswordView(root);
		View money = find("tvMoney");
		tvMoney = money instanceof TextView ? (TextView) money : null;
		btnOk = find("btnOk");
		View btnCancel = find("btnCancel");
		View tvForgot = find("tvForgotpwd");

		if (passwordView != null) {
			passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
				@Override
				public void onChanged(String psw) {
					if (btnOk != null) {
						btnOk.setEnabled(false);
					}
				}

				@Override
				public void onMaxLength(String psw) {
					if (btnOk != null) {
						btnOk.setEnabled(true);
					} else {
						confirm();
					}
				}
			});
		}
		if (btnOk != null) {
			btnOk.setEnabled(false);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm();
				}
			});
		}
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
		}
		if (tvForgot != null) {
			tvForgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onForgent();
					}
				}
			});
		}
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}

	/** Shows the amount to pay, in yuan. */
	public void setMoney(float money) {
		if (tvMoney != null) {
			tvMoney.setText(String.format(Locale.US, "\u00A5%.2f", money));
		}
	}

	@Override
	public void show() {
		super.show();
		if (passwordView != null) {
			passwordView.forceInputViewGetFocus();
		}
	}

	private void confirm() {
		String password = passwordView == null ? "" : passwordView.getPassWord();
		dismiss();
		if (listener != null) {
			listener.onOK(password);
		}
	}

	private View find(String idName) {
		int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
		return id == 0 ? null : findViewById(id);
	}

	private static GridPasswordView findPasswordView(View view) {
		if (view instanceof GridPasswordView) {
			return (GridPasswordView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GridPasswordView found = findPasswordView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
