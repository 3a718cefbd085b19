/*
 * Plain holder for the getVersion answer, filled through its setters. versionCode is the integer
 * to compare, while version is only the name shown to the user.
 */
package com.seldator.space.bean;

/**
 * Answer of getVersion: a newer versionCode than Env.versionCode offers the download.
 */
public class AppVersion{

	private String version;		// 版本名称
	private String updateInfo;		// 更新说明
	private String download;		// 下载地址
	private int versionCode;		// 版本号
	/**
	 * True when the offered update may not be skipped.
	 */
	private boolean force;		// 是否强制更新

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getDownload() {
		return download;
	}
	public void setDownload(String download) {
		this.download = download;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public boolean isForce() {
		return force;
	}
	public void setForce(boolean force) {
		this.force = force;
	}
}
