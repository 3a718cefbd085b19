/*
 * Lets the signed-in user change their password. Tapping save checks the trimmed old and new
 * passwords for length, sends both as MD5 digests through Biz.updatePassword, and on success
 * stores the user object returned by the server in Config, persists it, shows a confirmation and
 * closes.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 修改密码页面
 */
public class ModifyPassword extends GActivity {
	@InjectView(R.id.etNewPwd)
	private EditText etNewPwd;
	@InjectView(R.id.etPwd)
	private EditText etPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 *  保存数据 
	 */
	private void save() {
		String old = etPwd.getText().toString().trim();
		// Accepts 6 to 16 characters inclusive after trimming, so "abc12" (5) is rejected; the
		// text is selected and focused so it can be retyped at once.
		if(old.length() < 6 || old.length() > 16){
			etPwd.selectAll();
			etPwd.requestFocus();
			showDlg(R.string.err_input_validpassword);
			return;
		}
		String npwd = etNewPwd.getText().toString().trim();
		if(npwd.length() < 6 || npwd.length() > 16){
			etNewPwd.selectAll();
			etNewPwd.requestFocus();
			showDlg(R.string.err_input_validpassword);
			return;
		}
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Only the MD5 digests of the two passwords go into the request parameters.
		params.put("oldPassword", Md5Util.md5(old));
		params.put("newPassword", Md5Util.md5(npwd));
		
		Biz.updatePassword(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The whole response body is parsed as a User; the activity stays open when
				// parsing yields null.
				User user = JSON.parseObject(json.toString(), User.class);
				if(user != null){
					Config conf = Config.getInstance(ModifyPassword.this);
					conf.setUser(user);
					// setUser changes the cached config, and saveConfig is what persists it.
					conf.saveConfig();
					ModifyPassword.this.showTost(R.string.success_modify_password);
					finish();
				}
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(ModifyPassword.this, msg);
			}
		}, params);
	}
}
