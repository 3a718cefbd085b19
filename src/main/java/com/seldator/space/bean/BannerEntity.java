/*
 * Serializable data object for a banner: an image address, an int event code, an event address and
 * a contact string, each with a plain getter and setter.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class BannerEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String adsUrl;
	private int event;
	private String eventUrl;
	private String contact;

	public String getAdsUrl() {
		return adsUrl;
	}
	public void setAdsUrl(String adsUrl) {
		this.adsUrl = adsUrl;
	}
	public int getEvent() {
		return event;
	}
	public void setEvent(int event) {
		this.event = event;
	}
	public String getEventUrl() {
		return eventUrl;
	}
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}
	

	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	/**
	 * Builds a multi-line dump between start and end markers. It prints adsUrl, event and eventUrl
	 * but leaves out contact.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("---------------BannerEntity start-------------\n");
		sb.append("adsUrl = ").append(adsUrl).append("\n");
		sb.append("event = ").append(event).append("\n");
		sb.append("eventUrl = ").append(eventUrl).append("\n");
		sb.append("---------------BannerEntity end-------------\n");
		return sb.toString();
	}
}
