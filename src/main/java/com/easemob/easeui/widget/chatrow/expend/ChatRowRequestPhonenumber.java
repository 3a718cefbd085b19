package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.bean.CustomMessageBody;

/**
 * Card type 1: a request for the contact's phone number (title and text).
 */
public class ChatRowRequestPhonenumber extends ChatRowCard {
	private TextView tvTitle;
	private TextView tvDescribe;

	public ChatRowRequestPhonenumber(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_requestphone_sent : R.layout.chatrow_requestphone_recv;
	}

	@Override
	protected void onFindViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
	}

	@Override
	protected void onSetUpView() {
		CustomMessageBody card = getCard();
		tvTitle.setText(card.getTitle());
		tvDescribe.setText(card.getDescribe());
	}
}
