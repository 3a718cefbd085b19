/*
 * Tests how the main screen is reached and which tab it shows. The cases are a deep link that
 * arrives at the splash screen before login, taps on the tab bar, and intents that pick the home
 * page or the welfare tab. A helper checks, through the fragment manager's four tab tags, that
 * exactly one tab fragment is added and not hidden and that it has the expected class.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.fragment.HomeFragment;
import com.seldator.space.fragment.Me;
import com.seldator.space.fragment.WelfareFragment;
import com.seldator.space.utils.PostsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void deepLinkStartedAtSplashOpensItsMessageAfterLogin() throws Exception {
		AppRun.install();
		Feed.Message m = MsgsScreens.post(AppRun.account("13922220002", "Bob", 101), 2, "shared post");
		// The link carries this JSON in app_data, Base64-encoded URL-safe with no line breaks;
		// with type "3" and the message id as paramId, the test expects that message's detail to
		// open.
		String json = "{\"type\":\"3\",\"paramId\":" + m.id + "}";
		Uri link = Uri.parse("seldator://open?app_data="
				+ Base64.encodeToString(json.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
		AppRun.account("13922220001", "Ann", 101);

		// The link is handed to the login flow, so the app must keep it through login; only the
		// main screen reached afterwards starts the detail.
		Activity main = AppRun.next(AccountSteps.loggedIn("13922220001", link));
		AppRun.settle(2000);

		assertEquals(MainActivity.class, main.getClass());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailMessage.class.getName(), detail.getComponent().getClassName());
		assertEquals(m.id, detail.getIntExtra("msgid", 0));
		// The splash's held value is expected to be cleared once the link has been handled.
		assertNull(Splash.TempValue);
	}

	@Test
	public void tabsSwitchAndExtrasChooseTabAndHomePage() throws Exception {
		AppRun.install();
		AppRun.signIn("13922220003", "Cat", 101);
		// The intent that the launch screen started is reused, so MainActivity is built with the
		// same extras the app itself gives it.
		Intent start = shadowOf(AppRun.launch()).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
		MainActivity main = controller.get();
		AppRun.settle(1000);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_widget);

		// Child 3 of the tab bar is the Me tab and child 0 is Home, going by the fragment asserted
		// after each tap.
		bar.getChildAt(3).performClick();
		AppRun.settle(500);
		assertShown(main, Me.class);
		bar.getChildAt(0).performClick();
		AppRun.settle(500);
		HomeFragment home = (HomeFragment) assertShown(main, HomeFragment.class);

		// a link to the newest page, as the in-app browser meets it: MainActivity again (singleTask)
		PostsManager.openNewestHome(main);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// newIntent delivers the intent to the existing instance, as singleTask does, and the home
		// fragment is then expected to move its pager to page 2.
		controller.newIntent(again);
		AppRun.settle(1500);
		assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.view_pager)).getCurrentItem());

		// started for the welfare tab (OrderSuccess, GoodsDetail)
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(main, MainActivity.class).putExtra("defindex", 2)).setup();
		AppRun.settle(500);
		assertShown(c.get(), WelfareFragment.class);
	}

	/**
	 * Returns the one visible tab fragment; fails if two tags are both added and not hidden, or if
	 * the visible one is not an instance of cls.
	 */
	private static Fragment assertShown(FragmentActivity main, Class<?> cls) {
		Fragment shown = null;
		for (String tag : new String[] { "tab_home", "tab_message", "tab_welfare", "tab_me" }) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertNull("one tab shown", shown);
				shown = f;
			}
		}
		// With no tab visible, shown stays null and isInstance is false, so the failure reads
		// "shown: null".
		assertTrue("shown: " + shown, cls.isInstance(shown));
		return shown;
	}
}
