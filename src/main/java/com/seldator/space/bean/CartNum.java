package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One cart line: the goods and how many of it. Stored in preferences as JSON by Cart and passed
 * between the shop screens as a Serializable list.
 */
public class CartNum implements Serializable{

	private static final long serialVersionUID = 8484004113825682221L;
	private Goods goods;		// 商品
	private int num;		// 数量

	public Goods getGoods() {
		return goods;
	}
	public void setGoods(Goods goods) {
		this.goods = goods;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
