package com.seldator.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Runs the app under Robolectric as Android would: installed, launched, its timers let run. */
public final class AppRun {
	private static StandInServer server;

	private AppRun() {
	}

	/**
	 * The stand-in server, started once per test JVM on the port that the build reserved
	 * (system properties standin.port and seldator.server, which the app's Urls reads).
	 */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer(Integer.getInteger("standin.port", 8080)).start();
		}
		return server;
	}

	/**
	 * Grants what installing grants (every permission that the manifest asks for) and clears what an
	 * earlier test left in the app's static state, as a fresh install would have it.
	 */
	public static void install() throws Exception {
		server();
		setStatic(Config.class, "instance", null);
		setStatic(com.seldator.space.activity.Splash.class, "TempValue", null);
		GApp.isWifiTip = true;
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The invite code that the server printed when it started. */
	public static String invite() throws Exception {
		return lastInLog("invite code: (\\d+)");
	}

	/** The last SMS code that the server printed for the phone. */
	public static String sms(String phone) throws Exception {
		return lastInLog("code for " + phone + ": (\\d+)");
	}

	private static String lastInLog(String regex) throws Exception {
		Matcher m = Pattern.compile(regex).matcher(server().log());
		String found = null;
		while (m.find()) {
			found = m.group(1);
		}
		return found;
	}

	/**
	 * The user's account on the stand-in server, made through its own endpoints as another device
	 * would: signed up (invite and SMS codes from its log; password "secret1"), or logged in if the
	 * phone is known, and given a space (spaceId, e.g. 101, through updateUserProfile, which ends the
	 * first-run guide on the server; 0: none). Nothing is stored in the app.
	 */
	public static User account(String phone, String name, int spaceId) throws Exception {
		String password = Md5Util.md5("secret1");
		JSONObject r = call("login", "phoneNum", phone, "password", password);
		if (!"0".equals(r.getString("code"))) {
			ok(call("GetRegisteCode", "phoneNum", phone, "inviteCode", invite()));
			r = ok(call("register", "phoneNum", phone, "inviteCode", invite(), "registeCode", sms(phone), "name",
					name, "password", password));
		}
		if (spaceId != 0) {
			String token = r.getJSONObject("data").getJSONObject("token").getString("accessToken");
			r = ok(call("updateUserProfile", "accessToken", token, "spaceId", String.valueOf(spaceId)));
		}
		return JSON.parseObject(r.getString("data"), User.class);
	}

	private static JSONObject ok(JSONObject answer) {
		if (!"0".equals(answer.getString("code"))) {
			throw new AssertionError("refused: " + answer);
		}
		return answer;
	}

	/**
	 * Signs a user in as the app would leave it after login and onboarding: the account as account()
	 * makes it, stored in Config with the guide done as InfoGuide4 leaves it, and logged in to chat
	 * (IMHelper.loginEMChat). Call after install().
	 */
	public static User signIn(String phone, String name, int spaceId) throws Exception {
		User user = account(phone, name, spaceId);
		user.setFouceGuide(false);
		Config conf = Config.getInstance(RuntimeEnvironment.getApplication());
		conf.setUser(user);
		conf.saveConfig();
		final CountDownLatch chat = new CountDownLatch(1);
		EMClient.getInstance().login(user.getToken().getImAccount(), user.getToken().getImPassword(), new EMCallBack() {
			public void onSuccess() {
				chat.countDown();
			}

			public void onError(int code, String error) {
				chat.countDown();
			}

			public void onProgress(int progress, String status) {
			}
		});
		chat.await(5, TimeUnit.SECONDS);
		return user;
	}

	/** A request to the stand-in server (a POST form, as the app sends it); the whole JSON answer. */
	public static JSONObject call(String endpoint, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().base() + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getInputStream();
		try {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** Sends the manifest's launcher intent, lets the start timers run and returns the launched activity. */
	public static Activity launch() throws Exception {
		return launch(null);
	}

	/** As launch(), with the launcher intent given extra data (a deep link). */
	public static Activity launch(android.net.Uri data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (data != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(data);
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(2000);
		return activity;
	}

	/**
	 * Lets the main looper run the given milliseconds of timers, with time for worker threads: the app's
	 * requests (AsyncTask's pool) are given as long in real time to come back.
	 */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (long t = 0; t <= ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
			while (requesting() && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's requests have come back and their answers were handled (20 s at most). */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		do {
			settle(500);
		} while (requesting() && System.currentTimeMillis() < end);
	}

	private static boolean requesting() {
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
	}

	/** Takes the device off mobile data and Wi-Fi, or puts it back on Wi-Fi, as the app's network check sees it. */
	public static void network(boolean on) {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, state);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(on ? wifi : null);
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity's class name and the texts a person sees on it, one a line. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (s != null && s.length() > 0) {
				sb.append("  ").append(s).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
