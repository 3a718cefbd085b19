package com.seldator.space.bean;

import java.io.Serializable;

/**
 * A channel row: the user's created and followed channels (MyChannelInfo, Attention) and the
 * recommended channels of the home page ("channelRe"). The recommended rows also carry the
 * jump target (type, paramId, url, as in Recommendation) and a coloured tag.
 */
public class Channel implements Serializable{

	private static final long serialVersionUID = 4371280956193745516L;
	private int id;
	private String name;
	private String icon;
	private int num;					// 未读消息数
	private boolean isPrivate;			// 私密频道
	private boolean isAdmin;			// 是否管理员
	private String description;			// 简介
	private String tagName;				// 标签
	private String background;			// 标签背景色
	private String type;				// 跳转类型
	private int paramId;				// 跳转参数ID
	private String url;					// 跳转链接

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public boolean isPrivate() {
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
