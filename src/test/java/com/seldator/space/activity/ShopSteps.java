package com.seldator.space.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;

import org.robolectric.RuntimeEnvironment;

import standin.Accounts;

/** What the shop tests share: a shopper on the server, the welfare tab, going between screens, the stored cart. */
final class ShopSteps {
	/** The pay password that shoppers set. */
	static final String PAY = "135790";
	/** Runs the activities' lifecycle steps as Android does when one screen covers another. */
	private static final Instrumentation LIFE = new Instrumentation();

	private ShopSteps() {
	}

	/** A shopper as buyer() makes one, then signed in as the app keeps it. */
	static User shopper(String phone, boolean payPassword, boolean address, int balance) throws Exception {
		buyer(phone, payPassword, address, balance);
		return AppRun.signIn(phone, "Shopper", 101);
	}

	/**
	 * A buyer made on the server as other screens leave one: the pay password PAY set (if asked), the
	 * delivery address saved (if asked) and the balance (cents) credited; not signed in on this device.
	 */
	static User buyer(String phone, boolean payPassword, boolean address, int balance) throws Exception {
		User u = AppRun.account(phone, "Shopper", 101);
		String token = u.getToken().getAccessToken();
		if (payPassword) {
			ok(AppRun.call("insertPayPassword", "accessToken", token, "newPassword", Md5Util.md5(PAY)));
		}
		if (address) {
			ok(AppRun.call("saveAddress", "accessToken", token, "name", "王小明", "phoneNum", "13600001111",
					"spaceId", "101", "address", "3号楼 502"));
		}
		AppRun.server().wallet.credit(account(u), balance, "test");
		return u;
	}

	static Accounts.Account account(User u) throws Exception {
		return MsgsScreens.account(u);
	}

	static JSONObject ok(JSONObject answer) {
		if (!"0".equals(answer.getString("code"))) {
			throw new AssertionError("refused: " + answer);
		}
		return answer;
	}

	/** The server's answer to the user's request (with the user's token). */
	static JSONObject call(User u, String endpoint, String... nameValues) throws Exception {
		String[] nv = new String[nameValues.length + 2];
		nv[0] = "accessToken";
		nv[1] = u.getToken().getAccessToken();
		System.arraycopy(nameValues, 0, nv, 2, nameValues.length);
		return AppRun.call(endpoint, nv);
	}

	/** An order that the user made as checkout makes one: num of the goods at a plain member's price; its number. */
	static String order(User u, int goods, int num) throws Exception {
		return ok(call(u, "createOrder", "commodityString", "[{\"id\":" + goods + ",\"num\":" + num + ",\"extra\":\"\"}]",
				"clientComputeTotal", "" + AppRun.server().shop.byId(goods).price * num)).getJSONObject("data")
				.getString("id");
	}

	/** The user pays the order of this total (cents) with the pay password; the answer. */
	static JSONObject pay(User u, String no, String password, int total) throws Exception {
		return call(u, "pay", "orderString", no, "password", Md5Util.md5(password), "clientComputeTotal", "" + total);
	}

	/** The cart as kept from an earlier start: the goods (as the server sends them) and their counts. */
	static void storedCart(User u, int... idAndNum) throws Exception {
		Cart cart = new Cart();
		for (int i = 0; i < idAndNum.length; i += 2) {
			JSONObject g = ok(AppRun.call("getCommodity", "accessToken", u.getToken().getAccessToken(), "id",
					"" + idAndNum[i]));
			cart.add(JSON.parseObject(g.getString("data"), Goods.class), idAndNum[i + 1]);
		}
		cart.save(RuntimeEnvironment.getApplication());
	}

	/** Splash, after the sign-in: the main screen. */
	static Activity start() throws Exception {
		Activity main = AppRun.next(AppRun.launch());
		AppRun.settle(1000);
		return main;
	}

	/** Taps the main screen's tab (2: welfare, 3: me). */
	static void tab(Activity main, int index) throws Exception {
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(index).performClick();
		AppRun.settle(1000);
	}

	/** The welfare tab of the main screen, tapped: its view. */
	static View welfare(Activity main) throws Exception {
		tab(main, 2);
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab_welfare").getView();
	}

	/** Taps the view and goes to the screen that it started (the one left is paused, as Android does). */
	static Activity tap(Activity from, View v) throws Exception {
		v.performClick();
		AppRun.settle(300);
		LIFE.callActivityOnPause(from);
		Activity next = AppRun.next(from);
		AppRun.settle(1000);
		return next;
	}

	/** Taps what shows the text (the nearest view that takes taps) and goes to the screen that it started. */
	static Activity tap(Activity from, View root, String text) throws Exception {
		View v = MsgsScreens.shown(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return tap(from, v);
	}

	static Activity tap(Activity from, int id) throws Exception {
		return tap(from, from.findViewById(id));
	}

	/** Leaves the screen (finished) and comes back to the one below, which gets its result and resumes. */
	static void back(Activity top, Activity below) throws Exception {
		top.finish();
		LIFE.callActivityOnPause(top);
		MsgsScreens.returnResult(below, top);
		LIFE.callActivityOnResume(below);
		AppRun.settle(1000);
	}

	/** Taps the list's row that shows the text and goes to the screen that it started. */
	static Activity item(Activity from, View list, String text) throws Exception {
		View row = row(list, text);
		ListView lv = listView(list);
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		return tap(from, new View(from));
	}

	private static ListView listView(View list) {
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView()
				: (ListView) list;
	}

	/** The list row (of a list or a pull-to-refresh list) that shows the text, scrolled to if need be. */
	static View row(View list, String text) throws InterruptedException {
		ListView lv = listView(list);
		for (int pos = 0; pos <= lv.getCount(); pos++) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (MsgsScreens.shown(lv.getChildAt(i), text) != null) {
					return lv.getChildAt(i);
				}
			}
			lv.setSelection(pos);
			AppRun.settle(0);
		}
		throw new AssertionError("no row with " + text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
