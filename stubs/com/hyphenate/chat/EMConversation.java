// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The messages exchanged with one peer, oldest first, kept in memory by EMChatManager.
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

	public synchronized void removeMessage(String msgId) {
		Iterator<EMMessage> it = messages.iterator();
		while (it.hasNext()) {
			if (it.next().getMsgId().equals(msgId)) {
				it.remove();
			}
		}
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
