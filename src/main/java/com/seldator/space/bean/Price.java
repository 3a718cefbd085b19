/*
 * Holds a goods' current and original price with the member level label and card icon link, plus
 * one PriceList entry per card level. It is plain serializable data that computes nothing.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Price of a goods. Amounts are in fen; callers convert them for display.
 */
public class Price implements Serializable{

	private static final long serialVersionUID = 6349221203823470360L;
	/**
	 * The value is an int in fen, so 1999 means 19.99 yuan, and nothing here rounds it.
	 */
	private int finalPrice;		// 现价(分)
	private int originalPrice;		// 原价(分)
	private String levelShowString;		// 会员等级
	private String levelShowUrl;		// 会员卡图标
	/**
	 * This list starts empty, so getPriceList is not null until setPriceList(null) is called.
	 */
	private List<PriceList> priceList = new ArrayList<PriceList>();

	public int getFinalPrice() {
		return finalPrice;
	}
	public void setFinalPrice(int finalPrice) {
		this.finalPrice = finalPrice;
	}
	public int getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getLevelShowString() {
		return levelShowString;
	}
	public void setLevelShowString(String levelShowString) {
		this.levelShowString = levelShowString;
	}
	public String getLevelShowUrl() {
		return levelShowUrl;
	}
	public void setLevelShowUrl(String levelShowUrl) {
		this.levelShowUrl = levelShowUrl;
	}
	public List<PriceList> getPriceList() {
		return priceList;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show through getPriceList.
	 */
	public void setPriceList(List<PriceList> priceList) {
		this.priceList = priceList;
	}
}
