/*
 * Stand-in for the backend's red envelopes (part of standin.StandInServer): the styles, sending one to a
 * channel (pay password and balance checked, the total taken from the wallet, a message of type 2 put in
 * the channel through Feed), grabbing a share when its detail is opened (one per user; random shares of
 * at least one cent that add up to the total, or equal ones), and the received and sent records with
 * their totals. An envelope expires after a day.
 * Money is in cents.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class RedEnvelopes {
	/** The client's limits: 1 to 100 shares, 1 cent to 200 yuan each (on average), 5000 yuan in all. */
	public static final int MAX_NUM = 100, MAX_SHARE = 20000, MAX_TOTAL = 500000;
	public static final long LIFETIME = 24 * 3600;

	/** One envelope: its message, the shares still to take and who took what. */
	public static class Envelope {
		public Feed.Message message;
		public int total, num, type;
		public JSONObject style;
		public long expireTime;
		final List<Integer> left = new ArrayList<Integer>();
		final List<Grab> grabs = new ArrayList<Grab>();

		boolean expired() {
			return StandInServer.now() >= expireTime;
		}

		int taken() {
			int n = 0;
			for (Grab g : grabs) {
				n += g.money;
			}
			return n;
		}

		/** The largest share, once the envelope is done (empty or expired), for random ones. */
		Grab best() {
			Grab best = null;
			if (type == 1 && (left.isEmpty() || expired())) {
				for (Grab g : grabs) {
					best = best == null || g.money > best.money ? g : best;
				}
			}
			return best;
		}
	}

	static class Grab {
		int id, money;
		Account by;
		long time;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[][] STYLES = { { "恭喜发财", "恭喜发财，大吉大利", "#d94a3d", "恭喜" },
			{ "节日快乐", "节日快乐，阖家幸福", "#e8a33c", "祝" }, { "邻里情", "远亲不如近邻，一点心意", "#3c8de8", "谢谢" } };

	private final StandInServer server;
	/** By message id. */
	private final Map<Integer, Envelope> envelopes = new LinkedHashMap<Integer, Envelope>();
	private int nextGrab = 1;

	RedEnvelopes(StandInServer s) {
		server = s;
		s.locked("getRedEnvStyleList", r -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < STYLES.length; i++) {
				JSONObject j = style(i + 1);
				j.put("id", i + 1);
				j.put("name", STYLES[i][0]);
				list.add(j);
			}
			JSONObject j = new JSONObject();
			j.put("list", list);
			return j;
		});
		s.locked("getRedEnvCreateList", this::create);
		s.locked("getRedEnvGrabItem", this::grab);
		s.locked("getRedEnvReciveList", r -> records(r, false));
		s.locked("getRedEnvSendList", r -> records(r, true));
	}

	/** A style as messages carry it (hongbaoStyle). */
	private JSONObject style(int id) {
		String[] s = STYLES[id - 1];
		JSONObject j = new JSONObject();
		j.put("style_id", id);
		j.put("style_name", s[0]);
		j.put("default_content", s[1]);
		j.put("font_color", s[2]);
		j.put("fix", s[3]);
		j.put("bg_img_url", server.uploads.icons().get(id - 1));
		j.put("money_img_url", "");
		return j;
	}

	private String shareUrl() {
		return server.base() + "share/hongbao";
	}

	/** The envelope of a message (null: none). */
	public Envelope byMessage(int messageId) {
		synchronized (server) {
			return envelopes.get(messageId);
		}
	}

	/** Random shares: each at least one cent, adding up to the total; equal ones for type 2. */
	static List<Integer> split(int total, int num, int type) {
		List<Integer> shares = new ArrayList<Integer>();
		if (type == 2) {
			for (int i = 0; i < num; i++) {
				shares.add(total / num);
			}
			return shares;
		}
		int[] cuts = new int[num + 1];
		for (int i = 1; i < num; i++) {
			cuts[i] = RANDOM.nextInt(total - num + 1);
		}
		cuts[num] = total - num;
		Arrays.sort(cuts, 1, num);
		for (int i = 0; i < num; i++) {
			shares.add(1 + cuts[i + 1] - cuts[i]);
		}
		return shares;
	}

	private Object create(Request r) throws Refused {
		int total = r.getInt("totalMoney"), num = r.getInt("totalNum"), type = r.getInt("type", 1);
		int styleId = r.getInt("styleId", 1);
		if (num < 1 || num > MAX_NUM) {
			throw new Refused("80", "红包个数应为1-" + MAX_NUM + "个");
		}
		if (type != 1 && type != 2 || styleId < 1 || styleId > STYLES.length) {
			throw new Refused("81", "红包类型不正确");
		}
		if (total < num || type == 2 && total % num != 0) {
			throw new Refused("82", "单个红包金额不能少于0.01元");
		}
		if ((total + num - 1) / num > MAX_SHARE) {
			throw new Refused("83", "单个红包金额不能超过" + MAX_SHARE / 100 + "元");
		}
		if (total > MAX_TOTAL) {
			throw new Refused("84", "红包总金额不能超过" + MAX_TOTAL / 100 + "元");
		}
		Channels.Channel c = server.channels.readable(r.getInt("channelId"), r.user);
		if (c.banned.contains(r.user.userId)) {
			throw new Refused("43", "你已被禁止在该频道发言");
		}
		Spaces.Space space = server.spaces.chosen(r.getInt("spaceId", 0));
		String content = r.get("content", "").trim();
		content = content.isEmpty() ? STYLES[styleId - 1][1] : content;
		if (content.length() > Feed.MAX_TEXT) {
			throw new Refused("42", "内容不能超过" + Feed.MAX_TEXT + "字");
		}
		server.wallet.checkPayPassword(r.user, r.get("password"));
		server.wallet.debit(r.user, total, "发红包");
		Feed.Message m = new Feed.Message();
		m.messageType = Feed.TYPE_REDENV;
		m.author = r.user;
		m.content = content;
		m.channel = c;
		m.spaceId = space.id;
		m.spaceName = space.name;
		Envelope e = new Envelope();
		e.total = total;
		e.num = num;
		e.type = type;
		e.style = style(styleId);
		m.extra.put("hongbaoStyle", e.style);
		e.message = server.feed.add(m);
		e.expireTime = m.createTime + LIFETIME;
		e.left.addAll(split(total, num, type));
		envelopes.put(m.id, e);
		server.channels.sawUser(c, r.user.userId);
		server.log("red envelope " + m.id + " by user " + r.user.userId + ": " + total + " cents in " + num);
		JSONObject j = new JSONObject();
		j.put("id", m.id);
		j.put("shareUrl", shareUrl());
		return j;
	}

	/** The envelope's detail (as Feed's message detail) with its hongbao; the first open takes a share. */
	private Object grab(Request r) throws Refused {
		JSONObject detail = server.feed.detail(r);
		Envelope e = envelopes.get(r.getInt("id"));
		if (e == null || !detail.containsKey("messageInfo")) {
			return detail;
		}
		detail.getJSONObject("messageInfo").put("shareUrl", shareUrl());
		Grab mine = null;
		for (Grab g : e.grabs) {
			mine = g.by == r.user ? g : mine;
		}
		boolean first = mine == null && !e.expired() && !e.left.isEmpty();
		if (first) {
			mine = new Grab();
			mine.id = nextGrab++;
			mine.by = r.user;
			mine.money = e.left.remove(RANDOM.nextInt(e.left.size()));
			mine.time = StandInServer.now();
			e.grabs.add(mine);
			server.wallet.credit(r.user, mine.money, "抢红包");
		}
		Grab best = e.best();
		JSONArray list = new JSONArray();
		for (Grab g : e.grabs) {
			JSONObject j = new JSONObject();
			j.put("nickname", g.by.name);
			j.put("photo", g.by.photo);
			j.put("grabTime", g.time);
			j.put("money", g.money);
			j.put("is_best", g == best);
			list.add(j);
		}
		JSONObject h = new JSONObject();
		h.put("content", e.message.content);
		h.put("fixName", e.style.getString("fix"));
		h.put("currentUserGetMoney", mine == null ? 0 : mine.money);
		h.put("currentUserHadGet", mine != null);
		h.put("isEmpty", e.grabs.size() == e.num);
		h.put("isExpire", e.expired());
		h.put("isFirst", first);
		h.put("state", state(e));
		h.put("getList", list);
		detail.put("hongbao", h);
		return detail;
	}

	private static JSONObject state(Envelope e) {
		JSONObject s = new JSONObject();
		s.put("totalNum", e.num);
		s.put("totalMoney", e.total);
		s.put("totalReceiveNum", e.grabs.size());
		s.put("totalReceiveMoney", e.taken());
		return s;
	}

	/** The style of a record row (styleInfo). */
	private static JSONObject styleInfo(Envelope e) {
		JSONObject j = new JSONObject();
		j.put("id", e.style.getIntValue("style_id"));
		j.put("name", e.style.getString("style_name"));
		j.put("fon_color", e.style.getString("font_color"));
		return j;
	}

	/** The user's sent or received envelopes, the latest first, paged; totals of both. */
	private Object records(Request r, boolean sent) {
		int sendNum = 0, sendMoney = 0, getNum = 0, getMoney = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Envelope e : envelopes.values()) {
			if (e.message.author == r.user) {
				sendNum++;
				sendMoney += e.total;
				if (sent) {
					JSONObject j = new JSONObject();
					j.put("id", e.message.id);
					j.put("styleInfo", styleInfo(e));
					j.put("state", state(e));
					j.put("totalNum", e.num);
					j.put("totalMoney", e.total);
					j.put("createTime", e.message.createTime);
					rows.add(0, j);
				}
			}
			Grab best = e.best();
			for (Grab g : e.grabs) {
				if (g.by == r.user) {
					getNum++;
					getMoney += g.money;
					if (!sent) {
						JSONObject from = new JSONObject();
						from.put("nickname", e.message.author.name);
						JSONObject j = new JSONObject();
						j.put("id", g.id);
						j.put("hongbao_id", e.message.id);
						j.put("styleInfo", styleInfo(e));
						j.put("createTime", g.time);
						j.put("currentUserGetMoney", g.money);
						j.put("is_best", g == best);
						j.put("createUserInfo", from);
						rows.add(j);
					}
				}
			}
		}
		if (!sent) {
			rows.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		}
		JSONObject total = new JSONObject();
		total.put("totalSendNum", sendNum);
		total.put("totalSendMoney", sendMoney);
		total.put("totalReciveNum", getNum);
		total.put("totalReciveMoney", getMoney);
		JSONObject j = Wallet.page(r, rows);
		j.put("total", total);
		j.put("bannerList", new JSONArray());
		return j;
	}
}
