package com.seldator.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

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

	/**
	 * Signs a user in as the app would leave it after sign-up (or login, if the phone is known) and
	 * onboarding: the account is made through the stand-in server's own endpoints (invite and SMS codes
	 * from its log; password "secret1"), given a space (spaceId, e.g. 101, through updateUserProfile;
	 * 0: none) and stored in Config, with the guide done as InfoGuide4 leaves it. Call after install().
	 */
	public static com.seldator.space.bean.User signIn(String phone, String name, int spaceId) throws Exception {
		String password = com.seldator.space.utils.Md5Util.md5("secret1");
		com.alibaba.fastjson.JSONObject r = call("login", "phoneNum", phone, "password", password);
		if (!"0".equals(r.getString("code"))) {
			String invite = server().log().replaceAll("(?s).*invite code: (\\d+).*", "$1");
			call("GetRegisteCode", "phoneNum", phone, "inviteCode", invite);
			String code = server().log().replaceAll("(?s).*code for " + phone + ": (\\d+).*", "$1");
			r = call("register", "phoneNum", phone, "inviteCode", invite, "registeCode", code, "name", name,
					"password", password);
		}
		String token = r.getJSONObject("data").getJSONObject("token").getString("accessToken");
		if (spaceId != 0) {
			r = call("updateUserProfile", "accessToken", token, "spaceId", String.valueOf(spaceId));
		}
		com.seldator.space.bean.User user = com.alibaba.fastjson.JSON.parseObject(r.getString("data"),
				com.seldator.space.bean.User.class);
		user.setFouceGuide(false);
		Config conf = Config.getInstance(RuntimeEnvironment.getApplication());
		conf.setUser(user);
		conf.saveConfig();
		return user;
	}

	/**
	 * Logs in through the app's own screens: the account is made as signIn makes it (the server's
	 * register flow; a space spaceId, which ends the first-run guide on the server), the stored login
	 * is cleared, the app is launched (with the deep link, if not null) and Welcome -> Login is
	 * followed: the phone and the password "secret1" are typed and Login is tapped. Returns the
	 * screen that Login opened (MainActivity; InfoGuide for spaceId 0), started. Call after install().
	 */
	public static Activity loginThroughApp(String phone, String name, int spaceId, android.net.Uri deepLink)
			throws Exception {
		signIn(phone, name, spaceId);
		Config.getInstance(RuntimeEnvironment.getApplication()).clearToken();
		Activity welcome = next(launch(deepLink));
		welcome.findViewById(R.id.btnWelcomeLogin).performClick();
		Activity login = next(welcome);
		((TextView) login.findViewById(R.id.etPhonenumber)).setText(phone);
		((TextView) login.findViewById(R.id.etPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		settle(2000);
		Activity main = next(login);
		settle(2000);
		return main;
	}

	/** A request to the stand-in server (a POST form, as the app sends it); the whole JSON answer. */
	public static com.alibaba.fastjson.JSONObject call(String endpoint, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().base() + endpoint)
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		java.io.InputStream in = c.getInputStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return com.alibaba.fastjson.JSON.parseObject(out.toString("UTF-8"));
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

	/** Lets the main looper run the given milliseconds of timers, with time for worker threads. */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t <= ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
