// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
// The chat service can't be had: its part is played by the app's stand-in server (stubs/standin/Chat),
// found through the same setting as the app's server (system property "seldator.server").
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.util.EMLog;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Entry point of the chat SDK. Login checks the IM account and password with the relay, which then
 * is asked every second for the messages that arrived; the login is kept on the device and made again
 * when the app starts (EaseUI.init), as the SDK's automatic login does.
 */
public class EMClient {
	/** 101: empty user name; 202: account or password refused; as the SDK's EMError. */
	private static final int INVALID_USER_NAME = 101, USER_AUTHENTICATION_FAILED = 202;
	private static final long POLL_MS = 1000;

	private static EMClient instance;

	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private Context context;
	private Handler handler;
	private volatile String currentUser, password;

	/** Asks the relay for what arrived, on a worker thread, then again a second later. */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			final String me = currentUser;
			if (me == null) {
				return;
			}
			execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject data = call("imReceive");
						if (me.equals(currentUser)) {
							chatManager.received(data.getJSONArray("list"), new File(context.getFilesDir(), "hyphenate/voice"));
						}
					} catch (Exception e) {
						EMLog.d("EMClient", "receive: " + e);
					}
				}
			});
			handler.postDelayed(this, POLL_MS);
		}
	};

	private EMClient() {
	}

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	/**
	 * Starts the SDK in the app's process (EaseUI.init calls it); a new application context is a new
	 * process. A login kept on the device is taken up again.
	 */
	public synchronized void init(Context appContext) {
		if (appContext == context) {
			return;
		}
		context = appContext;
		handler = new Handler(Looper.getMainLooper());
		currentUser = null;
		chatManager.reset();
		SharedPreferences prefs = prefs();
		if (prefs.contains("user")) {
			loggedIn(prefs.getString("user", ""), prefs.getString("password", ""));
		}
	}

	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	/**
	 * The logged-in account (lowercase), or null.
	 */
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Checks the account with the relay on a worker thread; the callback is told there.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(INVALID_USER_NAME, "Username is empty");
			return;
		}
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					call("imLogin", "username", username, "password", password);
				} catch (Exception e) {
					callback.onError(USER_AUTHENTICATION_FAILED, e.getMessage());
					return;
				}
				String user = EMChatManager.key(username);
				prefs().edit().putString("user", user).putString("password", password).commit();
				loggedIn(user, password);
				callback.onSuccess();
			}
		});
	}

	private synchronized void loggedIn(String user, String password) {
		this.password = password;
		currentUser = user;
		chatManager.open(new File(context.getFilesDir(), "hyphenate/" + user + ".json"));
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	public synchronized void logout(boolean unbindToken) {
		currentUser = null;
		password = null;
		if (handler != null) {
			handler.removeCallbacks(poll);
			prefs().edit().clear().commit();
		}
		chatManager.open(null);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
	}

	/** Runs the work on the pool that the app's own requests use. */
	void execute(Runnable work) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(work);
	}

	/**
	 * A relay call as the logged-in user (or the one given by "username" and "password"); its data,
	 * or an exception with the relay's refusal.
	 */
	JSONObject call(String endpoint, String... nameValues) throws Exception {
		String base = System.getProperty("seldator.server", "http://127.0.0.1:8080/");
		StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(String.valueOf(currentUser), "UTF-8")
				+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8"));
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getInputStream();
		JSONObject answer;
		try {
			answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		if (!"0".equals(answer.optString("code"))) {
			throw new Exception(answer.optString("message"));
		}
		return answer.optJSONObject("data");
	}
}
