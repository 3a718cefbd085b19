package com.seldator.space.bean;

/**
 * A red envelope style of getRedEnvStyleList. It is the style that messages carry as
 * RedEnvListStyle, listed under the keys id and name instead of style_id and style_name, so id
 * and name read and write those same fields.
 */
public class RedEnvStyle extends RedEnvListStyle{

	private static final long serialVersionUID = 3180657291836406718L;

	public int getId() {
		return getStyle_id();
	}
	public void setId(int id) {
		setStyle_id(id);
	}
	public String getName() {
		return getStyle_name();
	}
	public void setName(String name) {
		setStyle_name(name);
	}
}
