// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * EaseUI's singleton: the notifier, the providers the app installs, and the chat screens in the
 * foreground (EaseChatFragment pushes its activity while resumed).
 */
public class EaseUI {
	private static EaseUI instance;

	private Context appContext;
	private EaseNotifier notifier;
	private EaseSettingsProvider settingsProvider;
	private EaseUserProfileProvider userProvider;
	private MyConstProfileProvider myConstProfileProvider;
	private EaseEmojiconInfoProvider emojiconInfoProvider;
	private final List<Activity> activityList = new ArrayList<Activity>();

	private EaseUI() {
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/**
	 * Starts the chat SDK (EMClient) and the notifier in the app's process; true (again on later calls).
	 */
	public synchronized boolean init(Context context, EMOptions options) {
		Context app = context.getApplicationContext();
		if (appContext != app) {
			appContext = app;
			notifier = new EaseNotifier(app);
			activityList.clear();
		}
		EMClient.getInstance().init(app);
		return true;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public boolean hasForegroundActivies() {
		return activityList.size() != 0;
	}

	public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
		this.settingsProvider = settingsProvider;
	}

	public EaseSettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
		this.userProvider = userProvider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public void setMyConstProfileProvider(MyConstProfileProvider myConstProfileProvider) {
		this.myConstProfileProvider = myConstProfileProvider;
	}

	public MyConstProfileProvider getMyConstProfileProvider() {
		return myConstProfileProvider;
	}

	public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider) {
		this.emojiconInfoProvider = emojiconInfoProvider;
	}

	public EaseEmojiconInfoProvider getEmojiconInfoProvider() {
		return emojiconInfoProvider;
	}

	public interface EaseSettingsProvider {
		boolean isMsgNotifyAllowed(EMMessage message);

		boolean isMsgSoundAllowed(EMMessage message);

		boolean isMsgVibrateAllowed(EMMessage message);

		boolean isSpeakerOpened();
	}

	/**
	 * Profiles of chat users; the two load methods fill a view (possibly later) with the user's
	 * avatar or nickname.
	 */
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);

		void loadUserAdver(Context context, String username, ImageView imageView);

		void loadUserNick(Context context, String username, TextView textView);
	}

	/**
	 * Custom (card) messages: the int attribute that marks them, and the tip shown instead of their
	 * raw text in digests.
	 */
	public interface MyConstProfileProvider {
		String getCustomStrTip();

		String getConstCustomAtr();
	}

	public interface EaseEmojiconInfoProvider {
		EaseEmojicon getEmojiconInfo(String emojiconIdentityCode);

		Map<String, Object> getTextEmojiconMapping();
	}
}
