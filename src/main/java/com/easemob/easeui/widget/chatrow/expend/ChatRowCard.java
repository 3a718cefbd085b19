package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.seldator.space.R;
import com.seldator.space.bean.CustomMessageBody;

/**
 * A card row of the chat: inflates its sent or received layout into the bubble and reads the card
 * (the CustomMessageBody JSON in the text body) into the layout's tvTitle, tvDescribe and, through
 * showIcon, ivIcon. A card is opened by ChatFragmentSingle.onMessageBubbleClick, so the row itself
 * does nothing on a click.
 */
abstract class ChatRowCard extends EaseChatRow {
	private TextView tvTitle;
	private TextView tvDescribe;
	protected ImageView ivIcon;

	ChatRowCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	/**
	 * The layout of a sent (true) or received (false) card.
	 */
	protected abstract int getLayout(boolean sent);

	@Override
	protected void onInflatView() {
		inflater.inflate(getLayout(message.direct() == EMMessage.Direct.SEND), bubbleLayout);
	}

	@Override
	protected void onFindViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
	}

	@Override
	protected void onSetUpView() {
		CustomMessageBody card = getCard();
		tvTitle.setText(card.getTitle());
		tvDescribe.setText(card.getDescribe());
		showIcon(card.getIcon());
	}

	/**
	 * Shows the card's picture (a URL) in ivIcon; a card without a picture shows none.
	 */
	protected void showIcon(String url) {
	}

	/**
	 * The card of the current message; an empty card when the text is not one.
	 */
	protected CustomMessageBody getCard() {
		CustomMessageBody card = null;
		try {
			card = JSON.parseObject(((EMTextMessageBody) message.getBody()).getMessage(), CustomMessageBody.class);
		} catch (Exception e) {
			// not a card: show it empty
		}
		return card != null ? card : new CustomMessageBody();
	}

	@Override
	protected void onBubbleClick() {
	}
}
