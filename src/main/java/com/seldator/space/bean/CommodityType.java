/*
 * Holder for one goods category: its number, name, icon and text.
 */
package com.seldator.space.bean;

/**
 * Goods category header returned with getCommodityList under "commodityType".
 */
public class CommodityType{

	/**
	 * Number that identifies the category; it has nothing to do with a Java type.
	 */
	private int typeId;
	private String name;
	private String icon;
	private String description;

	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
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
