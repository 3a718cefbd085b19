/*
 * Serializable editing block: a numeric kind and its contentStruct name, text fields, an image as
 * a local file and as an uploaded address, a link, and goods or activity details. A list of these
 * makes up a post draft.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One block of a posts message while it is edited or shown. The draft is saved by Java
 * serialization (PreferencesUtil.savePostsCache), so serialVersionUID stays fixed.
 */
public class Posts implements Serializable{

	private static final long serialVersionUID = -3951372864601927354L;
	private int id;
	/**
	 * Numeric kind used while editing; it goes with stype, e.g. type 3 pairs with stype img.
	 */
	private int type;		// 1 标题, 2 文本, 3 图片, 4 链接
	/**
	 * Same names DataType uses, so a block can be written out as one contentStruct entry.
	 */
	private String stype;		// title / content / img / url / commodity / commodityType / activity
	private String title;
	private String name;
	private String icon;
	/**
	 * Before upload only img is set; simg is filled once the server returns the image address.
	 */
	private String img;		// 本地图片 file://
	private String simg;		// 已上传图片地址
	private String link;
	/**
	 * Number already sold of the linked goods or activity.
	 */
	private int count;		// 已售数量
	/**
	 * In fen, e.g. 1999 shows as 19.99.
	 */
	private int price;		// 分
	private long startTime;
	/**
	 * endTime, dealTime, limitNum and addressString have only setters here, but they are still
	 * written into the serialized draft.
	 */
	private long endTime;
	private String dealTime;
	private String limitNum;
	private String addressString;
	/**
	 * Channel the post belongs to.
	 */
	private int channelid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getStype() {
		return stype;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getSimg() {
		return simg;
	}
	public void setSimg(String simg) {
		this.simg = simg;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}
	public void setAddressString(String addressString) {
		this.addressString = addressString;
	}
	public int getChannelid() {
		return channelid;
	}
	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}
}
