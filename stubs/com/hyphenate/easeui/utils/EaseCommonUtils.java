// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;

public class EaseCommonUtils {

	/**
	 * One-line summary of a message: its text, or the app's custom tip for a card message (a TXT
	 * message whose custom int attribute is set), or "[语音]" for a voice message.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			EaseUI.MyConstProfileProvider custom = EaseUI.getInstance().getMyConstProfileProvider();
			if (custom != null && message.getIntAttribute(custom.getConstCustomAtr(), 0) != 0) {
				return custom.getCustomStrTip();
			}
			return ((EMTextMessageBody) message.getBody()).getMessage();
		case VOICE:
			return "[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"";
		default:
			return "";
		}
	}
}
