// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.io.File;

/**
 * A recorded voice clip kept as a local file; the length is in seconds.
 */
public class EMVoiceMessageBody extends EMMessageBody {
	private final String localUrl;
	private final int length;

	public EMVoiceMessageBody(File voiceFile, int duration) {
		this.localUrl = voiceFile.getAbsolutePath();
		this.length = duration;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "voice:" + localUrl + "," + length;
	}
}
