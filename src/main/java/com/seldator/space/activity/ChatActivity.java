/*
 * Hosts a single-chat fragment for one IM contact, resolving that contact from intent extras
 * before building the fragment. The contact comes from the imuser extra, else from the imAccount
 * extra looked up in the IMHelper cache, else from a server request; init runs only once imuser is
 * known. The static activityInstance points at this screen while it is alive. A new intent for a
 * different account restarts the screen for that contact, and back presses are passed to the chat
 * fragment.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.CustomMessageBody;
import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.User;
import com.seldator.space.utils.IMHelper;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectExtra;

/**
 * 聊天页面
 */
public class ChatActivity extends RoboFragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the open chat screen.
	 */
	public static ChatActivity activityInstance;
	private EaseChatFragment chatFragment;
	/**
	 * Optional intent extras, null when absent; extra and txtmsg are forwarded to the fragment
	 * only when it is first created.
	 */
	@InjectExtra(optional = true, value = "imuser")
	private IMUser imuser = null;
	@InjectExtra(optional = true, value = "extra")
	private CustomMessageBody extra = null;
	@InjectExtra(optional = true, value = "imAccount")
	private String imAccount = null;
	@InjectExtra(optional = true, value = "txtmsg")
	private String txtmsg = null;
	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		activityInstance = this;
		// Resolution order: a passed IMUser, then the cached user for imAccount, then a server
		// lookup.
		if (imuser != null) {
			init();
		} else {
			if (imAccount != null) {
				imuser = IMHelper.getInstance().getIMUser(imAccount);
				if(imuser != null){
					init();
				} else {
					getImUser(imAccount);
				}
			} else {
				// With neither extra the screen only shows a toast and stays open with no
				// fragment.
				Toast.makeText(ChatActivity.this, R.string.uservalid, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the EaseUI notifier each time the chat comes to the front.
		EaseUI.getInstance().getNotifier().reset();
	}

	private void getImUser(String imAccount) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("imAccount", imAccount);
		Biz.getImPhoto(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				List<IMUser> imusers = JSON.parseArray(json.optString("list", ""), IMUser.class);
				// Only the first user of a non-empty list is used; an empty or missing list closes
				// the screen with a toast.
				if (imusers != null && imusers.size() > 0) {
					imuser = imusers.get(0);
					ChatActivity.this.init();
				} else {
					Toast.makeText(ChatActivity.this, R.string.uservalid, Toast.LENGTH_LONG).show();
					ChatActivity.this.finish();
				}
			}

			@Override
			public void onError(String msgCode) {

			}

			@Override
			public void onNetWorkError(String msg) {
				Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_LONG).show();
				ChatActivity.this.finish();
			}

		}, params);
	}

	private void init() {
		// A fragment already in the container, as after recreation, is reused, and its one-shot
		// extra and txtmsg arguments are removed so it does not get them again.
		if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
			chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			chatFragment.getArguments().remove("extra");
			chatFragment.getArguments().remove("txtmsg");
			return;
		}
		chatFragment = new ChatFragmentSingle();
		// pass parameters to chat fragment
		Intent intent = new Intent();
		intent.putExtra("imuser", imuser);
		intent.putExtra("extra", extra);
		intent.putExtra("txtmsg", txtmsg);
		// The chat type defaults to single chat when the intent does not carry one.
		int chatType = getIntent().getIntExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
		intent.putExtra("chatType", chatType);
		// userId is the contact's IM account from getToChatUsername.
		intent.putExtra("userId", getToChatUsername());
		chatFragment.setArguments(intent.getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		user = Config.getInstance(this).getUser();
		String newAccount = intent.getStringExtra("imAccount");
		// An imuser extra overrides imAccount when both are present.
		Object newUser = intent.getExtras() != null ? intent.getExtras().get("imuser") : null;
		if (newUser instanceof IMUser) {
			newAccount = ((IMUser) newUser).getImAccount();
		}
		// For the same account the current chat stays and the intent is handled normally;
		// otherwise this screen finishes and relaunches with the new intent.
		if (getToChatUsername().equalsIgnoreCase(newAccount)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the fragment when one exists, so the chat handles it first.
		if (chatFragment != null) {
			chatFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Needs imuser to be set; init and onNewIntent call it.
	 */
	public String getToChatUsername() {
		return imuser.getImAccount();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
