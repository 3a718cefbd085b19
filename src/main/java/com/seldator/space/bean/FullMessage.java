/*
 * Serializable aggregate for one message and its context: the MessageInfo, the author's UserInfo,
 * the comments, a hadLike flag, an optional RetweetMessage, a list of admin names and a list of
 * Recommendation banners. The three lists start empty, while messageInfo, userInfo and retweet
 * start null until set. Callers must null-check those object fields but not the lists, unless a
 * setter was given null. FullRedEnvMessage extends this class with one more field.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullMessage implements Serializable{

	private static final long serialVersionUID = -3005279329417060819L;

	private MessageInfo messageInfo;
	private UserInfo userInfo;
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	private boolean hadLike;
	private RetweetMessage retweet;
	
	private List<String> adminList = new ArrayList<String>();

	private List<Recommendation> bannerList = new ArrayList<Recommendation>();
	
	public RetweetMessage getRetweet() {
		return retweet;
	}

	public void setRetweet(RetweetMessage retweet) {
		this.retweet = retweet;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	public boolean isHadLike() {
		return hadLike;
	}

	public void setHadLike(boolean hadLike) {
		this.hadLike = hadLike;
	}

	public List<String> getAdminList() {
		return adminList;
	}

	public void setAdminList(List<String> adminList) {
		this.adminList = adminList;
	}

	public List<Recommendation> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<Recommendation> bannerList) {
		this.bannerList = bannerList;
	}
	
}
