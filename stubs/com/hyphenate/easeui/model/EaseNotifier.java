// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Posts one status-bar notification for new messages, counting messages and senders since the
 * last reset; the texts, icon and tap intent come from the app's EaseNotificationInfoProvider.
 */
public class EaseNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_messages";

	private final Context appContext;
	private final NotificationManager notificationManager;
	private EaseNotificationInfoProvider notificationInfoProvider;
	private int notificationNum = 0;
	private final Set<String> fromUsers = new HashSet<String>();

	public EaseNotifier(Context appContext) {
		this.appContext = appContext;
		this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
		this.notificationInfoProvider = provider;
	}

	public synchronized void onNewMsg(EMMessage message) {
		EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
		if (settings != null && !settings.isMsgNotifyAllowed(message)) {
			return;
		}
		notificationNum++;
		fromUsers.add(message.getFrom());

		String label = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		String title = label;
		String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
		String summary = ticker;
		int smallIcon = appContext.getApplicationInfo().icon;
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (notificationInfoProvider != null) {
			String customTitle = notificationInfoProvider.getTitle(message);
			if (customTitle != null) {
				title = customTitle;
			}
			String customTicker = notificationInfoProvider.getDisplayedText(message);
			if (customTicker != null) {
				ticker = customTicker;
			}
			String customSummary = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
			if (customSummary != null) {
				summary = customSummary;
			}
			int customIcon = notificationInfoProvider.getSmallIcon(message);
			if (customIcon != 0) {
				smallIcon = customIcon;
			}
			Intent customIntent = notificationInfoProvider.getLaunchIntent(message);
			if (customIntent != null) {
				intent = customIntent;
			}
		}
		if (smallIcon == 0) {
			smallIcon = android.R.drawable.stat_notify_chat;
		}
		if (intent == null) {
			intent = new Intent();
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(smallIcon).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(title).setTicker(ticker).setContentText(summary).setContentIntent(pendingIntent);
		// This stub only posts the notification; EaseUI's notifier also plays a tone and vibrates
		// as the settings provider allows, while isMsgSoundAllowed and isMsgVibrateAllowed are
		// never asked here.
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Clears the counts and removes the notification.
	 */
	public synchronized void reset() {
		notificationNum = 0;
		fromUsers.clear();
		notificationManager.cancel(NOTIFY_ID);
	}

	public interface EaseNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}
}
