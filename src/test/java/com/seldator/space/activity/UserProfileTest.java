/*
 * Follows a member-list entry to a colleague's profile and checks what the profile shows. Users
 * are set up through server calls: user() gives each one tag ids and company 1, Bob gets a job
 * name and two posts, Carl likes Bob's space, and Ann, who shares tag 2 with Bob, is signed in.
 * The test then goes from the Me tab to the members list, Bob's row and his profile. There it
 * checks the text, the tag backgrounds, the likers list and the chat intent.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
	/** A colleague's profile with shared tags marked, posts, likers and the message button. */
	@Test
	public void colleagueFromMembersHasProfile() throws Exception {
		AppRun.install();
		// Bob has interest tags 2 and 1 and skill 11; Ann gets interest 2 and skill 12 below, so
		// they share only one tag.
		User bob = user("13770000042", "Bob", "2,1", "11");
		AppRun.call("updateUserProfile", "accessToken", bob.getToken().getAccessToken(), "sex", "1", "jobName", "产品经理");
		MsgsScreens.post(bob, 2, "Bob's first post");
		MsgsScreens.post(bob, 2, "Bob's second post");
		// Carl is made without user(), so he has no company 1 and must not appear among Ann's
		// colleagues.
		User carl = AppRun.account("13770000043", "Carl", 101);
		AppRun.call("setLikeOtherSpace", "accessToken", carl.getToken().getAccessToken(), "id",
				"" + bob.getUserProfile().getUserId());
		user("13770000041", "Ann", "2", "12");
		AppRun.signIn("13770000041", "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);

		main.findViewById(R.id.llMembers).performClick();
		Activity members = AppRun.next(main);
		AppRun.settle(1000);
		String shown = AppRun.describe(members);
		// Ann appears in the list as well, and the job name set on Bob shows on his row.
		assertTrue(shown, shown.contains("Ann") && shown.contains("产品经理") && !shown.contains("Carl"));
		ProfileSteps.tapRow((ListView) members.findViewById(R.id.listview), "Bob");
		Activity profile = AppRun.next(members);
		AppRun.settle(1500);
		shown = AppRun.describe(profile);
		for (String s : new String[] { "Bob", "产品经理 | 星辰科技有限公司  @张江科创社区", "1人赞过他", "Bob's first post",
				"Bob's second post" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
		ViewGroup tags = (ViewGroup) profile.findViewById(R.id.llTags);
		// Only the tag Ann also has gets the checked background. The others give 0 each, so their
		// sum is 0.
		assertEquals(R.drawable.bg_box_checked_up, background(tags, "旅行")); // Ann's too
		assertEquals(0, background(tags, "编程") + background(tags, "美食"));

		profile.findViewById(R.id.llLike).performClick();
		Activity likers = AppRun.next(profile);
		AppRun.settle(1000);
		assertTrue(AppRun.describe(likers).contains("Carl"));

		profile.findViewById(R.id.llSendMessage).performClick();
		// The message button starts ChatActivity directly, with Bob's IM account and nickname in a
		// serialized IMUser extra.
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		IMUser to = (IMUser) chat.getSerializableExtra("imuser");
		assertEquals(bob.getUserProfile().getImAccount(), to.getImAccount());
		assertEquals("Bob", to.getNickname());
	}

	/** The resource id of the background of the tag that shows the text (0: none). */
	private static int background(ViewGroup tags, String text) {
		Drawable d = MsgsScreens.shown(tags, text).getBackground();
		// A tag without a background gives 0.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** A user of company 1 in space 101 with these interest and skill tag ids. */
	private static User user(String phone, String name, String interests, String skills) throws Exception {
		User u = AppRun.account(phone, name, 101);
		String token = u.getToken().getAccessToken();
		// Tag ids go as comma-separated lists, such as "2,1".
		AppRun.call("updateTagList", "accessToken", token, "insterestTagList", interests, "skillTagList", skills);
		AppRun.call("updateUserProfile", "accessToken", token, "companyId", "1");
		return u;
	}
}
