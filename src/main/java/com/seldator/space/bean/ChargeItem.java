package com.seldator.space.bean;

/**
 * Recharge option of getListForRechange. num is in fen; callers divide by 100.
 */
public class ChargeItem{

	private int id;
	private int num;		// 充值面额(分)
	private int affect;		// 充值后的会员星级

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getAffect() {
		return affect;
	}
	public void setAffect(int affect) {
		this.affect = affect;
	}
}
