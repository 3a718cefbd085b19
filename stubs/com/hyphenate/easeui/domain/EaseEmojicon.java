// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.domain;

/**
 * A big-expression sticker: its small icon for the menu, its big icon for the message, its name and
 * the identity code that a message carries.
 */
public class EaseEmojicon {
	private int icon;
	private int bigIcon;
	private String name;
	private String identityCode;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(int bigIcon) {
		this.bigIcon = bigIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentityCode() {
		return identityCode;
	}

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}
}
