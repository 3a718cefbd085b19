/*
 * Collects a phone number, an invite code (hidden when the "forgot" extra is true) and an SMS
 * verification code, then hands them to SetPassword. Requesting a code through getVerifycode
 * starts a 60-step countdown on the button. The countdown is driven by COUNTDOWN messages to
 * mHandler and is stopped early by updown when the server returns an error. The next button stays
 * disabled until the code field holds at least six characters. nextstep then validates the fields
 * in order, and only a successful server check in checkRegistrCode closes this screen and opens
 * SetPassword with the same "forgot" flag.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.LoginToken;
import com.seldator.space.bean.User;
import com.seldator.space.utils.StringUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class Register extends GActivity {

	/**
	 * Read from the launching intent. When true, the screen serves password recovery: the invite
	 * code and agreement link are hidden and forgot-code requests replace registration-code
	 * requests.
	 */
	@InjectExtra(optional = true, value = "forgot")
	boolean forget = false;

	@InjectExtra(optional = true, value = "phonenumber")
	private String phonenumber = null;

	@InjectView(R.id.tvTitle)
	private TextView tvTitle;

	@InjectView(R.id.btnGetVerifycode)
	private Button btnGetVerifycode;

	@InjectView(R.id.etInviteCode)
	private EditText etInviteCode;

	@InjectView(R.id.etPhonenumber)
	private EditText etPhonenumber;

	@InjectView(R.id.etVerifycode)
	private EditText etVerifycode;

	@InjectView(R.id.btnNext)
	private Button nextBtn;

	private final int COUNTDOWN = 1;
	private boolean isCloseDwon = false;// 倒计时是否进行中
	private final int RESTTIME = 60;
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity and may touch
	 * views. A COUNTDOWN message advances the countdown only while isCloseDwon is true, which
	 * guards against a tick that is already queued when updown runs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN:
				if (isCloseDwon)
					countdown();
				break;
			default:
				super.handleMessage(msg);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		if (forget) {
			etInviteCode.setVisibility(View.GONE);
			if (phonenumber != null)
				etPhonenumber.setText(phonenumber);
		}

		if (forget) {
			tvTitle.setText(R.string.forgotpassword);
			findViewById(R.id.llAgreement).setVisibility(View.GONE);
		}

		// Called once here so the button's initial state matches the field, since the watcher only
		// reacts to later edits.
		checkVerifyEditViewLength();
		etVerifycode.addTextChangedListener(new VerifyTextWathcer());
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so countdown is not called on the views of a destroyed activity.
		mHandler.removeMessages(COUNTDOWN);
		super.onDestroy();
	}

	/**
	 * 判断短信验证码是否达到6位，否则下一步按钮不可用
	 */
	private void checkVerifyEditViewLength() {
		if (nextBtn != null) {
			// Length is checked without trimming: "12345" disables the button and "123456" enables
			// it.
			if (etVerifycode.getText().toString().length() >= 6)
				nextBtn.setEnabled(true);
			else
				nextBtn.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			nextstep();
			break;
		case R.id.llAgreement:
			Utils.openUrl(this, "http://appvendor.example/agreement.html",
					getString(R.string.timelintprocttext4));
			break;
		case R.id.btnGetVerifycode:
			getVerifycode();
			break;
		default:
			super.onClick(v);
		}
	}

	private void nextstep() {
		final String phone = etPhonenumber.getText().toString().trim();
		if (!StringUtil.isMobileNO(phone)) {
			etPhonenumber.selectAll();
			etPhonenumber.requestFocus();
			showDlg(R.string.err_input_phonenumber);
		} else {
			// Stays null in forgot mode, and startSetPasswordActivity then omits the extra.
			String invitecode = null;
			if (!forget) {
				invitecode = etInviteCode.getText().toString().trim();
				if ("".equals(invitecode)) {
					etInviteCode.selectAll();
					etInviteCode.requestFocus();
					showDlg(R.string.err_input_invitecode);
					return;
				}
			}

			final String verifycode = etVerifycode.getText().toString().trim();
			// Needed despite the six-character gate on the button, because the text is trimmed
			// here: six spaces enable the button but become an empty string.
			if ("".equals(verifycode)) {
				etVerifycode.selectAll();
				etVerifycode.requestFocus();
				showDlg(R.string.err_input_verifycode);
			} else {

				checkRegistrCode(phone, invitecode, verifycode);

			}
		}
	}

	private void checkRegistrCode(final String phone, final String invitecode,
			final String verifycode) {
		/************* 校验注册验证码 ******************************/
		// phoneNum 是否必须 true String 手机号
		// registeCode 是否必须 true String 注册验证码
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("phoneNum", phone);
		params.put("registeCode", verifycode);

		// Only onSuccess moves on. onError does nothing, so the user stays here to correct the
		// code, and network errors appear as a toast.
		Biz.registerCheckCode(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject msg) {
				startSetPasswordActivity(phone, invitecode, verifycode);
			}

			@Override
			public void onError(String json) {

			}

			@Override
			public void onNetWorkError(String error) {
				ToastUtils.showShortTost(Register.this, error);
			}

		}, params);
	}

	private void startSetPasswordActivity(String phone, String invitecode,
			String verifycode) {
		// finish() only marks this activity to close, so the intent below still starts. Register
		// is then gone from the back stack, so going back from SetPassword does not return here.
		finish();

		Intent intent = new Intent(this, SetPassword.class);
		// These extra keys match the @InjectExtra names in SetPassword.
		intent.putExtra("forgot", forget);
		intent.putExtra("phonenumber", phone);
		if (!forget)
			intent.putExtra("invitecode", invitecode);
		intent.putExtra("verifycode", verifycode);
		startActivity(intent);

	}

	protected void getUserInfo(LoginToken logintoken) {
		/**
		 * ************** 获取用户信息 ***********************
		 */
		Biz.getUserProfile(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				User user = JSON.parseObject(json.toString(), User.class);
			}

			@Override
			public void onError(String json) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, null);
	}

	private void getVerifycode() {
		String phone = etPhonenumber.getText().toString().trim();
		if (!StringUtil.isMobileNO(phone)) {
			etPhonenumber.selectAll();
			etPhonenumber.requestFocus();
			showDlg(R.string.err_input_phonenumber);
		} else {
			final String invitocode;
			if (!forget) {
				invitocode = etInviteCode.getText().toString().trim();
				if ("".equals(invitocode)) {
					etInviteCode.selectAll();
					etInviteCode.requestFocus();
					showDlg(R.string.err_input_invitecode);
					return;
				}
			}else{
				invitocode=null;
			}

			// The countdown starts before the request is sent, which disables the button at once.
			// Because countdown() decrements first, the button shows 59.
			rest = RESTTIME;
			isCloseDwon = true;
			countdown();
			if (forget) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("phoneNum", phone);

				Biz.getForgotCode(this, new Biz.Listener() {
					@Override
					public void onSuccess(JSONObject json) {
						showTost(R.string.success_verifycode_sent);
						etVerifycode.selectAll();
						etVerifycode.requestFocus();
					}

					@Override
					public void onError(String json) {
						// A server error cancels the countdown and re-enables the button, while a
						// network error only shows a toast and lets the countdown run out.
						updown();
					}

					@Override
					public void onNetWorkError(String error) {
						ToastUtils.showShortTost(Register.this, error);
					}
				}, params);
			} else {
				/************* 注册验证码 ******************************/
				// phoneNum 是否必须 true String
				// phoneNum 手机号inviteCode 是否必须 true String 邀请码
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("phoneNum", phone);
				params.put("inviteCode", invitocode);
				Biz.getRegisteCode(this, new Biz.Listener() {

					@Override
					public void onSuccess(JSONObject msg) {
						showTost(R.string.success_verifycode_sent);
					}

					@Override
					public void onError(String json) {
						updown();
						etVerifycode.selectAll();
						etVerifycode.requestFocus();
					}

					@Override
					public void onNetWorkError(String error) {
						ToastUtils.showShortTost(Register.this, error);
					}
				}, params);

			}

		}

	}

	private int rest = RESTTIME;

	private void countdown() {
		// Trace from rest = 60: each call decrements and posts the next tick in 1000 ms, showing
		// 59 down to 0. The call that reaches -1 restores the original label, re-enables the
		// button and posts nothing more.
		rest--;
		String text = "";
		if (rest < 0) {
			text = getString(R.string.getverifycode);
			findViewById(R.id.btnGetVerifycode).setEnabled(true);
			btnGetVerifycode.setText(text);
		} else {
			findViewById(R.id.btnGetVerifycode).setEnabled(false);
			text = getString(R.string.regetverifycode);
			text = String.format(text, rest);
			btnGetVerifycode.setText(text);
			mHandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
		}
	}

	private void updown() {
		// Clearing the flag and removing queued messages together stop the loop. rest is reset so
		// the next request starts again from 60.
		isCloseDwon = false;
		rest = RESTTIME;
		mHandler.removeMessages(COUNTDOWN);

		String text = "";
		text = getString(R.string.getverifycode);
		findViewById(R.id.btnGetVerifycode).setEnabled(true);
		btnGetVerifycode.setText(text);

	}

	private class VerifyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkVerifyEditViewLength();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
