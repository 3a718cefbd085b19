/*
 * Holder for one colleague: id, name, job title and photo.
 */
package com.seldator.space.bean;

/**
 * Colleague entry of getUserList (Members). The id keeps the server's key user_id.
 */
public class Member{

	/**
	 * Field and accessors keep the underscore so the server's key maps without a rename.
	 */
	private int user_id;
	private String name;
	private String job;
	private String photo;

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
