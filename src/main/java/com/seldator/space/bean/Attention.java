/*
 * Serializable holder for a list of Channel objects. It starts as an empty list, so getAttention
 * returns non-null unless setAttention was given null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attention implements Serializable{

	private static final long serialVersionUID = 6255549696509460078L;

	private List<Channel> attention = new ArrayList<Channel>();

	public void setAttention(List<Channel> attention) {
		this.attention = attention;
	}

	public List<Channel> getAttention() {
		return attention;
	}

}
