/*
 * Stand-in for the backend's account service (part of standin.StandInServer): sign-up with invite and
 * SMS codes, login, password reset and change, profile, feedback and the app version. Passwords arrive
 * md5-hashed from the app and are kept salted and hashed again. SMS codes are printed to the server log.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Accounts {
	/** A user of the stand-in server. */
	public static class Account {
		public int userId;
		public String phone, name, inviteCode, salt, passwordHash;
		public String photo = "", job = "", company = "", space = "";
		public int sex, spaceId, companyId;
		public boolean fouceGuide = true, hadPayPassword;
		public String imAccount, imPassword;
		public String token;
		public long tokenExpire;
		/** The delivery address (Shop's saveAddress). */
		public JSONObject address = new JSONObject();
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	/** Seconds a token lives (setting standin.tokenSeconds, default 30 days). */
	public static long tokenSeconds = Long.getLong("standin.tokenSeconds", 30L * 24 * 3600);

	private final StandInServer server;
	private final Map<String, Account> byPhone = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, Account> replaced = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> invites = new ArrayList<String>();
	private int nextId = 1000;

	Accounts(StandInServer s) {
		server = s;
		String first = randomDigits(6);
		invites.add(first);
		s.log("invite code: " + first);
		s.open("GetRegisteCode", this::sendRegisterCode);
		s.open("getForgotCode", this::sendForgotCode);
		s.open("registerCode", this::checkCode);
		s.open("register", this::register);
		s.open("login", this::login);
		s.open("resetPassword", this::resetPassword);
		s.open("getVersion", this::version);
		s.signedIn("updatePassword", this::updatePassword);
		s.signedIn("feedback", this::feedback);
	}

	/** The user that a token names, or the refusal the app logs out on. */
	public synchronized Account byToken(String token) throws Refused {
		Account a = byToken.get(token);
		if (a == null) {
			throw replaced.containsKey(token) ? new Refused("106", "logged in elsewhere")
					: new Refused("104", "not logged in");
		}
		if (StandInServer.now() >= a.tokenExpire) {
			throw new Refused("105", "login expired");
		}
		return a;
	}

	/** The user with this id, or null (for other users' profiles and likers). */
	public synchronized Account byId(int userId) {
		for (Account a : byPhone.values()) {
			if (a.userId == userId) {
				return a;
			}
		}
		return null;
	}

	/** Every user, in the order they signed up. */
	public synchronized List<Account> all() {
		List<Account> all = new ArrayList<Account>(byPhone.values());
		all.sort((x, y) -> x.userId - y.userId);
		return all;
	}

	/** The user with this IM account (any case), or null (the chat relay and getImPhoto). */
	public synchronized Account byImAccount(String imAccount) {
		for (Account a : byPhone.values()) {
			if (a.imAccount.equalsIgnoreCase(imAccount)) {
				return a;
			}
		}
		return null;
	}

	/** Ends the phone's current login now, as when its time runs out: its token is refused with 105. */
	public synchronized void expireLogin(String phone) {
		Account a = byPhone.get(phone);
		if (a != null && a.token != null) {
			a.tokenExpire = StandInServer.now();
		}
	}

	private static String phone(Request r) throws Refused {
		String p = r.get("phoneNum");
		if (!p.matches("1\\d{10}")) {
			throw new Refused("2", "手机号码格式不正确");
		}
		return p;
	}

	/** Refuses an invite code that no one gave out and a phone that has signed up already. */
	private void checkNew(String phone, String invite) throws Refused {
		if (!invites.contains(invite)) {
			throw new Refused("3", "邀请码无效");
		}
		if (byPhone.containsKey(phone)) {
			throw new Refused("4", "该手机号已注册");
		}
	}

	/** A nickname, trimmed: 1 to 20 characters. */
	static String nickname(String name) throws Refused {
		String n = name.trim();
		if (n.isEmpty() || n.length() > 20) {
			throw new Refused("7", "昵称长度应为1-20个字");
		}
		return n;
	}

	private synchronized Object sendRegisterCode(Request r) throws Refused {
		String p = phone(r);
		checkNew(p, r.get("inviteCode"));
		sendCode("register", p);
		return null;
	}

	private synchronized Object sendForgotCode(Request r) throws Refused {
		String p = phone(r);
		if (!byPhone.containsKey(p)) {
			throw new Refused("5", "该手机号未注册");
		}
		sendCode("forgot", p);
		return null;
	}

	private void sendCode(String purpose, String phone) {
		String code = randomDigits(6);
		codes.put(purpose + ":" + phone, code);
		server.log("SMS " + purpose + " code for " + phone + ": " + code);
	}

	private boolean codeMatches(String phone, String code) {
		return code.equals(codes.get("register:" + phone)) || code.equals(codes.get("forgot:" + phone));
	}

	private synchronized Object checkCode(Request r) throws Refused {
		if (!codeMatches(phone(r), r.get("registeCode"))) {
			throw new Refused("6", "验证码错误");
		}
		return null;
	}

	private synchronized Object register(Request r) throws Refused {
		String p = phone(r);
		if (!r.get("registeCode").equals(codes.get("register:" + p))) {
			throw new Refused("6", "验证码错误");
		}
		checkNew(p, r.get("inviteCode"));
		String name = nickname(r.get("name"));
		codes.remove("register:" + p);
		return signIn(add(p, name, r.get("password")));
	}

	/** A new account with the phone, name and password (md5), an invite code and an IM account of its own. */
	synchronized Account add(String phone, String name, String md5) throws Refused {
		Account a = new Account();
		setPassword(a, md5);
		a.userId = nextId++;
		a.phone = phone;
		a.name = name;
		a.inviteCode = randomDigits(6);
		invites.add(a.inviteCode);
		a.imAccount = "u" + a.userId;
		a.imPassword = randomDigits(8);
		byPhone.put(phone, a);
		server.log("registered user " + a.userId + " (" + phone + "), invite code " + a.inviteCode);
		return a;
	}

	private synchronized Object login(Request r) throws Refused {
		Account a = byPhone.get(r.get("phoneNum"));
		if (a == null || !a.passwordHash.equals(hash(a.salt, r.get("password")))) {
			throw new Refused("8", "手机号或密码错误");
		}
		return signIn(a);
	}

	private synchronized Object resetPassword(Request r) throws Refused {
		String p = phone(r);
		Account a = byPhone.get(p);
		if (a == null || !r.get("forgotCode").equals(codes.get("forgot:" + p))) {
			throw new Refused("6", "验证码错误");
		}
		codes.remove("forgot:" + p);
		setPassword(a, r.get("password"));
		return signIn(a);
	}

	private synchronized Object updatePassword(Request r) throws Refused {
		Account a = r.user;
		if (!a.passwordHash.equals(hash(a.salt, r.get("oldPassword")))) {
			throw new Refused("9", "原密码错误");
		}
		setPassword(a, r.get("newPassword"));
		return json(a);
	}

	private synchronized Object feedback(Request r) throws Refused {
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new Refused("11", "请输入反馈内容");
		}
		server.log("feedback from user " + r.user.userId + ": " + content);
		return null;
	}

	private Object version(Request r) {
		JSONObject v = new JSONObject();
		v.put("versionCode", Integer.getInteger("standin.versionCode", 1));
		v.put("version", System.getProperty("standin.version", "1.0"));
		v.put("updateInfo", System.getProperty("standin.updateInfo", ""));
		v.put("download", server.base() + "download/app.apk");
		v.put("force", Boolean.getBoolean("standin.versionForce"));
		return v;
	}

	/** A new token for the account; the one it had before is refused with 106 from now on. */
	private JSONObject signIn(Account a) {
		if (a.token != null) {
			byToken.remove(a.token);
			replaced.put(a.token, a);
		}
		a.token = randomDigits(12) + "-" + a.userId;
		a.tokenExpire = StandInServer.now() + tokenSeconds;
		byToken.put(a.token, a);
		return json(a);
	}

	private void setPassword(Account a, String md5) throws Refused {
		if (!md5.matches("[0-9a-f]{32}")) {
			throw new Refused("10", "密码格式不正确");
		}
		a.salt = randomDigits(8);
		a.passwordHash = hash(a.salt, md5);
	}

	/** The user as the app reads it (bean User). */
	public JSONObject json(Account a) {
		JSONObject profile = new JSONObject();
		profile.put("userId", a.userId);
		profile.put("name", a.name);
		profile.put("photo", a.photo);
		profile.put("sex", a.sex);
		profile.put("job", a.job);
		profile.put("company", a.company);
		profile.put("companyId", a.companyId);
		profile.put("space", a.space);
		profile.put("spaceId", a.spaceId);
		profile.put("imAccount", a.imAccount);
		profile.put("receivingAddress", a.address);
		JSONObject token = new JSONObject();
		token.put("accessToken", a.token);
		token.put("expireTime", a.tokenExpire);
		token.put("imAccount", a.imAccount);
		token.put("imPassword", a.imPassword);
		JSONObject u = new JSONObject();
		u.put("userProfile", profile);
		u.put("tagList", server.profiles.tags(a));
		u.put("phone", a.phone);
		u.put("inviteCode", a.inviteCode);
		u.put("token", token);
		u.put("fouceGuide", a.fouceGuide);
		u.put("hadPayPassword", a.hadPayPassword);
		u.put("inviteCodeShareUrl", server.base() + "invite/" + a.inviteCode);
		return u;
	}

	static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	static String hash(String salt, String text) {
		return StandInServer.hex("SHA-256", salt + text);
	}
}
