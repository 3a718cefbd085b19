/*
 * Combines a recommendation count with a Notice, which starts as a new empty Notice.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class NoticeCount implements Serializable{
	
	private static final long serialVersionUID = -9097158441185840501L;

	private int recommendation;
	private Notice notice = new Notice();
	
	public int getRecommendation() {
		return recommendation;
	}

	public void setRecommendation(int recommendation) {
		this.recommendation = recommendation;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	/**
	 * A null notice counts as 0. Recommendation 5 plus a notice total of 10 gives 15.
	 */
	public int getCount(){
		return recommendation + (notice == null ? 0 : notice.getCount());
	}
}
