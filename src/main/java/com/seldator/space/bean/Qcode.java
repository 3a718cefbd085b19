package com.seldator.space.bean;

import java.io.Serializable;

/**
 * QR code link of a channel (ChannelInfo.qcode).
 */
public class Qcode implements Serializable{

	private static final long serialVersionUID = -423985128034038977L;
	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
