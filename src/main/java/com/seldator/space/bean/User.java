/*
 * Holds a user's account state: a Profile, a Tag list, phone, invite code and its share URL, like
 * counts, a LoginToken, and liked, fouceGuide and pay-password flags. Accessors read or replace
 * fields directly. Most fields start as empty strings, zero, false or fresh objects, but token and
 * inviteCodeShareUrl start null, so code reading them must allow for an absent value.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息类
 * 
 */
public class User implements Serializable{
	private static final long serialVersionUID = -1524308767122513204L;
	private Profile userProfile = new Profile();								// 用户基本信息
	/**
	 * Declared as ArrayList rather than List, so setTagList accepts only an ArrayList.
	 */
	private ArrayList<Tag> tagList = new ArrayList<Tag>();						// 兴趣标签
	private String phone = "";													// 手机号码
	private String inviteCode = "";											    // 专属邀请码
	private int likeNum = 0;												    // 获赞数
	/**
	 * Stays null until setToken is called, so getToken returns null for a user built without one.
	 */
	private LoginToken token = null;
	private boolean isLiked = false;											//是否喜欢
	/**
	 * The only flag that defaults to true, so a new User reads isFouceGuide as true until it is
	 * set false.
	 */
	private boolean fouceGuide = true;											//是否显示标签
	private boolean hadPayPassword = false;										//已设置过支付密码
	private int likeListCountNum = 0;      										//点赞列表未读数
	
	private String inviteCodeShareUrl;  //邀请码分享链接


	

	public int getLikeListCountNum() {
		return likeListCountNum;
	}
	public void setLikeListCountNum(int likeListCountNum) {
		this.likeListCountNum = likeListCountNum;
	}
	public boolean isLiked() {
		return isLiked;
	}
	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isFouceGuide() {
		return fouceGuide;
	}
	public void setFouceGuide(boolean fouceGuide) {
		this.fouceGuide = fouceGuide;
	}
	public Profile getUserProfile() {
		return userProfile;
	}
	public void setUserProfile(Profile userProfile) {
		this.userProfile = userProfile;
	}
	public ArrayList<Tag> getTagList() {
		return tagList;
	}
	public void setTagList(ArrayList<Tag> tagList) {
		this.tagList = tagList;
	}
	public String getInviteCode() {
		return inviteCode;
	}
	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
	public int getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	public LoginToken getToken() {
		return token;
	}
	public void setToken(LoginToken token) {
		this.token = token;
	}
	public boolean isHadPayPassword() {
		return hadPayPassword;
	}
	public void setHadPayPassword(boolean hadPayPassword) {
		this.hadPayPassword = hadPayPassword;
	}
	public String getInviteCodeShareUrl() {
		return inviteCodeShareUrl;
	}
	public void setInviteCodeShareUrl(String inviteCodeShareUrl) {
		this.inviteCodeShareUrl = inviteCodeShareUrl;
	}


}
