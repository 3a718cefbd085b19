/*
 * Shows a type-5 card as a large sticker. The card title is looked up as an emojicon identity code
 * through EaseUI's provider, and the bubble's background and padding are removed so only the image
 * shows.
 */
package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.seldator.space.R;

/**
 * Card type 5: a sticker, whose identity code is the card's title, shown big without a bubble.
 */
public class ChatRowEmoji extends ChatRowCard {
	private ImageView ivEmoji;

	public ChatRowEmoji(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_emoji_sent : R.layout.chatrow_emoji_recv;
	}

	@Override
	protected void onFindViewById() {
		// Only ivEmoji is looked up here, so tvTitle, tvDescribe and ivIcon stay unset. That works
		// because onSetUpView is also replaced and never touches them.
		ivEmoji = (ImageView) findViewById(R.id.ivEmoji);
		bubbleLayout.setBackground(null);
		bubbleLayout.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onSetUpView() {
		EaseEmojicon emojicon = null;
		EaseUI.EaseEmojiconInfoProvider provider = EaseUI.getInstance().getEmojiconInfoProvider();
		if (provider != null) {
			emojicon = provider.getEmojiconInfo(getCard().getTitle());
		}
		if (emojicon != null) {
			ivEmoji.setImageResource(emojicon.getBigIcon());
		} else {
			ivEmoji.setImageDrawable(null);
		}
	}
}
