// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import android.util.Base64;

import com.hyphenate.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message. As in the SDK, a parcel carries only the message id; reading it back gives the
 * message of that id in the logged-in user's conversations. toJson/fromJson are its form on the
 * device (the conversations' file) and on the relay, where a voice message carries its clip.
 */
public class EMMessage implements Parcelable {

	/**
	 * Only text and voice messages exist in this stub; the SDK's Type also has IMAGE, VIDEO,
	 * LOCATION, FILE and CMD.
	 */
	public enum Type {
		TXT, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final AtomicLong SEQ = new AtomicLong();

	private final String msgId;
	private final Type type;
	private final Direct direct;
	private Status status = Status.CREATE;
	private boolean unread;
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

	JSONObject toJson(boolean withClip) throws JSONException, IOException {
		JSONObject j = new JSONObject().put("msgId", msgId).put("type", type.name()).put("direct", direct.name())
				.put("status", status.name()).put("unread", unread).put("from", from).put("to", to).put("time", msgTime)
				.put("attrs", new JSONObject(attributes));
		if (body instanceof EMTextMessageBody) {
			j.put("text", ((EMTextMessageBody) body).getMessage());
		} else if (body instanceof EMVoiceMessageBody) {
			EMVoiceMessageBody voice = (EMVoiceMessageBody) body;
			j.put("file", voice.getLocalUrl()).put("length", voice.getLength());
			if (withClip) {
				j.put("clip", Base64.encodeToString(Files.readAllBytes(new File(voice.getLocalUrl()).toPath()), Base64.NO_WRAP));
			}
		}
		return j;
	}

	/**
	 * A message from its JSON: one kept on the device, or (received) one off the relay, which arrives
	 * unread, its voice clip written into dir.
	 */
	static EMMessage fromJson(JSONObject j, boolean received, File dir) throws JSONException, IOException {
		Type type = Type.valueOf(j.getString("type"));
		EMMessageBody body;
		if (type == Type.VOICE) {
			File file = new File(j.getString("file"));
			if (received) {
				dir.mkdirs();
				file = new File(dir, j.getString("msgId") + ".amr");
				FileOutputStream out = new FileOutputStream(file);
				out.write(Base64.decode(j.optString("clip"), Base64.NO_WRAP));
				out.close();
			}
			body = new EMVoiceMessageBody(file, j.getInt("length"));
		} else {
			body = new EMTextMessageBody(j.getString("text"));
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		JSONObject attrs = j.getJSONObject("attrs");
		for (Iterator<String> it = attrs.keys(); it.hasNext();) {
			String k = it.next();
			attributes.put(k, attrs.get(k));
		}
		EMMessage m = new EMMessage(j.getString("msgId"), type, received ? Direct.RECEIVE : Direct.valueOf(j.getString("direct")),
				j.getString("from"), j.getString("to"), j.getLong("time"), body, attributes);
		m.status = received ? Status.SUCCESS : Status.valueOf(j.getString("status"));
		m.unread = received || j.getBoolean("unread");
		return m;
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

	/** A received message that the user has not seen in its chat yet. */
	public boolean isUnread() {
		return unread;
	}

	void setUnread(boolean unread) {
		this.unread = unread;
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

	/**
	 * Only int and String attributes can be set in this stub, unlike the SDK, which also takes
	 * boolean, long, JSONObject and JSONArray values.
	 */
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
