package com.seldator.space.bean;

import java.io.Serializable;

/**
 * A space (office building). Picked on Space/IssueAddress and passed back as the "space" extra;
 * SeldaTorDao stores it with its geohash and priority.
 */
public class SSpace implements Serializable{

	private static final long serialVersionUID = 5355183653793311033L;
	private int spaceId;
	private String spaceName;
	private String geoHash;
	private int priority;

	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public String getGeoHash() {
		return geoHash;
	}
	public void setGeoHash(String geoHash) {
		this.geoHash = geoHash;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
