// Stand-in for CustomDialog (com.amberwhitesky.dialog): only the members this app calls.
// A pay-password dialog built from the layout the caller passes (the app passes
// ppw_customdialog). In that layout it uses the GridPasswordView (found by type) and the views
// with these ids: tvMoney (the amount), btnOk (confirm: enabled once every digit is typed),
// btnCancel, tvForgotpwd.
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
	private final GridPasswordView passwordView;
	private final TextView tvMoney;

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		passwordView = findPasswordView(getWindow().getDecorView());
		tvMoney = (TextView) find("tvMoney");
		final View btnOk = find("btnOk");

		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
				btnOk.setEnabled(false);
			}

			@Override
			public void onMaxLength(String psw) {
				btnOk.setEnabled(true);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordView.getPassWord();
				dismiss();
				if (listener != null) {
					listener.onOK(password);
				}
			}
		});
		find("btnCancel").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		find("tvForgotpwd").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onForgent();
				}
			}
		});
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}

	/** Shows the amount to pay, in yuan. */
	public void setMoney(float money) {
		tvMoney.setText(String.format(Locale.US, "\u00A5%.2f", money));
	}

	@Override
	public void show() {
		super.show();
		passwordView.forceInputViewGetFocus();
	}

	private View find(String idName) {
		return findViewById(getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName()));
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
