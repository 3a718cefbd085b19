/*
 * Begins resetting the payment password. The screen shows the user's phone number with its middle
 * digits masked and asks the server to send a verification code to it. The code the user types is
 * then handed to PayPassword with act 2 for the actual reset. The User loaded in onCreate provides
 * the phone for both the masked display and the code request.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FindPayPassword extends GActivity{
	@InjectView(R.id.tvPhone)
	private TextView tvPhone;
	@InjectView(R.id.etVerifycode)
	private EditText etVerifycode;
	@InjectView(R.id.btnGetVerifycode)
	private Button btnGetVerifycode;
	@InjectView(R.id.btnOk)
	private Button btnOk;
	
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypassword);
		user = Config.getInstance(this).getUser();
		tvPhone.setText(maskPhone(user.getPhone()));
	}

	// Replaces characters 4 to 7 of the phone number with '*'
	private CharSequence maskPhone(String phone) {
		// For example, "12345678901" becomes "123****8901". A number of three characters or fewer
		// is returned unchanged, and null gives an empty string.
		if(phone != null ){
			StringBuffer sb = new StringBuffer();
			char[] chs = phone.toCharArray();
			for(int i = 0; i < chs.length; i++){
				if(i>2&&i<7)
					sb.append("*");
				else
					sb.append(chs[i]);
			}
			return sb.toString();
		}else
			return "";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnGetVerifycode:
			getVerifycode();
			break;
		case R.id.btnOk:
			save();
			break;
		default:super.onClick(v);break;
		}
	}
	
	//发送验证码按钮点击事件
	private void getVerifycode() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("phoneNum", user.getPhone());
		// The request uses the full, unmasked phone number. On success, btnOk is enabled.
		Biz.resetPayPasswordRequest(this, new Biz.Listener(){

			@Override
			public void onSuccess(JSONObject json) {
				showTost(R.string.success_verifycode_sent);
				btnOk.setEnabled(true);
			}

			@Override
			public void onError(String msg) {
				showDlg(msg + "");
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(FindPayPassword.this, msg);
			}
			
		}, params);
	}
	
	//下一步按钮点击事件
	private void save(){
		String verifycode = etVerifycode.getText().toString().trim();
		// Because the input is trimmed, whitespace-only input also counts as empty; the field is
		// then selected and focused so the user can retype.
		if("".equals(verifycode)){
			etVerifycode.selectAll();
			etVerifycode.requestFocus();
			showDlg(R.string.err_input_verifycode);
		}else{
			// The code is not checked here; it goes to PayPassword together with act 2.
			Intent intent = new Intent(FindPayPassword.this, PayPassword.class);
			intent.putExtra("verifycode", verifycode);
			intent.putExtra("act", 2);
			startActivity(intent);
			// Finishing removes this step from the back stack.
			finish();
		}
	}
}
