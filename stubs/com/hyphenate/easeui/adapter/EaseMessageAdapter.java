// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation's messages as rows. View types: 0 default sent, 1 default received, and each
 * custom row type t of the provider as t + 1.
 */
public class EaseMessageAdapter extends BaseAdapter {
	private final Context context;
	private final EMConversation conversation;
	private final EaseCustomChatRowProvider customRowProvider;
	private final EaseChatMessageList.MessageListItemClickListener itemClickListener;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public EaseMessageAdapter(Context context, EMConversation conversation, EaseCustomChatRowProvider customRowProvider,
			EaseChatMessageList.MessageListItemClickListener itemClickListener) {
		this.context = context;
		this.conversation = conversation;
		this.customRowProvider = customRowProvider;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Reloads the conversation's messages (on the UI thread).
	 */
	public void refresh() {
		messages = conversation.getAllMessages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return position >= 0 && position < messages.size() ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2 + (customRowProvider != null ? customRowProvider.getCustomChatRowTypeCount() : 0);
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		int custom = customRowProvider != null ? customRowProvider.getCustomChatRowType(message) : 0;
		if (custom > 0) {
			return custom + 1;
		}
		return message.direct() == EMMessage.Direct.SEND ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		EaseChatRow row = (EaseChatRow) convertView;
		if (row == null && customRowProvider != null) {
			row = customRowProvider.getCustomChatRow(message, position, this);
		}
		if (row == null) {
			// Any message the provider does not claim gets a text row in this stub, whatever its
			// type, voice included; EaseUI's adapter picks a row class by message type and
			// direction.
			row = new EaseChatRowText(context, message, position, this);
		}
		row.setUpView(message, position, itemClickListener);
		return row;
	}
}
