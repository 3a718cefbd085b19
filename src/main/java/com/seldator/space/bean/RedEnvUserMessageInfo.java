/*
 * Extends UserMessageInfo with a message type that defaults to 0, plus a hongbaoStyle and a
 * retweet that stay null until set. It keeps all the parent's post fields and declares its own
 * serialVersionUID.
 */
package com.seldator.space.bean;

public class RedEnvUserMessageInfo extends UserMessageInfo{
	
	private static final long serialVersionUID = 5464249697339224401L;
	
	private int messageType = 0;  		//消息类型
	private RedEnvListStyle hongbaoStyle;
	private RetweetMessage retweet;

	
	public int getMessageType() {
		return messageType;
	}


	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}


	public RedEnvListStyle getHongbaoStyle() {
		return hongbaoStyle;
	}


	public void setHongbaoStyle(RedEnvListStyle hongbaoStyle) {
		this.hongbaoStyle = hongbaoStyle;
	}


	public RetweetMessage getRetweet() {
		return retweet;
	}


	public void setRetweet(RetweetMessage retweet) {
		this.retweet = retweet;
	}


	
}
