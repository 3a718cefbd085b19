/*
 * Reacts to call broadcasts: an outgoing call is only logged, while any other action registers a
 * call-state listener that remembers the ringing number and opens WebLoadUrlActiviy with it once
 * the phone goes idle. The ringing number and the registered listener are static, so the receiver
 * objects made for separate broadcasts share them. onReceive must run first on an instance, since
 * openUI, saveContract and sendNofiaction use the context and notification manager it stores.
 */
package com.seldator.space.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldator.space.R;
import com.seldator.space.activity.WebLoadUrlActiviy;

@SuppressWarnings("deprecation")
public class PhoneReceiver extends BroadcastReceiver {
	private String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private NotificationManager nm;
	private Notification notification;

	@Override
	public void onReceive(Context context, final Intent intent) {
		System.out.println("action" + intent.getAction());
		// Kept for openUI, which the listener calls later, after onReceive has returned.
		mContext = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification();
		notification.icon = R.drawable.ic_add;
		notification.tickerText = "一个通知";
		notification.when = System.currentTimeMillis();

		// Only this exact action counts as outgoing; every other action delivered here takes the
		// incoming path.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 如果是拨打电话
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.d(TAG, "call OUT:" + phoneNumber);
		} else {
			// 如果是来电
			TelephonyManager mTelManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Each incoming-call broadcast registers this instance's own listener object again,
			// after the listener registered by the previous broadcast is removed.
			if (registeredListener != null) {
				mTelManager.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
			}
			registeredListener = telStateListener;
			mTelManager.listen(telStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);// 监听电话状态

		}
	}

	/**
	 * Gives one UI launch per rung call: RINGING records the number, OFFHOOK changes nothing, and
	 * IDLE opens the UI only if a number was recorded. Example: RINGING, OFFHOOK, then IDLE opens
	 * the UI once with that number; a call that never rang leaves phone1 null, so IDLE does
	 * nothing.
	 */
	PhoneStateListener telStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: {
				System.out.println("挂断:" + incomingNumber);

				if (phone1 != null) {
					openUI(phone1);
					// Cleared so further IDLE reports without a new RINGING do not reopen the UI.
					phone1 = null;
				}
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {
				System.out.println("响铃:" + incomingNumber);
				phone1 = incomingNumber;

				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				System.out.println("接听:" + incomingNumber);

				break;
			}
			}
		}
	};

	static String phone1 = null;

	/**
	 * The listener currently registered with the TelephonyManager, shared by every instance.
	 */
	static PhoneStateListener registeredListener = null;

	public void saveContract(String name, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}

		// Each setType call replaces the previous type, so only the raw_contact type is sent.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		intent.putExtra("name", name);

		// 设置电话人联系号码类型：手机
		intent.putExtra("phone_type", 2);

		// 手机号码
		intent.putExtra("phone", phone);
		// NEW_TASK is needed because the stored context comes from a receiver, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	public void openUI(String phone) {
		Intent intent = new Intent(mContext, WebLoadUrlActiviy.class);
		intent.putExtra("URL", "https://www.baidu.com");
		intent.putExtra("text", phone);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	public void sendNofiaction() {
		Notification.Builder build = new Notification.Builder(mContext)
				.setContentTitle("New mail from ").setContentText("gmail")
				.setSmallIcon(R.drawable.ic_arrow_down);
		Notification noti = build.build();
		// Posting with id 0 replaces any earlier notification this app posted under that id.
		nm.notify(0, noti);
	}

}
