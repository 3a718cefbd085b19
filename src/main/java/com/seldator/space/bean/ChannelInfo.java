/*
 * Serializable data object for one channel's details: a name, message and user counts, a Qcode,
 * private, admin and attention flags, an icon string and a list of admin names. Each flag has two
 * setters, setIsX and setX, which write the same field. qcode, icon and adminList start as a new
 * Qcode, an empty string and an empty list, so they read non-null until a setter passes null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelInfo implements Serializable{
	
	private static final long serialVersionUID = 5396658641842674572L;
	private String name;
	private int messageNum;
	private int userNum;
	private Qcode qcode = new Qcode();
	private boolean isPrivate;
	private boolean isAdmin;
	private boolean isAttention;
	private String icon = "";
	private List<String> adminList = new ArrayList<String>();
	
	public void setName(String name) {
		this.name = name;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public void setQcode(Qcode qcode) {
		this.qcode = qcode;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setIsAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public String getName() {
		return name;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public int getUserNum() {
		return userNum;
	}

	public Qcode getQcode() {
		return qcode;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * Same effect as setIsPrivate; the same holds for setAdmin and setAttention below.
	 */
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}
	public List<String> getAdminList() {
		return adminList;
	}
	public void setAdminList(List<String> adminList) {
		this.adminList = adminList;
	}

}
