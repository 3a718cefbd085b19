// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

/**
 * A scrolling strip of the emojicons of the added groups; a tap reports the emojicon.
 */
public class EaseEmojiconMenu extends HorizontalScrollView {
	private final LinearLayout strip;
	private EaseEmojiconMenuListener listener;

	public EaseEmojiconMenu(Context context) {
		super(context);
		strip = new LinearLayout(context);
		addView(strip);
	}

	public void addEmojiconGroup(EaseEmojiconGroupEntity groupEntity) {
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		int pad = size / 8;
		for (final EaseEmojicon emojicon : groupEntity.getEmojiconList()) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(emojicon.getIcon());
			icon.setPadding(pad, pad, pad, pad);
			icon.setContentDescription(emojicon.getName());
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onExpressionClicked(emojicon);
					}
				}
			});
			strip.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
	}

	public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
		this.listener = listener;
	}

	public interface EaseEmojiconMenuListener {
		void onExpressionClicked(EaseEmojicon emojicon);
	}
}
