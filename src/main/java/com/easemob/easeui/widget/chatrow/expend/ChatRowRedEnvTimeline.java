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
 * Card type 6: a red-envelope post (picture, title and text); it opens the post.
 */
public class ChatRowRedEnvTimeline extends ChatRowCard {
	private ImageView ivIcon;
	private TextView tvTitle;
	private TextView tvDescribe;

	public ChatRowRedEnvTimeline(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayout(boolean sent) {
		return sent ? R.layout.chatrow_timeline_redenv_sent : R.layout.chatrow_timeline_redenv_recv;
	}

	@Override
	protected void onFindViewById() {
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
	}

	@Override
	protected void onSetUpView() {
		CustomMessageBody card = getCard();
		Env.setIcon(ivIcon, card.getIcon(), R.drawable.def_redenv);
		tvTitle.setText(card.getTitle());
		tvDescribe.setText(card.getDescribe());
	}
}
