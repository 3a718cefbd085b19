// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.util.EMLog;

/**
 * Entry point of the chat SDK. No chat server can be reached: login makes the account the
 * logged-in user of this process, and EMChatManager keeps the messages in memory.
 */
public class EMClient {
	/** 101: empty user name, as the SDK's EMError.INVALID_USER_NAME. */
	private static final int INVALID_USER_NAME = 101;

	private static EMClient instance;

	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	private EMClient() {
	}

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	/**
	 * The logged-in account (lowercase), or null.
	 */
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Any non-empty account logs in; messages sent to it meanwhile are delivered right after.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(INVALID_USER_NAME, "Username is empty");
			return;
		}
		currentUser = EMChatManager.key(username);
		callback.onSuccess();
		chatManager.deliverPending();
	}

	public void logout(boolean unbindToken) {
		currentUser = null;
	}
}
