/*
 * Top of a city, area and space tree: each SCity lists SArea entries, each SArea holds SSpace
 * entries, and all of them serialize together.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city with its areas (getSpaceLocationList).
 */
public class SCity implements Serializable{

	private static final long serialVersionUID = 2823021518765772334L;
	private int id;
	private String city;
	/**
	 * Empty by default, so a city without areas loops zero times, and setList stores the caller's
	 * list without copying it.
	 */
	private List<SArea> list = new ArrayList<SArea>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public List<SArea> getList() {
		return list;
	}
	public void setList(List<SArea> list) {
		this.list = list;
	}
}
