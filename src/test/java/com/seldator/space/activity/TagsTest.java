package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
	/** Interests and skills picked on their pages, with a new tag of one's own, saved and shown on the profile. */
	@Test
	public void pickedAndNewTagsAreSavedAndShownOnProfile() throws Exception {
		Activity main = meTab("13770000031");
		main.findViewById(R.id.ivAddTag).performClick();
		Activity tags = AppRun.next(main);
		new Instrumentation().callActivityOnStop(main); // covered, as Android stops it
		AppRun.settle(1000);

		ProfileSteps.tap(tags, "+"); // the interests page's
		enter("烘焙");
		ProfileSteps.tap(tags, "旅行"); // chosen before: now not
		((ViewPager) tags.findViewById(R.id.view_pager)).setCurrentItem(1); // swiped to the skills
		assertEquals(tags.getResources().getColor(R.color.textcolor_tab_selected),
				MsgsScreens.shown(tags.findViewById(R.id.top_indicator), tags.getString(R.string.skilltags)).getCurrentTextColor());
		ProfileSteps.tap(tags, "设计");
		tags.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);
		assertEquals(tags.getString(R.string.success_tag_update), ShadowToast.getTextOfLatestToast());
		new Instrumentation().callActivityOnStart(main); // back on the Me tab
		AppRun.settle(100);
		String tab = AppRun.describe(main);
		assertTrue(tab, tab.contains("烘焙") && !tab.contains("旅行"));

		main.findViewById(R.id.ivMe).performClick(); // own profile
		Activity profile = AppRun.next(main);
		AppRun.settle(1000);
		String shown = AppRun.describe(profile);
		assertTrue(shown, shown.contains("烘焙") && shown.contains("编程") && shown.contains("设计") && !shown.contains("旅行"));
	}

	/** At most 5 of each kind; a new tag has 1 to 5 characters and a new name; saving needs one of each kind. */
	@Test
	public void tagLimits() throws Exception {
		Activity main = meTab("13770000032");
		main.findViewById(R.id.ivAddTag).performClick();
		Activity tags = AppRun.next(main);
		AppRun.settle(1000);

		for (String t : new String[] { "美食", "电影", "音乐", "运动" }) {
			ProfileSteps.tap(tags, t); // with 旅行: five
		}
		ProfileSteps.tap(tags, "摄影");
		assertEquals(tags.getString(R.string.err_max_5_selections), ShadowToast.getTextOfLatestToast());
		ProfileSteps.tap(tags, "+");
		enter("手工烘焙面包");
		assertEquals(tags.getString(R.string.tag1), ShadowToast.getTextOfLatestToast());
		ProfileSteps.tap(tags, "+");
		enter("电影");
		assertEquals(tags.getString(R.string.err_tags_exists), ShadowToast.getTextOfLatestToast());

		ProfileSteps.tap(tags, "编程"); // the only skill, now not chosen
		tags.findViewById(R.id.btnSave).performClick();
		AppRun.settle(500);
		assertEquals(tags.getString(R.string.tag4), ShadowToast.getTextOfLatestToast());
		User saved = AppRun.account("13770000032", "Ann", 0);
		assertEquals("[旅行, 编程]", ProfileSteps.names(saved.getTagList()));
	}

	/** Opened offline, so that no tag list loads, and saved back online: the saved tags are saved as they were. */
	@Test
	public void savedTagsAreKeptWhenTheListsDidNotLoad() throws Exception {
		Activity main = meTab("13770000033");
		AppRun.network(false);
		main.findViewById(R.id.ivAddTag).performClick();
		Activity tags = AppRun.next(main);
		AppRun.settle(1000);
		AppRun.network(true);

		tags.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);
		assertEquals(tags.getString(R.string.success_tag_update), ShadowToast.getTextOfLatestToast());
		User saved = AppRun.account("13770000033", "Ann", 0);
		assertEquals("[旅行, 编程]", ProfileSteps.names(saved.getTagList()));
	}

	/** The Me tab of a user whose tags are 旅行 (interest) and 编程 (skill). */
	private static Activity meTab(String phone) throws Exception {
		AppRun.install();
		User u = AppRun.account(phone, "Ann", 101);
		AppRun.call("updateTagList", "accessToken", u.getToken().getAccessToken(), "insterestTagList", "2",
				"skillTagList", "11");
		AppRun.signIn(phone, "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);
		return main;
	}

	private static void enter(String text) throws Exception {
		Dialog d = MsgsScreens.dialog();
		((EditText) d.findViewById(R.id.edittext)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(1000);
	}
}
