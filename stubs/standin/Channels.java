/*
 * Stand-in for the backend's channels (part of standin.StandInServer): the channels that messages are
 * posted to, who created, runs and follows them, and the lists the app's channel screens and pickers
 * read (getChannelList, getChannel, createChannel). The space's official channels are there from the
 * start (no creator) and every user follows them the first time their channels are asked for.
 * Other channels are followed through their QR code or share link: these open the channel's feed, and
 * a user who opens the feed of a channel they don't belong to follows it (a private channel is listed
 * nowhere else). A channel's admins (its creator first) rename it, make it private or public, remove
 * members and delete it; a follower may unfollow it or report it.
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
		s.signedIn("getIconList", r -> {
			JSONObject j = new JSONObject();
			j.put("list", s.uploads.icons());
			return j;
		});
		s.locked("modifyChannelName", r -> {
			admin(r).name = name(r.get("name"));
			return null;
		});
		s.locked("setPrivateChannel", r -> {
			admin(r).isPrivate = true;
			return null;
		});
		s.locked("setPublicChannel", r -> {
			admin(r).isPrivate = false;
			return null;
		});
		s.locked("deleteChannel", r -> {
			Channel c = admin(r);
			c.deleted = true;
			server.log("channel " + c.id + " deleted by user " + r.user.userId);
			return null;
		});
		s.locked("getChannelMenList", this::members);
		s.locked("deleteChannelMember", this::removeMember);
		s.locked("setDisAttention", this::unfollow);
		s.locked("reportChannel", this::report);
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

	/** A channel that is there (not deleted), or the refusal the app shows. */
	public Channel existing(int id) throws Refused {
		Channel c = byId.get(id);
		if (c == null || c.deleted) {
			throw new Refused("30", "频道不存在或已删除");
		}
		return c;
	}

	/** A readable channel, or the refusal the app shows. */
	public Channel readable(int id, Accounts.Account user) throws Refused {
		Channel c = existing(id);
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

	/** A new name for a channel: 1 to 20 characters, no other channel's. */
	private String name(String name) throws Refused {
		name = name.trim();
		if (name.isEmpty() || name.length() > 20) {
			throw new Refused("32", "频道名称应为1-20个字");
		}
		for (Channel c : byId.values()) {
			if (!c.deleted && c.name.equals(name)) {
				throw new Refused("34", "频道名称已存在");
			}
		}
		return name;
	}

	private Object create(Request r) throws Refused {
		String name = name(r.get("name"));
		String icon = r.get("icon", "").trim();
		if (icon.isEmpty()) {
			throw new Refused("33", "请选择频道图标");
		}
		enrol(r.user);
		JSONObject j = new JSONObject();
		j.put("id", create(r.user, name, icon).id);
		return j;
	}

	/** The channel of the request's "id" (or "channelId"), refused unless the user is one of its admins. */
	private Channel admin(Request r) throws Refused {
		Channel c = readable(r.getInt(r.params.containsKey("id") ? "id" : "channelId"), r.user);
		if (!c.isAdmin(r.user.userId)) {
			throw new Refused("35", "只有频道管理员可以这样做");
		}
		return c;
	}

	/** The channel's feed opened from its link: a user who doesn't belong to it follows it. */
	public Channel open(int id, Accounts.Account user) throws Refused {
		Channel c = existing(id);
		if (!c.isMember(user.userId)) {
			c.followers.add(user.userId);
			server.log("user " + user.userId + " follows channel " + c.id);
		}
		return c;
	}

	/** The creator, the admins, then the followers. */
	private Set<Integer> members(Channel c) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		if (c.creatorId > 0) {
			ids.add(c.creatorId);
		}
		ids.addAll(c.admins);
		ids.addAll(c.followers);
		return ids;
	}

	private Object members(Request r) throws Refused {
		JSONArray list = new JSONArray();
		for (int id : members(readable(r.getInt("id"), r.user))) {
			list.add(Feed.user(server.accounts.byId(id)));
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	private Object removeMember(Request r) throws Refused {
		Channel c = admin(r);
		int userId = r.getInt("userId");
		if (userId == c.creatorId || userId == r.user.userId) {
			throw new Refused("36", "不能移除频道创建者或自己");
		}
		if (!c.followers.remove(userId) & !c.admins.remove(userId)) {
			throw new Refused("37", "该用户不是频道成员");
		}
		server.log("user " + userId + " removed from channel " + c.id + " by user " + r.user.userId);
		return null;
	}

	private Object unfollow(Request r) throws Refused {
		Channel c = readable(r.getInt("id"), r.user);
		if (c.creatorId == r.user.userId) {
			throw new Refused("38", "创建者不能取消关注自己的频道");
		}
		if (!c.followers.remove(r.user.userId)) {
			throw new Refused("39", "你没有关注该频道");
		}
		return null;
	}

	/** Reports of channels: "channelId:userId" -> reasons. */
	private final Map<String, String> reports = new HashMap<String, String>();

	private Object report(Request r) throws Refused {
		Channel c = readable(r.getInt("channelId"), r.user);
		String reason = r.get("reason", "").trim();
		if (reason.isEmpty()) {
			throw new Refused("54", "请选择举报原因");
		}
		if (c.isAdmin(r.user.userId)) {
			throw new Refused("55", "不能举报自己的频道");
		}
		if (reports.putIfAbsent(c.id + ":" + r.user.userId, reason) != null) {
			throw new Refused("56", "你已经举报过了");
		}
		server.log("channel " + c.id + " reported by user " + r.user.userId + ": " + reason);
		return null;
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

	/** A channel's card: shown to anyone who has its link, as the feed that the link opens follows it. */
	private Object channel(Request r) throws Refused {
		Channel c = existing(r.getInt("id"));
		JSONObject j = new JSONObject();
		j.put("id", c.id);
		j.put("name", c.name);
		j.put("icon", c.icon);
		j.put("description", c.description);
		j.put("messageNum", server.feed.count(c));
		j.put("userNum", members(c).size());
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
