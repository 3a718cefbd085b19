package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * Card type 2: a user's card (avatar, name, where they are and what they like); it opens their
 * profile.
 */
public class ChatRowUserinfo extends ChatRowCard {

	public ChatRowUserinfo(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_userinfo_sent : R.layout.chatrow_userinfo_recv;
	}

	@Override
	protected void showIcon(String url) {
		ivIcon.setImageResource(R.drawable.def_head_icon);
		Env.setIconHead(ivIcon, url);
	}
}
