/*
 * Stand-in for the backend's wallet (part of standin.StandInServer): each user's balance in cents with a
 * history of its changes (getWalletList), the pay password (set, modify, reset with an SMS code printed
 * to the log) and member cards (spec, list by type, bind by card password). Other parts of the stand-in
 * pay and pay out through checkPayPassword, debit, credit and recharge.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Wallet {
	/** One user's wallet, in cents. */
	public static class Purse {
		public int balance, totalRechange;
		String paySalt, payHash;
		/** Balance changes, the latest last. */
		final List<JSONObject> history = new ArrayList<JSONObject>();
		/** Member cards bound, the latest last. */
		final List<Card> cards = new ArrayList<Card>();
	}

	/** A member card as issued: its password (md5 of "XXXX-XXXX-XXXX") binds it to one user. */
	public static class Card {
		public int id, value, days;
		public String name, cardNo, passwordMd5;
		public long activeTime, invalidTime;
		public Account owner;
	}

	static final String SPEC = "会员卡分为亲亲卡和等级卡。输入卡背面的12位卡密即可绑定，绑定后即时生效，"
			+ "有效期自绑定之日起计算；过期的卡在失效记录中查看。";

	private final StandInServer server;
	private final Map<Integer, Purse> purses = new HashMap<Integer, Purse>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Card> issued = new ArrayList<Card>();
	private int nextEntry = 1;

	Wallet(StandInServer s) {
		server = s;
		s.locked("getWallet", r -> json(r.user));
		s.locked("insertPayPassword", this::insertPayPassword);
		s.locked("updatePayPassword", this::updatePayPassword);
		s.locked("resetPayPasswordRequest", this::sendCode);
		s.locked("resetPayPassword", this::resetPayPassword);
		s.locked("getWalletList", this::history);
		s.locked("getMemberCardSpec", r -> {
			JSONObject j = new JSONObject();
			j.put("info", SPEC);
			return j;
		});
		s.locked("getMemberCardList", this::cards);
		s.locked("bindMemberCard", this::bind);
		issueCard("亲亲卡", 50000, 365);
		issueCard("金卡", 100000, 365);
	}

	public Purse purse(Account a) {
		return purses.computeIfAbsent(a.userId, k -> new Purse());
	}

	/** The wallet as the app reads it (bean Wallet): balance, totalRechange, card (id 0: none), VIP (star level). */
	private JSONObject json(Account a) {
		Purse p = purse(a);
		int vip = Shop.level(p.totalRechange);
		Card now = null;
		for (Card c : p.cards) {
			if (c.invalidTime > StandInServer.now()) {
				now = c;
			}
		}
		JSONObject j = new JSONObject();
		j.put("balance", p.balance);
		j.put("totalRechange", p.totalRechange);
		j.put("card", now == null ? new JSONObject() : card(now));
		j.put("VIP", String.valueOf(vip)); // the star level, as Stars reads it
		j.put("levelShowString", vip > 0 ? vip + "星会员" : "普通会员");
		return j;
	}

	/** Refuses a pay password (md5) that is not set or does not match. */
	public void checkPayPassword(Account a, String md5) throws Refused {
		synchronized (server) {
			Purse p = purse(a);
			if (p.payHash == null) {
				throw new Refused("70", "请先设置支付密码");
			}
			if (md5 == null || !p.payHash.equals(Accounts.hash(p.paySalt, md5))) {
				throw new Refused("71", "支付密码错误");
			}
		}
	}

	/** Takes cents from the balance (refused when it would drop below zero); returns the new balance. */
	public int debit(Account a, int cents, String what) throws Refused {
		synchronized (server) {
			Purse p = purse(a);
			if (cents <= 0) {
				throw new Refused("72", "金额不正确");
			}
			if (p.balance < cents) {
				throw new Refused("73", "余额不足");
			}
			return change(p, -cents, what);
		}
	}

	/** Adds cents to the balance; returns the new balance. */
	public int credit(Account a, int cents, String what) {
		synchronized (server) {
			return change(purse(a), cents, what);
		}
	}

	/** A top-up: credits the balance and counts toward the member grade (totalRechange). */
	public int recharge(Account a, int cents, String what) {
		synchronized (server) {
			purse(a).totalRechange += cents;
			return credit(a, cents, what);
		}
	}

	private int change(Purse p, int cents, String what) {
		p.balance += cents;
		JSONObject e = new JSONObject();
		e.put("id", nextEntry++);
		e.put("positive", cents > 0);
		e.put("showContent", what);
		e.put("createTime", StandInServer.now());
		e.put("balance", p.balance);
		e.put("money", Math.abs(cents));
		p.history.add(e);
		return p.balance;
	}

	/** The balance changes, the latest first, num at a time below the row id lastId. */
	private Object history(Request r) {
		List<JSONObject> h = purse(r.user).history;
		List<JSONObject> latestFirst = new ArrayList<JSONObject>();
		for (int i = h.size() - 1; i >= 0; i--) {
			latestFirst.add(h.get(i));
		}
		return page(r, latestFirst);
	}

	/** {list}: num rows (default 20) that follow the row with id lastId (from the top when none). */
	static JSONObject page(Request r, List<JSONObject> rows) {
		int lastId = r.getInt("lastId", 0), num = r.getInt("num", 20);
		JSONArray list = new JSONArray();
		boolean after = lastId <= 0;
		for (JSONObject row : rows) {
			if (after && list.size() < num) {
				list.add(row);
			}
			after |= row.getIntValue("id") == lastId;
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	private static String payMd5(Request r, String name) throws Refused {
		String md5 = r.get(name);
		if (!md5.matches("[0-9a-f]{32}")) {
			throw new Refused("74", "支付密码格式不正确");
		}
		return md5;
	}

	private void setPayPassword(Account a, String md5) {
		Purse p = purse(a);
		p.paySalt = Accounts.randomDigits(8);
		p.payHash = Accounts.hash(p.paySalt, md5);
		a.hadPayPassword = true;
	}

	/** Sets the first pay password (the oldPassword the app also sends is not read). */
	private Object insertPayPassword(Request r) throws Refused {
		if (purse(r.user).payHash != null) {
			throw new Refused("75", "支付密码已设置，请修改");
		}
		setPayPassword(r.user, payMd5(r, "newPassword"));
		return null;
	}

	private Object updatePayPassword(Request r) throws Refused {
		String md5 = payMd5(r, "newPassword");
		try {
			checkPayPassword(r.user, r.get("oldPassword"));
		} catch (Refused f) {
			throw new Refused(f.code, "原支付密码错误");
		}
		setPayPassword(r.user, md5);
		return null;
	}

	/** Sends a code to the account's own phone (the phoneNum sent must be it). */
	private Object sendCode(Request r) throws Refused {
		if (!r.user.phone.equals(r.get("phoneNum"))) {
			throw new Refused("76", "手机号与账号不符");
		}
		String code = Accounts.randomDigits(6);
		codes.put(r.user.phone, code);
		server.log("SMS paypassword code for " + r.user.phone + ": " + code);
		return null;
	}

	private Object resetPayPassword(Request r) throws Refused {
		String md5 = payMd5(r, "newPassword");
		if (!r.user.phone.equals(r.get("phoneNum")) || !r.get("code").equals(codes.get(r.user.phone))) {
			throw new Refused("6", "验证码错误");
		}
		codes.remove(r.user.phone);
		setPayPassword(r.user, md5);
		return null;
	}

	/** Issues a card of the value (cents), valid for days once bound; logs and returns its password. */
	public String issueCard(String name, int value, int days) {
		synchronized (server) {
			Card c = new Card();
			c.id = issued.size() + 1;
			c.name = name;
			c.value = value;
			c.days = days;
			c.cardNo = String.format("8800 %04d %04d", c.id / 10000, c.id % 10000);
			String pw = "";
			for (int i = 0; i < 3; i++) {
				pw += (i > 0 ? "-" : "") + Accounts.randomDigits(4);
			}
			c.passwordMd5 = StandInServer.hex("MD5", pw);
			issued.add(c);
			server.log("member card " + c.cardNo + " (" + name + ") password: " + pw);
			return pw;
		}
	}

	/** The cards bound to the user (the test side lets time pass by changing invalidTime). */
	public List<Card> cards(Account a) {
		return purse(a).cards;
	}

	private static JSONObject card(Card c) {
		JSONObject m = new JSONObject();
		m.put("total", c.value);
		m.put("cost", 0);
		m.put("banlance", c.value);
		JSONObject j = new JSONObject();
		j.put("id", c.id);
		j.put("name", c.name);
		j.put("cardNo", c.cardNo);
		j.put("activeTime", c.activeTime);
		j.put("invalidTime", c.invalidTime);
		j.put("backgroundUrl", "");
		j.put("money", m);
		return j;
	}

	/** type "2": the cards in force, "1": the expired ones; the latest bound first. */
	private Object cards(Request r) throws Refused {
		boolean active = "2".equals(r.get("type"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<Card> mine = cards(r.user);
		for (int i = mine.size() - 1; i >= 0; i--) {
			if (mine.get(i).invalidTime > StandInServer.now() == active) {
				rows.add(card(mine.get(i)));
			}
		}
		return page(r, rows);
	}

	/** Binds the card whose password matches, once; answers {list: [card]}. */
	private Object bind(Request r) throws Refused {
		String md5 = r.get("cardPassword").toLowerCase();
		for (Card c : issued) {
			if (c.passwordMd5.equals(md5)) {
				if (c.owner != null) {
					throw new Refused("78", "该卡已被绑定");
				}
				c.owner = r.user;
				c.activeTime = StandInServer.now();
				c.invalidTime = c.activeTime + c.days * 24L * 3600;
				cards(r.user).add(c);
				JSONObject j = new JSONObject();
				j.put("list", new JSONArray(List.of(card(c))));
				return j;
			}
		}
		throw new Refused("77", "卡密错误");
	}
}
