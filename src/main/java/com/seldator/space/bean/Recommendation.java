/*
 * Carries one recommendation entry (name, type, background, param id, url, banner type, font,
 * display name and a banned flag) through plain accessors. It is the element type of the banner
 * lists held by RedEnvReceiveFull, RedEnvSendFull and RetweetMessageInfo. No field has an
 * initializer, so strings and font read null and numbers zero until set.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class Recommendation implements Serializable{
	private static final long serialVersionUID = -780075370945357002L;
	private String name;				//名称
	private String type;				//类型
	private String background;			//图片链接
	private int paramId;				//参数ID
	private String url;					//链接
	private int bannelType;				//Banner类型
	private Font font;					//字体信息
	private String showName;			//显示内容
	private boolean isBanned;			//是否被封禁
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setParamId(int paramId) {
		this.paramId = paramId;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType() {
		return type;
	}
	public String getBackground() {
		return background;
	}
	public int getParamId() {
		return paramId;
	}
	public String getUrl() {
		return url;
	}
	public int getBannelType() {
		return bannelType;
	}
	public void setBannelType(int bannelType) {
		this.bannelType = bannelType;
	}



	public Font getFont() {
		return font;
	}
	public void setFont(Font font) {
		this.font = font;
	}
	/**
	 * The banned flag is read with isBanned and written with setIsBanned, both backed by the field
	 * isBanned.
	 */
	public boolean isBanned() {
		return isBanned;
	}
	public void setIsBanned(boolean isBanned) {
		this.isBanned = isBanned;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
}
