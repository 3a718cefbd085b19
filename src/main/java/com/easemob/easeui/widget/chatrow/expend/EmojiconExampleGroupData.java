package com.easemob.easeui.widget.chatrow.expend;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.seldator.space.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's sticker group: "nadou_01" to "nadou_18". A sticker goes out as a type-5 card whose
 * title is its identity code; its icon is shown both in the menu and big in the chat.
 */
public class EmojiconExampleGroupData {
	private static final int[] icons = new int[] { R.drawable.nadou_01, R.drawable.nadou_02, R.drawable.nadou_03,
			R.drawable.nadou_04, R.drawable.nadou_05, R.drawable.nadou_06, R.drawable.nadou_07, R.drawable.nadou_08,
			R.drawable.nadou_09, R.drawable.nadou_10, R.drawable.nadou_11, R.drawable.nadou_12, R.drawable.nadou_13,
			R.drawable.nadou_14, R.drawable.nadou_15, R.drawable.nadou_16, R.drawable.nadou_17, R.drawable.nadou_18 };

	private static EaseEmojiconGroupEntity data;

	public static synchronized EaseEmojiconGroupEntity getData() {
		if (data == null) {
			List<EaseEmojicon> list = new ArrayList<EaseEmojicon>();
			for (int i = 0; i < icons.length; i++) {
				String code = String.format(Locale.ENGLISH, "nadou_%02d", i + 1);
				EaseEmojicon emojicon = new EaseEmojicon();
				emojicon.setIcon(icons[i]);
				emojicon.setBigIcon(icons[i]);
				emojicon.setName(code);
				emojicon.setIdentityCode(code);
				list.add(emojicon);
			}
			data = new EaseEmojiconGroupEntity();
			data.setEmojiconList(list);
		}
		return data;
	}
}
