/*
 * Walks through the Me tab of the main screen for a signed-in user who has one interest tag and
 * one skill tag set on the server. It checks the profile text, then answers the company prompt the
 * account gets because it has no company. It edits the job through a dialog and the space through
 * a list screen, and reads each result back from the server account. Finally it taps each entry
 * and checks which activity it starts.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/** The Me tab shows the profile from the server, asks for a company, edits and opens each entry. */
	@Test
	public void meTabShowsProfileAndOpensEachEntry() throws Exception {
		AppRun.install();
		User ann = AppRun.account("13770000011", "Ann", 101);
		// Tags are set on the server before signing in, so the profile the tab loads already has
		// them; they are expected among the texts checked below.
		AppRun.call("updateTagList", "accessToken", ann.getToken().getAccessToken(), "insterestTagList", "2",
				"skillTagList", "11");
		ann = AppRun.signIn("13770000011", "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1500);
		String shown = AppRun.describe(main);
		for (String s : new String[] { "Ann", "0.0", "普通会员", "旅行", "编程", "张江科创社区" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}

		// no company yet: the prompt opens the company list, whose choice is saved
		Dialog prompt = MsgsScreens.dialog();
		// shown returns null when no text view in the dialog contains the prompt string, so a
		// non-null result means the prompt is on screen.
		assertTrue(MsgsScreens.shown(prompt.getWindow().getDecorView(), main.getString(R.string.fitcompanyname)) != null);
		prompt.findViewById(R.id.btn_right).performClick();
		Activity companies = AppRun.next(main);
		AppRun.settle(1000);
		ProfileSteps.tapRow(((PullToRefreshListView) companies.findViewById(R.id.listview)).getRefreshableView(), "海川设计工作室");
		// The company list was started for a result; returnResult hands its result code and data
		// back to the main screen, as Android does after it finishes.
		MsgsScreens.returnResult(main, companies);
		AppRun.settle(1000);
		// Fetched once; the later checks of job and spaceId read this same object after each edit.
		Accounts.Account a = MsgsScreens.account(ann);
		assertEquals(2, a.companyId);
		assertEquals("海川设计工作室", AccountSteps.text(main, R.id.tvCrop));

		main.findViewById(R.id.llDuty).performClick();
		Dialog duty = MsgsScreens.dialog();
		((EditText) duty.findViewById(R.id.edittext)).setText("设计师");
		duty.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(1000);
		assertEquals("设计师", a.job);
		assertEquals("设计师", AccountSteps.text(main, R.id.tvDuty));

		main.findViewById(R.id.llSpace).performClick();
		Activity spaces = AppRun.next(main);
		AppRun.settle(1000);
		ListView right = (ListView) spaces.findViewById(R.id.pslvRight);
		ProfileSteps.tapRow(right, "陆家嘴金融城");
		MsgsScreens.returnResult(main, spaces);
		AppRun.settle(1000);
		assertEquals(102, a.spaceId);
		assertEquals("陆家嘴金融城", AccountSteps.text(main, R.id.tvSpaceName));

		// The two arrays are parallel: entries[i] must start opens[i], so keep them the same
		// length and order.
		int[] entries = { R.id.llWallet, R.id.llSetup, R.id.llMember, R.id.llInvite, R.id.llMyOrder, R.id.ivAddTag,
				R.id.ivHeader, R.id.llCompany, R.id.llMembers, R.id.ivMe };
		Class<?>[] opens = { WalletActivity.class, Setup.class, Stars.class, InviteFriends.class, MyOrder.class,
				Tags.class, Me.class, Company.class, Members.class, SingleUserInfo.class };
		Intent started = null;
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			started = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
		}
		// After the loop, started holds the intent of the last entry, ivMe, which must carry the
		// user's own id.
		assertEquals(a.userId, started.getIntExtra("userid", 0)); // own profile
	}
}
