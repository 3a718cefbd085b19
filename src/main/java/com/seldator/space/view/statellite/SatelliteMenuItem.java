package com.seldator.space.view.statellite;

/**
 * One item of a {@link SatelliteMenu1}: the id reported when it is tapped and its image.
 */
public class SatelliteMenuItem {
	private int id;
	private int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}
}
