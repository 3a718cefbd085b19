/*
 * Serializable data object for a comment: content text, an int createTime, the show name of the
 * user replied to, the posting UserInfo, an isReplay flag and the comment id. All are plain
 * accessors.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable{

	private static final long serialVersionUID = 6646194925212642529L;
	private String content;
	private int createTime;
	private String replayUserShowName;
	private UserInfo userinfo;
	
	/**
	 * Exposed as isReplay and setIsReplay, both writing this one field.
	 */
	private boolean isReplay;
	private int commentId;// 评论ID

	public String getContent() {
		return content;
	}
	public int getCreateTime() {
		return createTime;
	}
	public String getReplayUserShowName() {
		return replayUserShowName;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public boolean isReplay() {
		return isReplay;
	}
	public int getCommentId() {
		return commentId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	public void setReplayUserShowName(String replayUserShowName) {
		this.replayUserShowName = replayUserShowName;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	public void setIsReplay(boolean isReplay) {
		this.isReplay = isReplay;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
}
