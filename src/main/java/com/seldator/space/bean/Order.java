/*
 * Serializable pair of an OrderInfo and a Wallet, the Wallet held in a field named userInfo. Both
 * are created at construction, so the getters return non-null unless a setter passed null.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class Order implements Serializable{

	private static final long serialVersionUID = -2676723289561876903L;
	private OrderInfo orderInfo = new OrderInfo();
	private Wallet userInfo = new Wallet();
	
	public OrderInfo getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
	public Wallet getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(Wallet userInfo) {
		this.userInfo = userInfo;
	}
	
}
