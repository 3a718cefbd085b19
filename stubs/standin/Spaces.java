/*
 * Stand-in for the backend's space catalogue (part of standin.StandInServer): the cities, their areas
 * and the spaces (communities) in them that the app's pickers show (Space, IssueAddress, InfoGuide4,
 * getProjectList) and that messages are posted from.
 */
package standin;

import ch.hsr.geohash.GeoHash;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Spaces {
	/** A space: a community that users belong to and post from. */
	public static class Space {
		public final int id;
		public final String name, geoHash;
		public final int priority;

		Space(int id, String name, double lat, double lon, int priority) {
			this.id = id;
			this.name = name;
			this.geoHash = GeoHash.geoHashStringWithCharacterPrecision(lat, lon, 12);
			this.priority = priority;
		}
	}

	static class Area {
		final int id;
		final String name;
		final List<Space> spaces = new ArrayList<Space>();

		Area(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static class City {
		final int id;
		final String name;
		final List<Area> areas = new ArrayList<Area>();

		City(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private final List<City> cities = new ArrayList<City>();
	private final Map<Integer, Space> byId = new LinkedHashMap<Integer, Space>();

	Spaces(StandInServer s) {
		City sh = city(1, "上海");
		Area pd = area(sh, 11, "浦东新区");
		space(pd, 101, "张江科创社区", 31.2036, 121.5907);
		space(pd, 102, "陆家嘴金融城", 31.2397, 121.4998);
		Area xh = area(sh, 12, "徐汇区");
		space(xh, 103, "漕河泾开发区", 31.1690, 121.3960);
		City bj = city(2, "北京");
		Area hd = area(bj, 21, "海淀区");
		space(hd, 201, "中关村创业大街", 39.9836, 116.3062);
		Area cy = area(bj, 22, "朝阳区");
		space(cy, 202, "望京SOHO", 39.9966, 116.4811);
		City sz = city(3, "深圳");
		Area ns = area(sz, 31, "南山区");
		space(ns, 301, "科技园社区", 22.5405, 113.9531);
		s.signedIn("getProjectList", this::projectList);
	}

	private City city(int id, String name) {
		City c = new City(id, name);
		cities.add(c);
		return c;
	}

	private Area area(City c, int id, String name) {
		Area a = new Area(id, name);
		c.areas.add(a);
		return a;
	}

	private void space(Area a, int id, String name, double lat, double lon) {
		Space sp = new Space(id, name, lat, lon, a.spaces.size() + 1);
		a.spaces.add(sp);
		byId.put(id, sp);
	}

	/** The space with this id, or the refusal when there is none. */
	public Space chosen(int id) throws Refused {
		Space sp = byId.get(id);
		if (sp == null) {
			throw new Refused("44", "请选择空间");
		}
		return sp;
	}

	/** Where the space is, as the pickers show it: "city area space". */
	public String place(int id) throws Refused {
		Space sp = chosen(id);
		for (City c : cities) {
			for (Area a : c.areas) {
				if (a.spaces.contains(sp)) {
					return c.name + " " + a.name + " " + sp.name;
				}
			}
		}
		return sp.name;
	}

	private Object projectList(Request r) {
		JSONArray list = new JSONArray();
		for (City c : cities) {
			JSONArray areas = new JSONArray();
			for (Area a : c.areas) {
				JSONArray spaces = new JSONArray();
				for (Space sp : a.spaces) {
					spaces.add(json(sp));
				}
				JSONObject ja = new JSONObject();
				ja.put("id", a.id);
				ja.put("area", a.name);
				ja.put("list", spaces);
				areas.add(ja);
			}
			JSONObject jc = new JSONObject();
			jc.put("id", c.id);
			jc.put("city", c.name);
			jc.put("list", areas);
			list.add(jc);
		}
		JSONObject out = new JSONObject();
		out.put("list", list);
		// the user's own space is preselected; a user without one gets the first space
		Space own = byId.get(r.user.spaceId);
		out.put("default", json(own != null ? own : byId.values().iterator().next()));
		return out;
	}

	static JSONObject json(Space sp) {
		JSONObject j = new JSONObject();
		j.put("spaceId", sp.id);
		j.put("spaceName", sp.name);
		j.put("geoHash", sp.geoHash);
		j.put("priority", sp.priority);
		return j;
	}
}
