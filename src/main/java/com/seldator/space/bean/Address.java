package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Receiving address kept in Profile. The strings start empty, so ConfirmOrder's
 * "".equals(getReceivingAddress()) check means no address has been saved yet.
 */
public class Address implements Serializable{

	private static final long serialVersionUID = -4200804128566609054L;
	private String name = "";		// 收货人
	private String phoneNum = "";		// 联系电话
	private int spaceId;		// 所在空间ID
	private String receivingAddress = "";		// 空间地址(城市 区域 空间)
	private String roomNum = "";		// 详细地址

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	public String getReceivingAddress() {
		return receivingAddress;
	}
	public void setReceivingAddress(String receivingAddress) {
		this.receivingAddress = receivingAddress;
	}
	public String getRoomNum() {
		return roomNum;
	}
	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}
}
