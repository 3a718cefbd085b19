package com.seldator.space.activity;

import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;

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
		AppRun.call("insertPayPassword", "accessToken", u.getToken().getAccessToken(), "newPassword",
				Md5Util.md5("123456"));
		AppRun.server().wallet.recharge(MsgsScreens.account(u), cents, "充值");
		return AppRun.account(phone, name, 101);
	}

	private static Accounts.Account account(User u) throws Exception {
		return MsgsScreens.account(u);
	}

	@Test
	public void sendFromChannel() throws Exception {
		AppRun.install();
		User u = payer("13790000011", "Wen", 10000);
		AppRun.signIn(u.getPhone(), "Wen", 101);
		Activity main = AppRun.next(AppRun.launch());
		ChannelSpaceInfo channel = MsgsScreens.channel(main, 2, "邻里闲聊");
		ViewGroup menu = (ViewGroup) channel.findViewById(R.id.menu);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(1).performClick();
		Activity send = AppRun.next(channel);
		AppRun.settle();
		assertEquals("发布到：邻里闲聊", text(send, R.id.tv_channel));
		assertEquals("100.0", text(send, R.id.tvBalance));
		assertEquals("恭喜发财", text(send, R.id.tvRedEnvType));

		((EditText) send.findViewById(R.id.edRedNum)).setText("3");
		((EditText) send.findViewById(R.id.edRedMoney)).setText("150");
		assertEquals("余额不足", text(send, R.id.tvRuleTip));
		((EditText) send.findViewById(R.id.edRedMoney)).setText("10");
		assertEquals("¥10.00", text(send, R.id.tvRedEnterMoney));
		click(send, R.id.llRedEnvType);
		MsgsScreens.dialog();
		AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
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
		OnekeyShare.clearLastShare();
		share.findViewById(R.id.ivWeChat).performClick();
		Map<String, Object> shared = OnekeyShare.getLastShare();
		assertEquals("Wechat", shared.get("platform"));
		assertEquals("我发了10.0元红包，快来抢", shared.get("title"));
		assertEquals("发送红包成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
		assertEquals(9000, AppRun.server().wallet.purse(account(u)).balance);

		MsgsScreens.returnResult(channel, send);
		AppRun.settle();
		assertNotNull(MsgsScreens.shown(channel.findViewById(R.id.refreshListView), "Thanks, neighbours"));
		Feed.Message m = AppRun.server().feed.all().get(AppRun.server().feed.all().size() - 1);
		assertEquals(Feed.TYPE_REDENV, m.messageType);
		assertEquals(1000, AppRun.server().redEnvelopes.byMessage(m.id).total);
	}
}
