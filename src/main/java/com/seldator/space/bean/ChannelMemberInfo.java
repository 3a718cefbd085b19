/*
 * Serializable data object for a channel member: user id, show name, photo, an imAccount string
 * and an int postion, each with a plain getter and setter.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class ChannelMemberInfo implements Serializable{

	private static final long serialVersionUID = 1135551969720700945L;
	private int userId;
	private String showName;
	private String photo;
	private String imAccount;
	private int postion;
	
	public int getUserId() {
		return userId;
	}
	public String getShowName() {
		return showName;
	}
	public String getPhoto() {
		return photo;
	}
	public String getImAccount() {
		return imAccount;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
	public int getPostion() {
		return postion;
	}
	public void setPostion(int postion) {
		this.postion = postion;
	}
}
