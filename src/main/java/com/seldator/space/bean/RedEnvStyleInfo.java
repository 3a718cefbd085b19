package com.seldator.space.bean;

/**
 * The style of a sent or received red envelope record (styleInfo). Same style object as
 * RedEnvStyle; its colour comes under the key fon_color, which reads and writes font_color.
 */
public class RedEnvStyleInfo extends RedEnvStyle{

	private static final long serialVersionUID = -6618405718251374209L;

	public String getFon_color() {
		return getFont_color();
	}
	public void setFon_color(String fon_color) {
		setFont_color(fon_color);
	}
}
