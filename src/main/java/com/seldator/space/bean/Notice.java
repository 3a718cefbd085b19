/*
 * Serializable set of five int counters: likeMesssage, comment, replay, likeMe and system.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class Notice implements Serializable {
	private static final long serialVersionUID = -5565369094277435603L;

	private int  likeMesssage;
	private int comment;
	private int replay;
	private int likeMe;
	private int system;

	public int getLikeMesssage() {
		return likeMesssage;
	}

	public void setLikeMesssage(int likeMesssage) {
		this.likeMesssage = likeMesssage;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getReplay() {
		return replay;
	}

	public void setReplay(int replay) {
		this.replay = replay;
	}

	public int getLikeMe() {
		return likeMe;
	}

	public void setLikeMe(int likeMe) {
		this.likeMe = likeMe;
	}

	public int getSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	/**
	 * Sums all five counters: for example 2, 1, 0, 3 and 4 give 10.
	 */
	public int getCount() {
		return likeMesssage + comment + replay + likeMe + system;
	}
}
