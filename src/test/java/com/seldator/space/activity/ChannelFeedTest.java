package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.view.ImageCycleView;
import com.seldator.space.view.RefreshListView;
import com.seldator.space.view.TimeLineItemForward;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Channels;
import standin.Feed;

/** A tall screen, so that the first rows are all laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChannelFeedTest {

	/** The screen that the channel's publish menu item (1 to 3) starts, or null. */
	private static Intent publish(Activity feed, int item) {
		ViewGroup menu = (ViewGroup) feed.findViewById(R.id.menu);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(item - 1).performClick();
		return shadowOf(feed).getNextStartedActivity();
	}

	/** A finger pushing the list up by 400 px and letting go. */
	private static void pushUp(View v) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 420, 0));
		for (int y = 410; y >= 20; y -= 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 20, 0));
		AppRun.settle(100);
	}

	/**
	 * The pinned picture as a banner, 20 rows a page and the next page; rows open their
	 * detail screens (a forwarded row's like likes the forwarded message); the publish menu opens
	 * the three editors, and a banned user gets the agreement instead.
	 */
	@Test
	public void feedPagesOpensRowsAndPublishes() throws Exception {
		AppRun.install();
		User bob = AppRun.account("13780000032", "Bob", 101);
		User ann = AppRun.signIn("13780000031", "Ann", 101);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's market", "");
		c.isPrivate = true; // its rows stay out of other users' timelines
		Feed.Message first = MsgsScreens.post(bob, c.id, "stall 1");
		for (int i = 2; i <= 24; i++) {
			MsgsScreens.post(bob, c.id, "stall " + i);
		}
		Feed.Message pinned = MsgsScreens.post(bob, c.id, "opening day", AppRun.server().uploads.icons().get(3));
		pinned.hot = true;
		JSONObject original = AppRun.call("getMessageInfo", "accessToken", bob.getToken().getAccessToken(), "id", "" + first.id)
				.getJSONObject("data");
		Feed.Message forward = MsgsScreens.post(bob, c.id, "look at this");
		forward.extra.put("retweet", original);
		Feed.Message post = MsgsScreens.post(bob, c.id, "", AppRun.server().uploads.icons().get(4));
		post.messageType = Feed.TYPE_POSTS;
		post.extra.put("title", "Market rules");
		post.hot = true; // the newest banner

		ChannelSpaceInfo feed = MsgsScreens.channel(AppRun.next(AppRun.launch()), c.id, c.name);
		RefreshListView list = (RefreshListView) feed.findViewById(R.id.refreshListView);
		List<ImageCycleView> banner = MsgsScreens.all(list, ImageCycleView.class);
		assertEquals(1, banner.size());
		MsgsScreens.shownPage(MsgsScreens.all(banner.get(0), ViewPager.class).get(0)).performClick();
		assertEquals(DetailPostsMessage.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(22, rows); // the two pinned and a page of 20
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			pushUp(list); // a finger pushing the list up to its end: the next page
		}
		AppRun.settle(1500);
		assertEquals(27, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		list.setSelection(0);
		AppRun.settle(200);
		assertEquals(DetailPostsMessage.class, MsgsScreens.openRow(feed, "Market rules").getClass());
		assertEquals(DetailMessage.class, MsgsScreens.openRow(feed, "opening day").getClass());
		TimeLineItemForward forwarded = MsgsScreens.all(list, TimeLineItemForward.class).get(0);
		forwarded.findViewById(R.id.tvLikes).performClick();
		AppRun.settle(1000);
		assertTrue(first.likedBy(ann.getUserProfile().getUserId()));

		assertEquals(IssueMessage.class.getName(), publish(feed, 1).getComponent().getClassName());
		assertEquals(RedEnvelopeActivity.class.getName(), publish(feed, 2).getComponent().getClassName());
		Intent posts = publish(feed, 3);
		assertEquals(IssuePostsMessage.class.getName(), posts.getComponent().getClassName());
		assertEquals(c.id, posts.getIntExtra("id", 0));

		c.banned.add(ann.getUserProfile().getUserId());
		Activity banned = MsgsScreens.channel(feed, c.id, c.name);
		assertNull(publish(banned, 3));
		assertTrue(ChannelsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(banned.getString(R.string.timelintproct)));
	}
}
