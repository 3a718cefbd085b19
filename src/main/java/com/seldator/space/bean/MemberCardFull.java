/*
 * Serializable wrapper around a list of MemberCard. The list starts empty, so getList is non-null
 * unless setList was given null.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberCardFull  implements Serializable{
	
	private static final long serialVersionUID = -2816159179558374083L;
	
	private List<MemberCard> list = new ArrayList<MemberCard>();

	public List<MemberCard> getList() {
		return list;
	}

	public void setList(List<MemberCard> list) {
		this.list = list;
	}

}
