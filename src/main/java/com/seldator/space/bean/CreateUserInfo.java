/*
 * Serializable data object for a user: id, photo, show name, imAccount, an int vip value, a
 * TimeLineCard and a levelShowUrl string. All are plain accessors.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class CreateUserInfo implements Serializable{

	private static final long serialVersionUID = 1868665901406093505L;
	private int userId;
	private String photo;
	private String showName;
	private String imAccount;
	private int vip;
	/**
	 * Has no default value, so getCard returns null until setCard is called.
	 */
	private TimeLineCard card;
	private String levelShowUrl;
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
	public int getUserId() {
		return userId;
	}
	public String getPhoto() {
		return photo;
	}
	public String getShowName() {
		return showName;
	}
	public String getImAccount() {
		return imAccount;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public TimeLineCard getCard() {
		return card;
	}
	public void setCard(TimeLineCard card) {
		this.card = card;
	}
	public String getLevelShowUrl() {
		return levelShowUrl;
	}
	public void setLevelShowUrl(String levelShowUrl) {
		this.levelShowUrl = levelShowUrl;
	}
}
