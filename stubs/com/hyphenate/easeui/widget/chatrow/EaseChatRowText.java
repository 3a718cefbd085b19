// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.utils.EaseCommonUtils;

/**
 * The default row: the message's text (a voice message shows its length and plays on a click).
 */
public class EaseChatRowText extends EaseChatRow {
	private TextView contentView;

	public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		bubbleLayout.addView(new TextView(context));
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) bubbleLayout.getChildAt(0);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentView.setMaxWidth(dp(220));
	}

	@Override
	protected void onSetUpView() {
		contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
	}

	@Override
	protected void onBubbleClick() {
		if (message.getType() != EMMessage.Type.VOICE) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
		}
	}
}
