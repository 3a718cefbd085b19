package com.seldator.space.bean;

import java.io.Serializable;

/**
 * One block of a post's contentStruct. data holds plain text for title and content, and a JSON
 * object for the commodity, commodityType and activity blocks.
 */
public class DataType implements Serializable{

	private static final long serialVersionUID = 2931333808614065463L;
	private String type;		// title / content / img / url / commodity / commodityType / activity
	private String data;		// 文本, 或者JSON

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
