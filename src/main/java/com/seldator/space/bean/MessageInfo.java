package com.seldator.space.bean;

import java.util.List;

/**
 * A message as FullMessage, RecommendContent and the home page ("messageRe") carry it. It is the
 * same object as the timeline's UserMessageInfo (id, content, img, createTime, spaceName,
 * channelId, channelName, commentNum, isHot, views, ...), so it takes those fields from there and
 * adds what the detail and home screens read. likeList and contentStruct stay null until set.
 */
public class MessageInfo extends UserMessageInfo{

	private static final long serialVersionUID = -1125796320954733458L;
	private int channelAdminId;			// 频道管理员ID
	private List<UserInfo> likeList;	// 赞的用户
	private String shareUrl;			// 分享链接
	private List<DataType> contentStruct;	// 帖子内容
	private String name;				// 推荐标题
	private String tagName;				// 推荐标签
	private String background;			// 标签背景色
	private String type;				// 跳转类型
	private int paramId;				// 跳转参数ID
	private String url;					// 跳转链接

	public int getChannelAdminId() {
		return channelAdminId;
	}
	public void setChannelAdminId(int channelAdminId) {
		this.channelAdminId = channelAdminId;
	}
	public List<UserInfo> getLikeList() {
		return likeList;
	}
	public void setLikeList(List<UserInfo> likeList) {
		this.likeList = likeList;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public List<DataType> getContentStruct() {
		return contentStruct;
	}
	public void setContentStruct(List<DataType> contentStruct) {
		this.contentStruct = contentStruct;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getParamId() {
		return paramId;
	}
	public void setParamId(int paramId) {
		this.paramId = paramId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
