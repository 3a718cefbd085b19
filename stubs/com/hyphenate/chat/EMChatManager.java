// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.os.AsyncTask;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in user's conversations, kept on the device (a file per account, read at login), and the
 * messages going out and coming in through the relay (EMClient). Listeners hear of arrived messages on
 * a worker thread, as the SDK's do.
 */
public class EMChatManager {
	/** 201: sending without a logged-in user, as the SDK's EMError.USER_NOT_LOGIN. */
	private static final int USER_NOT_LOGIN = 201;
	/** 300: the relay could not be reached or refused the message, as EMError.SERVER_NOT_REACHABLE. */
	private static final int SERVER_NOT_REACHABLE = 300;

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	/** The logged-in user's file; null while nobody is logged in. */
	private File store;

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

	/** A new process: no listeners, nobody's conversations. */
	synchronized void reset() {
		listeners.clear();
		open(null);
	}

	/**
	 * Reads the conversations kept in the file (null: none, nobody logged in).
	 */
	synchronized void open(File file) {
		conversations.clear();
		store = file;
		if (file == null || !file.exists()) {
			return;
		}
		try {
			JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = all.keys(); it.hasNext();) {
				String peer = it.next();
				JSONArray list = all.getJSONArray(peer);
				for (int i = 0; i < list.length(); i++) {
					conversation(peer, true).appendMessage(EMMessage.fromJson(list.getJSONObject(i), false, null));
				}
			}
		} catch (Exception e) {
			// an unreadable file: start empty
		}
	}

	/** Writes the conversations to the logged-in user's file. */
	synchronized void save() {
		if (store == null) {
			return;
		}
		try {
			JSONObject all = new JSONObject();
			for (EMConversation c : conversations.values()) {
				JSONArray list = new JSONArray();
				for (EMMessage m : c.getAllMessages()) {
					list.put(m.toJson(false));
				}
				all.put(c.getUserName(), list);
			}
			store.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(store);
			out.write(all.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (Exception e) {
			// kept in memory only
		}
	}

	/**
	 * Conversations were read at login; nothing more to load.
	 */
	public void loadAllConversations() {
	}

	/**
	 * The logged-in user's conversations by peer account.
	 */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/**
	 * The logged-in user's conversation with username; null when there is none and none may be made.
	 */
	public synchronized EMConversation getConversation(String username, boolean createIfNotExists) {
		return username == null ? null : conversation(username, createIfNotExists);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Unread messages of all conversations (the messages tab's badge). */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Adds the message to its conversation (in progress) and sends it through the relay on a worker
	 * thread, one message at a time in the order sent; then its status and its callback tell how that
	 * went.
	 */
	public void sendMessage(final EMMessage message) {
		final EMClient client = EMClient.getInstance();
		final String me = client.getCurrentUser();
		synchronized (this) {
			message.from = me == null ? "" : me;
			message.setStatus(EMMessage.Status.INPROGRESS);
			conversation(message.getTo(), true).appendMessage(message);
		}
		save();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int error = 0;
				String text = null;
				if (me == null) {
					error = USER_NOT_LOGIN;
					text = "User is not logged in";
				} else {
					try {
						client.call("imSend", "message", message.toJson(true).toString());
					} catch (Exception e) {
						error = SERVER_NOT_REACHABLE;
						text = e.getMessage();
					}
				}
				message.setStatus(error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
				save();
				EMCallBack callback = message.getMessageStatusCallback();
				if (callback != null) {
					if (error == 0) {
						callback.onSuccess();
					} else {
						callback.onError(error, text);
					}
				}
			}
		});
	}

	/**
	 * Files the messages that the relay handed over (JSON) in their senders' conversations and tells
	 * the listeners.
	 */
	void received(JSONArray list, File clipDir) throws Exception {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		synchronized (this) {
			for (int i = 0; i < list.length(); i++) {
				EMMessage message = EMMessage.fromJson(list.getJSONObject(i), true, clipDir);
				conversation(message.getFrom(), true).appendMessage(message);
				messages.add(message);
			}
		}
		if (messages.isEmpty()) {
			return;
		}
		save();
		messages = Collections.unmodifiableList(messages);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}

	private EMConversation conversation(String peer, boolean create) {
		String k = key(peer);
		EMConversation conversation = conversations.get(k);
		if (conversation == null && create) {
			conversation = new EMConversation(k);
			conversations.put(k, conversation);
		}
		return conversation;
	}

	static String key(String account) {
		return account.toLowerCase(Locale.ENGLISH);
	}
}
