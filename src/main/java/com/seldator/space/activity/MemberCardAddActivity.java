package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Shows the member-card rules text fetched from the server, and links to the invalid-card records
 * and the bind screen. Every way out sets RESULT_OK, and a successful bind, reported as RESULT_OK
 * for request 0x6001, also closes this screen.
 */
public class MemberCardAddActivity extends GActivity {
	@InjectView(R.id.tvCardSpec)
	TextView  tvCardSpec;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_card);
		getMemberCardSpec();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:{
			myFinish();
			break;
		}
		case R.id.btnInvalidCard:{
			Intent intent = new Intent(MemberCardAddActivity.this,MemberCardInvalidRecord.class);
			startActivity(intent);
			break;
		}
		case R.id.llAddCard:{
			Intent intent = new Intent(MemberCardAddActivity.this,MemberBindCardActivity.class);
			startActivityForResult(intent , 0x6001);
			break;
		}
		default:
			super.onClick(view);
		}
	}
	private void getMemberCardSpec(){
		Biz.getMemberCardSpec(this, new Biz.Listener(){
			@Override
			public void onSuccess(JSONObject json) {
				// If the response has no "info" key, or reading it fails, the text is set to
				// empty.
				String str="";
				if(json.has("info")){
					try {
						str = json.getString("info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				tvCardSpec.setText(str);

			}

			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(MemberCardAddActivity.this, msg);
			}
		}, null);
	}
	@Override
	public void onBackPressed() {
		// The result must be set before finishing, because super.onBackPressed would otherwise
		// finish without RESULT_OK.
		myFinish();
		super.onBackPressed();
	}
	private void myFinish(){
		this.setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// A successful bind closes this screen too, so the user returns straight to whatever
		// opened it.
		if(resultCode == RESULT_OK && requestCode == 0x6001){
			myFinish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
