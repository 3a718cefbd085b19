/*
 * Takes a member-card password, formats it as it is typed into groups of four characters split by
 * runs of five spaces, then binds the card. For submission each run of spaces becomes a dash and
 * the text is MD5-hashed before it is sent. If the server returns a card with a positive id, the
 * screen opens the card-record screen and finishes with RESULT_OK.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.MemberCard;
import com.seldator.space.bean.MemberCardFull;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class MemberBindCardActivity extends GActivity {

	private Context mContext;
	@InjectView(R.id.tvCartPswd)
	private EditText tvCartPswd;
	/**
	 * Five spaces are inserted per gap, so the length cap is 12 + 2 × 5 = 22: three groups of four
	 * characters plus two gaps.
	 */
	private int mInsertKongge = 5;
	private int mCartPswdLenght = 12+ 2 * mInsertKongge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);
		mContext = this;
		InputFilter[] filters = { new InputFilter.LengthFilter(mCartPswdLenght) }; 
		tvCartPswd.setFilters(filters); 
		addPswdTextWatcher();
	}



	/**
	 * beforeTextChanged clears the buffer and counts the spaces already present. onTextChanged
	 * copies the new text and marks it for reformatting when its length changed and is over 3.
	 * afterTextChanged rebuilds the spacing.
	 */
	private void addPswdTextWatcher() {
		this.tvCartPswd.addTextChangedListener(
		new TextWatcher(){
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB=0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Calling setText inside afterTextChanged runs the watcher again while isChanged
				// is still true. This branch resets the flag, so the nested afterTextChanged skips
				// reformatting and does not loop.
				if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged == true){
					isChanged = false;
					return;
				}
				isChanged = true;

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB =0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = tvCartPswd.getSelectionEnd();
					int index = 0;
					// All spaces are removed first, so the groups are always rebuilt from the bare
					// characters.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Five spaces are inserted wherever index % 9 == 4. For example,
						// "abcdefghi" becomes "abcd     efghi", then index 13 gives "abcd     efgh
						// i". No gap is added after a group of four that ends the text.
						if((index % (mInsertKongge+4) == 4)){
							for(int z=0;z<mInsertKongge;z++){
								buffer.insert(index, ' ');
								konggeNumberC++;
							}
						}
						index++;
					}

					// The cursor moves right by the number of spaces added since the last edit, so
					// it stays after the character just typed.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// Text longer than 22 characters is cut to 22, and the cursor goes to the end.
					if(!TextUtils.isEmpty(str) && str.length() > mCartPswdLenght){
						str = str.substring(0, mCartPswdLenght);

						location = mCartPswdLenght;
					}
					tvCartPswd.setText(str);
					Editable etable = tvCartPswd.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}

		});   
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBind: {
			submint();
			break;
		}
		default:
			super.onClick(view);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}


	private void submint(){
		String str = tvCartPswd.getText().toString();
		if(!TextUtils.isEmpty(str)){
			// Each run of five spaces becomes a dash; for example, "abcd     efgh     ijkl" is
			// sent as "abcd-efgh-ijkl".
			str = str.trim().replace("     ", "-");
			if(!TextUtils.isEmpty(str))
				bindMemeberCard(str);
				else
					showDlg(getString(R.string.bindmembercardnoerro));
					
		}else{
			showTost(R.string.bindmembercardnohit);
		}
		
	}

	private void bindMemeberCard(String cardPassword){
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Only the MD5 hash of the dashed password is sent.
		params.put("cardPassword", Md5Util.md5(cardPassword));
		Biz.bindMemberCard(this, new Biz.Listener(){
			@Override
			public void onSuccess(JSONObject json) {
				final MemberCardFull rets = JSON.parseObject(
						json.toString(), MemberCardFull.class);		
				// Only the first returned card is checked, and a positive id counts as a
				// successful bind.
				if (null != rets && null != rets.getList() && rets.getList().size() > 0) {
					MemberCard item = rets.getList().get(0);
					if(item.getId() > 0){
						Intent intent = new Intent(mContext,MemberCardRecord.class);
						// The result is set and this screen finishes, so the screen that opened it
						// with 0x6001 sees RESULT_OK and closes too.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent,0x6001);
						setResult(RESULT_OK);
						finish();
					}else{
						showTost(R.string.openbindnoerro);
					}
				}
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(MemberBindCardActivity.this, msg);
			}
		}, params);
	}


}
