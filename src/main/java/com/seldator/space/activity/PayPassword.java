/*
 * Collects a six-character payment password through a GridPasswordView over several entries, then
 * submits its MD5 to set, change or reset the password, as chosen by the "act" extra. Each time
 * the grid fills, onMaxLength posts PWD_READY to mHandler, which runs processPwd 100 ms later.
 * processPwd moves the step counter forward, stores the old and new entries in old and pwd, and
 * clears the grid for the next entry. btnOk is enabled only when the confirmation matches and is 6
 * long. Its click calls save, which on success marks the cached user as having a payment password
 * and finishes with RESULT_OK.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amberwhitesky.pwd.GridPasswordView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PayPassword extends GActivity 
{
	/**
	 * Message code that the handler maps to processPwd.
	 */
	private final int PWD_READY = 0x1110;
	@InjectView(R.id.gpvPassword)
	private GridPasswordView gpvPassword;
	@InjectView(R.id.btnOk)
	private Button btnOk;
	@InjectView(R.id.tvTitle)
	private TextView tvTitle;
	@InjectView(R.id.tvHint)
	private TextView tvHint;
	
	/**
	 * 0 sets a first password, 1 changes it after the old one is entered, and 2 resets it using
	 * the verifycode extra. Any other value leaves the title as is and makes processPwd ignore
	 * entries.
	 */
	@InjectExtra(value="act" ,optional=true)
	private int act = 0;	
	@InjectExtra(value="verifycode" ,optional=true)
	private String verifycode = "";
	
	private String pwd = null;
	private String old = null;
	/**
	 * Index of the current entry. Act 0 and act 2 use step 0 for the new password and step 1 for
	 * the confirmation; act 1 uses step 0 for the old password, step 1 for the new one and step 2
	 * for the confirmation.
	 */
	private int step = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypassword);
		
		switch(act){
		case 0:
			tvTitle.setText(R.string.setpaypassword);
			break;
		case 1:
			tvTitle.setText(R.string.modifypaypassword);
			tvHint.setText(R.string.hint_input_oldpassword);
			break;
		case 2:
			tvTitle.setText(R.string.findpaypassword);
			break;
		}
		
		gpvPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener()
		{
			@Override
			public void onMaxLength(String psw)
			{
				mHandler.sendEmptyMessageDelayed(PWD_READY, 100);
			}
			
			@Override
			public void onChanged(String psw)
			{
				
			}
		});
		
		// Gives the grid focus half a second after creation. mHandler is a field set up at
		// construction, so it already exists here even though it is declared below.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				gpvPassword.forceInputViewGetFocus();
			}
		}, 500);
	}
	
	protected void processPwd(){
		
		String psw = gpvPassword.getPassWord();
		
		//设置密码
		if(act == 0){
			
			if(step == 0){
			
				pwd = psw;
				step++;
				gpvPassword.clearPassword();
				tvHint.setText(R.string.hint_confirmpaypassword);
				
			} else {
				
				// Example: entering 123456 and then 123456 enables OK. Entering 123456 and then
				// 654321 shows the mismatch dialog and starts again from the new-password entry.
				if(psw.equals(pwd)){
					btnOk.setEnabled(psw.length() == 6);
				} else {
					showDlg(R.string.err_password_not_equal);
					btnOk.setEnabled(false);
					gpvPassword.clearPassword();
					step = 0;
					tvHint.setText(R.string.err_input_password);
				}
			}
			
		} 
		
		//修改密码
		else if(act == 1){
			
			if(step == 0){
				
				old = psw;
				step++;
				gpvPassword.clearPassword();
				tvHint.setText(R.string.hint_input_newpassword2);
				
			} else if(step == 1){
				
				pwd = psw;
				step++;
				gpvPassword.clearPassword();
				tvHint.setText(R.string.hint_confirmpaypassword);
				
			} else if(step == 2){
				
				if(psw.equals(pwd)){
					btnOk.setEnabled(psw.length() == 6);
				} else {
					showDlg(R.string.err_password_not_equal);
					btnOk.setEnabled(false);
					gpvPassword.clearPassword();
					// Going back to step 1 keeps the old password already entered, so only the new
					// password and its confirmation are asked for again.
					step = 1;
					tvHint.setText(R.string.err_input_password);
				}
			}
			
		} 
		
		//重置密码
		else if(act == 2){
			if(step == 0){
				
				pwd = psw;
				step++;
				gpvPassword.clearPassword();
				tvHint.setText(R.string.hint_confirmpaypassword);
				
			} else {
				
				if(psw.equals(pwd)){
					btnOk.setEnabled(psw.length() == 6);
				} else {
					showDlg(R.string.err_password_not_equal);
					btnOk.setEnabled(false);
					gpvPassword.clearPassword();
					step = 0;
					tvHint.setText(R.string.err_input_password);
				}
			}
		} 
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.btnOk:
			// Passes the grid's current text, which at this point is the matched confirmation, so
			// it equals the pwd field; inside save the parameter shadows that field.
			save(gpvPassword.getPassWord());
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void save(String pwd){
		
		//设置密码
		if(act == 0){
			Hashtable<String, String> params = new Hashtable<String, String>();
			// For a first password, both fields carry the hash of the same entry.
			params.put("oldPassword", Md5Util.md5(pwd));
			params.put("newPassword", Md5Util.md5(pwd));
			
			Biz.insertPayPassword(this, new Biz.Listener()
			{
				
				@Override
				public void onSuccess(JSONObject json)
				{
					// Every success branch updates the cached User and saves it with saveConfig
					// before returning RESULT_OK to the caller.
					Config conf = Config.getInstance(PayPassword.this);
					User user = conf.getUser();
					user.setHadPayPassword(true);
					conf.setUser(user);
					conf.saveConfig();
					
					showTost(R.string.success_modify_password);
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onNetWorkError(String msg)
				{
					ToastUtils.showShortTost(PayPassword.this, msg);
				}
				
				@Override
				public void onError(String msg)
				{
				}
			}, params);
			
		} 
		
		//修改密码
		else if(act == 1){
			Hashtable<String, String> params = new Hashtable<String, String>();
			// old holds the step-0 entry; the new value is the confirmed text passed in from the
			// grid.
			params.put("oldPassword", Md5Util.md5(old));
			params.put("newPassword", Md5Util.md5(pwd));
			
			Biz.updatePayPassword(this, new Biz.Listener()
			{
				
				@Override
				public void onSuccess(JSONObject json)
				{
					Config conf = Config.getInstance(PayPassword.this);
					User user = conf.getUser();
					user.setHadPayPassword(true);
					conf.setUser(user);
					conf.saveConfig();
					
					showTost(R.string.success_modify_password);
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onNetWorkError(String msg)
				{
					ToastUtils.showShortTost(PayPassword.this, msg);
				}
				
				@Override
				public void onError(String msg)
				{
				}
			}, params);
			
		} 
		
		//重置密码
		else if(act == 2){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("newPassword", Md5Util.md5(pwd));
			params.put("code", verifycode);
			// A reset proves identity with the verifycode extra and the stored user's phone number
			// instead of an old password.
			params.put("phoneNum", Config.getInstance(this).getUser().getPhone());
			
			Biz.resetPayPassword(this, new Biz.Listener()
			{
				
				@Override
				public void onSuccess(JSONObject json)
				{
					Config conf = Config.getInstance(PayPassword.this);
					User user = conf.getUser();
					user.setHadPayPassword(true);
					conf.setUser(user);
					conf.saveConfig();
					
					showTost(R.string.success_modify_password);
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onNetWorkError(String msg)
				{
					ToastUtils.showShortTost(PayPassword.this, msg);
				}
				
				@Override
				public void onError(String msg)
				{
				}
			}, params);
		} 
		
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case PWD_READY:
				processPwd();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
}
