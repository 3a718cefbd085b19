/*
 * Stand-in for the backend's companies (part of standin.StandInServer): the companies that users name
 * as theirs on the profile (updateUserProfile companyId), listed 20 a page after lastId and searched by
 * a keyword in the name (getCompanyList), made by a user with a logo from the image store
 * (createCompany), and the users who name a company (getUserList, the Members screen).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Companies {
	/** A company. */
	public static class Company {
		public final int id;
		public final String name, description, icon;

		Company(int id, String name, String description, String icon) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.icon = icon;
		}
	}

	private final StandInServer server;
	private final List<Company> all = new ArrayList<Company>();

	Companies(StandInServer s) {
		server = s;
		String[][] seed = { { "星辰科技有限公司", "移动应用与云服务" }, { "海川设计工作室", "品牌与空间设计" },
				{ "青禾餐饮管理有限公司", "连锁餐饮" } };
		for (String[] c : seed) {
			all.add(new Company(all.size() + 1, c[0], c[1], s.uploads.icons().get(all.size())));
		}
		s.locked("getCompanyList", this::list);
		s.locked("createCompany", this::create);
		s.locked("getUserList", this::users);
	}

	/** The company with this id, or the refusal when there is none. */
	public Company chosen(int id) throws Refused {
		for (Company c : all) {
			if (c.id == id) {
				return c;
			}
		}
		throw new Refused("70", "公司不存在");
	}

	/** The companies after lastId (ascending ids), num (1 to 50, default 20) of them, whose name holds the keyword. */
	private Object list(Request r) {
		int lastId = r.getInt("lastId", 0);
		int num = Math.max(1, Math.min(50, r.getInt("num", 20)));
		String keyword = r.get("keyword", "").trim().toLowerCase();
		JSONArray list = new JSONArray();
		for (Company c : all) {
			if (c.id > lastId && list.size() < num && c.name.toLowerCase().contains(keyword)) {
				list.add(json(c));
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	/** A new company: name 2 to 16 characters and not taken, description 2 to 30, a logo kept in the image store. */
	private Object create(Request r) throws Refused {
		String name = r.get("name").trim();
		String description = r.get("description").trim();
		String icon = r.get("icon");
		if (name.length() < 2 || name.length() > 16) {
			throw new Refused("71", "公司名为2-16个字");
		}
		if (description.length() < 2 || description.length() > 30) {
			throw new Refused("72", "公司介绍为2-30个字");
		}
		if (!server.uploads.isStored(icon)) {
			throw new Refused("73", "请先上传公司logo");
		}
		for (Company c : all) {
			if (c.name.equalsIgnoreCase(name)) {
				throw new Refused("74", "公司已存在");
			}
		}
		Company c = new Company(all.size() + 1, name, description, icon);
		all.add(c);
		return json(c);
	}

	/** The users whose profile names the company (param id). */
	private Object users(Request r) throws Refused {
		int id = r.getInt("id");
		JSONArray list = new JSONArray();
		for (Account a : server.accounts.all()) {
			if (id != 0 && a.companyId == id) {
				JSONObject j = new JSONObject();
				j.put("user_id", a.userId);
				j.put("name", a.name);
				j.put("job", a.job);
				j.put("photo", a.photo);
				list.add(j);
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	static JSONObject json(Company c) {
		JSONObject j = new JSONObject();
		j.put("id", c.id);
		j.put("name", c.name);
		j.put("description", c.description);
		j.put("icon", c.icon);
		return j;
	}
}
