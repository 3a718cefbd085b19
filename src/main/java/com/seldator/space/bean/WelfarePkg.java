package com.seldator.space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of categories on the shop front.
 */
public class WelfarePkg{

	private String name;
	private List<Welfare> list = new ArrayList<Welfare>();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Welfare> getList() {
		return list;
	}
	public void setList(List<Welfare> list) {
		this.list = list;
	}
}
