// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

/**
 * The input bar: a text field (or, after "语音", a hold-to-talk button), the emojicon menu toggle and
 * "发送"; the emojicon menu opens below it.
 */
public class EaseChatInputMenu extends LinearLayout {
	private final EditText editText;
	private final Button speakButton;
	private final EaseEmojiconMenu emojiconMenu;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);

		final Button modeButton = new Button(context);
		modeButton.setText("语音");
		bar.addView(modeButton);

		editText = new EditText(context);
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		speakButton = new Button(context);
		speakButton.setText("按住 说话");
		speakButton.setVisibility(GONE);
		bar.addView(speakButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		Button faceButton = new Button(context);
		faceButton.setText("表情");
		bar.addView(faceButton);

		Button sendButton = new Button(context);
		sendButton.setText("发送");
		bar.addView(sendButton);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		emojiconMenu = new EaseEmojiconMenu(context);
		emojiconMenu.setVisibility(GONE);
		addView(emojiconMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		modeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toVoice = speakButton.getVisibility() != VISIBLE;
				speakButton.setVisibility(toVoice ? VISIBLE : GONE);
				editText.setVisibility(toVoice ? GONE : VISIBLE);
				modeButton.setText(toVoice ? "键盘" : "语音");
			}
		});
		speakButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return listener != null && listener.onPressToSpeakBtnTouch(v, event);
			}
		});
		faceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiconMenu.setVisibility(emojiconMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (listener != null && content.length() > 0) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
		emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
			@Override
			public void onExpressionClicked(EaseEmojicon emojicon) {
				// Every clicked emojicon goes out as a big expression in this stub; EaseUI's input
				// menu inserts small emojis into the text field and passes only big-expression
				// ones to the listener.
				if (listener != null) {
					listener.onBigExpressionClicked(emojicon);
				}
			}
		});
	}

	public EaseEmojiconMenu getEmojiconMenu() {
		return emojiconMenu;
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public interface ChatInputMenuListener {
		void onSendMessage(String content);

		boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

		void onBigExpressionClicked(EaseEmojicon emojicon);
	}
}
