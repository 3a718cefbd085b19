/*
 * Tests the Newest timeline list after Splash. post() gives Bob's messages in channel 2 a type;
 * openNewest switches tabs and returns the refresh list; row() scrolls to a data position and
 * finds its row view; ids() reads every message id through the adapter. The tests cover a first
 * page of 20, detail screens by message type, counts taken back from a detail, paging by lastId, a
 * like that is undone when the server refuses, and the cached first page.
 */
package com.seldator.space.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.DetailMessageOfRedEnvelope;
import com.seldator.space.activity.DetailPostsMessage;
import com.seldator.space.activity.MsgsScreens;
import com.seldator.space.bean.User;
import com.seldator.space.view.TimeLineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Feed;

/** Home > Newest (Timeline), reached from Splash and the home tab's "最新" title. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	private User ann, bob;

	private void setUp(String annPhone, String bobPhone) throws Exception {
		AppRun.install();
		bob = AppRun.signIn(bobPhone, "Bob", 101);
		ann = AppRun.signIn(annPhone, "Ann", 101);
	}

	/** A message of the type that Bob posted in an official channel. */
	private Feed.Message post(String text, int type) throws Exception {
		// Only posts-type messages get a title in extra.
		Feed.Message m = MsgsScreens.post(bob, 2, text);
		m.messageType = type;
		if (type == Feed.TYPE_POSTS) {
			m.extra.put("title", "Title of " + text);
		}
		return m;
	}

	/** Splash -> main screen, then the "最新" title of the home tab; the list after it loaded. */
	private static ListView openNewest(Activity main) throws Exception {
		AppRun.settle(1000);
		// The tab title is found by its text and then clicked.
		MsgsScreens.shown(main.findViewById(R.id.top_indicator), main.getString(R.string.timeline_last)).performClick();
		AppRun.settle(2000);
		return (ListView) main.findViewById(R.id.refreshListView);
	}

	/** The row of the list at position (scrolled to). */
	private static TimeLineItem row(ListView list, int position) throws Exception {
		// Positions count data rows, so header views are added for setSelection. A row is then
		// matched by its tag, because recycled child views do not keep their child index equal to
		// the position.
		list.setSelection(position + list.getHeaderViewsCount());
		AppRun.settle(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof TimeLineItem && Integer.valueOf(position).equals(v.getTag())) {
				return (TimeLineItem) v;
			}
		}
		throw new AssertionError("no row " + position);
	}

	private static String likes(TimeLineItem row) {
		return ((TextView) row.findViewById(R.id.tvLikes)).getText().toString();
	}

	private static String comments(TimeLineItem row) {
		return ((TextView) row.findViewById(R.id.tvComments)).getText().toString();
	}

	/** Ids of the messages in the list, top to bottom. */
	private static java.util.List<Integer> ids(ListView list) {
		java.util.List<Integer> l = new java.util.ArrayList<Integer>();
		// Header and footer views are left out: 22 adapter items with one header and one footer
		// give 20 rows. getView with a null view builds every row, off-screen ones included, and
		// the id comes from the message bean tagged on tvLikes.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			TimeLineItem item = (TimeLineItem) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			l.add(((com.seldator.space.bean.RedEnvUserMessageInfo) item.findViewById(R.id.tvLikes).getTag()).getId());
		}
		return l;
	}

	@Test
	public void rowsOpenTheirDetailByTypeAndTakeBackItsCounts() throws Exception {
		setUp("13944440001", "13944440002");
		// 25 notes make more messages than one page, which is expected to hold 20.
		for (int i = 0; i < 25; i++) {
			post("note " + i, Feed.TYPE_MESSAGE);
		}
		String picture = AppRun.server().uploads.icons().get(0);
		MsgsScreens.post(bob, 2, "seedlings", picture);
		Feed.Message red = post("a red envelope", Feed.TYPE_REDENV);
		Feed.Message posts = post("garden rules", Feed.TYPE_POSTS);
		Feed.Message note = post("watering tonight", Feed.TYPE_MESSAGE);
		Activity main = AppRun.next(AppRun.launch());
		ListView list = openNewest(main);

		assertEquals(20, ids(list).size());
		// Newest first: the last three posted come first in reverse order, and the picture message
		// "seedlings" is row 3.
		assertEquals(java.util.Arrays.asList(note.id, posts.id, red.id), ids(list).subList(0, 3));
		row(list, 1).performClick();
		assertEquals(DetailPostsMessage.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("a red envelope", ((TextView) row(list, 2).findViewById(R.id.tvContent)).getText().toString());
		row(list, 2).performClick();
		assertEquals(DetailMessageOfRedEnvelope.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		row(list, 3); // the photo row loads its thumbnail, the upload cut to a 150 x 150 square
		// The thumbnail is cached under the picture URL with "!s150" appended; until waits for the
		// file to be written.
		final java.io.File thumbnail = ImageLoader.getInstance().getDiscCache().get(picture + "!s150");
		assertTrue(MsgsScreens.until(() -> thumbnail.length() > 0));
		assertEquals(150, javax.imageio.ImageIO.read(thumbnail).getWidth());

		// meanwhile Cat likes and comments on the newest one
		User cat = AppRun.account("13944440003", "Cat", 101);
		MsgsScreens.like(cat, note);
		MsgsScreens.comment(cat, note, "nice");
		// Cat's like reached only the server, so the row still shows the praise label instead of a
		// count.
		TimeLineItem first = row(list, 0);
		assertEquals(main.getString(R.string.praise), likes(first));
		first.performClick();
		// The detail is started for a result; after back, returnResult hands that result to the
		// list, which must then show 1 like and 1 comment without reloading.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DetailMessage.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(note.id, opened.intent.getIntExtra("msgid", 0));
		Activity detail = Robolectric.buildActivity(DetailMessage.class, opened.intent).setup().get();
		AppRun.settle(1500);
		detail.onBackPressed();
		MsgsScreens.returnResult(main, detail);
		AppRun.settle(500);

		first = row(list, 0);
		assertEquals("1", likes(first));
		assertEquals("1", comments(first));
	}

	/** The server's timeline for Ann, newest first, read page by page as far as it goes. */
	private java.util.List<Integer> serverTimeline() throws Exception {
		java.util.List<Integer> l = new java.util.ArrayList<Integer>();
		// An empty lastId asks for the first page, and each later request passes the last id
		// received. A page shorter than 50 ends the loop: 120 messages give 50, 50 and 20. Exactly
		// 100 give 50, 50 and an empty page.
		String lastId = "";
		while (true) {
			com.alibaba.fastjson.JSONArray page = AppRun.call("getTimelineList", "accessToken",
					ann.getToken().getAccessToken(), "num", "50", "lastId", lastId).getJSONObject("data")
					.getJSONArray("list");
			for (int i = 0; i < page.size(); i++) {
				l.add(page.getJSONObject(i).getInteger("id"));
			}
			if (page.size() < 50) {
				return l;
			}
			lastId = "" + l.get(l.size() - 1);
		}
	}

	@Test
	public void loadMorePagesByLastIdToTheEndAndPullingDownStartsAgain() throws Exception {
		setUp("13944440011", "13944440012");
		for (int i = 0; i < 45; i++) {
			post("page note " + i, Feed.TYPE_MESSAGE);
		}
		// The whole server order, including other tests' messages, is the expected order of the
		// list.
		java.util.List<Integer> all = serverTimeline();
		Activity main = AppRun.next(AppRun.launch());
		ListView list = openNewest(main);
		assertEquals(all.subList(0, 20), ids(list));

		MsgsScreens.scrollToEnd(list);
		// One scroll to the end is expected to add the next 20.
		assertEquals(all.subList(0, 40), ids(list));
		// all.size() / 20 + 1 scrolls reach past the end (95 ids give 5 more scrolls), and scrolls
		// beyond the end must add nothing.
		for (int pages = 0; pages < all.size() / 20 + 1; pages++) {
			MsgsScreens.scrollToEnd(list);
		}
		assertEquals(all, ids(list));

		list.setSelection(0); // back at the top
		AppRun.settle(100);
		MsgsScreens.pullDown(list);
		AppRun.settle(2000);
		// A pull from the top starts over with only the first 20.
		assertEquals(all.subList(0, 20), ids(list));
	}

	@Test
	public void likeFromTheRowCountsAtOnceAndGoesBackWhenTheServerRefuses() throws Exception {
		setUp("13944440021", "13944440022");
		Feed.Message older = post("likeable older", Feed.TYPE_MESSAGE);
		Feed.Message newer = post("likeable newer", Feed.TYPE_MESSAGE);
		Activity main = AppRun.next(AppRun.launch());
		ListView list = openNewest(main);

		TimeLineItem r = row(list, 0);
		r.findViewById(R.id.tvLikes).performClick();
		// The count shows 1 at once, before the server answers.
		assertEquals("1", likes(r));
		AppRun.settle(1500);
		assertEquals("1", likes(row(list, 0)));
		assertTrue(newer.likedBy(ann.getUserProfile().getUserId()));

		// liked meanwhile on another phone: the server refuses a second like
		MsgsScreens.like(ann, older);
		r = row(list, 1);
		r.findViewById(R.id.tvLikes).performClick();
		assertEquals("1", likes(r));
		AppRun.settle(1500);
		assertEquals("0", likes(row(list, 1)));
		assertEquals(1, older.likers.size());
	}

	@Test
	public void theCachedFirstPageIsShownUntilTheServerAnswers() throws Exception {
		setUp("13944440031", "13944440032");
		post("cached note", Feed.TYPE_MESSAGE);
		Activity first = AppRun.next(AppRun.launch());
		java.util.List<Integer> before = ids(openNewest(first));
		first.finish();
		Feed.Message fresh = post("fresh note", Feed.TYPE_MESSAGE);

		Activity main = AppRun.next(AppRun.launch());
		ListView list;
		// With the server's monitor held, only the cached first page can appear, without fresh.
		synchronized (AppRun.server()) { // the timeline request waits for the server
			list = openNewest(main);
			assertEquals(before, ids(list));
		}
		AppRun.settle(1500);
		// After release the answer arrives and fresh is on top.
		assertEquals(Integer.valueOf(fresh.id), ids(list).get(0));
	}
}
