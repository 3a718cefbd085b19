/*
 * Stand-in for the chat service's relay and the backend's notices (part of standin.StandInServer).
 * - Relay (what the com.hyphenate stand-in calls): imLogin checks an IM account and password (those the
 *   login's token gives), imSend queues a message for its receiver, imReceive hands the caller's queue
 *   over once. Each call carries the IM account and password ("username", "password").
 * - getImPhoto: the chat profiles (userId, imAccount, nickname, photo) of one IM account or a
 *   comma-joined list.
 * - Notices: made when someone likes (2), comments on (1) or replies to (3) a user's post, or likes the
 *   user (4); getNoticeCount counts the unread ones by kind, getNoticeList lists one kind, the newest
 *   first, paged by lastId, and its first page marks that kind read.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Chat {
	/** Notice kinds, as NotifyDetail's "type" names them. */
	public static final int COMMENT = 1, LIKE = 2, REPLY = 3, LIKE_ME = 4;

	/** A notice to a user about what another user did. */
	public static class Notice {
		public int id, type;
		public Account to, from;
		/** The post it is about (null for LIKE_ME). */
		public Feed.Message message;
		public String content;
		public long createTime;
		public boolean read;
	}

	private final StandInServer server;
	private final List<Notice> notices = new ArrayList<Notice>();
	private final Map<String, List<JSONObject>> inboxes = new HashMap<String, List<JSONObject>>();
	private int nextNotice = 1;

	Chat(StandInServer s) {
		server = s;
		s.open("imLogin", r -> {
			imUser(r);
			return null;
		});
		s.open("imSend", this::send);
		s.open("imReceive", this::receive);
		s.locked("getImPhoto", this::imPhoto);
		s.locked("getNoticeCount", this::count);
		s.locked("getNoticeList", this::list);
	}

	/** The IM account that the request's username and password sign in, or 202 (as EMError's). */
	private Account imUser(Request r) throws Refused {
		Account a = server.accounts.byImAccount(r.get("username"));
		if (a == null || !a.imPassword.equals(r.get("password"))) {
			throw new Refused("202", "IM account or password wrong");
		}
		return a;
	}

	/** Queues the message (the JSON that the chat SDK stand-in sends) for its receiver "to". */
	private synchronized Object send(Request r) throws Refused {
		Account from = imUser(r);
		JSONObject m = JSON.parseObject(r.get("message"));
		Account to = server.accounts.byImAccount(m.getString("to"));
		if (to == null) {
			throw new Refused("204", "no such IM user");
		}
		m.put("from", from.imAccount);
		inboxes.computeIfAbsent(to.imAccount, k -> new ArrayList<JSONObject>()).add(m);
		return null;
	}

	private synchronized Object receive(Request r) throws Refused {
		List<JSONObject> in = inboxes.remove(imUser(r).imAccount);
		JSONObject j = new JSONObject();
		j.put("list", in == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(in)));
		return j;
	}

	private Object imPhoto(Request r) throws Refused {
		JSONArray list = new JSONArray();
		for (String im : r.get("imAccount").split(",")) {
			Account a = server.accounts.byImAccount(im.trim());
			if (a != null) {
				list.add(imUser(a));
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	/** The user's chat profile as the app reads it (bean IMUser). */
	static JSONObject imUser(Account a) {
		JSONObject j = new JSONObject();
		j.put("userId", a.userId);
		j.put("imAccount", a.imAccount);
		j.put("nickname", a.name);
		j.put("photo", a.photo);
		return j;
	}

	/** A notice to the user about what from did (none to oneself); called under the server's lock. */
	public void notice(Account to, Account from, int type, Feed.Message message, String content) {
		if (to == null || to == from) {
			return;
		}
		Notice n = new Notice();
		n.id = nextNotice++;
		n.to = to;
		n.from = from;
		n.type = type;
		n.message = message;
		n.content = content;
		n.createTime = StandInServer.now();
		notices.add(n);
	}

	private int unread(Account user, int type) {
		int count = 0;
		for (Notice n : notices) {
			if (n.to == user && n.type == type && !n.read) {
				count++;
			}
		}
		return count;
	}

	private Object count(Request r) {
		JSONObject notice = new JSONObject();
		notice.put("likeMesssage", unread(r.user, LIKE));
		notice.put("comment", unread(r.user, COMMENT));
		notice.put("replay", unread(r.user, REPLY));
		notice.put("likeMe", unread(r.user, LIKE_ME));
		notice.put("system", 0);
		JSONObject j = new JSONObject();
		j.put("recommendation", 0);
		j.put("notice", notice);
		return j;
	}

	private Object list(Request r) throws Refused {
		int type = r.getInt("type");
		int lastId = r.getInt("lastId", 0);
		int num = r.getInt("num", 20);
		JSONArray list = new JSONArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			if (n.to != r.user || n.type != type) {
				continue;
			}
			if (lastId == 0) {
				n.read = true;
			}
			if (list.size() < num && (lastId == 0 || n.id < lastId)) {
				JSONObject message = new JSONObject();
				if (n.message != null) {
					message.put("id", n.message.id);
					message.put("content", n.message.content);
				}
				JSONObject j = new JSONObject();
				j.put("id", n.id);
				j.put("createTime", n.createTime);
				j.put("user", Feed.user(n.from));
				j.put("message", message);
				j.put("content", n.content);
				list.add(j);
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}
}
