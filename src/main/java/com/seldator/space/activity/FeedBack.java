/*
 * Sends user feedback text to the server. The text watcher keeps a live character count next to
 * the input. A btnSubmit click posts the trimmed text through Biz.feedback; on success it shows a
 * confirmation toast and closes the screen.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 意见反馈页面
 *
 */
public class FeedBack extends GActivity {

	@InjectView(R.id.etFeedback)
	private EditText etFeedback;
	@InjectView(R.id.tvWords)
	private TextView tvWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// After every edit, tvWords shows the current length over 500. For example, 12 characters
		// shows "12/500". The counter only displays the length and does not cap it.
		etFeedback.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tvWords.setText(etFeedback.getText().toString().length()+"/500");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnSubmit :
			feedback();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void feedback() {
		// Trimming strips leading and trailing whitespace before sending; nothing here checks for
		// an empty result.
		String content = etFeedback.getText().toString().trim();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("content", content);
		
		// Only onSuccess closes the screen. onError does nothing, so the user stays on the form. A
		// network error shows its message in a toast.
		Biz.feedback(this, new Biz.Listener(){

			@Override
			public void onSuccess(JSONObject json) {
				showTost(R.string.feedback_sent);
				finish();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				Toast.makeText(FeedBack.this, msg, Toast.LENGTH_SHORT).show();
			}
			
		}, params );
	}
	
}
