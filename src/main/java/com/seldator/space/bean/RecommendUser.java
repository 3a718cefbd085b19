package com.seldator.space.bean;

/**
 * A recommended user and why: type picks the reason text, keyword the shared tags.
 */
public class RecommendUser{

	private UserInfo userInfo;
	private int type;		// 1/2/3: 推荐原因
	private String keyword;		// 共同标签, 逗号分隔

	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
