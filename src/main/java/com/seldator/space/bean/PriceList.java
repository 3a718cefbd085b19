/*
 * One entry of Price.priceList: an amount with its unit text and icon, serialized along with its
 * Price.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Price of a goods for one member card level.
 */
public class PriceList implements Serializable{

	private static final long serialVersionUID = -8305154960620836804L;
	/**
	 * Fen as an int, like Price.finalPrice, so 500 is 5.00 yuan.
	 */
	private int price;		// 分
	private String unit;
	private String icon;

	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
