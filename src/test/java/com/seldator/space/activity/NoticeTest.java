/*
 * Checks the notice centre. It covers how other users' likes, comments and replies are counted on
 * the main screen's messages tab and by kind, how a kind's list highlights unread notices and
 * clears its count once read, and how that list is paged. The notices are created through server
 * calls before the app starts. The helpers read counts, rows and row colours from the views the
 * app has laid out.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/** Shows the main screen's messages tab and taps its first row (the notices); the count it showed. */
	private static String openNotices(Activity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(1).performClick();
		AppRun.settle(1000);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The count is read before the tap, so it is the value the tab showed when it opened.
		String count = ((TextView) list.getChildAt(0).findViewById(R.id.tvMainMessageCount)).getText().toString();
		// performItemClick runs the list's item listener as a tap on row 0 would; the caller then
		// takes the activity this starts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return count;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row of the notice list that shows the text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MsgsScreens.shown(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The content of the list's notice at the position (headers not counted). */
	private static String content(ListView list, int position) {
		// getItemAtPosition counts header views, so their number is added; items are JSONObjects,
		// and optString gives an empty string if content is missing.
		return ((JSONObject) list.getItemAtPosition(list.getHeaderViewsCount() + position)).optString("content");
	}

	private static boolean highlighted(View row) {
		// A row is highlighted when its background is a ColorDrawable of transparent_white_90; a
		// background of any other class makes the cast throw.
		return ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.transparent_white_90);
	}

	/**
	 * Another user's like, comment and reply on Ann's post and like of Ann herself are counted on
	 * the messages tab and by kind in the notice centre (her own comment is not); a kind lists its
	 * notices, the unread highlighted, and is read afterwards.
	 */
	@Test
	public void othersLikesCommentsAndRepliesReachTheNoticeCentre() throws Exception {
		AppRun.install();
		User bob = AppRun.account("13610000007", "Bob", 101);
		User ann = AppRun.signIn("13610000006", "Ann", 101);
		Feed.Message m = MsgsScreens.post(ann, 2, "Ann's post");
		// The author's own comment is made first so that its id can be the target of the reply
		// below; it must not be counted.
		String own = MsgsScreens.comment(ann, m, "my own");
		MsgsScreens.like(bob, m);
		MsgsScreens.comment(bob, m, "nice");
		AppRun.call("setCommentMessage", "accessToken", bob.getToken().getAccessToken(), "id", "" + m.id, "content",
				"agreed", "replayCommentId", own);
		// The profile like names the user with "userId", and it adds the like-me notice.
		AppRun.call("setLikeOtherSpace", "accessToken", bob.getToken().getAccessToken(), "userId",
				"" + ann.getUserProfile().getUserId());

		ActivityController<MainActivity> main = MsgsScreens.started(AppRun.launch(), MainActivity.class);
		// Four notices: the like, the comment, the reply and the like of the author herself; her
		// own comment is left out.
		assertEquals("4", openNotices(main.get()));
		ActivityController<NotifyActivity> centre = MsgsScreens.started(main.get(), NotifyActivity.class);
		assertEquals("1", text(centre.get(), R.id.tvCommentCount));
		assertEquals("1", text(centre.get(), R.id.tvLikeCount));
		assertEquals("1", text(centre.get(), R.id.tvReplyCount));
		assertEquals("1", text(centre.get(), R.id.tvLikeMeCount));
		// There are no system notices, so their count view is hidden rather than showing 0.
		assertEquals(View.GONE, centre.get().findViewById(R.id.tvSystemCount).getVisibility());

		centre.get().findViewById(R.id.llReply).performClick();
		Activity replies = AppRun.next(centre.get());
		AppRun.settle(1000);
		assertEquals("回复", text(replies, R.id.tvTitle));
		View reply = row((ListView) replies.findViewById(R.id.listview), "agreed");
		assertEquals("Bob", ((TextView) reply.findViewById(R.id.tvName)).getText().toString());
		assertEquals("回复了你", ((TextView) reply.findViewById(R.id.tvAction)).getText().toString());
		assertEquals("Ann's post", ((TextView) reply.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(true, highlighted(reply));
		// Pausing and resuming the centre makes it fetch the counts again; the reply count is then
		// hidden and the server reports 0 unread replies.
		centre.pause().resume();
		assertEquals(View.GONE, centre.get().findViewById(R.id.tvReplyCount).getVisibility());
		assertEquals(0, AppRun.call("getNoticeCount", "accessToken", ann.getToken().getAccessToken())
				.getJSONObject("data").getJSONObject("notice").getIntValue("replay"));
	}

	/**
	 * A kind's notices come 20 a page, the newest first, the next page after the last one shown; the
	 * rows that were unread when the list opened are highlighted.
	 */
	@Test
	public void noticesPageByLastIdAndHighlightTheUnread() throws Exception {
		AppRun.install();
		User bob = AppRun.account("13610000009", "Bob", 101);
		User ann = AppRun.signIn("13610000008", "Ann", 101);
		Feed.Message m = MsgsScreens.post(ann, 2, "Ann's post");
		// 21 comments are one more than a page of 20, so a second page is needed.
		for (int i = 1; i <= 21; i++) {
			MsgsScreens.comment(bob, m, "c" + i);
		}
		ActivityController<MainActivity> main = MsgsScreens.started(AppRun.launch(), MainActivity.class);
		openNotices(main.get());
		Activity centre = AppRun.next(main.get());
		centre.findViewById(R.id.llComments).performClick();
		Activity comments = AppRun.next(centre);
		AppRun.settle(1000);
		ListView list = (ListView) comments.findViewById(R.id.listview);
		// getCount includes header and footer views, so their number is added to each expected
		// count.
		int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(20 + rows, list.getCount());
		assertEquals("c21", content(list, 0));
		// Reaching the end loads the page after the last id shown; it holds one notice, the
		// oldest, c1, at position 20.
		MsgsScreens.scrollToEnd(list);
		assertEquals(21 + rows, list.getCount());
		assertEquals("c1", content(list, 20));

		MsgsScreens.comment(bob, m, "c22");
		MsgsScreens.comment(bob, m, "c23");
		// Pausing and resuming the main screen makes it load the counts again before the notices
		// are reopened.
		main.pause().resume();
		openNotices(main.get());
		centre = AppRun.next(main.get());
		// Only the two comments made since the list was last opened are unread.
		assertEquals("2", text(centre, R.id.tvCommentCount));
		centre.findViewById(R.id.llComments).performClick();
		list = (ListView) AppRun.next(centre).findViewById(R.id.listview);
		AppRun.settle(1000);
		assertEquals("c23 c22 c21", content(list, 0) + " " + content(list, 1) + " " + content(list, 2));
		for (int i = 0; i < 3; i++) {
			// Rows are built through the adapter rather than read from the list's children, so the
			// check does not depend on which rows are on screen; c23 and c22 are highlighted, c21
			// is not.
			assertEquals(i < 2, highlighted(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)));
		}
	}
}
