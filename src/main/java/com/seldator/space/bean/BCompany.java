/*
 * Serializable holder of one company's id, name, description and icon. Being Serializable lets it
 * be put into an Intent as an extra.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Company entry of getCompanyList/createCompany, returned to Me under the "company" extra.
 */
public class BCompany implements Serializable{

	/**
	 * A fixed UID keeps instances readable across compatible changes such as added fields.
	 */
	private static final long serialVersionUID = -7240122245170381458L;
	private int id;
	private String name;
	private String description;
	private String icon;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
