/*
 * Renders a type-6 card with ChatRowCard's title and text handling, adding only the post layouts
 * and its picture.
 */
package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * Card type 6: a red-envelope post (picture, title and text); it opens the post.
 */
public class ChatRowRedEnvTimeline extends ChatRowCard {

	public ChatRowRedEnvTimeline(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_timeline_redenv_sent : R.layout.chatrow_timeline_redenv_recv;
	}

	@Override
	protected void showIcon(String url) {
		// This is the same picture call as ChatRowRedEnvChannel, Env.setIcon with def_redenv; only
		// the layouts differ between the two rows.
		Env.setIcon(ivIcon, url, R.drawable.def_redenv);
	}
}
