/*
 * Sums up sent and received counts and money. Counts are returned as stored, while both money
 * getters divide by 100, so setting totalSendMoney to 5000 reads back as 50.0.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class RedEnvTotal implements Serializable{
    private static final long serialVersionUID = -780075370945357002L;
    private int totalSendNum;
    private float totalSendMoney;
    /**
     * Field and accessor names are spelled Recive, and callers must use that spelling.
     */
    private int totalReciveNum;
    private float totalReciveMoney;
	public int getTotalSendNum() {
		return totalSendNum;
	}
	public void setTotalSendNum(int totalSendNum) {
		this.totalSendNum = totalSendNum;
	}
	public float getTotalSendMoney() {
		return totalSendMoney/100;
	}
	public void setTotalSendMoney(float totalSendMoney) {
		this.totalSendMoney = totalSendMoney;
	}
	public int getTotalReciveNum() {
		return totalReciveNum;
	}
	public void setTotalReciveNum(int totalReciveNum) {
		this.totalReciveNum = totalReciveNum;
	}
	public float getTotalReciveMoney() {
		return totalReciveMoney/100;
	}
	public void setTotalReciveMoney(float totalReciveMoney) {
		this.totalReciveMoney = totalReciveMoney;
	}
}
