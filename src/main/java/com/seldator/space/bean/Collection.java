/*
 * Holder for one suggested link: the kind of target, its title, its url and a picture.
 */
package com.seldator.space.bean;

/**
 * Link suggestion shown on the link-posting screen (PostsLinkMessage).
 */
public class Collection{

	/**
	 * Same strings as the matching DataType block types, so a suggestion can become a commodity,
	 * commodityType or activity block.
	 */
	private String type;		// commodity / commodityType / activity
	private String title;
	private String url;
	private String backgroundIcon;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getBackgroundIcon() {
		return backgroundIcon;
	}
	public void setBackgroundIcon(String backgroundIcon) {
		this.backgroundIcon = backgroundIcon;
	}
}
