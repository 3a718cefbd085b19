// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The messages exchanged with one peer, oldest first. EMChatManager keeps them on the device, so
 * each change here is saved.
 */
public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/**
	 * The peer's account (lowercase).
	 */
	public String getUserName() {
		return username;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Received messages not yet seen in the chat. */
	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		synchronized (this) {
			for (EMMessage message : messages) {
				message.setUnread(false);
			}
		}
		EMClient.getInstance().chatManager().save();
	}

	public void removeMessage(String msgId) {
		synchronized (this) {
			Iterator<EMMessage> it = messages.iterator();
			while (it.hasNext()) {
				if (it.next().getMsgId().equals(msgId)) {
					it.remove();
				}
			}
		}
		EMClient.getInstance().chatManager().save();
	}

	synchronized void appendMessage(EMMessage message) {
		messages.add(message);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
