/*
 * One area inside an SCity, with its id, name and the SSpace entries in it, serialized together
 * with its city.
 */
package com.seldator.space.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An area of a city with its spaces.
 */
public class SArea implements Serializable{

	private static final long serialVersionUID = -464751687165994196L;
	private int id;
	private String area;
	/**
	 * Starts empty, so it is never null until setList(null), and setList keeps the passed list
	 * itself.
	 */
	private List<SSpace> list = new ArrayList<SSpace>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public List<SSpace> getList() {
		return list;
	}
	public void setList(List<SSpace> list) {
		this.list = list;
	}
}
