package com.seldator.space.bean;

import java.io.Serializable;

/**
 * A red envelope the user sent (getRedEnvSendList). totalMoney comes in fen and is read in yuan,
 * like RedEnvTotal.
 */
public class RedEnvSend implements Serializable{

	private static final long serialVersionUID = 8484004113825682221L;

	private int id;
	private RedEnvStyleInfo styleInfo;
	private RedEnvState state;
	private int totalNum;			// 红包个数
	private float totalMoney;		// 分
	private long createTime;		// 秒

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public RedEnvStyleInfo getStyleInfo() {
		return styleInfo;
	}
	public void setStyleInfo(RedEnvStyleInfo styleInfo) {
		this.styleInfo = styleInfo;
	}
	public RedEnvState getState() {
		return state;
	}
	public void setState(RedEnvState state) {
		this.state = state;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	/**
	 * Yuan: the stored fen divided by 100.
	 */
	public float getTotalMoney() {
		return totalMoney / 100;
	}
	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
