/*
 * Stand-in for the backend's messages (part of standin.StandInServer): posting (IssueMessage), the
 * timeline, channel and user feeds paged by lastId, a message's detail with its views, likes, comments
 * and replies, reports, deletion and the hot (pinned) flag, and the home page's recommendations
 * (getCommunitylist, getCommunityIndex) made from the same data. Who may do what:
 * - anyone who may read the channel: read, like (once), comment, reply, report (not their own message);
 * - the author: delete the message; a comment's author: delete the comment;
 * - the channel's creator and admins: pin / unpin (setMessageHot, setMessagCancelHot) and delete
 *   others' messages with a reason;
 * - a user banned in a channel may not post there.
 * Times are epoch seconds. Other message types (red envelopes, posts) can be added with add(Message)
 * and carry their own fields in Message.extra.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.Channels.Channel;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Feed {
	/** Message types (RedEnvUserMessageInfo.messageType). */
	public static final int TYPE_MESSAGE = 1, TYPE_REDENV = 2, TYPE_POSTS = 3;
	/** Longest text a list row shows before it is cut ("hadCut"; the detail shows it all). */
	public static final int ROW_TEXT = 140;
	public static final int MAX_PHOTOS = 9, MAX_TEXT = 5000, MAX_COMMENT = 1000;

	/** A message in a channel. */
	public static class Message {
		public int id;
		public int messageType = TYPE_MESSAGE;
		public Account author;
		public String content = "";
		public final List<String> img = new ArrayList<String>();
		public long createTime;
		public int spaceId;
		public String spaceName = "";
		public Channel channel;
		public boolean hot, deleted;
		public String deleteReason;
		public int views;
		/** Who liked it, the latest first. */
		public final List<Account> likers = new ArrayList<Account>();
		public final List<Comment> comments = new ArrayList<Comment>();
		public final List<Report> reports = new ArrayList<Report>();
		/** Fields of other message types (title, contentStruct, hongbaoStyle...), sent as they are. */
		public final JSONObject extra = new JSONObject();

		public boolean likedBy(int userId) {
			for (Account a : likers) {
				if (a.userId == userId) {
					return true;
				}
			}
			return false;
		}

		public int commentCount() {
			int n = 0;
			for (Comment c : comments) {
				if (!c.deleted) {
					n++;
				}
			}
			return n;
		}
	}

	/** A comment, or a reply to another comment of the same message. */
	public static class Comment {
		public int id;
		public Account author;
		public String content;
		public long createTime;
		public Comment replyTo;
		public boolean deleted;
	}

	/** A report of a message. */
	public static class Report {
		public Account by;
		public String reason;
	}

	private final StandInServer server;
	private final Channels channels;
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<Integer, Message> byId = new HashMap<Integer, Message>();
	private final Map<Integer, Comment> comments = new HashMap<Integer, Comment>();
	private final Map<Integer, Message> commentMessage = new HashMap<Integer, Message>();
	/** Newest message id each user has seen per channel ("userId:channelId"), for unread counts. */
	private final Map<String, Integer> seen = new HashMap<String, Integer>();
	private int nextId = 1, nextCommentId = 1;

	Feed(StandInServer s) {
		server = s;
		channels = s.channels;
		s.locked("IssueMessage", this::issue);
		s.locked("getTimelineList", this::timeline);
		s.locked("getListByChannel", this::channelList);
		s.locked("getListByUser", this::userList);
		s.locked("getMessageInfo", this::detail);
		s.locked("setCommentMessage", this::comment);
		s.locked("deleteMessageComment", this::deleteComment);
		s.locked("getLike", this::like);
		s.locked("reportMessage", this::report);
		s.locked("deleteMessage", this::delete);
		s.locked("setMessageHot", r -> hot(r, true));
		s.locked("setMessagCancelHot", r -> hot(r, false));
		s.locked("getCommunitylist", this::community);
		s.locked("getCommunityIndex", this::communityIndex);
	}

	/** Adds a message (of any type) to its channel and the timeline; gives it an id and a time. */
	public Message add(Message m) {
		synchronized (server) {
			m.id = nextId++;
			if (m.createTime == 0) {
				m.createTime = StandInServer.now();
			}
			messages.add(m);
			byId.put(m.id, m);
			return m;
		}
	}

	/** Every message, oldest first (deleted ones too). */
	public List<Message> all() {
		synchronized (server) {
			return new ArrayList<Message>(messages);
		}
	}

	// ---- rules

	/** Whether the user may see the message: not deleted, and its channel readable (a deleted public one too). */
	private boolean visible(Message m, Account user) {
		if (m.deleted) {
			return false;
		}
		Channel c = m.channel;
		return c == null || !c.isPrivate || c.isMember(user.userId);
	}

	/** A message the user may see, or the refusal. */
	private Message visible(int id, Account user) throws Refused {
		Message m = byId.get(id);
		if (m == null || m.deleted) {
			throw new Refused("40", "该内容已被删除");
		}
		if (!visible(m, user)) {
			throw new Refused("31", "这是私密频道");
		}
		return m;
	}

	private static boolean channelGone(Message m) {
		return m.channel == null || m.channel.deleted;
	}

	private static boolean isAdmin(Message m, Account user) {
		return !channelGone(m) && m.channel.isAdmin(user.userId);
	}

	int count(Channel c) {
		int n = 0;
		for (Message m : messages) {
			if (m.channel == c && !m.deleted) {
				n++;
			}
		}
		return n;
	}

	int unread(Channel c, Account user) {
		int last = seenId(user, c);
		int n = 0;
		for (Message m : messages) {
			if (m.channel == c && !m.deleted && m.author != user && m.id > last) {
				n++;
			}
		}
		return n;
	}

	// ---- posting

	private Object issue(Request r) throws Refused {
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new Refused("41", "请输入内容");
		}
		if (content.length() > MAX_TEXT) {
			throw new Refused("42", "内容不能超过" + MAX_TEXT + "字");
		}
		Channel c = channels.readable(r.getInt("channelId"), r.user);
		if (c.banned.contains(r.user.userId)) {
			throw new Refused("43", "你已被禁止在该频道发言");
		}
		Spaces.Space space = server.spaces.chosen(r.getInt("spaceId", 0));
		List<String> photos = new ArrayList<String>();
		for (String p : r.get("photo", "").split(",")) {
			if (!p.trim().isEmpty()) {
				photos.add(p.trim());
			}
		}
		if (photos.size() > MAX_PHOTOS) {
			throw new Refused("45", "最多" + MAX_PHOTOS + "张图片");
		}
		for (String p : photos) {
			if (!server.uploads.isStored(p)) {
				throw new Refused("46", "图片未上传");
			}
		}
		Message m = new Message();
		m.author = r.user;
		m.content = content;
		m.img.addAll(photos);
		m.channel = c;
		m.spaceId = space.id;
		m.spaceName = space.name;
		add(m);
		channels.sawUser(c, r.user.userId);
		server.log("message " + m.id + " by user " + r.user.userId + " in channel " + c.id);
		JSONObject j = new JSONObject();
		j.put("id", m.id);
		return j;
	}

	private int seenId(Account user, Channel c) {
		Integer last = seen.get(user.userId + ":" + c.id);
		return last == null ? 0 : last;
	}

	// ---- lists

	/** Page size asked for: "num", 1 to 50, default 20. */
	private static int num(Request r) {
		int n = r.getInt("num", 20);
		return n < 1 ? 20 : Math.min(n, 50);
	}

	/** Up to num of the rows, newest first, below the lastId cursor (absent or 0: the newest). */
	private static List<Message> page(List<Message> rows, Request r) {
		int lastId = r.getInt("lastId", 0);
		int n = num(r);
		List<Message> out = new ArrayList<Message>();
		for (int i = rows.size() - 1; i >= 0 && out.size() < n; i--) {
			Message m = rows.get(i);
			if (lastId <= 0 || m.id < lastId) {
				out.add(m);
			}
		}
		return out;
	}

	private JSONObject list(List<Message> rows, Account viewer) {
		JSONArray a = new JSONArray();
		for (Message m : rows) {
			a.add(message(m, viewer, true));
		}
		JSONObject j = new JSONObject();
		j.put("list", a);
		return j;
	}

	private Object timeline(Request r) {
		List<Message> rows = new ArrayList<Message>();
		for (Message m : messages) {
			if (visible(m, r.user)) {
				rows.add(m);
			}
		}
		return list(page(rows, r), r.user);
	}

	/** A channel's messages; the first page starts with the pinned (hot) ones, which later pages leave out. */
	private Object channelList(Request r) throws Refused {
		Channel c = channels.open(r.getInt("channelId"), r.user);
		List<Message> pinned = new ArrayList<Message>();
		List<Message> rows = new ArrayList<Message>();
		int newest = 0;
		for (Message m : messages) {
			if (m.channel == c && !m.deleted) {
				(m.hot ? pinned : rows).add(m);
				newest = Math.max(newest, m.id);
			}
		}
		List<Message> out = new ArrayList<Message>();
		if (r.getInt("lastId", 0) <= 0) {
			Collections.reverse(pinned);
			out.addAll(pinned);
			seen.put(r.user.userId + ":" + c.id, Math.max(newest, seenId(r.user, c)));
		}
		out.addAll(page(rows, r));
		channels.sawUser(c, r.user.userId);
		JSONObject j = list(out, r.user);
		j.put("isBanned", c.banned.contains(r.user.userId));
		j.put("bannerList", banners(c));
		return j;
	}

	private Object userList(Request r) throws Refused {
		int userId = r.getInt("userId");
		List<Message> rows = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.author.userId == userId && visible(m, r.user)) {
				rows.add(m);
			}
		}
		return list(page(rows, r), r.user);
	}

	// ---- one message

	/** A message's detail (with its views counted); without messageInfo when it is gone. */
	JSONObject detail(Request r) throws Refused {
		Message m = byId.get(r.getInt("id"));
		if (m == null || m.deleted) {
			// no messageInfo: the app says the content was deleted and closes
			return new JSONObject();
		}
		if (!visible(m, r.user)) {
			throw new Refused("31", "这是私密频道");
		}
		m.views++;
		if (!channelGone(m)) {
			channels.sawUser(m.channel, r.user.userId);
		}
		JSONObject info = message(m, r.user, false);
		info.put("channelAdminId", channelGone(m) ? 0 : m.channel.creatorId);
		JSONArray likes = new JSONArray();
		for (Account a : m.likers) {
			likes.add(user(a));
		}
		info.put("likeList", likes);
		info.put("shareUrl", server.base() + "share/message");
		JSONArray list = new JSONArray();
		for (Comment c : m.comments) {
			if (c.deleted) {
				continue;
			}
			JSONObject jc = new JSONObject();
			jc.put("commentId", c.id);
			jc.put("content", c.content);
			jc.put("createTime", c.createTime);
			jc.put("userinfo", user(c.author));
			jc.put("isReplay", c.replyTo != null);
			if (c.replyTo != null) {
				jc.put("replayUserShowName", showName(c.replyTo.author));
			}
			list.add(jc);
		}
		JSONObject j = new JSONObject();
		j.put("messageInfo", info);
		j.put("userInfo", user(m.author));
		j.put("commentList", list);
		j.put("hadLike", m.likedBy(r.user.userId));
		j.put("adminList", channelGone(m) ? new JSONArray() : m.channel.adminList());
		j.put("bannerList", new JSONArray());
		return j;
	}

	private Object comment(Request r) throws Refused {
		Message m = visible(r.getInt("id"), r.user);
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new Refused("47", "请输入评论内容");
		}
		if (content.length() > MAX_COMMENT) {
			throw new Refused("48", "评论不能超过" + MAX_COMMENT + "字");
		}
		Comment target = null;
		int replyId = r.getInt("replayCommentId", 0);
		if (replyId > 0) {
			target = comments.get(replyId);
			if (target == null || target.deleted || commentMessage.get(replyId) != m) {
				throw new Refused("49", "回复的评论已被删除");
			}
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.author = r.user;
		c.content = content;
		c.createTime = StandInServer.now();
		c.replyTo = target;
		m.comments.add(c);
		server.chat.notice(target == null ? m.author : target.author, r.user, target == null ? Chat.COMMENT : Chat.REPLY, m, content);
		comments.put(c.id, c);
		commentMessage.put(c.id, m);
		JSONObject j = new JSONObject();
		j.put("commentId", c.id);
		j.put("commentNum", m.commentCount());
		return j;
	}

	private Object deleteComment(Request r) throws Refused {
		Comment c = comments.get(r.getInt("commentId"));
		if (c == null || c.deleted || commentMessage.get(c.id).deleted) {
			throw new Refused("50", "评论不存在或已删除");
		}
		if (c.author.userId != r.user.userId) {
			throw new Refused("51", "只能删除自己的评论");
		}
		c.deleted = true;
		return null;
	}

	private Object like(Request r) throws Refused {
		Message m = visible(r.getInt("id"), r.user);
		if (channelGone(m)) {
			throw new Refused("52", "频道已删除");
		}
		if (m.likedBy(r.user.userId)) {
			throw new Refused("53", "已经赞过了");
		}
		m.likers.add(0, r.user);
		server.chat.notice(m.author, r.user, Chat.LIKE, m, "");
		JSONObject j = new JSONObject();
		j.put("likeNum", m.likers.size());
		return j;
	}

	private Object report(Request r) throws Refused {
		Message m = visible(r.getInt("id"), r.user);
		String reason = r.get("reason").trim();
		if (reason.isEmpty()) {
			throw new Refused("54", "请选择举报原因");
		}
		if (m.author.userId == r.user.userId) {
			throw new Refused("55", "不能举报自己的内容");
		}
		for (Report p : m.reports) {
			if (p.by.userId == r.user.userId) {
				throw new Refused("56", "你已经举报过了");
			}
		}
		Report p = new Report();
		p.by = r.user;
		p.reason = reason;
		m.reports.add(p);
		server.log("message " + m.id + " reported by user " + r.user.userId + ": " + reason);
		return null;
	}

	private Object delete(Request r) throws Refused {
		Message m = visible(r.getInt("id"), r.user);
		boolean own = m.author.userId == r.user.userId;
		if (!own && !isAdmin(m, r.user)) {
			throw new Refused("57", "没有权限删除该内容");
		}
		String reason = r.get("reason", "").trim();
		if (!own && reason.isEmpty()) {
			throw new Refused("58", "请选择删除原因");
		}
		m.deleted = true;
		m.deleteReason = reason;
		server.log("message " + m.id + " deleted by user " + r.user.userId + ": " + reason);
		return null;
	}

	private Object hot(Request r, boolean hot) throws Refused {
		Message m = visible(r.getInt("id"), r.user);
		if (!isAdmin(m, r.user)) {
			throw new Refused("59", "只有频道管理员可以置顶");
		}
		m.hot = hot;
		return null;
	}

	// ---- the home page

	/** Whether the message shows on the home page: not deleted, in a public channel that is there. */
	private static boolean onHome(Message m) {
		return !m.deleted && !channelGone(m) && !m.channel.isPrivate;
	}

	/** A picture of the home page (Recommendation): a message (type "3") or a channel (type "2"). */
	static JSONObject picture(String name, String type, int paramId, String background) {
		JSONObject p = new JSONObject();
		p.put("name", name);
		p.put("showName", name);
		p.put("type", type);
		p.put("paramId", paramId);
		p.put("background", background);
		return p;
	}

	/** The home page's messages, the best first: pinned, then by likes and comments, then the newest. */
	private List<Message> best() {
		List<Message> rows = new ArrayList<Message>();
		for (Message m : messages) {
			if (onHome(m)) {
				rows.add(m);
			}
		}
		Collections.sort(rows, new Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				if (a.hot != b.hot) {
					return a.hot ? -1 : 1;
				}
				int sa = a.likers.size() + a.commentCount(), sb = b.likers.size() + b.commentCount();
				if (sa != sb) {
					return sb - sa;
				}
				return b.id - a.id;
			}
		});
		return rows;
	}

	/** Banners: pinned messages with a picture, the newest first: of the channel, or (null) of the home page. */
	private JSONArray banners(Channel in) {
		JSONArray a = new JSONArray();
		for (int i = messages.size() - 1; i >= 0 && a.size() < 5; i--) {
			Message m = messages.get(i);
			if (m.hot && !m.img.isEmpty() && (in == null ? onHome(m) : m.channel == in && !m.deleted)) {
				String type = m.messageType == TYPE_POSTS ? "8" : m.messageType == TYPE_REDENV ? "7" : "3"; // as Utils.jumpToPage opens
				a.add(picture(excerpt(m.content, 30), type, m.id, m.img.get(0)));
			}
		}
		return a;
	}

	/** Public channels, the busiest in the last week first. */
	private List<Channel> busiest() {
		final Map<Channel, Integer> recent = new HashMap<Channel, Integer>();
		long since = StandInServer.now() - 7 * 86400;
		for (Message m : messages) {
			if (!m.deleted && !channelGone(m) && m.createTime >= since) {
				Integer n = recent.get(m.channel);
				recent.put(m.channel, n == null ? 1 : n + 1);
			}
		}
		List<Channel> list = new ArrayList<Channel>();
		for (Channel c : channels.all()) {
			if (!c.isPrivate) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Channel>() {
			@Override
			public int compare(Channel a, Channel b) {
				Integer na = recent.get(a), nb = recent.get(b);
				int x = na == null ? 0 : na, y = nb == null ? 0 : nb;
				return x != y ? y - x : a.id - b.id;
			}
		});
		return list;
	}

	private Object community(Request r) {
		JSONObject j = new JSONObject();
		j.put("bannerList", banners(null));
		JSONArray pics = new JSONArray();
		JSONArray rows = new JSONArray();
		for (Channel c : busiest()) {
			pics.add(picture(c.name, "2", c.id, c.icon));
			if (rows.size() < 3) {
				JSONObject row = channels.row(c, r.user);
				row.put("type", "2");
				row.put("paramId", c.id);
				if (c.creatorId == 0) {
					row.put("tagName", "官方");
					row.put("background", "#00937d");
				}
				rows.add(row);
			}
		}
		j.put("channelList", pics);
		j.put("channelRe", rows);
		JSONArray msgs = new JSONArray();
		for (Message m : best()) {
			if (msgs.size() == 5) {
				break;
			}
			JSONObject row = message(m, r.user, true);
			row.put("name", excerpt(m.content, 30));
			row.put("type", "3");
			row.put("paramId", m.id);
			if (m.hot) {
				row.put("tagName", "热门");
				row.put("background", "#ff9000");
			}
			msgs.add(row);
		}
		j.put("messageRe", msgs);
		return j;
	}

	private Object communityIndex(Request r) {
		JSONObject j = new JSONObject();
		j.put("recommendation", banners(null));
		JSONArray list = new JSONArray();
		for (Channel c : busiest()) {
			JSONObject p = new JSONObject();
			p.put("id", c.id);
			p.put("name", c.name);
			p.put("todayUser", channels.todayUsers(c));
			p.put("background", c.icon);
			p.put("hostname", c.creator == null ? "官方" : c.creator.name);
			list.add(p);
		}
		j.put("channelList", list);
		return j;
	}

	// ---- JSON as the app's beans read it

	/** A message (RedEnvUserMessageInfo); for a list row (cut) the text is cut to ROW_TEXT, with hadCut. */
	private JSONObject message(Message m, Account viewer, boolean cut) {
		JSONObject j = new JSONObject();
		j.putAll(m.extra);
		j.put("id", m.id);
		j.put("messageType", m.messageType);
		boolean cutting = cut && m.content.length() > ROW_TEXT;
		j.put("content", cutting ? m.content.substring(0, ROW_TEXT) + "…" : m.content);
		j.put("hadCut", cutting);
		j.put("img", new JSONArray(new ArrayList<Object>(m.img)));
		j.put("createTime", m.createTime);
		j.put("spaceName", m.spaceName);
		j.put("channelId", channelGone(m) ? 0 : m.channel.id);
		j.put("channelName", m.channel == null ? "" : m.channel.name);
		j.put("likeNum", m.likers.size());
		j.put("commentNum", m.commentCount());
		j.put("createUserInfo", user(m.author));
		j.put("hadLike", m.likedBy(viewer.userId));
		j.put("isHot", m.hot);
		j.put("views", m.views);
		j.put("adminList", channelGone(m) ? new JSONArray() : m.channel.adminList());
		return j;
	}

	/** "name@company", or the name alone. */
	static String showName(Account a) {
		return a.company == null || a.company.isEmpty() ? a.name : a.name + "@" + a.company;
	}

	/** A user as the app's UserInfo / CreateUserInfo reads it. */
	static JSONObject user(Account a) {
		JSONObject j = new JSONObject();
		j.put("userId", a.userId);
		j.put("photo", a.photo);
		j.put("showName", showName(a));
		j.put("imAccount", a.imAccount);
		return j;
	}

	static String excerpt(String s, int n) {
		return s.length() <= n ? s : s.substring(0, n) + "…";
	}
}
