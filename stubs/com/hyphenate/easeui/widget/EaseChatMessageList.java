// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * The list of a conversation's messages.
 */
public class EaseChatMessageList extends ListView {
	private EaseMessageAdapter messageAdapter;

	/**
	 * A bare ListView in this stub; EaseUI's message list is a layout that wraps its ListView in a
	 * pull-to-refresh view, which loads older messages.
	 */
	public EaseChatMessageList(Context context) {
		super(context);
		setDivider(null);
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	public void init(EMConversation conversation, EaseCustomChatRowProvider customChatRowProvider,
			MessageListItemClickListener itemClickListener) {
		messageAdapter = new EaseMessageAdapter(getContext(), conversation, customChatRowProvider, itemClickListener);
		setAdapter(messageAdapter);
		refreshSelectLast();
	}

	public void refresh() {
		if (messageAdapter != null) {
			messageAdapter.refresh();
		}
	}

	public void refreshSelectLast() {
		refresh();
		if (messageAdapter != null && messageAdapter.getCount() > 0) {
			setSelection(messageAdapter.getCount() - 1);
		}
	}

	public interface MessageListItemClickListener {
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}
}
