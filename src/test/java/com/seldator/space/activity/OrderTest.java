/*
 * Drives the shop from the app's start against the in-process server and checks each screen
 * against the server's records. checkout ticks cart rows and opens the confirm screen, pay fills
 * the pay-password dialog and waits, and orders and balance read the server back, so every UI step
 * is paired with its effect. Each test calls AppRun.install first and builds its own shopper with
 * a distinct phone number. Money on the server is counted in hundredths: a balance of 20000 shows
 * as ￥200.0, and a total of 79.8 is charged as 7980.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.ShopSteps.row;
import static com.seldator.space.activity.ShopSteps.tap;
import static com.seldator.space.activity.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.SArea;
import com.seldator.space.bean.SCity;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Checkout, the address, top-ups and my orders, from Splash. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/** From Splash to checkout of the cart's goods that show these names (ticked in the cart). */
	private static Activity checkout(Activity main, String... names) throws Exception {
		// The cart icon on the welfare page opens the cart; tap returns the activity it starts, so
		// each step hands the next screen on.
		Activity cart = tap(main, ShopSteps.welfare(main).findViewById(R.id.ivCart));
		for (String name : names) {
			// Only rows named here are ticked, so only those goods go to checkout and the rest
			// stay in the cart, as the first test checks after paying.
			row(cart.findViewById(R.id.listview), name).findViewById(R.id.cbCheck).performClick();
		}
		// The ticked goods travel with the checkout button's intent, so the rows must be ticked
		// before it is tapped.
		return tap(cart, R.id.btnCheckout);
	}

	/** The user's orders on the server, the latest first. */
	private static JSONArray orders(User u) throws Exception {
		// Asks the server, as this user, for the first 20 orders of type "1"; index 0 is read as
		// the order just made.
		return ShopSteps.ok(ShopSteps.call(u, "getOrderList", "type", "1", "num", "20")).getJSONObject("data")
				.getJSONArray("list");
	}

	/**
	 * Reads the wallet from the server's account record, in hundredths, so the check does not
	 * depend on what a screen shows.
	 */
	private static int balance(User u) throws Exception {
		return AppRun.server().wallet.purse(ShopSteps.account(u)).balance;
	}

	/** Types the password into the pay-password dialog shown last and confirms. */
	private static void pay(String password) throws Exception {
		// The dialog is taken as the latest one shown, so pay must run right after the click that
		// opens it.
		Dialog d = MsgsScreens.dialog();
		WalletJobsTest.typePassword(d.getWindow().getDecorView(), password);
		d.findViewById(R.id.btnOk).performClick();
		// Gives the payment request and its reply a second to run before callers assert on the
		// outcome.
		AppRun.settle(1000);
	}

	@Test
	public void checkoutPaysFromTheBalanceWithThePayPasswordAndTheGoodsLeaveTheCart() throws Exception {
		AppRun.install();
		User u = ShopSteps.shopper("13600000011", true, true, 20000);
		ShopSteps.storedCart(u, 4, 1, 1, 2);
		// Stock is read before checkout so that the drop of 2 can be checked after paying.
		int stock = AppRun.server().shop.byId(1).stock;
		Activity confirm = checkout(ShopSteps.start(), "烟台红富士苹果");

		View root = confirm.getWindow().getDecorView();
		assertNotNull(MsgsScreens.shown(root, "烟台红富士苹果"));
		// Two apples for a total of 79.8, which is 7980 in the server's hundredths.
		assertEquals("x2", text(confirm, R.id.tvNum));
		assertEquals("合计:79.8", text(confirm, R.id.tvTotal));
		assertEquals("账户余额：￥200.0", text(confirm, R.id.tvBalance));
		assertEquals("王小明, 13600001111", text(confirm, R.id.tvName));
		assertEquals("上海 浦东新区 张江科创社区 3号楼 502", text(confirm, R.id.tvAddress));
		((EditText) confirm.findViewById(R.id.etOrderRemarks)).setText("放门口");

		confirm.findViewById(R.id.btnPay).performClick();
		AppRun.settle(1000);
		// A wrong password: the error dialog shows, the order already exists but keeps state 1,
		// and the balance stays at 20000, so nothing is charged.
		pay("000000");
		assertEquals("支付密码错误", AccountSteps.dialogMessage());
		assertEquals(1, orders(u).getJSONObject(0).getIntValue("state"));
		assertEquals(20000, balance(u));

		confirm.findViewById(R.id.btnPay).performClick(); // the same order again
		AppRun.settle(1000);
		pay(ShopSteps.PAY);
		Activity success = AppRun.next(confirm);
		JSONArray orders = orders(u);
		// Still a single order, so paying a second time reused the existing order instead of
		// creating a new one.
		assertEquals(1, orders.size());
		JSONObject order = orders.getJSONObject(0);
		assertEquals("您的订单号：" + order.getString("orderString"), text(success, R.id.tvOrderNo));
		assertEquals("支付金额：79.8元", text(success, R.id.tvPayMoney));
		assertEquals(2, order.getIntValue("state"));
		assertEquals("放门口", order.getJSONArray("list").getJSONObject(0).getString("extraString"));
		// 20000 minus 7980 leaves 12020, that is ￥120.2.
		assertEquals(20000 - 7980, balance(u));
		assertEquals(stock - 2, AppRun.server().shop.byId(1).stock);
		// A fresh Cart loaded from the app's storage shows that the paid goods left the stored
		// cart and not only the screen; goods 4, which was not ticked, remains.
		Cart cart = new Cart();
		cart.load(RuntimeEnvironment.getApplication());
		assertEquals(1, cart.getAllGoods().size());
		assertEquals(4, cart.getAllGoods().get(0).getGoods().getId());

		success.findViewById(R.id.btnOrder).performClick();
		// Only the started intent is checked; the order list itself is not opened here.
		assertEquals(MyOrder.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAddressIsAskedForSavedAndShownAndThenThePayPasswordIsSet() throws Exception {
		AppRun.install();
		// This shopper has no address and no pay password yet, which is what the confirm screen
		// and the pay button react to below.
		User u = ShopSteps.shopper("13600000012", false, false, 10000);
		ShopSteps.storedCart(u, 5, 1);
		Activity confirm = checkout(ShopSteps.start(), "挂耳咖啡");
		assertEquals("请填写收货地址", text(confirm, R.id.tvName));
		// Without an address, paying stops at a toast asking for the receiver's name, before any
		// pay-password step.
		confirm.findViewById(R.id.btnPay).performClick();
		AppRun.settle(100);
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());

		Activity address = tap(confirm, R.id.llAddress);
		((EditText) address.findViewById(R.id.etName)).setText("李雷");
		((EditText) address.findViewById(R.id.etPhonenumber)).setText("13600002222");
		((EditText) address.findViewById(R.id.etDetail)).setText("A座 1203");
		address.findViewById(R.id.llSpace).performClick();
		// The space picker is never run: its result is faked with a city, an area and a space, and
		// the address screen joins them as "city area space".
		ShadowActivity.IntentForResult pick = shadowOf(address).getNextStartedActivityForResult();
		assertEquals(Space.class.getName(), pick.intent.getComponent().getClassName());
		SCity city = new SCity();
		city.setCity("北京");
		SArea area = new SArea();
		area.setArea("海淀区");
		SSpace space = new SSpace();
		space.setSpaceId(201);
		space.setSpaceName("中关村创业大街");
		shadowOf(address).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("city", city).putExtra("area", area).putExtra("space", space));
		assertEquals("北京 海淀区 中关村创业大街", text(address, R.id.tvSpace));
		address.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);
		// The screen finishes only once the save has been sent; the saved fields are then read
		// from the server's account record.
		assertTrue(address.isFinishing());
		JSONObject saved = ShopSteps.account(u).address;
		assertEquals("李雷", saved.getString("name"));
		assertEquals("北京 海淀区 中关村创业大街", saved.getString("receivingAddress"));
		assertEquals("A座 1203", saved.getString("roomNum"));

		ShopSteps.back(address, confirm);
		assertEquals("李雷, 13600002222", text(confirm, R.id.tvName));
		// Back on the confirm screen, the address shown is the picked space followed by the typed
		// room number.
		assertEquals("北京 海淀区 中关村创业大街 A座 1203", text(confirm, R.id.tvAddress));

		// no pay password yet: it is set first
		Activity payPassword = tap(confirm, R.id.btnPay);
		assertEquals(PayPassword.class, payPassword.getClass());
		// The extra must be 0; -1 is only the default for a missing extra, so a missing extra
		// fails the check.
		assertEquals(0, payPassword.getIntent().getIntExtra("act", -1));
	}

	@Test
	public void aShortBalanceIsToppedUpThroughAlipayOnlyWhenPaidAndTheHistoryShowsIt() throws Exception {
		AppRun.install();
		User u = ShopSteps.shopper("13600000013", true, true, 1000);
		ShopSteps.storedCart(u, 6, 1);
		Activity main = ShopSteps.start();
		Activity confirm = checkout(main, "抽纸");
		// The balance of 1000, shown as 10.00, is below the order's 45.9, so the top-up link shows
		// and pay is disabled.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvBalance1).getVisibility());
		assertFalse(confirm.findViewById(R.id.btnPay).isEnabled());

		Activity charge = tap(confirm, R.id.tvBalance1);
		assertEquals("账户余额 10.00 元，累计充值 0.00 元", text(charge, R.id.tvTop));
		View chip = MsgsScreens.shown(charge.findViewById(R.id.flContainer), "50.0");
		chip.performClick();
		assertEquals("选中充值面额50.0，充值后为0星会员", text(charge, R.id.tvHint));

		charge.findViewById(R.id.btnCharge).performClick();
		AppRun.settle(1500);
		// The first charge, made before payNextForTest is called, fails: a toast shows, the screen
		// stays open and the balance is still 1000.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(charge.isFinishing());
		assertEquals(1000, balance(u));

		PayTask.payNextForTest();
		charge.findViewById(R.id.btnCharge).performClick();
		// The charge after payNextForTest completes; the test waits for the screen to finish
		// before checking its result.
		assertTrue(MsgsScreens.until(() -> charge.isFinishing()));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// 1000 plus the 50.0 chip, which is 5000 in hundredths, gives 6000, shown as ￥60.0.
		assertEquals(6000, balance(u));
		ShopSteps.back(charge, confirm);
		assertEquals("账户余额：￥60.0", text(confirm, R.id.tvBalance));
		assertTrue(confirm.findViewById(R.id.btnPay).isEnabled());

		confirm.findViewById(R.id.btnPay).performClick();
		AppRun.settle(1000);
		pay(ShopSteps.PAY);
		assertEquals(OrderSuccess.class, AppRun.next(confirm).getClass());

		// the wallet's history (Me tab, wallet, detail)
		ShopSteps.tab(main, 3);
		Activity wallet = tap(main, R.id.llWallet);
		Activity history = tap(wallet, R.id.btnDetail);
		View list = history.findViewById(R.id.listview);
		assertEquals("-45.9元", text(row(list, "购买商品"), R.id.tvMoney));
		// 60.0 minus the purchase of 45.9 leaves 14.1, the balance after that row.
		assertEquals("余额：14.1元", text(row(list, "购买商品"), R.id.tvBalance));
		assertEquals("+50.0元", text(row(list, "充值"), R.id.tvMoney));
	}

	@Test
	public void myOrdersArePagedAndShowTheirStateAndAreCancelledPaidBoughtAgainAndAskedAbout() throws Exception {
		AppRun.install();
		User u = ShopSteps.shopper("13600000014", true, true, 100000);
		// Eighteen paid orders of goods 5, each at 2900, push the orders made below them well into
		// the list.
		for (int i = 0; i < 18; i++) {
			ShopSteps.ok(ShopSteps.pay(u, ShopSteps.order(u, 5, 1), ShopSteps.PAY, 2900));
		}
		// Four more orders, 22 in all: one cancelled, one paid, one left unpaid to cancel from the
		// list and one unpaid for goods 1 x2 to pay from it.
		String closed = ShopSteps.order(u, 2, 1);
		ShopSteps.ok(ShopSteps.call(u, "cancelOrder", "orderString", closed));
		String paid = ShopSteps.order(u, 5, 1);
		ShopSteps.ok(ShopSteps.pay(u, paid, ShopSteps.PAY, 2900));
		String cancel = ShopSteps.order(u, 6, 1);
		String pay = ShopSteps.order(u, 1, 2);
		int stock = AppRun.server().shop.byId(6).stock;
		Activity main = ShopSteps.start();
		ShopSteps.tab(main, 3);
		Activity orders = tap(main, R.id.llMyOrder);
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.listview);

		// These four are the newest, so they are on the first page.
		assertEquals("未付款", text(row(list, pay), R.id.tvOrderStatus));
		assertEquals("交易成功", text(row(list, paid), R.id.tvOrderStatus));
		assertEquals("交易关闭", text(row(list, closed), R.id.tvOrderStatus));
		assertEquals(20 + 2, list.getRefreshableView().getCount()); // 20 rows, the header and footer
		// The pull-up is done from the end of the first page; it loads the remaining 2 orders,
		// giving 22 rows plus the header and footer.
		list.getRefreshableView().setSelection(20);
		AppRun.settle(100);
		MsgsScreens.pullUp(list);
		AppRun.settle(1500);
		assertEquals(22 + 2, list.getRefreshableView().getCount());
		list.getRefreshableView().setSelection(0);
		AppRun.settle(100);

		row(list, cancel).findViewById(R.id.btnCancelOrder).performClick();
		AppRun.settle(1000);
		assertEquals("交易关闭", text(row(list, cancel), R.id.tvOrderStatus));
		// Cancelling the order for one of goods 6 returns that one item to stock.
		assertEquals(stock + 1, AppRun.server().shop.byId(6).stock);

		row(list, paid).findViewById(R.id.btnRequireService).performClick();
		Intent chat = shadowOf(orders).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("你好，我想咨询订单：" + paid, chat.getStringExtra("txtmsg"));
		// The chat's IM user resolves on the server to the service desk account.
		assertEquals("福利社客服", // the service desk: an account that the chat relay delivers to
				AppRun.server().accounts.byImAccount(((IMUser) chat.getSerializableExtra("imuser")).getImAccount()).name);

		Activity again = tap(orders, row(list, closed).findViewById(R.id.btnRebought));
		assertEquals(ConfirmOrder.class, again.getClass());
		assertNotNull(MsgsScreens.shown(again.getWindow().getDecorView(), "海南香蕉"));
		// Buying again opens a confirm screen for the closed order's goods without an order-number
		// extra.
		assertEquals(null, again.getIntent().getSerializableExtra("orderno"));

		Activity confirm = tap(orders, row(list, pay).findViewById(R.id.btnPay));
		// Goods 1 x2 again totals 79.8, as in the first test.
		assertEquals("合计:79.8", text(confirm, R.id.tvTotal));
		confirm.findViewById(R.id.btnPay).performClick();
		AppRun.settle(1000);
		pay(ShopSteps.PAY);
		assertEquals(OrderSuccess.class, AppRun.next(confirm).getClass());
		ShopSteps.back(confirm, orders);
		// After returning to the list, the paid order's row shows its new status.
		assertEquals("交易成功", text(row(list, pay), R.id.tvOrderStatus));
	}
}
