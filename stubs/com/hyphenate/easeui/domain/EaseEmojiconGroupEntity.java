// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of emojicons shown together in the emojicon menu.
 */
public class EaseEmojiconGroupEntity {
	private List<EaseEmojicon> emojiconList = new ArrayList<EaseEmojicon>();

	public List<EaseEmojicon> getEmojiconList() {
		return emojiconList;
	}

	public void setEmojiconList(List<EaseEmojicon> emojiconList) {
		this.emojiconList = emojiconList;
	}
}
