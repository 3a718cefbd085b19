// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/**
 * A passthrough (command) message: an action string and no visible content.
 */
public class EMCmdMessageBody extends EMMessageBody {
	private final String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}

	public String action() {
		return action;
	}

	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
