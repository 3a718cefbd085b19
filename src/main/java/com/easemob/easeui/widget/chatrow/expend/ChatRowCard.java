package com.easemob.easeui.widget.chatrow.expend;

import android.content.Context;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.seldator.space.bean.CustomMessageBody;

/**
 * A card row of the chat: inflates its sent or received layout into the bubble and reads the card
 * (the CustomMessageBody JSON in the text body). A card is opened by
 * ChatFragmentSingle.onMessageBubbleClick, so the row itself does nothing on a click.
 */
abstract class ChatRowCard extends EaseChatRow {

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
