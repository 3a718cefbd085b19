// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/**
 * Groups. This stand-in has one-to-one chats only, so there are never any groups to load.
 */
public class EMGroupManager {
	EMGroupManager() {
	}

	public void loadAllGroups() {
		// no groups in this stand-in
	}
}
