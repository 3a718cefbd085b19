/*
 * Drives the red-envelope screens under Robolectric against the in-process server that AppRun
 * exposes. Each test starts with AppRun.install, sets up accounts, balances and envelopes straight
 * through server calls (payer, send, getRedEnvGrabItem), and only then signs in and launches or
 * opens screens. The checks compare the shown texts and visibilities with the server's wallet,
 * feed and envelope records. The server keeps amounts in cents while the screens show yuan, so
 * 10000 cents appears as "100.0" and a 1000-cent envelope as "¥10.00". The envelope id that send
 * returns is a message id, which open and redEnvelopes.byMessage both take.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.PostsManager;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.Accounts;
import standin.Feed;

/** Red envelopes: sending one from a channel, opening one, the records. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeJobsTest {

	/** A user with the cents in the wallet and the pay password "123456" (set through the server). */
	static User payer(String phone, String name, int cents) throws Exception {
		User u = AppRun.account(phone, name, 101);
		// The pay password is stored as the MD5 of "123456", the same digest that send passes and
		// the same digits typed into the pay dialog, so all three must change together.
		AppRun.call("insertPayPassword", "accessToken", u.getToken().getAccessToken(), "newPassword",
				Md5Util.md5("123456"));
		// The recharge amount is in cents, so 10000 gives the 100-yuan balance that
		// sendFromChannel expects.
		AppRun.server().wallet.recharge(MsgsScreens.account(u), cents, "充值");
		return AppRun.account(phone, name, 101);
	}

	/**
	 * Maps the app-side User to the server's account record, which the wallet lookups are keyed
	 * by.
	 */
	private static Accounts.Account account(User u) throws Exception {
		return MsgsScreens.account(u);
	}

	/** The payer sends an envelope to channel 2 from another device; its message id. */
	static int send(User payer, int cents, int num, int type, String wish) throws Exception {
		// Amounts and counts go as strings, and the password must be the MD5 that payer stored.
		// The returned data.id is the envelope's message id.
		return AppRun.call("getRedEnvCreateList", "accessToken", payer.getToken().getAccessToken(), "totalMoney",
				"" + cents, "totalNum", "" + num, "password", Md5Util.md5("123456"), "content", wish, "type",
				"" + type, "styleId", "1", "channelId", "2", "spaceId", "101").getJSONObject("data").getIntValue("id");
	}

	/** Opens the envelope as the app does from a chat card or a link (PostsManager.openRedEnvelopeDetail). */
	private static Activity open(Activity from, int id) throws Exception {
		PostsManager.openRedEnvelopeDetail(from, id);
		// The detail screen is taken as the activity started from the caller, then settled so the
		// server's answer is shown before anything is read.
		Activity detail = AppRun.next(from);
		AppRun.settle();
		return detail;
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void sendFromChannel() throws Exception {
		AppRun.install();
		User u = payer("13790000011", "Wen", 10000);
		AppRun.signIn(u.getPhone(), "Wen", 101);
		Activity main = AppRun.next(AppRun.launch());
		ChannelSpaceInfo channel = MsgsScreens.channel(main, 2, "邻里闲聊");
		ViewGroup menu = (ViewGroup) channel.findViewById(R.id.menu);
		// The last menu child is tapped before child 1, and the test relies on this order to reach
		// the send screen.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(1).performClick();
		Activity send = AppRun.next(channel);
		AppRun.settle();
		assertEquals("发布到：邻里闲聊", text(send, R.id.tv_channel));
		assertEquals("张江科创社区", text(send, R.id.tv_address));
		assertEquals("100.0", text(send, R.id.tvBalance));
		assertEquals("恭喜发财", text(send, R.id.tvRedEnvType));

		((EditText) send.findViewById(R.id.edRedNum)).setText("3");
		((EditText) send.findViewById(R.id.edRedMoney)).setText("150");
		// 150 yuan exceeds the 100-yuan balance, so the rule tip warns of insufficient funds. The
		// next amount, 10, fits.
		assertEquals("余额不足", text(send, R.id.tvRuleTip));
		((EditText) send.findViewById(R.id.edRedMoney)).setText("10");
		assertEquals("¥10.00", text(send, R.id.tvRedEnterMoney));
		click(send, R.id.llRedEnvType);
		MsgsScreens.dialog();
		AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the style at list position 2 and confirms it with the positive button. The label
		// then changes from the default style to the chosen one.
		styles.getListView().performItemClick(styles.getListView().getChildAt(2), 2, 2);
		styles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(100);
		assertEquals("邻里情", text(send, R.id.tvRedEnvType));
		((EditText) send.findViewById(R.id.edWishTxt)).setText("Thanks, neighbours");

		click(send, R.id.btnSendRedEnv);
		Dialog pay = MsgsScreens.dialog();
		assertEquals("¥10.00", ((android.widget.TextView) pay.findViewById(R.id.tvMoney)).getText().toString());
		WalletJobsTest.typePassword(pay.getWindow().getDecorView(), "123456");
		pay.findViewById(R.id.btnOk).performClick();
		AppRun.settle();
		Dialog share = MsgsScreens.dialog();
		assertEquals("红包已发出，分享给好友", ((android.widget.TextView) share.findViewById(R.id.tvName)).getText().toString());
		// Clearing first means getLastShare reports only the WeChat tap that follows.
		OnekeyShare.clearLastShare();
		share.findViewById(R.id.ivWeChat).performClick();
		Map<String, Object> shared = OnekeyShare.getLastShare();
		assertEquals("Wechat", shared.get("platform"));
		assertEquals("我发了10.0元红包，快来抢", shared.get("title"));
		assertEquals("发送红包成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
		// 10000 cents minus the 10-yuan envelope (1000 cents) leaves 9000.
		assertEquals(9000, AppRun.server().wallet.purse(account(u)).balance);

		// Hands the send screen's result back to the channel so its list reloads and shows the
		// wish.
		MsgsScreens.returnResult(channel, send);
		AppRun.settle();
		assertNotNull(MsgsScreens.shown(channel.findViewById(R.id.refreshListView), "Thanks, neighbours"));
		// The newest feed message is taken as the envelope just sent. Its total of 1000 cents
		// matches the 10 yuan entered.
		Feed.Message m = AppRun.server().feed.all().get(AppRun.server().feed.all().size() - 1);
		assertEquals(Feed.TYPE_REDENV, m.messageType);
		assertEquals(1000, AppRun.server().redEnvelopes.byMessage(m.id).total);
	}

	/** A device whose language writes a decimal comma still sends an envelope. */
	@Test
	public void sendsWithADecimalCommaLocale() throws Exception {
		// The default locale is saved and restored in finally so later tests keep their own number
		// format.
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			AppRun.install();
			User u = payer("13790000012", "Uwe", 10000);
			AppRun.signIn(u.getPhone(), "Uwe", 101);
			Activity main = AppRun.next(AppRun.launch());
			PostsManager.openSendRedEnvelope(main, 2);
			Activity send = AppRun.next(main);
			AppRun.settle();
			((EditText) send.findViewById(R.id.edRedNum)).setText("2");
			((EditText) send.findViewById(R.id.edRedMoney)).setText("1.5");
			// "1.5" typed under a decimal-comma locale must still come out as 1.50 with a point,
			// both here and in the pay dialog.
			assertEquals("\u00A51.50", text(send, R.id.tvRedEnterMoney));
			click(send, R.id.btnSendRedEnv);
			Dialog pay = MsgsScreens.dialog();
			assertEquals("\u00A51.50", ((TextView) pay.findViewById(R.id.tvMoney)).getText().toString());
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void openGrabsOnceAndListsTheGrabs() throws Exception {
		AppRun.install();
		User bob = payer("13790000021", "Bob", 10000);
		// 100 cents split into 2 shares, so each grab is somewhere from 1 to 99 cents.
		int id = send(bob, 100, 2, 1, "Lucky draw");
		User ann = AppRun.signIn("13790000022", "Ann", 101);
		ChannelSpaceInfo channel = MsgsScreens.channel(AppRun.next(AppRun.launch()), 2, "邻里闲聊");
		Activity detail = MsgsScreens.openRow(channel, "Lucky draw");
		AppRun.settle();
		assertEquals(DetailMessageOfRedEnvelope.class, detail.getClass());
		// Ann was not recharged, so her balance is taken as the amount she grabbed on opening.
		int got = AppRun.server().wallet.purse(account(ann)).balance;
		assertTrue(got >= 1 && got <= 99);
		assertEquals(View.VISIBLE, visibility(detail, R.id.LLMoney));
		// For example, got = 37 gives 0.37f, formatted as "0.37".
		assertEquals(String.format("%.2f", got / 100f), text(detail, R.id.redenvMoney));
		assertEquals("已领取1/2个，共1.00元", text(detail, R.id.redenvMoneyHit));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.llMoneyList)).getChildCount());
		assertEquals(View.VISIBLE, visibility(detail, R.id.tvContent));

		// Bob takes the second share through the server, so reopening shows 2/2.
		AppRun.call("getRedEnvGrabItem", "accessToken", bob.getToken().getAccessToken(), "id", "" + id);
		detail = open(channel, id);
		// Opening again does not grab a second time, so Ann's balance is unchanged.
		assertEquals(got, AppRun.server().wallet.purse(account(ann)).balance);
		assertEquals("已领取2/2个，共1.00元", text(detail, R.id.redenvMoneyHit));
		ViewGroup grabs = (ViewGroup) detail.findViewById(R.id.llMoneyList);
		// Only the larger share is marked best. For example, got = 70 leaves Bob 30, so Ann's row
		// is marked and best ends at 1. When got = 50 the shares are equal and no row is marked.
		int best = 0;
		for (int i = 0; i < grabs.getChildCount(); i++) {
			boolean mine = MsgsScreens.shown(grabs.getChildAt(i), "Ann") != null;
			if (grabs.getChildAt(i).findViewById(R.id.tvBest).getVisibility() == View.VISIBLE) {
				best++;
				assertEquals(mine, got > 50);
				assertEquals("手气最佳", ((TextView) grabs.getChildAt(i).findViewById(R.id.tvBest)).getText().toString());
			}
		}
		assertEquals(got == 50 ? 0 : 1, best);

		OnekeyShare.clearLastShare();
		detail.findViewById(R.id.ivMenu).performClick();
		MsgsScreens.dialog().findViewById(R.id.ivWeChatMoments).performClick();
		assertEquals("WechatMoments", OnekeyShare.getLastShare().get("platform"));
	}

	@Test
	public void emptyAndExpiredShowTheirImagesAndTakeCommentsAndLikes() throws Exception {
		AppRun.install();
		User bob = payer("13790000031", "Bob", 10000);
		// One 10-cent share that Bob grabs himself, so the envelope is already empty when Cat
		// opens it.
		int taken = send(bob, 10, 1, 2, "Only one");
		AppRun.call("getRedEnvGrabItem", "accessToken", bob.getToken().getAccessToken(), "id", "" + taken);
		int old = send(bob, 10, 1, 2, "Old one");
		// An expire time of 0 makes the second envelope count as expired.
		AppRun.server().redEnvelopes.byMessage(old).expireTime = 0;
		// Bob's comment gives the expired envelope one comment for Cat to reply to.
		MsgsScreens.comment(bob, AppRun.server().redEnvelopes.byMessage(old).message, "anyone?");
		AppRun.signIn("13790000032", "Cat", 101);
		Activity main = AppRun.next(AppRun.launch());

		Activity detail = open(main, taken);
		assertEquals(View.VISIBLE, visibility(detail, R.id.LLEmpty));
		assertEquals(View.VISIBLE, visibility(detail, R.id.redenvEmpty));
		assertEquals(View.INVISIBLE, visibility(detail, R.id.redenvEexpires));
		detail = open(main, old);
		assertEquals(View.VISIBLE, visibility(detail, R.id.redenvEexpires));
		assertEquals(View.INVISIBLE, visibility(detail, R.id.LLMoney));

		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(1000);
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.ll_Comment);
		// Tapping the first comment starts a reply to it, which shows the cancel-reply control.
		comments.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, visibility(detail, R.id.canclereprt));
		((EditText) detail.findViewById(R.id.ietContent)).setText("me!");
		detail.findViewById(R.id.btnReply).performClick();
		AppRun.settle();
		Feed.Message m = AppRun.server().redEnvelopes.byMessage(old).message;
		assertEquals(1, m.likers.size());
		// Index 0 is Bob's comment, so Cat's reply is at index 1 and points back to it.
		assertEquals("anyone?", m.comments.get(1).replyTo.content);
		assertNotNull(MsgsScreens.shown(comments, "me!"));
	}

	/**
	 * The index counts list children including headers, so callers add getHeaderViewsCount to
	 * reach the first data row.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void recordsOfReceivedAndSent() throws Exception {
		AppRun.install();
		User bob = payer("13790000041", "Bob", 10000);
		User ann = payer("13790000042", "Ann", 10000);
		// Ann grabs Bob's single 300-cent share, giving her received total of one envelope and
		// 3.00 yuan.
		int fromBob = send(bob, 300, 1, 2, "From Bob");
		AppRun.call("getRedEnvGrabItem", "accessToken", ann.getToken().getAccessToken(), "id", "" + fromBob);
		// Ann's two envelopes of 200 and 150 cents make her sent total of two envelopes and 3.50
		// yuan.
		send(ann, 200, 2, 1, "From Ann");
		send(ann, 150, 3, 2, "Again");
		Activity wallet = WalletJobsTest.wallet(ann.getPhone(), 0);
		click(wallet, R.id.llRedEnvRecord);
		Activity records = AppRun.next(wallet);
		AppRun.settle();
		assertEquals("收到1个", text(records, R.id.btnLTitle));
		assertEquals("3.00元", text(records, R.id.btLMoney));
		assertEquals("发出2个", text(records, R.id.btnRTitle));
		assertEquals("3.50元", text(records, R.id.btRMoney));
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
		// Adapter count minus header and footer views gives the number of data rows.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Bob", row(list, list.getHeaderViewsCount(), R.id.tvName));
		assertEquals("3.00元", row(list, list.getHeaderViewsCount(), R.id.tvMoney));

		// The right-hand tab switches the list to sent envelopes.
		records.findViewById(R.id.btnLLRight).performClick();
		AppRun.settle();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The later 150-cent envelope comes first, with none of its 3 shares taken. The 200-cent
		// envelope follows it.
		assertEquals("1.50元", row(list, list.getHeaderViewsCount(), R.id.tvMoney));
		assertEquals("已领取0/3", row(list, list.getHeaderViewsCount(), R.id.isbest));
		assertEquals("2.00元", row(list, list.getHeaderViewsCount() + 1, R.id.tvMoney));
	}
}
