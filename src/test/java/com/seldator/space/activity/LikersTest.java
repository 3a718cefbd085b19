/*
 * Checks both liker lists: the users who liked a message, reached from its detail screen, and the
 * users who liked a person, reached from that person's profile. Before the app is launched, two
 * other accounts like both the author's post and the author herself through server calls. The
 * screens therefore show what they load from the server, not the effect of taps.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class LikersTest {
	/** Who liked a message (from its detail) and who liked a person (from the profile). */
	@Test
	public void likersOfAMessageAndOfAProfile() throws Exception {
		AppRun.install();
		User bob = AppRun.account("13911150002", "Bob", 101);
		User carl = AppRun.account("13911150003", "Carl", 102);
		User ann = AppRun.signIn("13911150001", "Ann", 101);
		int annId = ann.getUserProfile().getUserId();
		Feed.Message m = MsgsScreens.post(ann, 2, "Ann's post");
		for (User u : new User[] { bob, carl }) {
			MsgsScreens.like(u, m);
			// Each liker also likes the author as a person, which is what the profile's liker list
			// later shows.
			AppRun.call("setLikeOtherSpace", "accessToken", u.getToken().getAccessToken(), "id", "" + annId);
		}
		Activity main = AppRun.next(AppRun.launch());

		Activity detail = MsgsScreens.openDetail(main, m);
		detail.findViewById(R.id.tvLikesUsers).performClick();
		Activity likers = AppRun.next(detail);
		AppRun.settle(500);
		String shown = AppRun.describe(likers);
		// Carl liked after Bob, and the list is expected to show him first; the check compares
		// their positions in the described screen text.
		assertTrue(shown, shown.contains("有2人觉得赞") && shown.indexOf("Carl") < shown.indexOf("Bob"));
		ListView list = (ListView) likers.findViewById(R.id.lv_allmenber);
		// Child 1 is Bob's row, the second row, because Carl's is first; tapping it is expected to
		// start SingleUserInfo with Bob's id under "userid".
		list.getChildAt(1).performClick();
		Intent profile = shadowOf(likers).getNextStartedActivity();
		assertEquals(SingleUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob.getUserProfile().getUserId(), profile.getIntExtra("userid", 0));

		// The author's own profile is built directly from an intent with her id, and its like
		// entry opens the list of who liked her.
		Activity own = Robolectric.buildActivity(SingleUserInfo.class,
				new Intent(main, SingleUserInfo.class).putExtra("userid", annId)).setup().get();
		AppRun.settle(1500);
		own.findViewById(R.id.llLike).performClick();
		Activity praise = AppRun.next(own);
		AppRun.settle(1500);
		shown = AppRun.describe(praise);
		assertTrue(shown, shown.contains("共2人赞过我") && shown.contains("Carl") && shown.contains("Bob"));
	}
}
