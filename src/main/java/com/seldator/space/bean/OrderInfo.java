/*
 * Holds one order as plain state: order string, numeric state, float total price, long creation
 * time, an IM account with its IMUser details, a photo string and a list of SimpleGoods. Every
 * accessor reads or replaces a field directly, with no checks or conversion. All fields start
 * non-null, so a fresh instance reads as empty values rather than null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable{
	
	private static final long serialVersionUID = -7592782335716991837L;
	
	private String orderString = "";	//订单号
	private int state = 0;				//订单状态
	private float totalPrice = 0;		//总价
	private long createTime = 0;		//创建时间
	private String imAccount = "";		//IM账号
	private String photo = "";			//商品图片
	/**
	 * The getter hands out this same list and the setter keeps the caller's reference without
	 * copying, so changes made through either side are seen by both; passing null here makes
	 * getList return null.
	 */
	private List<SimpleGoods> list = new ArrayList<SimpleGoods>();		//商品列表
	private IMUser imAccountInfo = new IMUser();		//IM账号信息
	
	
	
	public String getOrderString() {
		return orderString;
	}




	public void setOrderString(String orderString) {
		this.orderString = orderString;
	}




	public int getState() {
		return state;
	}




	public void setState(int state) {
		this.state = state;
	}




	public float getTotalPrice() {
		return totalPrice;
	}




	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}




	public long getCreateTime() {
		return createTime;
	}




	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}




	public String getImAccount() {
		return imAccount;
	}




	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}




	public String getPhoto() {
		return photo;
	}




	public void setPhoto(String photo) {
		this.photo = photo;
	}




	public List<SimpleGoods> getList() {
		return list;
	}




	public void setList(List<SimpleGoods> list) {
		this.list = list;
	}




	public IMUser getImAccountInfo() {
		return imAccountInfo;
	}




	public void setImAccountInfo(IMUser imAccountInfo) {
		this.imAccountInfo = imAccountInfo;
	}








}
