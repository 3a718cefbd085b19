/*
 * Serializable data object for a channel list entry: id, name, today's user count, background and
 * host name. Each field has a plain getter and setter, and there is no other logic.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class ChannelList  implements Serializable{
	
	private static final long serialVersionUID = -8657580386144026826L;
	private int id;// 频道id
	private String name;// 频道名称
	private int todayUser;// 今日用户数
	private String background;// 频道背景
	private String hostname;// 主持人
	
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTodayUser(int todayUser) {
		this.todayUser = todayUser;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getTodayUser() {
		return todayUser;
	}
	public String getBackground() {
		return background;
	}
	public String getHostname() {
		return hostname;
	}
}
