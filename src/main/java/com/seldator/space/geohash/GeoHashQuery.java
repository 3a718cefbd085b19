package com.seldator.space.geohash;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;
import java.util.List;

/**
 * GeoHash带数据类型
 * 
 */
public interface GeoHashQuery {

	/**
	 * get wtk box
	 */
	String getWktBox();

	/**
	 * Does the geohash Box contains the latitude/longitude point
	 * 
	 * @param point
	 */
	boolean contains(WGS84Point point);

	/**
	 * Does the geohash Box contains the geohash
	 * 
	 * @param geoHash
	 */
	boolean contains(GeoHash geoHash);

	/**
	 * get search geoHash
	 */
	List<GeoHash> getSearchHashes();
}
