package com.seldator.space.geohash;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import java.util.List;

/**
 * The geohash boxes around a point within a radius (metres), answered by the geohash library's
 * circle query; its search hashes are the prefixes that SeldaTorDao.querySpaces matches.
 */
public class GeoHashCircleQuery implements GeoHashQuery {
	private final ch.hsr.geohash.queries.GeoHashCircleQuery query;

	public GeoHashCircleQuery(WGS84Point center, double radius) {
		query = new ch.hsr.geohash.queries.GeoHashCircleQuery(center, radius);
	}

	@Override
	public String getWktBox() {
		return query.getWktBox();
	}

	@Override
	public boolean contains(WGS84Point point) {
		return query.contains(point);
	}

	@Override
	public boolean contains(GeoHash geoHash) {
		return query.contains(geoHash);
	}

	@Override
	public List<GeoHash> getSearchHashes() {
		return query.getSearchHashes();
	}
}
