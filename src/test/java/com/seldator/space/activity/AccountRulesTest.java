/*
 * Checks the rules behind the account screens. These are the local input checks that stop a
 * request before it is sent, the server's replies about invite and SMS codes, the countdown on the
 * code button, login expiry at start-up, the three kinds of refused login, and the message shown
 * without a network. Tests reach screens as a person does or, where only one screen matters, build
 * it directly with the intent the previous screen would send. Two tests shorten the server's
 * static token lifetime, Accounts.tokenSeconds, and restore it in a finally block because that
 * setting outlives each test.
 */
package com.seldator.space.activity;

import static com.seldator.space.AppRun.account;
import static com.seldator.space.AppRun.call;
import static com.seldator.space.AppRun.settle;
import static com.seldator.space.AppRun.sms;
import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.dialogMessage;
import static com.seldator.space.activity.AccountSteps.loggedIn;
import static com.seldator.space.activity.AccountSteps.loginScreen;
import static com.seldator.space.activity.AccountSteps.newPhone;
import static com.seldator.space.activity.AccountSteps.started;
import static com.seldator.space.activity.AccountSteps.text;
import static com.seldator.space.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** The rules the account jobs rest on: input checks, invite and SMS codes, login expiry, errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * Starts the app fresh, goes from the launcher to Welcome and taps its register button;
	 * returns the register screen.
	 */
	private static Activity registerScreen() throws Exception {
		AppRun.install();
		Activity welcome = AppRun.next(AppRun.launch());
		click(welcome, R.id.btnWelcomeRegister);
		return AppRun.next(welcome);
	}

	@Test
	public void signUpInputIsCheckedBeforeAsking() throws Exception {
		String phone = newPhone();
		Activity register = registerScreen();
		// Seven digits is refused before any request is sent.
		type(register, R.id.etPhonenumber, "1390000");
		click(register, R.id.btnGetVerifycode);
		AppRun.settle(100);
		assertEquals("请输入正确的手机号码", dialogMessage());
		// With a valid phone but an empty invite code, the invite check fails next, so the phone
		// is checked first.
		type(register, R.id.etPhonenumber, phone);
		click(register, R.id.btnGetVerifycode);
		AppRun.settle(100);
		assertEquals("请输入正确的邀请码", dialogMessage());
		// The next button enables only at six code digits; five leaves it off.
		type(register, R.id.etVerifycode, "12345");
		assertFalse(register.findViewById(R.id.btnNext).isEnabled());
		type(register, R.id.etVerifycode, "123456");
		assertTrue(register.findViewById(R.id.btnNext).isEnabled());

		// Builds SetPassword directly with the extras the register screen passes, since reaching
		// it normally needs codes from the server. These values never go out because both checks
		// below fail first.
		Intent intent = new Intent(register, SetPassword.class).putExtra("phonenumber", phone)
				.putExtra("invitecode", "1").putExtra("verifycode", "123456");
		Activity setPassword = Robolectric.buildActivity(SetPassword.class, intent).setup().get();
		type(setPassword, R.id.etName, "Ann");
		type(setPassword, R.id.etPassword, "12345");
		click(setPassword, R.id.btnNext);
		AppRun.settle(100);
		assertEquals("密码为6到16位字母或数字", dialogMessage());
		// A name of only a space counts as no name.
		type(setPassword, R.id.etName, " ");
		type(setPassword, R.id.etPassword, "secret1");
		click(setPassword, R.id.btnNext);
		AppRun.settle(100);
		assertEquals("请输入有效的昵称", dialogMessage());
		// No request carried this phone, so every check above ran inside the app.
		assertFalse(AppRun.server().log().contains(phone));
	}

	@Test
	public void inviteAndSmsCodesAreChecked() throws Exception {
		String phone = newPhone();
		Activity register = registerScreen();
		type(register, R.id.etPhonenumber, phone);
		type(register, R.id.etInviteCode, "x1");
		click(register, R.id.btnGetVerifycode);
		settle();
		// The server refuses an unknown invite code, and the button returns to its normal label
		// with no countdown.
		assertEquals("邀请码无效", dialogMessage());
		assertTrue(register.findViewById(R.id.btnGetVerifycode).isEnabled());
		assertEquals("获取验证码", text(register, R.id.btnGetVerifycode));

		// Each user's own invite code lets others sign up.
		String invite = account(newPhone(), "Ann", 0).getInviteCode();
		type(register, R.id.etInviteCode, invite);
		click(register, R.id.btnGetVerifycode);
		settle();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// The countdown ticks once a second, the refused try before it notwithstanding, then ends.
		AppRun.settle(10000);
		// Ten seconds after the send the label should read near 50; accepting 46 to 50 leaves
		// slack for ticks around the settle.
		assertTrue(text(register, R.id.btnGetVerifycode), text(register, R.id.btnGetVerifycode).matches("重新获取\\((4[6-9]|50)\\)"));
		// 52 more seconds carry the count past zero, which restores the label and enables the
		// button.
		AppRun.settle(52000);
		assertEquals("获取验证码", text(register, R.id.btnGetVerifycode));
		assertTrue(register.findViewById(R.id.btnGetVerifycode).isEnabled());

		// Adds one to the real code and keeps six digits so the button stays enabled: 123456 gives
		// 123457, and 999999 wraps to 000000.
		String wrong = String.format("%06d", (Integer.parseInt(sms(phone)) + 1) % 1000000);
		type(register, R.id.etVerifycode, wrong);
		click(register, R.id.btnNext);
		settle();
		assertEquals("验证码错误", dialogMessage());
		// A wrong code starts no further screen.
		assertNull(started(register));
	}

	@Test
	public void anExpiredLoginStartsAtWelcome() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 0);
		// Logs in with a one-second token and restores the lifetime even if login fails, since
		// later tests share the static setting.
		long lifetime = Accounts.tokenSeconds;
		Accounts.tokenSeconds = 1;
		try {
			waitTillExpired(loggedIn(phone, null));
		} finally {
			Accounts.tokenSeconds = lifetime;
		}
		AppRun.install();
		// At start-up an expired stored login is not used, so the launcher goes to Welcome instead
		// of past it.
		assertEquals(Welcome.class.getName(), started(AppRun.launch()));
	}

	private static void waitTillExpired(Context context) throws InterruptedException {
		// Polls tokenExpire up to 100 times 50 ms, 5 s in all, and returns as soon as the app sees
		// the token as expired; the caller's asserts then check the outcome.
		for (int i = 0; i < 100 && !Config.getInstance(context).tokenExpire(); i++) {
			Thread.sleep(50);
		}
	}

	/** The feedback screen of a freshly logged-in user, started with the intent Setup sends. */
	private static Activity feedbackScreen(String phone) throws Exception {
		account(phone, "Ann", 0);
		Activity login = loggedIn(phone, null);
		// Builds FeedBack directly from the Login screen with the plain intent Setup sends,
		// skipping the main screen.
		return Robolectric.buildActivity(FeedBack.class, new Intent(login, FeedBack.class)).setup().get();
	}

	/** Sends feedback; the server refuses the login: the app forgets it and opens Login. */
	private static void assertSentToLogin(Activity feedback, String message) throws Exception {
		type(feedback, R.id.etFeedback, "ok");
		click(feedback, R.id.btnSubmit);
		settle();
		// A refused login opens Login, clears the stored user, shows the matching toast and closes
		// the feedback screen.
		assertEquals(Login.class.getName(), started(feedback));
		assertNull(Config.getInstance(feedback).getUser());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void refusedLoginsSendTheUserToLogin() throws Exception {
		// 104: the app's own login ran out, so it sends no token that the server knows.
		String phone = newPhone();
		// The token is issued while the lifetime is one second, and the lifetime is restored
		// before waiting, so only this login is short.
		long lifetime = Accounts.tokenSeconds;
		Accounts.tokenSeconds = 1;
		Activity feedback;
		try {
			feedback = feedbackScreen(phone);
		} finally {
			Accounts.tokenSeconds = lifetime;
		}
		// Waits until the app itself treats the token as expired.
		waitTillExpired(feedback);
		assertSentToLogin(feedback, "登录信息无效，请重新登录");

		// 105: the server ended the login while the app still holds it.
		phone = newPhone();
		feedback = feedbackScreen(phone);
		// Ends the login on the server only; the app still holds a token it treats as valid.
		AppRun.server().accounts.expireLogin(phone);
		assertSentToLogin(feedback, "登录已过期，请重新登录");

		// 106: a login on another device replaced this one.
		phone = newPhone();
		feedback = feedbackScreen(phone);
		// A direct login through the server API with the same password replaces the app's login,
		// so the app's token is refused.
		assertEquals("0", call("login", "phoneNum", phone, "password", Md5Util.md5("secret1")).getString("code"));
		assertSentToLogin(feedback, "账号已在其他设备登录，请重新登录");
	}

	@Test
	public void noNetworkSaysSo() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 0);
		Activity login = loginScreen(null);
		// The network goes off only after the login screen is up, so only the login request meets
		// it.
		AppRun.network(false);
		type(login, R.id.etPhonenumber, phone);
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		settle();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(Config.getInstance(login).getUser());
		// No dialog message appears; the failure shows only the toast.
		assertNull(dialogMessage());
	}
}
