package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

/** Steps that the account tests share: the person's taps and typing on the account screens. */
final class AccountSteps {
	private static final Random RANDOM = new Random();

	private AccountSteps() {
	}

	/** A phone number that no earlier test used (the server lives as long as the test JVM). */
	static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/**
	 * Starts the app (a fresh start of its process; launched with the deep link, if not null) and goes
	 * from Welcome to Login.
	 */
	static Activity loginScreen(Uri deepLink) throws Exception {
		AppRun.install();
		Activity welcome = AppRun.next(AppRun.launch(deepLink));
		click(welcome, R.id.btnWelcomeLogin);
		return AppRun.next(welcome);
	}

	/** Logs in through the app's Login screen with the password "secret1"; returns the Login screen. */
	static Activity loggedIn(String phone, Uri deepLink) throws Exception {
		Activity login = loginScreen(deepLink);
		type(login, R.id.etPhonenumber, phone);
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		AppRun.settle();
		assertNotNull(Config.getInstance(login).getUser());
		return login;
	}

	/**
	 * Setup, reached as a person reaches it: the main screen that Login opened (for a user past the
	 * first-run guide), its Me tab, the settings row.
	 */
	static Activity setup(Activity login) throws Exception {
		Intent main = lastStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		AppRun.settle();
		((ViewGroup) home.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle();
		click(home, R.id.llSetup);
		Activity setup = AppRun.next(home);
		AppRun.settle(100);
		return setup;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the dialog shown last (NormalDialog); null when none shows or it has none (a progress dialog). */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * The intent of the activity started last (null: none since the last look). Robolectric keeps one
	 * list of started activities for the whole app and hands out the newest first; this empties it.
	 */
	static Intent lastStarted(Activity a) {
		Intent last = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null) {
			// older ones
		}
		return last;
	}

	/** The class name of the activity started last (null: none since the last look). */
	static String started(Activity a) {
		Intent i = lastStarted(a);
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}
}
