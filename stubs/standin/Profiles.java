/*
 * Stand-in for the backend's profile side that the main screen's Me tab and the profile screens read
 * (part of standin.StandInServer): any user's profile by userId (others without their private fields),
 * likes of a user's profile (setLikeOtherSpace; the likeList of PraiseListActivity), profile edits
 * (updateUserProfile), the member grades the Me tab shows (getGrade) and
 * the invite share texts (getShareInfo).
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

public class Profiles {
	/** Member grades: total top-up (cents) needed for each star level. */
	static final int[][] GRADES = { { 0, 0 }, { 10000, 1 }, { 50000, 2 }, { 100000, 3 }, { 500000, 4 },
			{ 1000000, 5 } };

	private final StandInServer server;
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
		if (r.params.containsKey("companyId")) {
			a.companyId = r.getInt("companyId", a.companyId);
		}
		if (r.params.containsKey("jobName")) {
			a.job = r.params.get("jobName").trim();
		}
		return server.accounts.json(a);
	}
}
