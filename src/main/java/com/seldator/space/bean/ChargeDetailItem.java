/*
 * Holder for one wallet line: a sign flag, a text, a time, the amount and the balance after it.
 */
package com.seldator.space.bean;

/**
 * Wallet record of getWalletList. Amounts are in fen and createTime in seconds; callers convert.
 */
public class ChargeDetailItem{

	private int id;
	/**
	 * Carries the sign of the record, so money can be shown as plus or minus.
	 */
	private boolean positive;		// 收入(+)或支出(-)
	private String showContent;		// 说明
	/**
	 * Multiply by 1000 for java.util.Date, e.g. 1500000000 s gives 1500000000000 ms.
	 */
	private long createTime;		// 时间(秒)
	/**
	 * Divide by 100 for yuan, e.g. 12345 reads as 123.45.
	 */
	private int balance;		// 余额(分)
	private int money;		// 金额(分)

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isPositive() {
		return positive;
	}
	public void setPositive(boolean positive) {
		this.positive = positive;
	}
	public String getShowContent() {
		return showContent;
	}
	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
}
