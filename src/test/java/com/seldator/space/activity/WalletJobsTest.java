/*
 * Walks the wallet screens reached from the Me tab: the balance and its entries, setting, changing
 * and recovering the pay password, and binding a member card. wallet() signs a user in, optionally
 * credits cents on the server, launches from Splash and opens the wallet. Each further screen is
 * reached with a click followed by AppRun.next. Results are checked against the screens, toasts,
 * dialogs and the server's wallet records.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.dialogMessage;
import static com.seldator.space.activity.AccountSteps.started;
import static com.seldator.space.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** The wallet, its settings and the pay password, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/** Signs the user in, starts the app from Splash and opens the wallet from the Me tab. */
	static Activity wallet(String phone, int cents) throws Exception {
		AppRun.install();
		User u = AppRun.signIn(phone, "Wen", 101);
		// Zero cents skips the top-up, so the wallet opens with no balance.
		if (cents > 0) {
			AppRun.server().wallet.recharge(MsgsScreens.account(u), cents, "充值");
		}
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle();
		click(main, R.id.llWallet);
		Activity wallet = AppRun.next(main);
		AppRun.settle();
		return wallet;
	}

	/** Types six digits into the screen's (or dialog's) password boxes. */
	static void typePassword(View in, String digits) throws InterruptedException {
		// The digits go into the first EditText found in the view. The settle lets the screen act
		// on the completed entry before the next call.
		MsgsScreens.all(in, EditText.class).get(0).setText(digits);
		AppRun.settle(300);
	}

	private static Activity settings(Activity wallet) throws Exception {
		click(wallet, R.id.btnMoneySetting);
		Activity settings = AppRun.next(wallet);
		AppRun.settle();
		return settings;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void walletAndSettings() throws Exception {
		Activity wallet = wallet("13790000001", 1250);
		// 1250 cents shows as ￥12.5, with no trailing zero. With no member card bound, the member
		// name is empty.
		assertEquals("￥12.5", text(wallet, R.id.tvBalance));
		assertEquals("", text(wallet, R.id.tvMemberName));

		Activity settings = settings(wallet);
		assertEquals("￥12.5", text(settings, R.id.tvBalance));
		// Without a pay password only the set entry is visible; the modify and find entries appear
		// once a password exists.
		assertTrue(shown(settings, R.id.llSetPayPassword));
		assertFalse(shown(settings, R.id.llModifyPayPassword) || shown(settings, R.id.llFindPayPassword));
		click(settings, R.id.llCharge);
		// started(...) gives the class name of the activity that the click started.
		assertEquals(Charge.class.getName(), started(settings));
		click(wallet, R.id.btnDetail);
		assertEquals(ChargeDetail.class.getName(), started(wallet));
		click(wallet, R.id.llRedEnvRecord);
		assertEquals(RedEnvRecord.class.getName(), started(wallet));
	}

	@Test
	public void payPasswordSetModifyAndForgot() throws Exception {
		String phone = "13790000002";
		Activity wallet = wallet(phone, 0);
		Activity settings = settings(wallet);
		click(settings, R.id.llSetPayPassword);
		Activity set = AppRun.next(settings);
		for (String p : new String[] { "123456", "123456", "654321" }) {
			typePassword(set.getWindow().getDecorView(), p); // a match, then the second entry typed again
		}
		// The mismatch shows in a dialog and keeps OK disabled; two more matching entries then
		// enable it.
		assertEquals("两次输入的密码不一致", dialogMessage());
		assertFalse(set.findViewById(R.id.btnOk).isEnabled());
		typePassword(set.getWindow().getDecorView(), "123456");
		typePassword(set.getWindow().getDecorView(), "123456");
		click(set, R.id.btnOk);
		AppRun.settle();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		// The stored user now records that a pay password exists, which changes which settings
		// entries are shown.
		assertTrue(Config.getInstance(set).getUser().isHadPayPassword());

		// Settings is opened again from the wallet so that it reads the new state.
		settings = settings(wallet);
		assertFalse(shown(settings, R.id.llSetPayPassword));
		click(settings, R.id.llModifyPayPassword);
		Activity modify = AppRun.next(settings);
		// The old password 000000 is wrong, since 123456 was set, and 111111 is the new one twice.
		// The server refuses the change and the screen stays open.
		for (String p : new String[] { "000000", "111111", "111111" }) {
			typePassword(modify.getWindow().getDecorView(), p);
		}
		click(modify, R.id.btnOk);
		AppRun.settle();
		assertEquals("原支付密码错误", dialogMessage());
		assertFalse(modify.isFinishing());

		click(settings, R.id.llFindPayPassword);
		Activity find = AppRun.next(settings);
		// The phone number is masked down to its first three and last four digits.
		assertEquals("137****0002", text(find, R.id.tvPhone));
		assertFalse(find.findViewById(R.id.btnOk).isEnabled());
		click(find, R.id.btnGetVerifycode);
		AppRun.settle();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.etVerifycode)).setText(AppRun.sms(phone));
		click(find, R.id.btnOk);
		Activity reset = AppRun.next(find);
		typePassword(reset.getWindow().getDecorView(), "222222");
		typePassword(reset.getWindow().getDecorView(), "222222");
		click(reset, R.id.btnOk);
		AppRun.settle();
		assertTrue(reset.isFinishing());
		Accounts.Account a = MsgsScreens.account(Config.getInstance(reset).getUser());
		// The server wallet is asked to check the MD5 hash of the reset password.
		AppRun.server().wallet.checkPayPassword(a, Md5Util.md5("222222"));
	}

	@Test
	public void memberCardBindAndRecords() throws Exception {
		// issueCard returns the card's password, which is typed below with its dashes removed.
		String password = AppRun.server().wallet.issueCard("银卡", 30000, 365);
		Activity wallet = wallet("13790000003", 0);
		click(wallet, R.id.llMemberCard);
		Activity add = AppRun.next(wallet);
		AppRun.settle();
		assertEquals(MemberCardAddActivity.class, add.getClass());
		assertTrue(text(add, R.id.tvCardSpec).contains("12位卡密"));
		click(add, R.id.llAddCard);
		Activity bind = AppRun.next(add);
		EditText entry = (EditText) bind.findViewById(R.id.tvCartPswd);
		// An all-zero password is refused with a dialog before the real one is typed.
		entry.setText("000000000000");
		click(bind, R.id.btnBind);
		AppRun.settle();
		assertEquals("卡密错误", dialogMessage());
		entry.setText(password.replace("-", ""));
		click(bind, R.id.btnBind);
		AppRun.settle();
		Activity record = AppRun.next(bind);
		AppRun.settle();
		assertEquals(MemberCardRecord.class, record.getClass());
		assertTrue(AppRun.describe(record), AppRun.describe(record).contains("银卡"));
		// returnResult hands each screen's result back to the one that opened it. The add screen
		// then finishes, and the wallet shows the card's name.
		MsgsScreens.returnResult(add, bind);
		assertTrue(add.isFinishing());
		MsgsScreens.returnResult(wallet, add);
		AppRun.settle();
		assertEquals("银卡", text(wallet, R.id.tvMemberName));

		Accounts.Account a = MsgsScreens.account(Config.getInstance(wallet).getUser());
		// An invalidTime of 1 makes the card count as expired, so it appears on the invalid-card
		// record.
		AppRun.server().wallet.cards(a).get(0).invalidTime = 1; // a year later
		click(record, R.id.btnInvalidCard);
		Activity invalid = AppRun.next(record);
		AppRun.settle();
		assertEquals(MemberCardInvalidRecord.class, invalid.getClass());
		assertTrue(AppRun.describe(invalid), AppRun.describe(invalid).contains("银卡"));
	}
}
