/*
 * Name-value pair for one goods attribute, Serializable so it travels inside Goods.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One attribute row of a goods detail.
 */
public class Discription implements Serializable{

	private static final long serialVersionUID = -4007856755071628870L;
	/**
	 * Label of the row; value holds its text.
	 */
	private String attr;
	private String value;

	public String getAttr() {
		return attr;
	}
	public void setAttr(String attr) {
		this.attr = attr;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
