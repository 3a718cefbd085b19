/*
 * Edits the user's receiving address. On create it fills the fields from the address in the stored
 * profile and seeds space with that address's id and name; picking a space opens Space for a
 * result that replaces space and the label. Save checks name, phone, space and room detail, posts
 * them through Biz.saveAddress, and on success writes a new Address into the cached profile,
 * persists the config and finishes with RESULT_OK.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Address;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.SArea;
import com.seldator.space.bean.SCity;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.User;
import com.seldator.space.utils.StringUtil;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 我的地址页面
 */
public class MyAddress extends GActivity {
	@InjectView(R.id.tvSpace)
	private TextView tvSpace;
	@InjectView(R.id.etName)
	private EditText etName;
	@InjectView(R.id.etDetail)
	private EditText etDetail;
	@InjectView(R.id.etPhonenumber)
	private EditText etPhonenumber;
	/**
	 * The chosen space; its id is what save sends, and a null value blocks saving.
	 */
	private SSpace space;
	
	boolean isChange = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		// Setting RESULT_OK here means the caller receives it even when the user leaves without
		// saving.
		setResult(RESULT_OK);
		updateAddress();
	}
	
	private void updateAddress(){
		User user = Config.getInstance(this).getUser();
		if(user != null){
			Profile prof = user.getUserProfile();
			// When a user exists, its profile and receiving address must both be non-null, since
			// they are read without checks.
			Address addr = prof.getReceivingAddress();
			etName.setText(addr.getName());
			etPhonenumber.setText(addr.getPhoneNum());
			etDetail.setText(addr.getRoomNum());
			tvSpace.setText(addr.getReceivingAddress());
			space = new SSpace();
			space.setSpaceId(addr.getSpaceId());
			// Seeding space from the stored address lets save succeed without picking a space
			// again.
			space.setSpaceName(addr.getReceivingAddress());
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode==RESULT_OK&&requestCode==4097){
			// space is taken from the extras whenever this result arrives; the label is rewritten
			// only when space, area and city are all present, as "city area spaceName".
			space = intent.getExtras()==null?null:(SSpace)intent.getExtras().get("space");
			SArea area = intent.getExtras()==null?null:(SArea)intent.getExtras().get("area");
			SCity city = intent.getExtras()==null?null:(SCity)intent.getExtras().get("city");
			if(space!=null&&city!=null&&area!=null){
				tvSpace.setText(city.getCity()+" "+area.getArea()+" "+space.getSpaceName());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			save();
			break;
		case R.id.llSpace:
			startActivityForResult(new Intent(MyAddress.this, Space.class), 4097);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void checkAddredChange(){
		
	}
	
	/**
	 *  保存数据 
	 */
	private void save() {
		final String name = etName.getText().toString().trim();
		// The trimmed name must be 2 to 16 characters; a single letter is rejected with a toast.
		if(name.length() < 2 || name.length() > 16){
			showTost(R.string.err_input_validname);
			return;
		}
		final String phoneNum = etPhonenumber.getText().toString().trim();
		// Mobile format is decided by StringUtil.isMobileNO.
		if (!StringUtil.isMobileNO(phoneNum)) { 
			showTost(R.string.err_input_phonenumber);
			return;
		} 
		if(space == null){
			showTost(R.string.err_need_space_info);
			return;
		}
		String ss = etDetail.getText().toString().trim();
		if(TextUtils.isEmpty(ss)){
			showTost(R.string.err_input_address);
			return;
		}
		final String address = ss;
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("name", name);
		params.put("phoneNum", phoneNum);
		// The numeric space id is sent as a string through concatenation.
		params.put("spaceId", space.getSpaceId()+"");
		params.put("address", address);
		
		Biz.saveAddress(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				Address addr = new Address();
				addr.setName(name);
				addr.setPhoneNum(phoneNum);
				addr.setRoomNum(address);
				addr.setSpaceId(space.getSpaceId());
				// The stored receiving address is the label text, which after a pick is the "city
				// area spaceName" string.
				addr.setReceivingAddress(tvSpace.getText().toString());
				User user = Config.getInstance(MyAddress.this).getUser();
				Profile prof = user.getUserProfile();
				// The cached user's profile is changed in place, and saveConfig then persists it.
				prof.setReceivingAddress(addr);
				Config.getInstance(MyAddress.this).saveConfig();
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(MyAddress.this, msg);
			}
		}, params);
	}
}
