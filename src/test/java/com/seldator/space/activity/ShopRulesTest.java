/*
 * Robolectric tests of the shop rules on the server, called straight through ShopSteps.call rather
 * than through screens. create posts an order and returns its id on code "0" or the refusal code
 * otherwise, so each assertion can compare either one; balance reads the wallet directly. The
 * tests cover exact totals in cents at the member's level, stock held by unpaid orders, paying
 * with the password and balance, top-ups credited by the Alipay notify, and the cart kept in
 * storage.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.ShopSteps.PAY;
import static com.seldator.space.activity.ShopSteps.call;
import static com.seldator.space.activity.ShopSteps.ok;
import static com.seldator.space.activity.ShopSteps.order;
import static com.seldator.space.activity.ShopSteps.pay;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.CartNum;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Shop;

/** The rules that the shop's jobs rest on: totals in cents, stock, the balance, the pay password, order states, the kept cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

	private static String code(JSONObject answer) {
		return answer.getString("code");
	}

	private static String create(User u, String items, int total) throws Exception {
		JSONObject a = call(u, "createOrder", "commodityString", items, "clientComputeTotal", "" + total);
		// Both outcomes come back as strings, so the caller compares an expected code or keeps the
		// id for later calls.
		return "0".equals(code(a)) ? a.getJSONObject("data").getString("id") : code(a);
	}

	private static int balance(User u) throws Exception {
		return AppRun.server().wallet.purse(ShopSteps.account(u)).balance;
	}

	@Test
	public void totalsAreInCentsAtTheMembersPriceAndStockIsHeldUntilCancelled() throws Exception {
		AppRun.install();
		User u = ShopSteps.shopper("13600000021", true, false, 0);
		AppRun.server().wallet.recharge(ShopSteps.account(u), 50000, "top-up"); // two stars: 6% off
		String banana = "[{\"id\":2,\"num\":3}]";
		// After the 50000 top-up the banana (1990) costs 1990 × 0.94 = 1870.6, kept as 1871 cents;
		// both the plain total 5970 and 3 × 1871 + 1 = 5614 are refused, so the client's total
		// must match to the cent.
		assertEquals("84", create(u, banana, 3 * 1990)); // a plain member's total
		assertEquals("84", create(u, banana, 3 * 1871 + 1));
		Shop.Goods g = AppRun.server().shop.byId(2);
		int stock = g.stock;
		// An unpaid order for the whole stock holds it, leaving 0, so one more is refused and the
		// goods show as sold out.
		String held = create(u, "[{\"id\":2,\"num\":" + stock + "}]", stock * 1871);
		assertEquals(0, g.stock);
		assertEquals("85", create(u, "[{\"id\":2,\"num\":1}]", 1871));
		JSONObject shown = ok(call(u, "getCommodity", "id", "2")).getJSONObject("data").getJSONObject("showWarningInfo");
		assertEquals("已售罄", shown.getString("showString"));
		// 9900 − 594 is goods 3 at 6% off, refused because it had no stock to begin with.
		assertEquals("85", create(u, "[{\"id\":3,\"num\":1}]", 9900 - 594)); // sold out from the start
		// A count of 0 with a total of 0 is refused with a code of its own.
		assertEquals("82", create(u, "[{\"id\":1,\"num\":0}]", 0));

		// Cancelling gives the held stock back; a second cancel of the same order is refused.
		ok(call(u, "cancelOrder", "orderString", held));
		assertEquals(stock, g.stock);
		assertEquals("88", code(call(u, "cancelOrder", "orderString", held)));
	}

	@Test
	public void payingNeedsTheRightPasswordAndEnoughBalanceAndAnUnpaidOrderOfYourOwn() throws Exception {
		AppRun.install();
		User none = ShopSteps.shopper("13600000022", false, false, 100000);
		// With no pay password set, paying is refused even with ample balance.
		assertEquals("70", code(pay(none, order(none, 5, 1), PAY, 2900)));

		User u = ShopSteps.shopper("13600000023", true, false, 6000);
		String nuts = order(u, 4, 1);
		// Goods 4 cost 5900: a wrong password and a short total are each refused before any money
		// moves, and the right payment leaves 6000 − 5900 = 100.
		assertEquals("71", code(pay(u, nuts, "000000", 5900)));
		assertEquals("84", code(pay(u, nuts, PAY, 5800)));
		ok(pay(u, nuts, PAY, 5900));
		assertEquals(100, balance(u));
		// A paid order can't be paid again, nor by another user.
		assertEquals("87", code(pay(u, nuts, PAY, 5900)));
		assertEquals("86", code(pay(none, nuts, PAY, 5900)));

		String coffee = order(u, 5, 1);
		assertEquals("73", code(pay(u, coffee, PAY, 2900))); // never below zero
		assertEquals(100, balance(u));
		ok(call(u, "cancelOrder", "orderString", coffee));
		// A cancelled order is refused just as a paid one is.
		assertEquals("87", code(pay(u, coffee, PAY, 2900)));
	}

	@Test
	public void aTopUpIsCreditedOnceByAlipaysNotifyForItsWholeAmountAndNeverFromTheBalance() throws Exception {
		AppRun.install();
		User u = ShopSteps.shopper("13600000024", true, false, 0);
		// Goods 9002 make a 10000-cent top-up order, which the balance cannot pay.
		String charge = create(u, "[{\"id\":9002,\"num\":1}]", 10000);
		assertEquals("87", code(pay(u, charge, PAY, 10000)));
		// total_fee is in yuan: 1.00 does not match the 10000 cents and is refused, while 100.0
		// does.
		assertEquals("84", code(AppRun.call("alipay_for", "out_trade_no", charge, "total_fee", "1.00", "trade_status",
				"TRADE_SUCCESS")));
		// A notify that is not TRADE_SUCCESS is accepted but credits nothing.
		ok(AppRun.call("alipay_for", "out_trade_no", charge, "total_fee", "100.0", "trade_status", "WAIT_BUYER_PAY"));
		assertEquals(0, balance(u));
		// The same success notify sent twice credits the 10000 once.
		for (int i = 0; i < 2; i++) {
			ok(AppRun.call("alipay_for", "out_trade_no", charge, "total_fee", "100.0", "trade_status", "TRADE_SUCCESS"));
		}
		assertEquals(10000, balance(u));
		// The credited top-up lifts the user to the one-star price.
		assertEquals("1星会员价", ok(call(u, "getCommodity", "id", "1")).getJSONObject("data").getJSONObject("price")
				.getString("levelShowString"));
		// A top-up can't share an order with goods; 3871 is goods 1 at the one-star price.
		assertEquals("83", create(u, "[{\"id\":9002,\"num\":1},{\"id\":1,\"num\":1}]", 10000 + 3871));
		// top-ups are not goods orders
		assertEquals(0, ok(call(u, "getOrderList", "type", "1", "num", "20")).getJSONObject("data").getJSONArray("list")
				.size());
	}

	@Test
	public void theCartKeepsItsGoodsCountsAndOrderAcrossStarts() throws Exception {
		AppRun.install();
		// Goods 1 ×2 is stored first and goods 4 ×1 last; the one added last comes first, so goods
		// 4 leads and goods 1 follows with 2.
		ShopSteps.storedCart(ShopSteps.shopper("13600000025", false, false, 0), 1, 2, 4, 1);
		Cart cart = new Cart();
		cart.load(RuntimeEnvironment.getApplication());
		List<CartNum> kept = cart.getAllGoods();
		assertEquals(2, kept.size());
		assertEquals("每日坚果", kept.get(0).getGoods().getName());
		assertEquals(5900, kept.get(0).getGoods().getPrice().getFinalPrice());
		assertEquals(2, kept.get(1).getNum());

		cart.add(kept.get(1).getGoods()); // again: one more, moved to the front
		cart.mins(kept.get(0).getGoods()); // down to 0: gone
		cart.save(RuntimeEnvironment.getApplication());
		Cart again = new Cart();
		again.load(RuntimeEnvironment.getApplication());
		assertEquals(1, again.getAllGoods().size());
		assertEquals(1, again.getAllGoods().get(0).getGoods().getId());
		// Only goods 1 is left, with 2 + 1 = 3.
		assertEquals("3", again.getNumString());
	}
}
