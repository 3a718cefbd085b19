// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat service cannot be reached, so messages stay in this process: every account has its own
 * in-memory conversations. Sending stores the message in the sender's conversation and a received
 * copy in the receiver's; the receiver's listeners hear of it when that account is (or next gets)
 * logged in, as offline messages do. Messages sent with nobody logged in stay apart, as failed.
 */
public class EMChatManager {
	/** 201: sending without a logged-in user, as the SDK's EMError.USER_NOT_LOGIN. */
	private static final int USER_NOT_LOGIN = 201;

	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Conversations already live in memory; nothing to load.
	 */
	public void loadAllConversations() {
	}

	/**
	 * The logged-in user's conversations by peer account.
	 */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(store(owner()));
	}

	/**
	 * The logged-in user's conversation with username; null when there is none and none may be made.
	 */
	public synchronized EMConversation getConversation(String username, boolean createIfNotExists) {
		return conversation(owner(), username, createIfNotExists);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : store(owner()).values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Stores the message in the sender's conversation and a received copy in the receiver's, then
	 * tells the message's status callback. With nobody logged in the message is kept as failed.
	 */
	public void sendMessage(EMMessage message) {
		EMCallBack callback = message.getMessageStatusCallback();
		String me = EMClient.getInstance().getCurrentUser();
		synchronized (this) {
			message.from = me == null ? "" : me;
			conversation(message.from, message.getTo(), true).appendMessage(message);
			if (me == null) {
				message.setStatus(EMMessage.Status.FAIL);
			} else {
				message.setStatus(EMMessage.Status.SUCCESS);
				String peer = key(message.getTo());
				if (!peer.equals(me)) {
					EMMessage copy = message.copyForReceiver();
					conversation(peer, me, true).appendMessage(copy);
					List<EMMessage> inbox = pending.get(peer);
					if (inbox == null) {
						inbox = new ArrayList<EMMessage>();
						pending.put(peer, inbox);
					}
					inbox.add(copy);
				}
			}
		}
		if (callback != null) {
			if (me == null) {
				callback.onError(USER_NOT_LOGIN, "User is not logged in");
			} else {
				callback.onSuccess();
			}
		}
	}

	/**
	 * Hands the messages that arrived for the logged-in user to the listeners, once.
	 */
	void deliverPending() {
		String me = EMClient.getInstance().getCurrentUser();
		List<EMMessage> arrived;
		synchronized (this) {
			arrived = me == null ? null : pending.remove(me);
		}
		if (arrived == null || arrived.isEmpty()) {
			return;
		}
		List<EMMessage> messages = Collections.unmodifiableList(arrived);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}

	/**
	 * Whose conversations are meant: the logged-in account, or "" (kept apart) when nobody is.
	 */
	private String owner() {
		String me = EMClient.getInstance().getCurrentUser();
		return me == null ? "" : me;
	}

	private EMConversation conversation(String owner, String peer, boolean create) {
		if (peer == null) {
			return null;
		}
		Map<String, EMConversation> store = store(owner);
		String k = key(peer);
		EMConversation conversation = store.get(k);
		if (conversation == null && create) {
			conversation = new EMConversation(k);
			store.put(k, conversation);
		}
		return conversation;
	}

	private Map<String, EMConversation> store(String owner) {
		Map<String, EMConversation> store = stores.get(owner);
		if (store == null) {
			store = new HashMap<String, EMConversation>();
			stores.put(owner, store);
		}
		return store;
	}

	static String key(String account) {
		return account.toLowerCase(Locale.ENGLISH);
	}
}
