/*
 * Carries a warning prompt: whether to show it, a total inventory count, the text to show and a
 * background URL. Fields are read and written directly; until set, the flag is false, inventory is
 * zero and both strings are null. The flag's setter is setIsShowWarning.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class WarningInfo implements Serializable{
	private static final long serialVersionUID = 8983225019236526919L;
	private boolean isShowWarning;				//是否显示提示
	private int inventory;						//总库存量
	private String showString;					//显示字符串
	private String bgUrl;                       //背景地址
	public boolean isShowWarning() {
		return isShowWarning;
	}
	public void setIsShowWarning(boolean isShowWarning) {
		this.isShowWarning = isShowWarning;
	}
	public int getInventory() {
		return inventory;
	}
	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
	public String getShowString() {
		return showString;
	}
	public void setShowString(String showString) {
		this.showString = showString;
	}
	public String getBgUrl() {
		return bgUrl;
	}
	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}
	
	
}
