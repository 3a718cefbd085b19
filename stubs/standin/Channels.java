/*
 * Stand-in for the backend's channels (part of standin.StandInServer): the channels that messages are
 * posted to, who created, runs and follows them, and the lists the app's channel screens and pickers
 * read (getChannelList, getChannel, createChannel). The space's official channels are there from the
 * start (no creator) and every user follows them the first time their channels are asked for.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Channels {
	/** A channel. */
	public static class Channel {
		public int id;
		public String name, icon, description = "";
		/** The creator and its user id; null and 0 for the space's official channels. */
		public Accounts.Account creator;
		public int creatorId;
		public boolean isPrivate, deleted;
		public long createTime;
		/** Who may pin and delete messages: the creator and the admins the creator adds. */
		public final Set<Integer> admins = new LinkedHashSet<Integer>();
		public final Set<Integer> followers = new LinkedHashSet<Integer>();
		/** Users who may no longer post here. */
		public final Set<Integer> banned = new HashSet<Integer>();

		public boolean isAdmin(int userId) {
			return admins.contains(userId);
		}

		/** The creator, an admin or a follower. */
		public boolean isMember(int userId) {
			return creatorId == userId || admins.contains(userId) || followers.contains(userId);
		}

		/** Whether the user may read the channel: any public channel, a private one only as a member. */
		public boolean canRead(int userId) {
			return !deleted && (!isPrivate || isMember(userId));
		}

		public JSONArray adminList() {
			JSONArray a = new JSONArray();
			for (Integer id : admins) {
				a.add(String.valueOf(id));
			}
			return a;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Channel> byId = new LinkedHashMap<Integer, Channel>();
	/** Users who have been given the official channels already (and may have left some since). */
	private final Set<Integer> enrolled = new HashSet<Integer>();
	private int nextId = 1;

	Channels(StandInServer s) {
		server = s;
		List<String> icons = s.uploads.icons();
		official("社区公告", "物业、活动与社区通知", icons.get(0));
		official("邻里闲聊", "邻居们的日常分享", icons.get(1));
		official("二手闲置", "闲置物品转让与交换", icons.get(2));
		official("美食探店", "附近的好店与家常菜", icons.get(3));
		s.locked("getChannelList", this::channelList);
		s.locked("getChannel", this::channel);
		s.locked("createChannel", this::create);
	}

	/** A new channel with the next id. */
	private Channel add(String name, String icon) {
		Channel c = new Channel();
		c.id = nextId++;
		c.name = name;
		c.icon = icon;
		c.createTime = StandInServer.now();
		byId.put(c.id, c);
		return c;
	}

	private void official(String name, String description, String icon) {
		add(name, icon).description = description;
	}

	/** The channel with this id (deleted ones too), or null. */
	public Channel byId(int id) {
		return byId.get(id);
	}

	/** Every channel that is not deleted, oldest first. */
	public List<Channel> all() {
		List<Channel> out = new ArrayList<Channel>();
		for (Channel c : byId.values()) {
			if (!c.deleted) {
				out.add(c);
			}
		}
		return out;
	}

	/** A readable channel, or the refusal the app shows. */
	public Channel readable(int id, Accounts.Account user) throws Refused {
		Channel c = byId.get(id);
		if (c == null || c.deleted) {
			throw new Refused("30", "频道不存在或已删除");
		}
		if (!c.canRead(user.userId)) {
			throw new Refused("31", "这是私密频道");
		}
		return c;
	}

	/** Gives a user the official channels once. */
	void enrol(Accounts.Account user) {
		if (enrolled.add(user.userId)) {
			for (Channel c : byId.values()) {
				if (c.creatorId == 0 && !c.deleted && !c.isPrivate) {
					c.followers.add(user.userId);
				}
			}
		}
	}

	/** A user creates a channel and runs it. */
	public Channel create(Accounts.Account user, String name, String icon) {
		Channel c = add(name, icon);
		c.creator = user;
		c.creatorId = user.userId;
		c.admins.add(user.userId);
		server.log("channel " + c.id + " \"" + name + "\" created by user " + user.userId);
		return c;
	}

	private Object create(Request r) throws Refused {
		String name = r.get("name").trim();
		if (name.isEmpty() || name.length() > 20) {
			throw new Refused("32", "频道名称应为1-20个字");
		}
		String icon = r.get("icon", "").trim();
		if (icon.isEmpty()) {
			throw new Refused("33", "请选择频道图标");
		}
		for (Channel c : byId.values()) {
			if (!c.deleted && c.name.equals(name)) {
				throw new Refused("34", "频道名称已存在");
			}
		}
		enrol(r.user);
		JSONObject j = new JSONObject();
		j.put("id", create(r.user, name, icon).id);
		return j;
	}

	private Object channelList(Request r) {
		enrol(r.user);
		JSONArray created = new JSONArray();
		JSONArray followed = new JSONArray();
		for (Channel c : byId.values()) {
			if (c.deleted) {
				continue;
			}
			if (c.creatorId == r.user.userId) {
				created.add(row(c, r.user));
			} else if (c.isMember(r.user.userId)) {
				followed.add(row(c, r.user));
			}
		}
		JSONObject j = new JSONObject();
		j.put("createList", created);
		j.put("attention", followed);
		return j;
	}

	/** A channel row (bean Channel) as the user sees it, with the user's unread count. */
	JSONObject row(Channel c, Accounts.Account user) {
		JSONObject j = new JSONObject();
		j.put("id", c.id);
		j.put("name", c.name);
		j.put("icon", c.icon);
		j.put("description", c.description);
		j.put("num", server.feed.unread(c, user));
		j.put("isPrivate", c.isPrivate);
		j.put("isAdmin", c.isAdmin(user.userId));
		return j;
	}

	private Object channel(Request r) throws Refused {
		Channel c = readable(r.getInt("id"), r.user);
		JSONObject j = new JSONObject();
		j.put("id", c.id);
		j.put("name", c.name);
		j.put("icon", c.icon);
		j.put("description", c.description);
		j.put("messageNum", server.feed.count(c));
		Set<Integer> members = new HashSet<Integer>(c.followers);
		members.addAll(c.admins);
		if (c.creatorId > 0) {
			members.add(c.creatorId);
		}
		j.put("userNum", members.size());
		JSONObject q = new JSONObject();
		q.put("url", server.base() + "share/channel?id=" + c.id);
		j.put("qcode", q);
		j.put("isPrivate", c.isPrivate);
		j.put("isAdmin", c.isAdmin(r.user.userId));
		j.put("isAttention", c.followers.contains(r.user.userId));
		j.put("adminList", c.adminList());
		return j;
	}

	/** Users seen per channel and day, for the channel portal's "today" counts. */
	private final Map<String, Set<Integer>> seen = new HashMap<String, Set<Integer>>();

	private static String today(Channel c) {
		return c.id + "@" + (StandInServer.now() / 86400);
	}

	void sawUser(Channel c, int userId) {
		seen.computeIfAbsent(today(c), k -> new HashSet<Integer>()).add(userId);
	}

	int todayUsers(Channel c) {
		Set<Integer> s = seen.get(today(c));
		return s == null ? 0 : s.size();
	}
}
