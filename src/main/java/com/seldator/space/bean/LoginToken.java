/*
 * Serializable login result holding the API token, its expiry, and the IM account and password
 * used to sign in to chat.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Token of a logged-in user. expireTime is in epoch seconds (Config.tokenExpire compares it with
 * System.currentTimeMillis()/1000).
 */
public class LoginToken implements Serializable{

	private static final long serialVersionUID = -3832197720939127694L;
	/**
	 * Token to send with API calls while expireTime has not passed.
	 */
	private String accessToken;
	private long expireTime;		// 过期时间(秒)
	private String imAccount;
	/**
	 * Serialized along with the token, so wherever the token is kept, this password is kept too.
	 */
	private String imPassword;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public String getImAccount() {
		return imAccount;
	}
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
	public String getImPassword() {
		return imPassword;
	}
	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}
}
