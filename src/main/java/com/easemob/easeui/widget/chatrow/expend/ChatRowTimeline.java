package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.seldator.space.R;
import com.seldator.space.bean.CustomMessageBody;
import com.seldator.space.utils.Env;

/**
 * Card types 3 (timeline message) and 8 (forum post): the tip as title, the text and the first
 * picture.
 */
public class ChatRowTimeline extends ChatRowCard {
	private TextView tvTitle;
	private ImageView ivIcon;
	private TextView tvDescribe;

	public ChatRowTimeline(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_timeline_sent : R.layout.chatrow_timeline_recv;
	}

	@Override
	protected void onFindViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
	}

	@Override
	protected void onSetUpView() {
		CustomMessageBody card = getCard();
		tvTitle.setText(card.getTitle());
		Env.setPicIcon(ivIcon, card.getIcon());
		tvDescribe.setText(card.getDescribe());
	}
}
