/*
 * Checks the space DAO against the device's SQLite: two spaces are saved, and one id is saved
 * again under a new name alongside an id-0 row the count must leave out. A record is added by
 * string id with a short upper-cased hash, then the search hashes of a 300 m circle are used as
 * lookup prefixes. Deleting a record is checked last.
 */
package com.seldator.space.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldator.space.bean.SSpace;
import com.seldator.space.geohash.GeoHashCircleQuery;
import com.seldator.space.geohash.GeoHashQuery;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

@RunWith(RobolectricTestRunner.class)
public class SeldaTorDaoTest {

	/**
	 * Builds an unsaved bean; id 0 is used below for a row that the save count is expected to
	 * skip.
	 */
	private static SSpace space(int id, String name, String geohash, int priority) {
		SSpace s = new SSpace();
		s.setSpaceId(id);
		s.setSpaceName(name);
		s.setGeoHash(geohash);
		s.setPriority(priority);
		return s;
	}

	/**
	 * Spaces are saved (a known id is updated), found and deleted on the device's
	 * SQLite; a circle query's search hashes find the spaces whose geohash shares the shorter one's
	 * prefix (case ignored), and only those.
	 */
	@Test
	public void spacesAreStoredAndMatchedByGeohashPrefix() throws Exception {
		SeldaTorDao dao = SeldaTorDao.getInstance(RuntimeEnvironment.getApplication());
		// The near hash lies under 100 m from the query centre, so it sits inside the 300 m
		// circle; far lies hundreds of kilometres away.
		String near = GeoHash.withCharacterPrecision(31.2055, 121.6005, 9).toBase32();
		String far = GeoHash.withCharacterPrecision(39.9000, 116.4000, 9).toBase32();
		assertEquals(2, dao.saveSpaces(Arrays.asList(space(101, "张江", near, 2), space(102, "望京", far, 1))));
		// The expected 1 counts only the re-saved id 101, and querySpaces still expects two rows,
		// so 101 was updated in place rather than added.
		assertEquals(1, dao.saveSpaces(Arrays.asList(space(101, "张江科创社区", near, 2), space(0, "none", near, 0))));
		assertEquals("张江科创社区", dao.queryCitys(101).get(0).getSpaceName());
		assertEquals(2, dao.querySpaces().size());
		// Stored with only four upper-case characters, so it is found only if the lookup matches
		// the shorter hash as a prefix and ignores case.
		dao.saveSpaceRecord("103", "浦东", near.substring(0, 4).toUpperCase(), 3);

		GeoHashQuery query = new GeoHashCircleQuery(new WGS84Point(31.2050, 121.6000), 300);
		assertTrue(query.contains(GeoHash.fromGeohashString(near)));
		assertFalse(query.contains(GeoHash.fromGeohashString(far)));
		// Several search hashes can return the same space, so a TreeSet drops repeats and sorts
		// the ids to give "[101, 103]".
		TreeSet<Integer> found = new TreeSet<Integer>();
		for (GeoHash hash : query.getSearchHashes()) {
			for (SSpace s : dao.querySpaces(hash.toBase32())) {
				found.add(s.getSpaceId());
			}
		}
		assertEquals("[101, 103]", found.toString());

		dao.delSpaceRecord("101");
		assertFalse(dao.hasSpaceRecord("101"));
		assertEquals(0, dao.querySpaces(far.substring(0, 3) + "zz").size());
	}
}
