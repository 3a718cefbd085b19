/*
 * Checks the update dialog that Splash shows when an earlier start has learned of a newer version
 * from the server. Each test sets system properties that describe the newer version, starts the
 * app twice so that the second start sees what the first one stored, then works the dialog's
 * buttons. The properties are cleared after each test.
 */
package com.seldator.space.activity;

import static com.seldator.space.AppRun.settle;
import static com.seldator.space.activity.AccountSteps.lastStarted;
import static com.seldator.space.activity.AccountSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update prompt at start: a newer version that an earlier start fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {
	@After
	public void serverVersionBack() {
		// Cleared after every test, pass or fail, because system properties live on in the JVM and
		// would make the next test see the update too.
		System.clearProperty("standin.versionCode");
		System.clearProperty("standin.version");
		System.clearProperty("standin.updateInfo");
		System.clearProperty("standin.versionForce");
	}

	/** Starts the app twice, as a person would: the first start learns of the new version. */
	private static Activity secondStart() throws Exception {
		AppRun.install();
		started(AppRun.launch());
		// The first launch only fetches and stores the version; settling lets its work finish
		// before the second install and launch, which then shows the prompt.
		settle();
		AppRun.install();
		return AppRun.launch();
	}

	@Test
	public void updatePromptAtStart() throws Exception {
		System.setProperty("standin.versionCode", "2");
		System.setProperty("standin.version", "1.1");
		System.setProperty("standin.updateInfo", "新的频道");
		Activity splash = secondStart();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("1.1", ((TextView) update.findViewById(R.id.title)).getText().toString());
		assertEquals("新的频道", ((TextView) update.findViewById(R.id.message)).getText().toString());
		// While the dialog is open, Splash has not started any screen yet.
		assertNull(started(splash));

		// The right button opens the apk download as a VIEW intent on the server's base URL. The
		// left one dismisses the dialog, and only then, after settling, does Splash go on to
		// Welcome.
		update.findViewById(R.id.btn_right).performClick();
		Intent download = lastStarted(splash);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppRun.server().base() + "download/app.apk", download.getDataString());
		update.findViewById(R.id.btn_left).performClick();
		settle();
		assertEquals(Welcome.class.getName(), started(splash));
	}

	@Test
	public void forcedUpdateClosesTheAppOnCancel() throws Exception {
		System.setProperty("standin.versionCode", "2");
		System.setProperty("standin.versionForce", "true");
		Activity splash = secondStart();
		Dialog update = ShadowDialog.getLatestDialog();
		// With versionForce set, the left button reads as an exit. Cancelling the dialog finishes
		// Splash without starting any screen.
		assertEquals("退出", ((TextView) update.findViewById(R.id.btn_left)).getText().toString());
		update.cancel();
		settle();
		assertTrue(splash.isFinishing());
		assertNull(started(splash));
	}
}
