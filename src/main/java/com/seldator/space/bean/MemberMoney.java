/*
 * Stores total, cost and banlance as raw ints, but each getter returns its value passed through
 * Utils.convertMoneyForFloat as a float. The setters therefore take a different form from what the
 * getters return.
 */
package com.seldator.space.bean;

import com.seldator.space.utils.Utils;

import java.io.Serializable;

public class MemberMoney implements Serializable{

	private static final long serialVersionUID = 4453206356696950731L;

	private int total;
	private int cost;
	private int banlance;
	public float getTotal() {
		return Utils.convertMoneyForFloat(total);
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public float getCost() {
		return Utils.convertMoneyForFloat(cost);
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public float getBanlance() {
		return Utils.convertMoneyForFloat(banlance);
	}
	public void setBanlance(int banlance) {
		this.banlance = banlance;
	}
	
}
