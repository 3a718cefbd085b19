/*
 * Serializable user profile with identity, sex, job, company and space (each with an id), IM
 * account and receiving address. The empty-string and empty-Address defaults hold only until a
 * setter stores something else, null included.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * User.userProfile. Strings start empty and receivingAddress starts as an empty Address, since
 * callers compare with "" and read the address without a null check.
 */
public class Profile implements Serializable{

	private static final long serialVersionUID = -8089265447713918763L;
	private int userId;
	private String name = "";
	private String photo = "";
	/**
	 * Stored as a bare int, and this class gives no mapping for its values.
	 */
	private int sex;		// 性别
	private String job = "";
	private String company = "";
	/**
	 * Starts at 0 until set, and nothing here checks that companyId and company, or spaceId and
	 * space, agree.
	 */
	private int companyId;
	private String space = "";		// 空间名称
	private int spaceId;
	private String imAccount = "";
	/**
	 * Each Profile gets its own Address, so changing one profile's address object leaves other
	 * profiles untouched.
	 */
	private Address receivingAddress = new Address();		// 收货地址

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public String getSpace() {
		return space;
	}
	public void setSpace(String space) {
		this.space = space;
	}
	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	public String getImAccount() {
		return imAccount;
	}
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
	public Address getReceivingAddress() {
		return receivingAddress;
	}
	/**
	 * Stores the given Address without copying it, and passing null removes the non-null default
	 * that readers depend on.
	 */
	public void setReceivingAddress(Address receivingAddress) {
		this.receivingAddress = receivingAddress;
	}
}
