package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One grab of a red envelope. money comes in fen and is read in yuan, like
 * RedEnvReceive.currentUserGetMoney.
 */
public class RedEnvGrad implements Serializable{

	private static final long serialVersionUID = -7240122245170381458L;

	private String nickname;
	private String photo;
	private long grabTime;			// 抢到的时间(秒)
	private float money;			// 分
	private boolean is_best;		// 手气最佳

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public long getGrabTime() {
		return grabTime;
	}
	public void setGrabTime(long grabTime) {
		this.grabTime = grabTime;
	}
	/**
	 * Yuan: the stored fen divided by 100.
	 */
	public float getMoney() {
		return money / 100;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public boolean isIs_best() {
		return is_best;
	}
	public void setIs_best(boolean is_best) {
		this.is_best = is_best;
	}
}
