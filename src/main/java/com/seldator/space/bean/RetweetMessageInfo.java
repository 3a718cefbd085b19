/*
 * Extends MessageInfo with a message type, a hadCut flag, and lists of CommentInfo comments, admin
 * strings and Recommendation banners. The three lists start empty and the getters return them
 * directly, so code that adds to a list through its getter changes this instance; the setters
 * replace the reference outright. The type defaults to 0 and hadCut to false.
 */
package com.seldator.space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发消息
 * 
 */
public class RetweetMessageInfo extends MessageInfo{

	private static final long serialVersionUID = 1L;
	private int messageType = 0;	// 消息类型
	private boolean hadCut = false;	//标题、内容是否可显示完全
	private List<CommentInfo>commentList = new ArrayList<CommentInfo>();
	private List<String> adminList = new ArrayList<String>();
	private List<Recommendation> bannerList = new ArrayList<Recommendation>();
	
	
	
	
	

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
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

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public boolean isHadCut() {
		return hadCut;
	}

	public void setHadCut(boolean hadCut) {
		this.hadCut = hadCut;
	}

	
	
	
	
}
