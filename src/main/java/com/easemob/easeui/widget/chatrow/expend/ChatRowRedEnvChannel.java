/*
 * Renders a type-7 card with ChatRowCard's title and text handling, adding only the channel
 * layouts and its picture.
 */
package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * Card type 7: a channel's red envelope (picture, title and text); it opens the channel.
 */
public class ChatRowRedEnvChannel extends ChatRowCard {

	public ChatRowRedEnvChannel(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_channel_redenv_sent : R.layout.chatrow_channel_redenv_recv;
	}

	@Override
	protected void showIcon(String url) {
		// The picture goes through Env.setIcon with def_redenv as its default drawable, the same
		// call ChatRowRedEnvTimeline makes.
		Env.setIcon(ivIcon, url, R.drawable.def_redenv);
	}
}
