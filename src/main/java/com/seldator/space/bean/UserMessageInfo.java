/*
 * Holds one post as shown in a feed: id, title, text, image list, creation time, space and channel
 * names and channel id, like and comment counts, creator info, view count and several display
 * flags. Accessors read and replace fields with no checks, and RedEnvUserMessageInfo extends it
 * with further fields. Defaults differ by field: adminList starts empty, while img, content, title
 * and createUserInfo start null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMessageInfo implements Serializable{
	
	private static final long serialVersionUID = -3082698715227355398L;
	
	/**
	 * Public and read or written directly, since no accessor exists for it; -1 is its starting
	 * value until a caller assigns one.
	 */
	public int postion = -1;
	private int id;    				//id
	private String content;        	// Text
	private List<String> img; 		// Photo
	private long createTime = 0;	// 添加时间
	private String spaceName;  //微官网名称
	private String channelName; //频道名称
	private int channelId;
	/**
	 * A boxed Boolean that defaults to true; setShowChannelName accepts null, and a caller that
	 * unboxes the getter's null result gets a NullPointerException.
	 */
	private Boolean showChannelName = true;

	private int likeNum = 0; 					// 获赞数
	private int commentNum = 0;					// 评论数
	
	private CreateUserInfo createUserInfo;		// 创建者信息
	private boolean hadLike;    				// 是否点赞
	private boolean hadCut = false;	// 标题、内容是否可显示完全
	/**
	 * Defaults to false; its setter is named setIsHot and its getter isHot.
	 */
	private boolean isHot;							//是否热门
	private int views;								//浏览量
	/**
	 * Defaults to false; its setter is named setLastRecode and its getter isLastRecode.
	 */
	private boolean isLastRecode = false;
	
	/**
	 * Starts empty, and the getter returns this same list, so additions made through it change the
	 * post.
	 */
	private List<String> adminList = new ArrayList<String>();
	private String title;  //标题
	

	public void setId(int id) {
		this.id = id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setImg(List<String> img) {
		this.img = img;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setCreateUserInfo(CreateUserInfo createUserInfo) {
		this.createUserInfo = createUserInfo;
	}
	public void setHadLike(boolean hadLike) {
		this.hadLike = hadLike;
	}
	public int getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public List<String> getImg() {
		return img;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public String getChannelName() {
		return channelName;
	}
	public int getLikeNum() {
		return likeNum;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public CreateUserInfo getCreateUserInfo() {
		return createUserInfo;
	}
	public boolean isHadLike() {
		return hadLike;
	}
	public boolean isHadCut() {
		return hadCut;
	}
	public void setHadCut(boolean hadCut) {
		this.hadCut = hadCut;
	}
	public boolean isHot() {
		return isHot;
	}
	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public boolean isLastRecode() {
		return isLastRecode;
	}
	public void setLastRecode(boolean isLastRecode) {
		this.isLastRecode = isLastRecode;
	}
	public List<String> getAdminList() {
		return adminList;
	}
	public void setAdminList(List<String> adminList) {
		this.adminList = adminList;
	}
	public Boolean getShowChannelName() {
		return showChannelName;
	}
	public void setShowChannelName(Boolean showChannelName) {
		this.showChannelName = showChannelName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	

	
	
}
