/*
 * A user tag with an id, a display name and a type code, kept as plain serializable data.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Interest or skill tag of a user.
 */
public class Tag implements Serializable{

	private static final long serialVersionUID = -5873162818111135455L;
	private int id;
	private String name;
	/**
	 * Any other int is stored as given, because nothing here limits type to 1 or 2.
	 */
	private int type;		// 1 兴趣, 2 技能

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
