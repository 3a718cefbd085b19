/*
 * Stand-in for the backend's rich posts (part of standin.StandInServer): posts made of ordered parts
 * (createPostsMessage: a title, then texts, pictures and links), the cards that link parts show
 * (getPostsChildMessage: goods and goods categories as the shop's own endpoints answer them, the
 * space's activities, and other web pages registered with createPostsChildUrl), the favourite links
 * that the editor offers (getPostsFavoritesMessage: the activities and the shop's categories), and a
 * post's detail (getPostsMessage: Feed's message detail, whose contentStruct holds the parts; a link
 * part's data is its card as a JSON string). Comments, likes, reports, deletion and pinning are Feed's,
 * as for any message. It also serves the share pages that links and QR codes name (/share/<kind>),
 * which the in-app browser checks (HTTP HEAD) before a link is posted: 200 with the title of what the
 * link names, 404 when that is not there.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.Channels.Channel;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Posts {
	public static final int MAX_TITLE = 50, MAX_PARTS = 50;

	private final StandInServer server;
	/** The space's activities (card data as the app reads it), by id from 1. */
	private final List<JSONObject> activities = new ArrayList<JSONObject>();
	/** Web pages registered as link parts (createPostsChildUrl), by id from 1. */
	private final List<JSONObject> links = new ArrayList<JSONObject>();

	Posts(StandInServer s) {
		server = s;
		List<String> icons = s.uploads.icons();
		activity("周末亲子市集", "带上孩子来换书、换玩具，现场有手工课。", icons.get(6), 3, "张江科创社区中心广场", "80");
		activity("邻里羽毛球赛", "双打分组赛，报名时请注明搭档。", icons.get(7), 10, "社区体育馆二楼", "32");
		s.raw("/share/", this::share);
		s.locked("createPostsChildUrl", this::createLink);
		s.locked("getPostsChildMessage", this::cards);
		s.locked("getPostsFavoritesMessage", this::favourites);
		s.locked("createPostsMessage", this::create);
		s.locked("getPostsMessage", s.feed::detail);
	}

	/** A link to one of the app's own pages that posts and the browser understand (_type, _id). */
	String link(String page, String type, int id) {
		return server.base() + "share/" + page + "?_type=" + type + "&_id=" + id;
	}

	private void activity(String topic, String content, String img, int inDays, String address, String limit) {
		long start = StandInServer.now() + inDays * 86400L;
		JSONObject a = new JSONObject();
		a.put("id", activities.size() + 1);
		a.put("topic", topic);
		a.put("content", content);
		JSONArray imgs = new JSONArray();
		imgs.add(img);
		a.put("img", imgs);
		a.put("startTime", start);
		a.put("endTime", start + 4 * 3600);
		a.put("dealTime", "开始前一天");
		a.put("addressString", address);
		a.put("limitNum", limit);
		a.put("webUrl", link("activity", "activity", activities.size() + 1));
		activities.add(a);
	}

	private Object createLink(Request r) throws Refused {
		String url = r.get("url").trim();
		if (!url.matches("(?i)https?://\\S+")) {
			throw new Refused("60", "链接无效");
		}
		JSONObject l = new JSONObject();
		l.put("id", links.size() + 1);
		l.put("url", url);
		l.put("title", r.get("title", "").trim().isEmpty() ? url : r.get("title").trim());
		l.put("img", r.get("img", ""));
		links.add(l);
		JSONObject j = new JSONObject();
		j.put("id", l.getIntValue("id"));
		return j;
	}

	private static JSONObject nth(List<JSONObject> list, int id) {
		return id >= 1 && id <= list.size() ? list.get(id - 1) : null;
	}

	/** The card of a link part of this type and id, as getPostsChildMessage gives it, or the refusal. */
	private JSONObject card(String type, int id, Account user) throws Refused {
		JSONObject card = null;
		if ("activity".equals(type)) {
			card = nth(activities, id);
		} else if ("url".equals(type)) {
			card = nth(links, id);
		} else if ("commodity".equals(type)) {
			JSONObject g = (JSONObject) server.ask("getCommodity", user, "id", "" + id);
			if (g != null && g.getIntValue("id") == id) {
				card = new JSONObject();
				card.put("commodityId", id);
				card.put("title", g.getString("name"));
				card.put("icon", g.getString("icon") == null ? "" : g.getString("icon"));
				card.put("price", g.getJSONObject("price").getIntValue("finalPrice"));
				card.put("buyNum", g.getIntValue("buyNum"));
			}
		} else if ("commodityType".equals(type)) {
			JSONObject t = ((JSONObject) server.ask("getCommodityList", user, "typeId", "" + id))
					.getJSONObject("commodityType");
			if (t != null && t.getIntValue("typeId") == id) {
				card = new JSONObject();
				card.put("typeId", id);
				for (String k : new String[] { "name", "icon", "description" }) {
					card.put(k, t.getString(k) == null ? "" : t.getString(k));
				}
			}
		}
		if (card == null) {
			throw new Refused("61", "链接的内容不存在");
		}
		return card;
	}

	private Object cards(Request r) throws Refused {
		JSONArray list = new JSONArray();
		for (Object o : parts(r.get("data"))) {
			JSONObject p = (JSONObject) o;
			JSONObject c = new JSONObject();
			c.put("type", p.getString("type"));
			c.put("data", card(p.getString("type"), p.getIntValue("data"), r.user));
			list.add(c);
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	private static JSONArray parts(String data) throws Refused {
		try {
			JSONArray a = JSON.parseArray(data);
			for (Object o : a) {
				if (!(o instanceof JSONObject) || ((JSONObject) o).getString("type") == null) {
					throw new Refused("1", "bad data");
				}
			}
			return a;
		} catch (RuntimeException e) {
			throw new Refused("1", "bad data");
		}
	}

	private static JSONObject favourite(String type, String title, String url, String icon) {
		JSONObject f = new JSONObject();
		f.put("type", type);
		f.put("title", title);
		f.put("url", url);
		f.put("backgroundIcon", icon);
		return f;
	}

	private Object favourites(Request r) throws Refused {
		JSONArray list = new JSONArray();
		for (JSONObject a : activities) {
			list.add(favourite("activity", a.getString("topic"), a.getString("webUrl"), a.getJSONArray("img").getString(0)));
		}
		for (Object pkg : ((JSONObject) server.ask("getCommodityBase", r.user)).getJSONArray("list")) {
			for (Object w : ((JSONObject) pkg).getJSONArray("list")) {
				JSONObject welfare = (JSONObject) w;
				list.add(favourite("commodityType", welfare.getString("name"), link("goodslist", "commodityType", welfare.getIntValue("id")),
						welfare.getString("icon")));
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	/**
	 * A post: the title first, then at least one part; texts not empty, pictures uploaded to the
	 * store, links with a card. The row shows the title, the texts and the pictures.
	 */
	private Object create(Request r) throws Refused {
		Channel c = server.channels.readable(r.getInt("channelId"), r.user);
		if (c.banned.contains(r.user.userId)) {
			throw new Refused("43", "你已被禁止在该频道发言");
		}
		Spaces.Space space = server.spaces.chosen(r.getInt("spaceId", 0));
		JSONArray parts = parts(r.get("data"));
		if (parts.size() < 2 || !"title".equals(parts.getJSONObject(0).getString("type"))) {
			throw new Refused("62", "请输入标题并添加内容");
		}
		if (parts.size() > MAX_PARTS) {
			throw new Refused("63", "内容最多" + MAX_PARTS + "段");
		}
		Feed.Message m = new Feed.Message();
		JSONArray struct = new JSONArray();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			String type = parts.getJSONObject(i).getString("type");
			String data = parts.getJSONObject(i).getString("data");
			data = data == null ? "" : data.trim();
			if ("title".equals(type) || "content".equals(type)) {
				if (data.isEmpty() || ("title".equals(type) && (i > 0 || data.length() > MAX_TITLE))) {
					throw new Refused("64", "标题应为1-" + MAX_TITLE + "个字，文字段不能为空");
				}
				if ("content".equals(type)) {
					text.append(text.length() == 0 ? "" : "\n").append(data);
				}
			} else if ("img".equals(type)) {
				if (!server.uploads.isStored(data)) {
					throw new Refused("46", "图片未上传");
				}
				m.img.add(data);
			} else {
				data = card(type, parts.getJSONObject(i).getIntValue("data"), r.user).toJSONString();
			}
			JSONObject part = new JSONObject();
			part.put("type", type);
			part.put("data", data);
			struct.add(part);
		}
		if (text.length() > Feed.MAX_TEXT) {
			throw new Refused("42", "内容不能超过" + Feed.MAX_TEXT + "字");
		}
		m.messageType = Feed.TYPE_POSTS;
		m.author = r.user;
		m.content = text.toString();
		m.channel = c;
		m.spaceId = space.id;
		m.spaceName = space.name;
		m.extra.put("title", struct.getJSONObject(0).getString("data"));
		m.extra.put("contentStruct", struct);
		server.feed.add(m);
		server.channels.sawUser(c, r.user.userId);
		server.log("post " + m.id + " by user " + r.user.userId + " in channel " + c.id);
		JSONObject j = new JSONObject();
		j.put("id", m.id);
		return j;
	}

	/** The title of what a share page names, or null when it is not there. */
	private String title(String kind, int id) {
		if ("channel".equals(kind)) {
			Channel c = server.channels.byId(id);
			return c == null || c.deleted ? null : c.name;
		} else if ("message".equals(kind) || "posts".equals(kind) || "redenvelope".equals(kind)) {
			for (Feed.Message m : server.feed.all()) {
				if (m.id == id && !m.deleted) {
					return m.extra.containsKey("title") ? m.extra.getString("title") : Feed.excerpt(m.content, 30);
				}
			}
			return null;
		} else if ("activity".equals(kind)) {
			JSONObject a = nth(activities, id);
			return a == null ? null : a.getString("topic");
		} else if ("goods".equals(kind)) {
			try {
				return server.shop.byId(id).name;
			} catch (Refused e) {
				return null;
			}
		}
		return "Space";
	}

	private void share(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		StandInServer.parse(ex.getRequestURI().getRawQuery(), q);
		int id = 0;
		for (String k : new String[] { "channelid", "_id", "id" }) {
			try {
				id = Integer.parseInt(q.get(k));
			} catch (NumberFormatException e) {
			}
		}
		String title;
		synchronized (server) {
			title = title(ex.getRequestURI().getPath().substring("/share/".length()), id);
		}
		int status = title == null ? 404 : 200;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		String page = "<html><head><title>" + (title == null ? "404" : title) + "</title></head><body>"
				+ (title == null ? "" : title) + "</body></html>";
		StandInServer.send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
