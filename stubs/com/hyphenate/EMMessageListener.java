// Stand-in for the Hyphenate chat SDK (com.hyphenate): only the members this app calls.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told by EMChatManager about messages that arrive for the logged-in user.
 */
public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);

	void onMessageDeliveryAckReceived(List<EMMessage> messages);

	void onMessageReadAckReceived(List<EMMessage> messages);
}
