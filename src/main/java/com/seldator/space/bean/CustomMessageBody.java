package com.seldator.space.bean;

import java.io.Serializable;

/**
 * A card sent in chat as the JSON text of a TXT message whose int attribute "emmessage_type" is
 * the same type: 1 phone request, 2 user, 3 timeline, 4 goods, 5 sticker (title is its code), 6
 * red-envelope post, 7 channel red envelope, 8 forum post. id is the user, message, goods or
 * channel the card opens.
 */
public class CustomMessageBody implements Serializable {

	private static final long serialVersionUID = -3391442317004560791L;

	private int type;
	private String title;
	private String describe;
	private String icon;
	private int id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
