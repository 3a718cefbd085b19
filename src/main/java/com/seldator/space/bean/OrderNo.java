package com.seldator.space.bean;

import java.io.Serializable;

/**
 * An order to pay: the answer of createOrder, or built by MyOrder from an unpaid order.
 * totalPrice is in fen; OrderSuccess divides it by 100.
 */
public class OrderNo implements Serializable{

	private static final long serialVersionUID = -1182293093944236020L;
	private String id;		// 订单号
	private float totalPrice;		// 总价(分)
	private long createTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
}
