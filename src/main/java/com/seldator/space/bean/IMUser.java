package com.seldator.space.bean;

import java.io.Serializable;

/**
 * A chat peer as getImPhoto answers it: user id, IM account, nickname and avatar URL. toString gives
 * "userId,imAccount,nickname,photo", the form PreferencesUtil stores and splits.
 */
public class IMUser implements Serializable {

	private static final long serialVersionUID = 5281630712938870187L;

	private int userId;
	private String imAccount;
	private String nickname;
	private String photo;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getImAccount() {
		return imAccount;
	}

	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public String toString() {
		return userId + "," + imAccount + "," + nickname + "," + photo;
	}
}
