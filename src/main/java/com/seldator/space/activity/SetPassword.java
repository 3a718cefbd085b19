/*
 * Sets the password that finishes registration or password recovery, using the phone number,
 * verification code and invite code that the previous screen passed as extras. nextstep validates
 * the password, and in registration mode also a name, then sends either a reset request or a
 * register request with the password as an MD5 hash. On success, both paths turn the response into
 * a User, store it with the phone number through Config, call closeall and open InfoGuide or
 * MainActivity depending on isFouceGuide. getUserInfo follows the same storage and navigation path
 * for a profile fetched with a login token.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.LoginToken;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class SetPassword extends GActivity {

	@InjectExtra(optional = true, value = "forgot")
	private boolean forget = false;

	@InjectExtra(optional = true, value = "phonenumber")
	private String phonenumber = null;

	@InjectExtra(optional = true, value = "verifycode")
	private String verifycode = null;

	@InjectExtra(optional = true, value = "invitecode")
	private String invitecode = null;

	@InjectView(R.id.etName)
	private EditText etName;

	@InjectView(R.id.etPassword)
	private EditText etPassword;

	@InjectView(R.id.tvTitle)
	private TextView tvTitle;

	@InjectView(R.id.btnNext)
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);

		// Forgot mode drops the name field and relabels the hint, title and button for a password
		// reset.
		if (forget) {
			etName.setVisibility(View.GONE);
			etPassword.setHint(R.string.hint_input_newpassword);
			tvTitle.setText(R.string.resetpassword);
			btnNext.setText("提交并登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			nextstep();
			break;
		default:
			super.onClick(v);
		}
	}

	private void nextstep() {
		String password = etPassword.getText().toString().trim();
		// Length is checked after trimming, so "  abc123  " counts as 6 characters and is
		// accepted, while 5 or 17 characters are rejected.
		if (password.length() < 6 || password.length() > 16) {
			etPassword.selectAll();
			etPassword.requestFocus();
			showDlg(R.string.err_input_validpassword);
		} else {
			if (forget) {
				/*********************** 忘记密码 **************************/
				// phoneNum 是否必须 true String 手机号
				// password 是否必须 true String 密码MD5 32位
				// forgotCode 是否必须 true String 忘记密码验证码
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("phoneNum", phonenumber);
				// Only the MD5 digest of the trimmed password is put in the request.
				params.put("password", Md5Util.md5(password));
				params.put("forgotCode", verifycode);
				Biz.resetPassword(this, new Biz.Listener() {

					@Override
					public void onSuccess(JSONObject json) {
						// A null parse result skips storing and navigation, leaving the user on
						// this screen. onError also does nothing.
						User user = JSON.parseObject(json.toString(),
								User.class);
						if (user != null) {
							Config conf = Config.getInstance(SetPassword.this);
							// The phone is set from the extra before saving, so the stored user
							// carries the number entered on the previous screen.
							user.setPhone(phonenumber);
							conf.setUser(user);
							conf.saveConfig();
							GApp.getInstance().closeall();
							if (user.isFouceGuide()) {
								startActivity(new Intent(SetPassword.this,
										InfoGuide.class));

							} else {
								startActivity(new Intent(SetPassword.this,
										MainActivity.class));
							}
						}
					}

					@Override
					public void onError(String msg) {

					}

					@Override
					public void onNetWorkError(String error) {
						ToastUtils.showShortTost(SetPassword.this, error);
					}
				}, params);
			} else {

				String name = etName.getText().toString().trim();
				// The name must be 1 to 20 characters after trimming, and it is checked only after
				// the password passes.
				if (TextUtils.isEmpty(name) || name.length() > 20) {
					etName.selectAll();
					etName.requestFocus();
					showDlg(R.string.err_input_validname1);
				} else {

					// 手机号（phoneNum） true Long 手机号
					// registeCode 是否必须 true String 注册验证码
					// password 是否必须 true String 密码MD5
					// inviteCode 是否必须 true String 邀请码
					// name 是否必须 true String 名字
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("phoneNum", phonenumber);
					params.put("registeCode", verifycode);
					params.put("password", Md5Util.md5(password));
					params.put("inviteCode", invitecode);
					params.put("name", name);
					Biz.register(this, new Biz.Listener() {

						@Override
						public void onSuccess(JSONObject json) {
							User user = JSON.parseObject(json.toString(),
									User.class);
							if (user != null) {
								Config conf = Config
										.getInstance(SetPassword.this);
								user.setPhone(phonenumber);
								conf.setUser(user);
								conf.saveConfig();
								// closeall runs before the next screen is started, in the same
								// order as the reset path.
								GApp.getInstance().closeall();
								if (user.isFouceGuide()) {
									startActivity(new Intent(SetPassword.this,
											InfoGuide.class));
								} else {
									startActivity(new Intent(SetPassword.this,
											MainActivity.class));
								}
							}
						}

						@Override
						public void onError(String json) {

						}

						@Override
						public void onNetWorkError(String error) {
							ToastUtils.showShortTost(SetPassword.this, error);
						}
					}, params);
				}
			}
		}
	}

	protected void getUserInfo(final LoginToken logintoken) {
		/**
		 * ************** 获取用户信息 ***********************
		 */
		if (logintoken != null) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("accessToken", logintoken.getAccessToken());
			Biz.getUserProfile(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					User user = JSON.parseObject(json.toString(), User.class);
					if (user != null) {
						user.setToken(logintoken);
						Config conf = Config.getInstance(SetPassword.this);
						conf.setUser(user);
						conf.saveConfig();
						GApp.getInstance().closeall();
						if (user.isFouceGuide()) {
							startActivity(new Intent(SetPassword.this,
									InfoGuide.class));
						} else {
							startActivity(new Intent(SetPassword.this,
									MainActivity.class));
						}

					}
				}

				@Override
				public void onError(String json) {

				}

				@Override
				public void onNetWorkError(String error) {
					ToastUtils.showShortTost(SetPassword.this, error);
				}
			}, params);
		}
	}
}
