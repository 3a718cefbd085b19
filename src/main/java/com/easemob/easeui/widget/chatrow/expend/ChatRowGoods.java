package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.utils.Env;

/**
 * Card type 4: a goods (picture, name and keyword); it opens the goods' page.
 */
public class ChatRowGoods extends ChatRowCard {

	public ChatRowGoods(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_goods_sent : R.layout.chatrow_goods_recv;
	}

	@Override
	protected void showIcon(String url) {
		Env.setPicIcon(ivIcon, url);
	}
}
