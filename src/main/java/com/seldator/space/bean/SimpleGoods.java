/*
 * One ordered item: goods id, name, icon, a whole Price object, the quantity and a remark,
 * serialized together with that Price.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One goods line of an order (OrderInfo.list).
 */
public class SimpleGoods implements Serializable{

	private static final long serialVersionUID = 2451450269305525274L;
	private int communityId;		// 商品ID
	private String name;
	private String icon;
	/**
	 * Not created by default, so getPrice returns null until setPrice is called, and callers
	 * reading the fen amounts need a Price set first.
	 */
	private Price price;
	/**
	 * Quantity as an int with no range check, so 0 or negative values are stored as given.
	 */
	private int num;
	private String extraString;		// 订单备注

	public int getCommunityId() {
		return communityId;
	}
	public void setCommunityId(int communityId) {
		this.communityId = communityId;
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
	public Price getPrice() {
		return price;
	}
	public void setPrice(Price price) {
		this.price = price;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getExtraString() {
		return extraString;
	}
	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}
}
