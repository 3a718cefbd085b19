/*
 * Stand-in for the backend's profile side that the main screen's Me tab and the profile screens read
 * (part of standin.StandInServer): any user's profile by userId (others without their private fields),
 * likes of a user's profile (setLikeOtherSpace; the likeList of PraiseListActivity), profile edits
 * (updateUserProfile), the member grades the Me tab shows (getGrade),
 * the invite share texts (getShareInfo), and the tag catalogue: interests (type 1) and skills (type 2),
 * the server's own and those a user made (createInterestTag, createSkillTag), and each user's choice of
 * at most 5 of each (updateTagList; the tagList of the user's profile).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Profiles {
	/** Member grades: total top-up (cents) needed for each star level. */
	static final int[][] GRADES = { { 0, 0 }, { 10000, 1 }, { 50000, 2 }, { 100000, 3 }, { 500000, 4 },
			{ 1000000, 5 } };

	/** A tag: 1 interest, 2 skill; made by the user with the id owner (0: the server's own). */
	static class Tag {
		final int id, type, owner;
		final String name;

		Tag(int id, int type, int owner, String name) {
			this.id = id;
			this.type = type;
			this.owner = owner;
			this.name = name;
		}
	}

	/** At most this many tags of each type per user, and this many characters in a tag's name. */
	static final int MAX_TAGS = 5, MAX_TAG_NAME = 5;

	private final StandInServer server;
	private final List<Tag> catalogue = new ArrayList<Tag>();
	/** Each user's tags: interests, then skills. */
	private final Map<Integer, List<Tag>> chosen = new ConcurrentHashMap<Integer, List<Tag>>();
	/** Who liked each user's profile, the latest first. */
	private final Map<Integer, List<Account>> likes = new HashMap<Integer, List<Account>>();

	Profiles(StandInServer s) {
		server = s;
		s.locked("getUserProfile", this::profile);
		s.locked("setLikeOtherSpace", this::like);
		s.locked("updateUserProfile", this::update);
		s.locked("getGrade", r -> {
			JSONArray list = new JSONArray();
			for (int[] g : GRADES) {
				JSONObject j = new JSONObject();
				j.put("num", g[0]);
				j.put("vip", g[1]);
				list.add(j);
			}
			JSONObject j = new JSONObject();
			j.put("list", list);
			return j;
		});
		String[][] names = { { "美食", "旅行", "电影", "音乐", "运动", "摄影", "读书", "游戏", "宠物", "健身" },
				{ "编程", "设计", "产品", "运营", "市场", "销售", "财务", "法律", "翻译", "写作" } };
		for (int type = 1; type <= 2; type++) {
			for (String n : names[type - 1]) {
				catalogue.add(new Tag(catalogue.size() + 1, type, 0, n));
			}
		}
		s.locked("getInterestTagList", r -> tagList(r, 1));
		s.locked("getSkillTagList", r -> tagList(r, 2));
		s.locked("createInterestTag", r -> createTag(r, 1));
		s.locked("createSkillTag", r -> createTag(r, 2));
		s.locked("updateTagList", this::updateTags);
		s.locked("getShareInfo", r -> {
			JSONObject invite = new JSONObject();
			invite.put("title", r.user.name + "邀请你加入社区");
			invite.put("description", "用我的邀请码 " + r.user.inviteCode + " 注册，和邻居们一起交流");
			invite.put("img", server.uploads.icons().get(0));
			JSONObject j = new JSONObject();
			j.put("invite", invite);
			return j;
		});
	}

	/** The tags of the type that the user sees: with myTag=1 the ones the user made first (newest first). */
	private Object tagList(Request r, int type) {
		JSONArray list = new JSONArray();
		for (int i = catalogue.size() - 1; i >= 0 && "1".equals(r.params.get("myTag")); i--) {
			if (catalogue.get(i).type == type && catalogue.get(i).owner == r.user.userId) {
				list.add(json(catalogue.get(i)));
			}
		}
		for (Tag t : catalogue) {
			if (t.type == type && t.owner == 0) {
				list.add(json(t));
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	/** The tag of the type with this id that the user may choose (the server's or the user's own), or null. */
	private Tag visible(Request r, int type, int id) {
		for (Tag t : catalogue) {
			if (t.id == id && t.type == type && (t.owner == 0 || t.owner == r.user.userId)) {
				return t;
			}
		}
		return null;
	}

	/** A new tag of the user's (1 to 5 characters); a name the user sees already gives that tag's id. */
	private Object createTag(Request r, int type) throws Refused {
		String name = r.get("name").trim();
		if (name.isEmpty() || name.length() > MAX_TAG_NAME) {
			throw new Refused("64", "标签为1-" + MAX_TAG_NAME + "个字");
		}
		Tag tag = null;
		for (Tag t : catalogue) {
			if (t.name.equals(name) && visible(r, type, t.id) != null) {
				tag = t;
			}
		}
		if (tag == null) {
			tag = new Tag(catalogue.size() + 1, type, r.user.userId, name);
			catalogue.add(tag);
		}
		JSONObject j = new JSONObject();
		j.put("id", tag.id);
		return j;
	}

	/** Replaces the user's tags: insterestTagList and skillTagList, ids joined by commas, at most 5 each. */
	private Object updateTags(Request r) throws Refused {
		List<Tag> tags = new ArrayList<Tag>();
		String[] params = { "insterestTagList", "skillTagList" };
		for (int type = 1; type <= 2; type++) {
			int n = 0;
			for (String id : r.get(params[type - 1], "").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				Tag t;
				try {
					t = visible(r, type, Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {
					t = null;
				}
				if (t == null) {
					throw new Refused("65", "标签不存在");
				}
				if (tags.contains(t)) {
					continue;
				}
				if (++n > MAX_TAGS) {
					throw new Refused("66", "每类标签最多选" + MAX_TAGS + "个");
				}
				tags.add(t);
			}
		}
		chosen.put(r.user.userId, tags);
		return null;
	}

	/** The user's tags as the app reads them (the tagList of bean User). */
	JSONArray tags(Account a) {
		JSONArray list = new JSONArray();
		for (Tag t : chosen.getOrDefault(a.userId, new ArrayList<Tag>())) {
			list.add(json(t));
		}
		return list;
	}

	private static JSONObject json(Tag t) {
		JSONObject j = new JSONObject();
		j.put("id", t.id);
		j.put("name", t.name);
		j.put("type", t.type);
		return j;
	}

	/** The likers of a user's profile, the latest first. */
	private List<Account> likers(int userId) {
		return likes.computeIfAbsent(userId, k -> new ArrayList<Account>());
	}

	private Account target(Request r) throws Refused {
		int id = r.getInt("userId", r.getInt("id", r.user.userId));
		Account a = id == r.user.userId ? r.user : server.accounts.byId(id);
		if (a == null) {
			throw new Refused("60", "用户不存在");
		}
		return a;
	}

	private Object profile(Request r) throws Refused {
		Account a = target(r);
		JSONObject u = server.accounts.json(a);
		if (a != r.user) {
			// another user's profile: nothing private
			u.remove("token");
			u.remove("phone");
			u.remove("inviteCode");
			u.remove("inviteCodeShareUrl");
			u.remove("hadPayPassword");
			u.remove("fouceGuide");
		}
		JSONArray list = new JSONArray();
		boolean liked = false;
		for (Account l : likers(a.userId)) {
			list.add(Feed.user(l));
			liked |= l.userId == r.user.userId;
		}
		u.put("likeList", list);
		u.put("likeListCountNum", list.size());
		u.put("likeNum", list.size());
		u.put("isLiked", liked);
		return u;
	}

	private Object like(Request r) throws Refused {
		Account a = target(r);
		if (a == r.user) {
			throw new Refused("61", "不能赞自己");
		}
		List<Account> l = likers(a.userId);
		for (Account x : l) {
			if (x.userId == r.user.userId) {
				throw new Refused("62", "已经赞过了");
			}
		}
		l.add(0, r.user);
		server.chat.notice(a, r.user, Chat.LIKE_ME, null, "");
		return null;
	}

	/**
	 * Profile edits: each param that is sent is applied (photo, name, sex, spaceId, companyId, jobName).
	 * Setting a space ends the first-run guide (fouceGuide), as InfoGuide4 does on its side.
	 */
	private Object update(Request r) throws Refused {
		Account a = r.user;
		String name = r.params.get("name") == null ? null : Accounts.nickname(r.params.get("name"));
		String sex = r.params.get("sex");
		if (sex != null && !sex.matches("[012]")) {
			throw new Refused("63", "性别不正确");
		}
		int spaceId = r.getInt("spaceId", 0);
		Spaces.Space space = spaceId == 0 ? null : server.spaces.chosen(spaceId);
		// companyId 0: no company
		int companyId = r.getInt("companyId", a.companyId);
		Companies.Company company = companyId == 0 ? null : server.companies.chosen(companyId);
		if (r.params.containsKey("photo")) {
			a.photo = r.params.get("photo");
		}
		if (name != null) {
			a.name = name;
		}
		if (sex != null) {
			a.sex = Integer.parseInt(sex);
		}
		if (space != null) {
			a.spaceId = space.id;
			a.space = space.name;
			// the guide ends with choosing a space (InfoGuide4's last step)
			a.fouceGuide = false;
		}
		a.companyId = companyId;
		a.company = company == null ? "" : company.name;
		if (r.params.containsKey("jobName")) {
			a.job = r.params.get("jobName").trim();
		}
		return server.accounts.json(a);
	}
}
