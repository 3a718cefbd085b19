package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;

/**
 * A card of a type above 8, which this version cannot show: a fixed tip to upgrade.
 */
public class ChatRowError extends ChatRowCard {

	public ChatRowError(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_error_sent : R.layout.chatrow_error_recv;
	}

	@Override
	protected void onFindViewById() {
	}

	@Override
	protected void onSetUpView() {
	}
}
