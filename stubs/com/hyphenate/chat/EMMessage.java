// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message. As in the SDK, a parcel carries only the message id; reading it back gives the
 * message of that id in the logged-in user's conversations.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, CREATE
	}

	private static final AtomicLong SEQ = new AtomicLong();

	private final String msgId;
	private final Type type;
	private final Direct direct;
	private Status status = Status.CREATE;
	String from;
	private final String to;
	private final long msgTime;
	private final EMMessageBody body;
	private final Map<String, Object> attributes;
	private EMCallBack messageStatusCallback;

	private EMMessage(String msgId, Type type, Direct direct, String from, String to, long msgTime,
			EMMessageBody body, Map<String, Object> attributes) {
		this.msgId = msgId;
		this.type = type;
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.msgTime = msgTime;
		this.body = body;
		this.attributes = attributes;
	}

	private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
		long now = System.currentTimeMillis();
		String id = Long.toString(now) + SEQ.incrementAndGet();
		return new EMMessage(id, type, Direct.SEND, EMClient.getInstance().getCurrentUser(), to, now, body,
				new HashMap<String, Object>());
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		return createSendMessage(Type.TXT, new EMTextMessageBody(content), username);
	}

	/**
	 * Null when the recorded file is missing.
	 */
	public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		return createSendMessage(Type.VOICE, new EMVoiceMessageBody(file, timeLength), username);
	}

	/**
	 * The copy that lands in the receiver's conversation: same id, body and attributes.
	 */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(msgId, type, Direct.RECEIVE, from, to, msgTime, body,
				new HashMap<String, Object>(attributes));
		copy.status = Status.SUCCESS;
		return copy;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		return direct;
	}

	public Status status() {
		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public void setAttribute(String attribute, int value) {
		attributes.put(attribute, value);
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public int getIntAttribute(String attribute, int defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.messageStatusCallback = callback;
	}

	EMCallBack getMessageStatusCallback() {
		return messageStatusCallback;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			return EMClient.getInstance().chatManager().getMessage(in.readString());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
