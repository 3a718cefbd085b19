package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.utils.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps that the account tests share: the person's taps and typing, and the server's side. */
final class AccountSteps {
	private static final Random RANDOM = new Random();

	private AccountSteps() {
	}

	/** A phone number that no earlier test used (the server lives as long as the test JVM). */
	static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The invite code that the server printed when it started. */
	static String invite() throws Exception {
		return last(AppRun.server().log(), "invite code: (\\d+)");
	}

	/** The last SMS code that the server printed for the phone. */
	static String sms(String phone) throws Exception {
		return last(AppRun.server().log(), "code for " + phone + ": (\\d+)");
	}

	private static String last(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		String found = null;
		while (m.find()) {
			found = m.group(1);
		}
		return found;
	}

	/** A request made to the server from outside the app (another device), as the app sends it. */
	static JSONObject call(String endpoint, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().base() + endpoint).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(form.toString().getBytes(StandardCharsets.UTF_8));
		os.close();
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Signs the phone up on the server (not through the app). */
	static void signedUp(String phone, String password) throws Exception {
		assertEquals("0", call("GetRegisteCode", "phoneNum", phone, "inviteCode", invite()).getString("code"));
		assertEquals("0", call("register", "phoneNum", phone, "registeCode", sms(phone), "password",
				Md5Util.md5(password), "inviteCode", invite(), "name", "Ann").getString("code"));
	}

	/** Signs the phone up on the server and ends its first-run guide there, as InfoGuide4 does (a space). */
	static void onboarded(String phone, String password) throws Exception {
		signedUp(phone, password);
		String token = call("login", "phoneNum", phone, "password", Md5Util.md5(password))
				.getJSONObject("data").getJSONObject("token").getString("accessToken");
		assertEquals("0", call("updateUserProfile", "accessToken", token, "spaceId", "101").getString("code"));
	}

	/** Starts the app (a fresh start of its process) and goes from Welcome to Login. */
	static Activity loginScreen() throws Exception {
		AppRun.install();
		Activity welcome = AppRun.next(AppRun.launch());
		click(welcome, R.id.btnWelcomeLogin);
		return AppRun.next(welcome);
	}

	/** Logs in through the app's Login screen; returns the Login screen. */
	static Activity loggedIn(String phone, String password) throws Exception {
		Activity login = loginScreen();
		type(login, R.id.etPhonenumber, phone);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		settle();
		assertNotNull(Config.getInstance(login).getUser());
		return login;
	}

	/**
	 * Setup, reached as a person reaches it: the main screen that Login opened (for a user past the
	 * first-run guide), its Me tab, the settings row.
	 */
	static Activity setup(Activity login) throws Exception {
		Intent main = lastStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		settle();
		((ViewGroup) home.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		settle();
		click(home, R.id.llSetup);
		Activity setup = AppRun.next(home);
		AppRun.settle(100);
		return setup;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the dialog shown last (NormalDialog). */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/**
	 * The intent of the activity started last (null: none since the last look). Robolectric keeps one
	 * list of started activities for the whole app and hands out the newest first; this empties it.
	 */
	static Intent lastStarted(Activity a) {
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null) {
			// older ones
		}
		return last;
	}

	/** The class name of the activity started last (null: none since the last look). */
	static String started(Activity a) {
		Intent i = lastStarted(a);
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** Runs the main looper until the app's requests have come back and their answers were handled. */
	static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		do {
			AppRun.settle(200);
			while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			AppRun.settle(300);
		} while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end);
	}
}
