package com.seldator.space.bean;

import java.io.Serializable;

/**
 * The forwarded message inside a message ("retweet"): its author and the forwarded message
 * itself. The message comes as a RetweetMessageInfo, which carries its own comment, admin and
 * banner lists.
 */
public class RetweetMessage implements Serializable{

	private static final long serialVersionUID = 7723946208163645379L;
	private UserInfo userInfo;
	private RetweetMessageInfo messageInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public RetweetMessageInfo getMessageInfo() {
		return messageInfo;
	}
	public void setMessageInfo(RetweetMessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}
}
