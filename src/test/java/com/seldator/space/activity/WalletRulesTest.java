/*
 * Checks the server's wallet and red-envelope rules through direct calls, as well as the send
 * screen's own checks. call() puts the user's access token ahead of each request's pairs; create()
 * sends an envelope with an MD5-hashed pay password in space 101; purse() reads a user's balance
 * from the server wallet. The tests cover how random shares are split and grabbed, the reasons a
 * send is refused, the tips the send screen shows, and paging of the send list and wallet history
 * with lastId.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.PostsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Wallet;

/** The rules the wallet and red envelope jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

	private static JSONObject call(User u, String endpoint, String... nameValues) throws Exception {
		// The array holds two slots more than the pairs given, for the token's name and value,
		// which go first.
		String[] all = new String[nameValues.length + 2];
		all[0] = "accessToken";
		all[1] = u.getToken().getAccessToken();
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return AppRun.call(endpoint, all);
	}

	/**
	 * The tests use type 1 for random shares and type 2 for equal ones.
	 */
	private static JSONObject create(User u, int cents, int num, int type, String password) throws Exception {
		return call(u, "getRedEnvCreateList", "totalMoney", "" + cents, "totalNum", "" + num, "password",
				Md5Util.md5(password), "content", "", "type", "" + type, "styleId", "1", "channelId", "2",
				"spaceId", "101");
	}

	private static Wallet.Purse purse(User u) throws Exception {
		return AppRun.server().wallet.purse(MsgsScreens.account(u));
	}

	@Test
	public void randomSharesAddUpAndEachUserGrabsOnce() throws Exception {
		User bob = RedEnvelopeJobsTest.payer("13790000101", "Bob", 1000);
		int id = RedEnvelopeJobsTest.send(bob, 100, 5, 1, "five");
		int sum = 0, best = 0, bestMoney = 0;
		// Six users each grab an envelope of 100 cents in 5 shares twice. Users 0 to 4 each get a
		// first grab of at least 1 cent, and user 4's grab empties it; user 5 finds it empty and
		// gets nothing.
		for (int i = 0; i < 6; i++) {
			User u = AppRun.account("1379000011" + i, "U" + i, 101);
			JSONObject h = call(u, "getRedEnvGrabItem", "id", "" + id).getJSONObject("data").getJSONObject("hongbao");
			assertEquals(i < 5, h.getBooleanValue("isFirst"));
			assertEquals(i >= 4, h.getBooleanValue("isEmpty"));
			int got = purse(u).balance;
			assertEquals(i < 5, got >= 1);
			sum += got;
			// A second grab is not a first one: it reports the same amount and leaves the balance
			// as it was.
			JSONObject again = call(u, "getRedEnvGrabItem", "id", "" + id).getJSONObject("data").getJSONObject("hongbao");
			assertFalse(again.getBooleanValue("isFirst"));
			assertEquals(got, again.getIntValue("currentUserGetMoney"));
			assertEquals(got, purse(u).balance);
			// Only the last user reads the full list: five grabs, where the share flagged best is
			// the largest.
			if (i == 5) {
				JSONArray grabs = again.getJSONArray("getList");
				assertEquals(5, grabs.size());
				for (int g = 0; g < 5; g++) {
					int money = grabs.getJSONObject(g).getIntValue("money");
					bestMoney = Math.max(bestMoney, money);
					best += grabs.getJSONObject(g).getBooleanValue("is_best") ? money : 0;
				}
			}
		}
		// The shares add up to the whole 100 cents.
		assertEquals(100, sum);
		assertEquals(bestMoney, best);

		int equal = RedEnvelopeJobsTest.send(bob, 90, 3, 2, "three");
		User u = AppRun.account("13790000110", "U0", 101);
		// Equal shares: 90 cents in 3 gives each grabber 30.
		assertEquals(30, call(u, "getRedEnvGrabItem", "id", "" + equal).getJSONObject("data")
				.getJSONObject("hongbao").getIntValue("currentUserGetMoney"));
	}

	@Test
	public void sendingChecksPasswordBalanceAndLimits() throws Exception {
		User none = AppRun.account("13790000120", "Nopass", 101);
		AppRun.server().wallet.recharge(MsgsScreens.account(none), 1000, "充值");
		// Each refusal comes back as a message and takes nothing, as the balance check after the
		// list shows.
		assertEquals("请先设置支付密码", create(none, 100, 1, 1, "123456").getString("message"));
		User bob = RedEnvelopeJobsTest.payer("13790000121", "Bob", 1000);
		assertEquals("支付密码错误", create(bob, 100, 1, 1, "654321").getString("message"));
		// 1001 cents is one more than the 1000 credited.
		assertEquals("余额不足", create(bob, 1001, 1, 1, "123456").getString("message"));
		assertEquals("红包个数应为1-100个", create(bob, 500, 101, 1, "123456").getString("message"));
		assertEquals("单个红包金额不能少于0.01元", create(bob, 2, 3, 1, "123456").getString("message"));
		assertEquals("单个红包金额不能少于0.01元", create(bob, 100, 3, 2, "123456").getString("message"));
		// 20001 cents in one share is over the 200-yuan (20000-cent) limit for a share.
		assertEquals("单个红包金额不能超过200元", create(bob, 20001, 1, 1, "123456").getString("message"));
		// 500100 cents is over the 5000-yuan (500000-cent) limit for the total.
		assertEquals("红包总金额不能超过5000元", create(bob, 500100, 100, 2, "123456").getString("message"));
		assertEquals(1000, purse(bob).balance);

		// A code of "0" is success. Sending the whole 1000 cents empties the purse, so even 1 cent
		// is then refused.
		assertEquals("0", create(bob, 1000, 2, 1, "123456").getString("code"));
		assertEquals(0, purse(bob).balance);
		assertEquals("余额不足", create(bob, 1, 1, 1, "123456").getString("message"));

		// Once a password is set, setting it again is refused, and so is a reset with a wrong
		// code. The check after shows the password is still 123456.
		assertEquals("支付密码已设置，请修改", call(bob, "insertPayPassword", "newPassword", Md5Util.md5("111111"))
				.getString("message"));
		assertEquals("验证码错误", call(bob, "resetPayPassword", "newPassword", Md5Util.md5("111111"), "code",
				"000000", "phoneNum", bob.getPhone()).getString("message"));
		AppRun.server().wallet.checkPayPassword(MsgsScreens.account(bob), Md5Util.md5("123456"));
	}

	@Test
	public void sendScreenShowsTheClientLimits() throws Exception {
		AppRun.install();
		User u = RedEnvelopeJobsTest.payer("13790000131", "Wen", 600000);
		AppRun.signIn(u.getPhone(), "Wen", 101);
		Activity main = AppRun.next(AppRun.launch());
		PostsManager.openSendRedEnvelope(main, 2);
		Activity send = AppRun.next(main);
		AppRun.settle();
		EditText num = (EditText) send.findViewById(R.id.edRedNum);
		EditText money = (EditText) send.findViewById(R.id.edRedMoney);
		// The tip follows the fields as they change. In random mode the money field is the total:
		// 401 yuan over 2 is above 200 per share, and 0.01 over 2 is below 0.01.
		num.setText("0");
		assertEquals("红包个数至少1个", text(send, R.id.tvRuleTip));
		num.setText("101");
		assertEquals("红包个数不能超过100个", text(send, R.id.tvRuleTip));
		num.setText("2");
		money.setText("401");
		assertEquals("单个红包金额不能超过200元", text(send, R.id.tvRuleTip));
		money.setText("0.01");
		assertEquals("单个红包金额不能少于0.01元", text(send, R.id.tvRuleTip));
		num.setText("30");
		// 5001 in total breaks the total limit.
		money.setText("5001");
		assertEquals("红包总金额不能超过5000元", text(send, R.id.tvRuleTip));
		// After switching to equal shares, the money field is read per share: 201 for each of 2 is
		// over the limit.
		click(send, R.id.btnEqual);
		num.setText("2");
		money.setText("201");
		assertEquals("单个红包金额不能超过200元", text(send, R.id.tvRuleTip));
		// The reset means the null check below sees only a dialog that the send click itself might
		// open. With the amount invalid, the click shows a toast and opens no dialog.
		ShadowDialog.reset();
		click(send, R.id.btnSendRedEnv);
		assertEquals("金额格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		money.setText("200");
		// With 200 per share the tip is cleared, and the total shows 2 × 200 = ¥400.00.
		assertEquals("", text(send, R.id.tvRuleTip));
		assertEquals("¥400.00", text(send, R.id.tvRedEnterMoney));
	}

	@Test
	public void recordsAndHistoryArePaged() throws Exception {
		User bob = RedEnvelopeJobsTest.payer("13790000141", "Bob", 10000);
		// 21 envelopes of 10 cents each make 210 cents sent in all.
		for (int i = 0; i < 21; i++) {
			RedEnvelopeJobsTest.send(bob, 10, 1, 1, "n" + i);
		}
		JSONObject first = call(bob, "getRedEnvSendList", "num", "20").getJSONObject("data");
		assertEquals(21, first.getJSONObject("total").getIntValue("totalSendNum"));
		assertEquals(210, first.getJSONObject("total").getIntValue("totalSendMoney"));
		JSONArray rows = first.getJSONArray("list");
		assertEquals(20, rows.size());
		// lastId is the id of the last row of a page. The next page holds only lower ids, here the
		// one row left.
		int lastId = rows.getJSONObject(19).getIntValue("id");
		JSONArray rest = call(bob, "getRedEnvSendList", "num", "20", "lastId", "" + lastId).getJSONObject("data")
				.getJSONArray("list");
		assertEquals(1, rest.size());
		assertTrue(rest.getJSONObject(0).getIntValue("id") < lastId);

		JSONArray history = call(bob, "getWalletList", "num", "20").getJSONObject("data").getJSONArray("list");
		assertEquals(20, history.size());
		// The newest wallet entry is the last send, an outgoing one: 10000 − 21 × 10 = 9790.
		assertEquals(9790, history.getJSONObject(0).getIntValue("balance"));
		assertFalse(history.getJSONObject(0).getBooleanValue("positive"));
		JSONArray older = call(bob, "getWalletList", "num", "20", "lastId",
				history.getJSONObject(19).getString("id")).getJSONObject("data").getJSONArray("list");
		assertEquals(2, older.size());
		// The 22 entries are the 21 sends and the top-up, which is the oldest and ends the second
		// page.
		assertEquals("充值", older.getJSONObject(1).getString("showContent"));
	}
}
