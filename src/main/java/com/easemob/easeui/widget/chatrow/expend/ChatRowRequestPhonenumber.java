package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;

/**
 * Card type 1: a request for the contact's phone number (title and text).
 */
public class ChatRowRequestPhonenumber extends ChatRowCard {

	public ChatRowRequestPhonenumber(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_requestphone_sent : R.layout.chatrow_requestphone_recv;
	}
}
