/*
 * Plain category data (id, name, icon, description), all null or 0 until set. It is Serializable,
 * which putting it into an Intent extra requires.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Goods category of the shop front; passed to CategoryList as the "welfare" extra.
 */
public class Welfare implements Serializable{

	private static final long serialVersionUID = 8683853631445300828L;
	private int id;
	private String name;
	private String icon;
	/**
	 * Free text, and nothing here limits its length or rejects null.
	 */
	private String description;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
