package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * Card types 3 (timeline message) and 8 (forum post): the tip as title, the text and the first
 * picture.
 */
public class ChatRowTimeline extends ChatRowCard {

	public ChatRowTimeline(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_timeline_sent : R.layout.chatrow_timeline_recv;
	}

	@Override
	protected void showIcon(String url) {
		Env.setPicIcon(ivIcon, url);
	}
}
