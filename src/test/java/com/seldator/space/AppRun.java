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
