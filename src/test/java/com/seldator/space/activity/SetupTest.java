/*
 * Robolectric tests of the settings screen for a signed-in user: cache size and clearing, the
 * about link, logout, and the update check. Each test makes a new account, signs in through
 * AccountSteps and opens setup. It then drives the screen by clicks and reads texts, toasts,
 * dialogs and the last started intent. checkUpdate raises the version the server offers through
 * system properties, and serverVersionBack clears them after each test so later tests see the
 * default again.
 */
package com.seldator.space.activity;

import static com.seldator.space.AppRun.account;
import static com.seldator.space.AppRun.settle;
import static com.seldator.space.activity.AccountSteps.click;
import static com.seldator.space.activity.AccountSteps.lastStarted;
import static com.seldator.space.activity.AccountSteps.loggedIn;
import static com.seldator.space.activity.AccountSteps.newPhone;
import static com.seldator.space.activity.AccountSteps.setup;
import static com.seldator.space.activity.AccountSteps.started;
import static com.seldator.space.activity.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings (Setup, as the Me tab opens it) for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * Runs after every test, a failed one too, so a raised version never leaks into the next test.
	 */
	@After
	public void serverVersionBack() {
		System.clearProperty("standin.versionCode");
		System.clearProperty("standin.version");
		System.clearProperty("standin.versionForce");
	}

	@Test
	public void settings() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 101);
		Activity login = loggedIn(phone, null);
		// The 2048 bytes written into the image cache show as 2048 / 1024 = 2.0KB; the file is
		// written before setup opens, so the size shown includes it.
		File cached = new File(StorageUtils.getCacheDirectory(login), "picture");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		Activity setup = setup(login);
		AppRun.settle(100);
		assertEquals("1.0", text(setup, R.id.tvVersion));
		assertEquals("2.0KB", text(setup, R.id.tvCachesize));

		// Clearing deletes the file, and the size shown drops to 0B along with a toast.
		click(setup, R.id.llClearCache);
		settle();
		assertFalse(cached.exists());
		assertEquals("0B", text(setup, R.id.tvCachesize));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		click(setup, R.id.llAboutNash);
		Intent about = lastStarted(setup);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://www.appvendor.example/about.html", about.getDataString());

		// Logout clears the kept user, starts Login and finishes setup.
		click(setup, R.id.btnLogout);
		assertNull(Config.getInstance(setup).getUser());
		assertEquals(Login.class.getName(), started(setup));
		assertTrue(setup.isFinishing());
		// With the user gone, a fresh launch goes to Welcome, as it does with no sign-in.
		AppRun.install();
		assertEquals(Welcome.class.getName(), started(AppRun.launch()));
	}

	@Test
	public void checkUpdate() throws Exception {
		String phone = newPhone();
		account(phone, "Ann", 101);
		Activity setup = setup(loggedIn(phone, null));
		// With the server's default version, the check only reports by toast that the app is
		// current.
		click(setup, R.id.llCheckUpdate);
		settle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// A higher versionCode with the name 1.1 makes the check show a dialog titled with that
		// name; its right button opens the APK download under the server's base address.
		System.setProperty("standin.versionCode", "2");
		System.setProperty("standin.version", "1.1");
		click(setup, R.id.llCheckUpdate);
		settle();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("1.1", ((TextView) update.findViewById(R.id.title)).getText().toString());
		update.findViewById(R.id.btn_right).performClick();
		Intent download = lastStarted(setup);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppRun.server().base() + "download/app.apk", download.getDataString());
	}
}
