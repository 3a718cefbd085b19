/*
 * Drives the home Recommend page through AppRun and MsgsScreens. setUp signs in Bob and then Ann,
 * creates Bob's channel and a pinned, liked picture message. Each test launches the app, lets it
 * settle and compares what the screen shows with the JSON that the same endpoints give Ann. Each
 * test passes setUp its own phone numbers, so its accounts, channel name and message text are its
 * own.
 */
package com.seldator.space.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.HomeRecommendActivity;
import com.seldator.space.activity.MsgsScreens;
import com.seldator.space.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Channels;
import standin.Feed;

/**
 * Home > Recommend (the home tab's first page) after Splash. The stand-in server lives as long as the
 * test JVM, so what it answers is read from it rather than assumed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	private User ann, bob;
	/**
	 * The message that both the banner and its "hot" row must open; its id is compared with the
	 * "msgid" extra.
	 */
	private Feed.Message pinned;

	/** Bob's channel with a pinned, liked picture message (a banner and a "hot" row); Ann signed in. */
	private void setUp(String annPhone, String bobPhone) throws Exception {
		AppRun.install();
		bob = AppRun.signIn(bobPhone, "Bob", 101);
		// Ann signs in last, the user the launched app runs as.
		ann = AppRun.signIn(annPhone, "Ann", 101);
		// The channel name carries Bob's phone so the "more" screen can be searched for this
		// test's channel.
		Channels.Channel mine = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's garden " + bobPhone,
				AppRun.server().uploads.icons().get(0));
		// The text carries Ann's phone, so indexOf finds this message's row even among hot
		// messages left by other tests.
		pinned = hotPost(mine.id, "Spring market " + annPhone, AppRun.server().uploads.icons().get(1));
	}

	/** A message by Bob in the channel, pinned and liked by Bob and Ann (a "hot" row; with a picture, a banner). */
	private Feed.Message hotPost(int channelId, String text, String... imgs) throws Exception {
		Feed.Message m = MsgsScreens.post(bob, channelId, text, imgs);
		m.hot = true;
		m.likers.add(MsgsScreens.account(bob));
		m.likers.add(MsgsScreens.account(ann));
		return m;
	}

	private JSONObject community(String endpoint) throws Exception {
		// Returns the "data" object that the screen is expected to have received, read with Ann's
		// token.
		return AppRun.call(endpoint, "accessToken", ann.getToken().getAccessToken()).getJSONObject("data");
	}

	/**
	 * Keeps row order, since it is compared with the screen's titles in order.
	 */
	private static List<String> names(JSONArray rows) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			l.add(rows.getJSONObject(i).getString("name"));
		}
		return l;
	}

	/** The titles of the message rows on the screen. */
	private static List<String> titles(Activity main) {
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.llinerAll);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			l.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return l;
	}

	@Test
	public void showsBannerChannelsMessagesAndPicturesThatOpenTheirTargets() throws Exception {
		setUp("13933330001", "13933330002");
		JSONObject expected = community("getCommunitylist");
		// next moves from the splash to the main screen; settle gives the home requests time to
		// answer.
		Activity main = AppRun.next(AppRun.launch());
		AppRun.settle(1500);

		// The banner's ViewPager is the first child of circle_view_pager.
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.circle_view_pager)).getChildAt(0);
		MsgsScreens.shownPage(banner).performClick(); // the newest pinned message with a picture comes first
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailMessage.class.getName(), open.getComponent().getClassName());
		assertEquals(pinned.id, open.getIntExtra("msgid", 0));

		assertEquals(names(expected.getJSONArray("messageRe")), titles(main));
		int row = titles(main).indexOf(pinned.content);
		((ViewGroup) main.findViewById(R.id.llinerAll)).getChildAt(row).performClick();
		assertEquals(pinned.id, shadowOf(main).getNextStartedActivity().getIntExtra("msgid", 0));

		int channels = expected.getJSONArray("channelList").size();
		ViewPager pictures = (ViewPager) main.findViewById(R.id.viewPager);
		// Channel pictures come four to a page, so (channels + 3) / 4 rounds up: 9 channels give
		// 12 / 4 = 3 pages, and 8 give 2.
		assertEquals((channels + 3) / 4, pictures.getAdapter().getCount());
		MsgsScreens.shownPage(pictures).findViewById(R.id.ivIcon1).performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelSpaceInfo.class.getName(), open.getComponent().getClassName());
		// The first icon opens the first channelList entry, keyed by "paramId", while the channel
		// rows below use "id".
		assertEquals(expected.getJSONArray("channelList").getJSONObject(0).getIntValue("paramId"),
				open.getIntExtra("channelid", 0));

		ViewGroup channelRows = (ViewGroup) main.findViewById(R.id.llinerChannel);
		assertEquals(expected.getJSONArray("channelRe").size(), channelRows.getChildCount());
		channelRows.getChildAt(0).performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelSpaceInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(expected.getJSONArray("channelRe").getJSONObject(0).getIntValue("id"),
				open.getIntExtra("channelid", 0));

		channelRows.getChildAt(0).findViewById(R.id.divliner).performClick(); // "more"
		// The "more" click is expected to start HomeRecommendActivity, which loads its own answer.
		Activity more = AppRun.next(main);
		assertEquals(HomeRecommendActivity.class, more.getClass());
		AppRun.settle(1500);
		GridView grid = (GridView) more.findViewById(R.id.gv_recommend);
		// The grid is compared with getCommunityIndex, a different endpoint from the home page's
		// list.
		assertEquals(community("getCommunityIndex").getJSONArray("channelList").size(), grid.getAdapter().getCount());
		assertTrue(AppRun.describe(more).contains("Bob's garden 13933330002"));
	}

	@Test
	public void pullToRefreshShowsTheNewAnswer() throws Exception {
		setUp("13933330003", "13933330004");
		Activity main = AppRun.next(AppRun.launch());
		AppRun.settle(1500);
		// Posted after the screen loaded, so the server has the message but the screen does not
		// until it refreshes.
		hotPost(3, "Bike for sale");
		List<String> now = names(community("getCommunitylist").getJSONArray("messageRe"));
		assertTrue(now.contains("Bike for sale"));
		assertFalse(titles(main).contains("Bike for sale"));

		MsgsScreens.pullDown(main.findViewById(R.id.sclView));
		AppRun.settle(2000);

		assertEquals(now, titles(main));
		// With a single page of pictures only one child is expected, hence min(2, count).
		ViewPager pictures = (ViewPager) main.findViewById(R.id.viewPager);
		// on its first page the pager holds that page and the next, none left over from before the refresh
		assertEquals(Math.min(2, pictures.getAdapter().getCount()), pictures.getChildCount());
	}

	@Test
	public void theCachedAnswerIsShownUntilTheServerAnswers() throws Exception {
		setUp("13933330005", "13933330006");
		// A first launch, finished once it has loaded, leaves the answer that the next launch is
		// expected to show from cache.
		AppRun.next(AppRun.launch()).finish();
		AppRun.settle(1500);
		List<String> before = names(community("getCommunitylist").getJSONArray("messageRe"));
		hotPost(3, "Table for free");
		List<String> after = names(community("getCommunitylist").getJSONArray("messageRe"));

		Activity main;
		// While this thread holds the server's monitor, only the cached answer, taken before
		// "Table for free" was posted, can be on screen.
		synchronized (AppRun.server()) { // the home requests wait for the server
			main = AppRun.next(AppRun.launch());
			AppRun.settle(500);
			assertEquals(before, titles(main));
		}
		// Once the block is left, the held requests finish and the screen must show the new
		// answer.
		AppRun.settle(1500);
		assertEquals(after, titles(main));
	}
}
