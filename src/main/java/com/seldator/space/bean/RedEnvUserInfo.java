package com.seldator.space.bean;

/**
 * Sender shown in a received red envelope record.
 */
public class RedEnvUserInfo{

	private String nickname;

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
