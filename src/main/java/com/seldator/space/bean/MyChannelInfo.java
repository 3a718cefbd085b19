/*
 * Serializable pair of channel lists, createList and attention, both starting empty. setCreateList
 * stores its create argument into createList.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyChannelInfo implements Serializable{

	private static final long serialVersionUID = -2927275337028230063L;
	private List<Channel> createList = new ArrayList<Channel>();
	private List<Channel> attention = new ArrayList<Channel>();
	
	public List<Channel> getCreateList() {
		return createList;
	}
	public List<Channel> getAttention() {
		return attention;
	}
	public void setAttention(List<Channel> attention) {
		this.attention = attention;
	}
	public void setCreateList(List<Channel> create) {
		this.createList = create;
	}
}
