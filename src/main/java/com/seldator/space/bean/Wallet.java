/*
 * Holds a wallet's balance and total recharge as ints, a MemberCard, a VIP card string and a level
 * display string, all exposed unchanged. Unlike the RedEnv beans, the int amounts are not divided
 * by 100 on read. VIP starts empty, while card and levelShowString start null.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class Wallet implements Serializable{

	private static final long serialVersionUID = 7264559204342823576L;
	private int balance;						// 当前余额
	private int totalRechange;					// 累计充值
	private MemberCard card;					// 会员卡相关
	private String VIP = "";					// vip卡号
	private String levelShowString ;				//会员等级
	
	

	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getTotalRechange() {
		return totalRechange;
	}
	public void setTotalRechange(int totalRechange) {
		this.totalRechange = totalRechange;
	}
	public String getVIP() {
		return VIP;
	}
	public void setVIP(String vIP) {
		VIP = vIP;
	}

	public MemberCard getCard() {
		return card;
	}
	public void setCard(MemberCard card) {
		this.card = card;
	}
	public String getLevelShowString() {
		return levelShowString;
	}
	public void setLevelShowString(String levelShowString) {
		this.levelShowString = levelShowString;
	}
	
	
	
	
}
