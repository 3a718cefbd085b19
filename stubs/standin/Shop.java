/*
 * Stand-in for the backend's welfare shop (part of standin.StandInServer): the catalogue (packages of
 * categories and banners, goods with member prices by star level and stock), orders (create with a remark
 * per line, pay from the wallet with the pay password, cancel, list paged, get), the delivery address and
 * wallet top-ups: recharge items, a charge order per top-up and Alipay's notify (alipay_for), which
 * credits the wallet for a paid charge order. Prices are in cents. The service desk that buyers chat with
 * is an account of its own; its phone and password are printed to the log.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.StandInServer.Refused;
import standin.StandInServer.Request;

public class Shop {
	/** Goods on sale: a price in cents for a plain member, less 3% a star, the stock left and how many were sold (paid). */
	public static class Goods {
		public final int id, typeId, price, originalPrice;
		public final String name, keyword, unit;
		public int stock, sold;

		Goods(int id, int typeId, String name, String keyword, String unit, int price, int originalPrice, int stock) {
			this.id = id;
			this.typeId = typeId;
			this.name = name;
			this.keyword = keyword;
			this.unit = unit;
			this.price = price;
			this.originalPrice = originalPrice;
			this.stock = stock;
		}

		/** The price for a member of this star level. */
		public int price(int level) {
			return price - price * 3 * level / 100;
		}
	}

	/** A line of an order: goods (or a recharge item), how many, the price each and the buyer's remark. */
	static class Line {
		Goods goods;
		int chargeCents, num, price;
		String remark;
	}

	/** An order: 1 unpaid, 2 paid, 3 closed. A charge order tops up the wallet and is paid through Alipay. */
	public static class Order {
		public String no;
		public Account user;
		public int state = 1, total;
		public boolean charge;
		long createTime;
		final List<Line> lines = new ArrayList<Line>();
	}

	/** The top-ups offered, in cents. */
	static final int[] CHARGES = { 5000, 10000, 20000, 50000, 100000 };
	static final int CHARGE_ID = 9001;

	/** The phone that the shop's service desk logs in with (its password is printed to the log). */
	static final String SERVICE_PHONE = "19900000000";

	private final StandInServer server;
	private final Account service;
	private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final JSONArray packages = new JSONArray();
	private int nextOrder = 1;

	Shop(StandInServer s) {
		server = s;
		String password = Accounts.randomDigits(8);
		try {
			service = s.accounts.add(SERVICE_PHONE, "福利社客服", StandInServer.hex("MD5", password));
		} catch (Refused e) {
			throw new IllegalStateException(e);
		}
		service.photo = icon(0);
		service.fouceGuide = false;
		s.log("shop service desk: phone " + SERVICE_PHONE + ", password " + password);
		pkg("本周福利", category(1, "生鲜水果", "产地直发，新鲜到家"), category(2, "办公零食", "加班不饿肚子"));
		pkg("生活服务", category(3, "日用百货", "社区统一配送"));
		add(new Goods(1, 1, "烟台红富士苹果", "脆甜多汁 5斤装", "箱", 3990, 4990, 50));
		add(new Goods(2, 1, "海南香蕉", "香甜软糯 3斤装", "份", 1990, 2590, 3));
		add(new Goods(3, 1, "进口车厘子", "JJ级 2斤装", "盒", 9900, 12900, 0));
		add(new Goods(4, 2, "每日坚果", "7种坚果 30袋", "盒", 5900, 6900, 100));
		add(new Goods(5, 2, "挂耳咖啡", "中度烘焙 20片", "盒", 2900, 3900, 40));
		add(new Goods(6, 3, "抽纸", "3层 24包", "提", 4590, 5990, 30));
		s.locked("getCommodityBase", r -> {
			JSONObject j = new JSONObject();
			j.put("list", packages);
			j.put("bannerList", new JSONArray(List.of(banner("5", 1, "苹果上新", icon(1)),
					banner("6", 2, "办公零食", icon(2)))));
			return j;
		});
		s.locked("getCommodityList", this::category);
		s.locked("getCommodity", r -> goods(r.user, byId(r.getInt("id")), true));
		s.locked("createOrder", this::create);
		s.locked("pay", this::pay);
		s.locked("cancelOrder", this::cancel);
		s.locked("getOrderList", this::list);
		s.locked("getOrder", r -> {
			Order o = mine(r);
			JSONObject j = new JSONObject();
			j.put("orderInfo", json(o, true));
			j.put("userInfo", wallet(r.user));
			return j;
		});
		s.locked("saveAddress", this::saveAddress);
		s.locked("getListForRechange", this::charges);
		s.open("alipay_for", r -> {
			synchronized (server) {
				return alipayNotify(r);
			}
		});
	}

	/** The shop's service account (IMUser) that buyers chat with; a new object each time (fastjson writes a repeated one as a reference). */
	private JSONObject service() {
		return Chat.imUser(service);
	}

	private String icon(int i) {
		List<String> icons = server.uploads.icons();
		return icons.get(i % icons.size());
	}

	private void add(Goods g) {
		goods.put(g.id, g);
	}

	private void pkg(String name, JSONObject... categories) {
		JSONObject p = new JSONObject();
		p.put("name", name);
		p.put("list", new JSONArray(List.of((Object[]) categories)));
		packages.add(p);
	}

	private JSONObject category(int id, String name, String description) {
		JSONObject c = new JSONObject();
		c.put("id", id);
		c.put("typeId", id);
		c.put("name", name);
		c.put("icon", icon(id + 2));
		c.put("description", description);
		return c;
	}

	/** A picture banner (Recommendation) that opens goods (type "5") or a category (type "6"). */
	private static JSONObject banner(String type, int paramId, String name, String background) {
		JSONObject b = Feed.picture(name, type, paramId, background);
		b.put("bannelType", 1);
		return b;
	}

	/** The goods, or the refusal when there are none by this id. */
	public Goods byId(int id) throws Refused {
		Goods g = goods.get(id);
		if (g == null) {
			throw new Refused("80", "商品不存在");
		}
		return g;
	}

	/** The user's star level: by the total topped up (Profiles.GRADES). */
	int level(Account a) {
		return level(server.wallet.purse(a).totalRechange);
	}

	static int level(int totalRechange) {
		int vip = 0;
		for (int[] g : Profiles.GRADES) {
			if (totalRechange >= g[0]) {
				vip = g[1];
			}
		}
		return vip;
	}

	/** Goods as the app reads them (bean Goods), priced for the user; with the detail page's parts. */
	private JSONObject goods(Account user, Goods g, boolean detail) {
		int level = level(user);
		JSONObject price = new JSONObject();
		price.put("finalPrice", g.price(level));
		price.put("originalPrice", g.originalPrice);
		price.put("levelShowString", level > 0 ? level + "星会员价" : "");
		price.put("levelShowUrl", level > 0 ? icon(level) : "");
		JSONArray levels = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			JSONObject p = new JSONObject();
			p.put("price", g.price(i));
			p.put("unit", g.unit);
			p.put("icon", icon(i));
			levels.add(p);
		}
		price.put("priceList", levels);
		JSONObject warning = new JSONObject();
		warning.put("isShowWarning", g.stock <= 5);
		warning.put("inventory", g.stock);
		warning.put("showString", g.stock == 0 ? "已售罄" : "仅剩" + g.stock + g.unit);
		warning.put("bgUrl", g.stock == 0 ? "#999999" : "#fa9000");
		JSONObject j = new JSONObject();
		j.put("id", g.id);
		j.put("name", g.name);
		j.put("icon", icon(g.id));
		j.put("keyword", g.keyword);
		j.put("unit", g.unit);
		j.put("backgroundImg", icon(g.id + 1));
		j.put("price", price);
		j.put("showWarningInfo", warning);
		j.put("buyNum", g.sold);
		if (detail) {
			JSONArray attrs = new JSONArray();
			attrs.add(JSON.parseObject("{\"attr\":\"规格\",\"value\":\"" + g.keyword + "\"}"));
			attrs.add(JSON.parseObject("{\"attr\":\"库存\",\"value\":\"" + g.stock + g.unit + "\"}"));
			j.put("discription", attrs);
			j.put("illustration", g.name + "：社区统一采购，下单后次日送到收货地址。");
			j.put("photo", new JSONArray(List.of(icon(g.id + 2), icon(g.id + 3))));
			JSONObject font = new JSONObject();
			font.put("fontColor", "#ffffff");
			font.put("fontBackground", "#9F3839");
			font.put("content", "满99元次日达");
			JSONObject text = banner("6", g.typeId, "同类商品", "");
			text.put("bannelType", 2);
			text.put("font", font);
			j.put("bannerList", new JSONArray(List.of(banner("6", g.typeId, "同类商品", icon(g.typeId)), text)));
			j.put("shareUrl", server.base() + "share/goods");
			j.put("imAccountInfo", service());
		}
		return j;
	}

	private Object category(Request r) throws Refused {
		int typeId = r.getInt("typeId");
		JSONObject type = null;
		for (Object p : packages) {
			for (Object c : ((JSONObject) p).getJSONArray("list")) {
				if (((JSONObject) c).getIntValue("id") == typeId) {
					type = (JSONObject) c;
				}
			}
		}
		if (type == null) {
			throw new Refused("81", "分类不存在");
		}
		JSONArray list = new JSONArray();
		for (Goods g : goods.values()) {
			if (g.typeId == typeId) {
				list.add(goods(r.user, g, false));
			}
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		j.put("bannerList", new JSONArray(List.of(banner("5", list.getJSONObject(0).getIntValue("id"),
				type.getString("name"), icon(typeId + 5)))));
		j.put("commodityType", type);
		j.put("shareUrl", server.base() + "share/goodslist");
		return j;
	}

	/**
	 * A new unpaid order from commodityString [{id, num, extra (the remark)}]: goods, whose stock it
	 * holds until the order is cancelled, or one recharge item (a charge order). clientComputeTotal must
	 * be the total at the user's prices.
	 */
	private Object create(Request r) throws Refused {
		JSONArray items;
		try {
			items = JSON.parseArray(r.get("commodityString"));
		} catch (RuntimeException e) {
			throw new Refused("1", "bad commodityString");
		}
		Order o = new Order();
		o.user = r.user;
		int level = level(r.user);
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			Line l = new Line();
			l.num = item.getIntValue("num");
			l.remark = item.getString("extra") == null ? "" : item.getString("extra").trim();
			int id = item.getIntValue("id");
			if (id >= CHARGE_ID && id < CHARGE_ID + CHARGES.length) {
				o.charge = true;
				l.chargeCents = l.price = CHARGES[id - CHARGE_ID];
			} else {
				l.goods = byId(id);
				l.price = l.goods.price(level);
			}
			if (l.num <= 0) {
				throw new Refused("82", "数量不正确");
			}
			o.total += l.price * l.num;
			o.lines.add(l);
		}
		if (o.lines.isEmpty() || o.charge && o.lines.size() > 1) {
			throw new Refused("83", "订单内容不正确");
		}
		if (r.getInt("clientComputeTotal") != o.total) {
			throw new Refused("84", "商品价格已变化，请重新下单");
		}
		for (Line l : o.lines) {
			if (l.goods != null && l.goods.stock < l.num) {
				throw new Refused("85", l.goods.name + "库存不足");
			}
		}
		for (Line l : o.lines) {
			if (l.goods != null) {
				l.goods.stock -= l.num;
			}
		}
		o.createTime = StandInServer.now();
		o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
		orders.put(o.no, o);
		JSONObject j = new JSONObject();
		j.put("id", o.no);
		j.put("totalPrice", o.total);
		j.put("createTime", o.createTime);
		return j;
	}

	/** The user's own order by orderString. */
	private Order mine(Request r) throws Refused {
		Order o = orders.get(r.get("orderString"));
		if (o == null || o.user != r.user) {
			throw new Refused("86", "订单不存在");
		}
		return o;
	}

	/** Pays an unpaid goods order from the balance, with the pay password (md5). */
	private Object pay(Request r) throws Refused {
		Order o = mine(r);
		if (o.charge || o.state != 1) {
			throw new Refused("87", o.charge ? "充值订单请用支付宝支付" : "订单已支付或已关闭");
		}
		if (r.getInt("clientComputeTotal") != o.total) {
			throw new Refused("84", "订单金额不符");
		}
		server.wallet.checkPayPassword(r.user, r.get("password"));
		server.wallet.debit(r.user, o.total, "购买商品 订单" + o.no);
		o.state = 2;
		for (Line l : o.lines) {
			l.goods.sold += l.num;
		}
		return null;
	}

	/** Closes an unpaid order and gives its goods back to stock. */
	private Object cancel(Request r) throws Refused {
		Order o = mine(r);
		if (o.state != 1) {
			throw new Refused("88", "只能取消未付款的订单");
		}
		o.state = 3;
		for (Line l : o.lines) {
			if (l.goods != null) {
				l.goods.stock += l.num;
			}
		}
		return null;
	}

	/** The user's goods orders, the latest first, num at a time after the order lastId. */
	private Object list(Request r) {
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.user == r.user && !o.charge) {
				mine.add(0, o);
			}
		}
		String lastId = r.get("lastId", "");
		int num = r.getInt("num", 20);
		boolean after = lastId.isEmpty();
		JSONArray list = new JSONArray();
		for (Order o : mine) {
			if (after && list.size() < num) {
				list.add(json(o, false));
			}
			after |= o.no.equals(lastId);
		}
		JSONObject j = new JSONObject();
		j.put("list", list);
		return j;
	}

	/** An order as the app reads it (bean OrderInfo): at the prices paid, or now (to buy again). */
	private JSONObject json(Order o, boolean now) {
		JSONArray lines = new JSONArray();
		for (Line l : o.lines) {
			JSONObject price = new JSONObject();
			JSONObject g = new JSONObject();
			if (l.goods != null) {
				JSONObject current = goods(o.user, l.goods, false);
				g.put("communityId", l.goods.id);
				g.put("name", l.goods.name);
				g.put("icon", current.getString("icon"));
				price = now ? current.getJSONObject("price") : price;
				price.put("originalPrice", l.goods.originalPrice);
			} else {
				g.put("communityId", CHARGE_ID);
				g.put("name", "充值");
			}
			if (!now) {
				price.put("finalPrice", l.price);
			}
			g.put("price", price);
			g.put("num", l.num);
			g.put("extraString", l.remark);
			lines.add(g);
		}
		JSONObject j = new JSONObject();
		j.put("orderString", o.no);
		j.put("state", o.state);
		j.put("totalPrice", o.total);
		j.put("createTime", o.createTime);
		j.put("imAccount", "service");
		j.put("photo", lines.getJSONObject(0).getString("icon"));
		j.put("list", lines);
		j.put("imAccountInfo", service());
		return j;
	}

	/** The wallet summary getOrder sends along (bean Wallet: balance and the level text). */
	private JSONObject wallet(Account a) {
		int level = level(a);
		JSONObject j = new JSONObject();
		j.put("balance", server.wallet.purse(a).balance);
		j.put("levelShowString", level > 0 ? level + "星会员价" : "");
		return j;
	}

	/** The delivery address, kept on the account (getUserProfile's receivingAddress). */
	private Object saveAddress(Request r) throws Refused {
		String name = r.get("name").trim();
		if (name.length() < 2 || name.length() > 16) {
			throw new Refused("89", "收货人姓名应为2-16个字");
		}
		String phone = r.get("phoneNum").trim();
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("2", "手机号码格式不正确");
		}
		int spaceId = r.getInt("spaceId");
		String place = server.spaces.place(spaceId);
		String room = r.get("address").trim();
		if (room.isEmpty()) {
			throw new Refused("90", "请输入详细地址");
		}
		JSONObject a = new JSONObject();
		a.put("name", name);
		a.put("phoneNum", phone);
		a.put("spaceId", spaceId);
		a.put("receivingAddress", place);
		a.put("roomNum", room);
		r.user.address = a;
		return a;
	}

	/** The top-ups offered, with the star level each would give. */
	private Object charges(Request r) {
		Wallet.Purse p = server.wallet.purse(r.user);
		JSONArray list = new JSONArray();
		for (int i = 0; i < CHARGES.length; i++) {
			JSONObject c = new JSONObject();
			c.put("id", CHARGE_ID + i);
			c.put("num", CHARGES[i]);
			c.put("affect", level(p.totalRechange + CHARGES[i]));
			list.add(c);
		}
		JSONObject j = new JSONObject();
		j.put("userInfo", String.format("账户余额 %.2f 元，累计充值 %.2f 元", p.balance / 100d, p.totalRechange / 100d));
		j.put("list", list);
		return j;
	}

	/**
	 * Alipay's notify for a charge order (out_trade_no, total_fee in yuan, trade_status): a success for
	 * the whole amount marks the order paid and credits the wallet, once.
	 */
	private Object alipayNotify(Request r) throws Refused {
		Order o = orders.get(r.get("out_trade_no"));
		if (o == null || !o.charge) {
			throw new Refused("86", "订单不存在");
		}
		String status = r.get("trade_status");
		if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
			return null;
		}
		if (Math.round(Double.parseDouble(r.get("total_fee")) * 100) != o.total) {
			throw new Refused("84", "订单金额不符");
		}
		if (o.state == 1) {
			o.state = 2;
			server.wallet.recharge(o.user, o.total, "充值 订单" + o.no);
			server.log("charge order " + o.no + " paid: " + o.total + " cents to user " + o.user.userId);
		}
		return null;
	}
}
