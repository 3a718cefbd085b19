/*
 * Holder for the title, description and image of an invitation share.
 */
package com.seldator.space.bean;

/**
 * Share texts for inviting friends (the "invite" object of getShareInfo).
 */
public class InviteInfo{

	private String title;
	private String description;
	/**
	 * Image that goes with the shared title and text.
	 */
	private String img;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
