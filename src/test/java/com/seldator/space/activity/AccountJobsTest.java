/*
 * Drives each account job the way a person would. Every test starts the app from its launcher and
 * walks its screens by typing into fields and clicking views through AccountSteps. It lets the
 * pending work run with AppRun.settle, then checks what the app stored in Config, which screen it
 * started, the toast or dialog it showed, and what the server now accepts. Each test takes a fresh
 * random phone number because the server keeps its accounts for the whole test run. Where a job
 * needs an existing user, AppRun.account sets one up before the app starts.
 */
package com.seldator.space.activity;

import static com.seldator.space.AppRun.account;
import static com.seldator.space.AppRun.call;
import static com.seldator.space.AppRun.invite;
import static com.seldator.space.AppRun.settle;
import static com.seldator.space.AppRun.sms;
import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.dialogMessage;
import static com.seldator.space.activity.AccountSteps.loggedIn;
import static com.seldator.space.activity.AccountSteps.loginScreen;
import static com.seldator.space.activity.AccountSteps.newPhone;
import static com.seldator.space.activity.AccountSteps.setup;
import static com.seldator.space.activity.AccountSteps.started;
import static com.seldator.space.activity.AccountSteps.text;
import static com.seldator.space.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the app's start through its own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Test
	public void signUp() throws Exception {
		String phone = newPhone();
		AppRun.install();
		// The launcher screen hands on to Welcome when no login is stored; next gives the screen
		// that the given one started.
		Activity welcome = AppRun.next(AppRun.launch());
		click(welcome, R.id.btnWelcomeRegister);
		Activity register = AppRun.next(welcome);
		type(register, R.id.etPhonenumber, phone);
		type(register, R.id.etInviteCode, invite());
		click(register, R.id.btnGetVerifycode);
		// Runs the pending work so the request's reply has been handled before the asserts below
		// look for the toast and the countdown.
		settle();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		assertFalse(register.findViewById(R.id.btnGetVerifycode).isEnabled());
		// The label counts down in whole seconds. The pattern of 5 and one digit accepts 50 to 59,
		// e.g. 重新获取(59), so a tick or two during settle does not fail the test.
		assertTrue(text(register, R.id.btnGetVerifycode), text(register, R.id.btnGetVerifycode).matches("重新获取\\(5\\d\\)"));

		// sms(phone) supplies the code that makes this step pass.
		type(register, R.id.etVerifycode, sms(phone));
		click(register, R.id.btnNext);
		settle();
		Activity setPassword = AppRun.next(register);
		type(setPassword, R.id.etName, "Ann");
		type(setPassword, R.id.etPassword, "secret1");
		click(setPassword, R.id.btnNext);
		settle();

		// A stored user and a live token show that sign-up also logged in; the new account is sent
		// to InfoGuide rather than the main screen.
		User user = Config.getInstance(setPassword).getUser();
		assertEquals(phone, user.getPhone());
		assertEquals("Ann", user.getUserProfile().getName());
		assertFalse(Config.getInstance(setPassword).tokenExpire());
		assertEquals(InfoGuide.class.getName(), started(setPassword));
		// Sign-up also closes Welcome, not just the register screens.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void logIn() throws Exception {
		String phone = newPhone();
		// A third argument of 0 gives a user whom login sends to InfoGuide; the 101 used further
		// down reaches MainActivity, which setup() requires.
		account(phone, "Ann", 0);
		Activity login = loginScreen(null);
		type(login, R.id.etPhonenumber, phone);
		type(login, R.id.etPassword, "wrong12");
		click(login, R.id.btnLogin);
		settle();
		// A wrong password shows an error dialog and stores no user, and the same screen stays
		// usable for the retry below.
		assertEquals("手机号或密码错误", dialogMessage());
		assertNull(Config.getInstance(login).getUser());

		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		settle();
		assertEquals(phone, Config.getInstance(login).getUser().getPhone());
		assertEquals(InfoGuide.class.getName(), started(login));
		assertTrue(login.isFinishing());

		// The next start of the app goes past Welcome with the stored login.
		AppRun.install();
		assertEquals(InfoGuide.class.getName(), started(AppRun.launch()));
	}

	@Test
	public void forgotPassword() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 0);
		Activity login = loginScreen(null);
		type(login, R.id.etPhonenumber, phone);
		click(login, R.id.tvForgotpwd);
		Activity register = AppRun.next(login);
		assertEquals("忘记密码", text(register, R.id.tvTitle));
		// In forgot-password mode the invite field is hidden, and the code request goes out with
		// only the phone.
		assertEquals(View.GONE, register.findViewById(R.id.etInviteCode).getVisibility());
		click(register, R.id.btnGetVerifycode);
		settle();
		type(register, R.id.etVerifycode, sms(phone));
		click(register, R.id.btnNext);
		settle();

		Activity setPassword = AppRun.next(register);
		assertEquals("重置密码", text(setPassword, R.id.tvTitle));
		// Reset mode asks for no name, only the new password.
		type(setPassword, R.id.etPassword, "newpass1");
		click(setPassword, R.id.btnNext);
		settle();
		assertEquals(phone, Config.getInstance(setPassword).getUser().getPhone());
		assertFalse(Config.getInstance(setPassword).tokenExpire());
		assertEquals(InfoGuide.class.getName(), started(setPassword));
		// Code 8 refuses the old password and code 0 accepts the new one, which shows the server
		// changed it and not only the app.
		assertEquals("8", call("login", "phoneNum", phone, "password", Md5Util.md5("secret1")).getString("code"));
		assertEquals("0", call("login", "phoneNum", phone, "password", Md5Util.md5("newpass1")).getString("code"));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = newPhone();
		// 101 makes login land on MainActivity, the path setup() walks to reach Setup.
		account(phone, "Ann", 101);
		Activity setup = setup(loggedIn(phone, null));
		click(setup, R.id.llModifyPassword);
		Activity modify = AppRun.next(setup);
		type(modify, R.id.etPwd, "wrong12");
		type(modify, R.id.etNewPwd, "newpass1");
		click(modify, R.id.btnSave);
		settle();
		assertEquals("原密码错误", dialogMessage());
		// A wrong old password keeps the screen open so the user can retry.
		assertFalse(modify.isFinishing());

		type(modify, R.id.etPwd, "secret1");
		click(modify, R.id.btnSave);
		settle();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(modify.isFinishing());
		// Changing the password keeps the current login valid and the user stored.
		assertFalse(Config.getInstance(modify).tokenExpire());
		assertEquals(phone, Config.getInstance(modify).getUser().getPhone());
		assertEquals("8", call("login", "phoneNum", phone, "password", Md5Util.md5("secret1")).getString("code"));
		assertEquals("0", call("login", "phoneNum", phone, "password", Md5Util.md5("newpass1")).getString("code"));
	}

	@Test
	public void feedback() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 101);
		Activity setup = setup(loggedIn(phone, null));
		click(setup, R.id.llFeedback);
		Activity feedback = AppRun.next(setup);
		type(feedback, R.id.etFeedback, "好用 " + phone);
		// The counter shows typed characters over the 500 limit: three for the prefix and its
		// space plus eleven phone digits make 14.
		assertEquals("14/500", text(feedback, R.id.tvWords));
		click(feedback, R.id.btnSubmit);
		settle();
		// The server log holds the submitted text, and the phone inside it keeps this run's entry
		// apart from other tests' entries.
		assertTrue(AppRun.server().log().contains(": 好用 " + phone));
		assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
