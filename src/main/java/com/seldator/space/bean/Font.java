/*
 * Holder for the three strings that style and fill one text advert.
 */
package com.seldator.space.bean;

import java.io.Serializable;

/**
 * Text advert style of a Recommendation: colour, background colour and text.
 */
public class Font implements Serializable{

	private static final long serialVersionUID = -707873848843508048L;
	/**
	 * Colours stay strings as received, so parsing them into colour values is up to the reader.
	 */
	private String fontColor;
	private String fontBackground;
	private String content;

	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getFontBackground() {
		return fontBackground;
	}
	public void setFontBackground(String fontBackground) {
		this.fontBackground = fontBackground;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
