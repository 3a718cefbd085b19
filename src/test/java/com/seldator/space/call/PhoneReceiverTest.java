/*
 * Checks that a phone call, once it ends, opens WebLoadUrlActiviy with the caller's number. The
 * first test confirms that the manifest registers PhoneReceiver for phone-state broadcasts. It
 * then sends one broadcast and moves the call through ringing, off-hook and idle only on the
 * shadow TelephonyManager. The second test broadcasts each state with its extras and checks that
 * exactly one page opens.
 */
package com.seldator.space.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.seldator.space.AppRun;
import com.seldator.space.activity.WebLoadUrlActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

	/** The manifest's receiver hears a call; when the call ends the page opens with the caller's number. */
	@Test
	public void callEndOpensThePageWithTheCaller() throws Exception {
		AppRun.install();
		AppRun.signIn("13610000015", "Ann", 101);
		AppRun.next(AppRun.launch());
		Application app = RuntimeEnvironment.getApplication();
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// queryBroadcastReceivers resolves the intent against the manifest, so the first match
		// names the receiver that gets the broadcast.
		assertEquals(PhoneReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(ringing, 0).get(0).activityInfo.name);

		// One broadcast with no extras. After it, the call states are only set on the shadow
		// TelephonyManager, and the page is still expected when the call goes idle.
		app.sendBroadcast(ringing);
		AppRun.settle(100);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		// The idle state carries an empty number, yet the page gets the number seen while ringing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebLoadUrlActiviy.class.getName(), page.getComponent().getClassName());
		assertEquals("13800138000", page.getStringExtra("text"));
		// The page's URL extra is a fixed address.
		assertEquals("https://www.baidu.com", page.getStringExtra("URL"));
	}

	/** A call rings, is answered and ends, each state broadcast: one page opens, with the caller's number. */
	@Test
	public void aCallOpensOnePageWithTheCaller() throws Exception {
		AppRun.install();
		AppRun.signIn("13610000021", "Ann", 101);
		AppRun.next(AppRun.launch());
		Application app = RuntimeEnvironment.getApplication();
		// Drains every activity the launch started, so the next one read is the page.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the launch opened
		}
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
				TelephonyManager.CALL_STATE_IDLE };
		String[] extras = { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK,
				TelephonyManager.EXTRA_STATE_IDLE };
		for (int i = 0; i < 3; i++) { // the state changes, then the system broadcasts it
			// The shadow's idle state has no number, while every broadcast carries the number as
			// its incoming-number extra.
			shadowOf(phone).setCallState(states[i], i < 2 ? "13800138001" : "");
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, extras[i])
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138001"));
			AppRun.settle(100);
		}

		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebLoadUrlActiviy.class.getName(), page.getComponent().getClassName());
		assertEquals("13800138001", page.getStringExtra("text"));
		// Three broadcasts arrive, but only the end of the call opens a page; a second started
		// activity fails here.
		assertNull("a second page", shadowOf(app).getNextStartedActivity());
	}
}
