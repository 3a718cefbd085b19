/*
 * Serializable shop item holding what the list and detail screens show, together with its price,
 * stock warning, attributes, photos, adverts, share link and service chat account. Instances are
 * passed between screens and stored inside CartNum.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A goods of the shop. price and imAccountInfo start non-null because callers read them without
 * a check. orderRemark and im are filled on the client only. Cart keys goods by identity, so
 * equals and hashCode stay Object's.
 */
public class Goods implements Serializable{

	/**
	 * Same number as Address uses; a UID only has to match across versions of its own class.
	 */
	private static final long serialVersionUID = -4200804128566609054L;
	private int id;
	private String name;
	private String icon;
	private String keyword;		// 简介
	private String unit;		// 单位
	private String backgroundImg;
	/**
	 * Calling setPrice(null) would break the non-null start that callers rely on.
	 */
	private Price price = new Price();
	private WarningInfo showWarningInfo;		// 库存提示
	/**
	 * Stays null when the answer carries no attribute rows; check before iterating.
	 */
	private List<Discription> discription;		// 属性
	private String illustration;		// 说明
	/**
	 * Photo addresses for the detail view; null until set.
	 */
	private List<String> photo;		// 详情图片
	/**
	 * Adverts for this item, reusing Recommendation; null until set.
	 */
	private List<Recommendation> bannerList;		// 广告
	private String shareUrl;
	/**
	 * As with price, setImAccountInfo(null) would remove the non-null default.
	 */
	private IMUser imAccountInfo = new IMUser();		// 客服IM账号
	/**
	 * Empty by default, so an item without a remark reads as "" rather than null.
	 */
	private String orderRemark = "";		// 订单备注(本地)
	/**
	 * Kept apart from imAccountInfo and set on the client; null until then.
	 */
	private String im;		// 客服IM账号(本地)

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
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getBackgroundImg() {
		return backgroundImg;
	}
	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}
	public Price getPrice() {
		return price;
	}
	public void setPrice(Price price) {
		this.price = price;
	}
	public WarningInfo getShowWarningInfo() {
		return showWarningInfo;
	}
	public void setShowWarningInfo(WarningInfo showWarningInfo) {
		this.showWarningInfo = showWarningInfo;
	}
	public List<Discription> getDiscription() {
		return discription;
	}
	public void setDiscription(List<Discription> discription) {
		this.discription = discription;
	}
	public String getIllustration() {
		return illustration;
	}
	public void setIllustration(String illustration) {
		this.illustration = illustration;
	}
	public List<String> getPhoto() {
		return photo;
	}
	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}
	public List<Recommendation> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<Recommendation> bannerList) {
		this.bannerList = bannerList;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public IMUser getImAccountInfo() {
		return imAccountInfo;
	}
	public void setImAccountInfo(IMUser imAccountInfo) {
		this.imAccountInfo = imAccountInfo;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public String getIm() {
		return im;
	}
	public void setIm(String im) {
		this.im = im;
	}
}
