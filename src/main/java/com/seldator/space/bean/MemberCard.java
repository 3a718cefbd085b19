package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Member card of the wallet and of the card records. money converts fen to yuan on read.
 */
public class MemberCard implements Serializable{

	/**
	 * Fixed UID so serialized cards stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -7881037001959086022L;
	private int id;		// 0 = 没有会员卡
	private String name;
	private String cardNo;
	/**
	 * activeTime and invalidTime bound the period in which the card is valid.
	 */
	private long activeTime;
	private long invalidTime;
	/**
	 * Picture drawn behind the card.
	 */
	private String backgroundUrl;
	/**
	 * Null until set, so check it before reading any amount.
	 */
	private MemberMoney money;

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
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public long getInvalidTime() {
		return invalidTime;
	}
	public void setInvalidTime(long invalidTime) {
		this.invalidTime = invalidTime;
	}
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}
	public MemberMoney getMoney() {
		return money;
	}
	public void setMoney(MemberMoney money) {
		this.money = money;
	}
}
