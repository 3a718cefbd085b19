// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui;

public class EaseConstant {
	public static final int CHATTYPE_SINGLE = 1;

	/** Fragment arguments of EaseChatFragment. */
	public static final String EXTRA_CHAT_TYPE = "chatType";
	public static final String EXTRA_USER_ID = "userId";

	/** String attribute of a big-expression message: the emojicon's identity code. */
	public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
}
