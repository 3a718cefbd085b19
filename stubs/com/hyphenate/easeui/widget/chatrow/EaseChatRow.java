// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the message list: time, avatar, nickname (received side), the bubble and the send
 * status. Sent rows stand on the right, received rows on the left. A subclass inflates its content
 * into bubbleLayout (onInflatView), finds its views (onFindViewById), fills them for the current
 * message (onSetUpView) and handles a bubble click the app's listener did not take (onBubbleClick).
 */
public abstract class EaseChatRow extends LinearLayout {
	/** Messages closer together than this show no time of their own. */
	private static final long TIME_GAP = 30 * 1000;

	protected LayoutInflater inflater;
	protected Context context;
	private final BaseAdapter adapter;
	protected EMMessage message;

	private TextView timeStampView;
	private ImageView userAvatarView;
	private TextView usernickView;
	protected LinearLayout bubbleLayout;
	private TextView statusView;

	private EaseChatMessageList.MessageListItemClickListener itemClickListener;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.adapter = adapter;
		inflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		boolean sent = message.direct() == EMMessage.Direct.SEND;
		setOrientation(VERTICAL);
		setPadding(dp(8), dp(4), dp(8), dp(4));

		timeStampView = new TextView(context);
		timeStampView.setGravity(Gravity.CENTER);
		timeStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeStampView.setTextColor(Color.GRAY);
		addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout line = new LinearLayout(context);
		line.setGravity(sent ? Gravity.END : Gravity.START);
		userAvatarView = new ImageView(context);
		userAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setGravity(sent ? Gravity.END : Gravity.START);
		usernickView = new TextView(context);
		usernickView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		usernickView.setVisibility(sent ? GONE : VISIBLE);
		column.addView(usernickView);
		bubbleLayout = new LinearLayout(context);
		bubbleLayout.setOrientation(VERTICAL);
		bubbleLayout.setPadding(dp(10), dp(8), dp(10), dp(8));
		GradientDrawable bubble = new GradientDrawable();
		bubble.setCornerRadius(dp(6));
		bubble.setColor(sent ? 0xFFA0E75A : Color.WHITE);
		bubbleLayout.setBackground(bubble);
		column.addView(bubbleLayout);
		statusView = new TextView(context);
		statusView.setText("!");
		statusView.setTextColor(Color.RED);

		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
		LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		columnParams.setMargins(dp(6), 0, dp(6), 0);
		if (sent) {
			line.addView(statusView);
			line.addView(column, columnParams);
			line.addView(userAvatarView, avatarParams);
		} else {
			line.addView(userAvatarView, avatarParams);
			line.addView(column, columnParams);
		}
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		onInflatView();
		onFindViewById();
	}

	/**
	 * Binds the row to a message (rows are reused for messages of the same row type).
	 */
	public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener) {
		this.message = message;
		this.itemClickListener = itemClickListener;

		EMMessage prev = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
		if (prev == null || Math.abs(message.getMsgTime() - prev.getMsgTime()) > TIME_GAP) {
			timeStampView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getMsgTime())));
			timeStampView.setVisibility(VISIBLE);
		} else {
			timeStampView.setVisibility(GONE);
		}
		if (!TextUtils.isEmpty(message.getFrom())) {
			EaseUserUtils.setUserAvatar(context, message.getFrom(), userAvatarView);
		}
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			EaseUserUtils.setUserNick(context, message.getFrom(), usernickView);
		}
		statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);

		onSetUpView();

		bubbleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EaseChatRow.this.itemClickListener == null
						|| !EaseChatRow.this.itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
					onBubbleClick();
				}
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (EaseChatRow.this.itemClickListener != null) {
					EaseChatRow.this.itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
				}
				return true;
			}
		});
		userAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EaseChatRow.this.itemClickListener != null) {
					EaseChatRow.this.itemClickListener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
				}
			}
		});
	}

	protected int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Inflates the row's content into bubbleLayout. */
	protected abstract void onInflatView();

	protected abstract void onFindViewById();

	/** Fills the content for the current message. */
	protected abstract void onSetUpView();

	/** A bubble click that the app's listener did not handle. */
	protected abstract void onBubbleClick();
}
