package com.seldator.space.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.activity.MainActivity;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.view.RefreshListView;
import com.seldator.space.view.TimeLineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Accounts.Account;
import standin.Feed;

/** The stand-in server's rules for the Newest page (Timeline): paging by lastId and like counts. */
@RunWith(RobolectricTestRunner.class)
public class TimelineServerTest {
	private Account bob, carol;

	/** Ann signed in; Bob posts the given number of messages in an official channel. */
	private Account setUp(int posts) throws Exception {
		AppRun.install();
		bob = account(AppRun.signIn("13977770002", "Bob", 101).getUserProfile().getUserId());
		carol = account(AppRun.signIn("13977770003", "Carol", 101).getUserProfile().getUserId());
		Account ann = account(AppRun.signIn("13977770001", "Ann", 101).getUserProfile().getUserId());
		for (Feed.Message m : AppRun.server().feed.all()) {
			m.deleted = true; // earlier tests' messages in this JVM
		}
		for (int i = 0; i < posts; i++) {
			Feed.Message m = new Feed.Message();
			m.author = bob;
			m.content = "post " + i;
			m.channel = AppRun.server().channels.byId(2);
			m.spaceName = "张江科创社区";
			AppRun.server().feed.add(m);
		}
		return ann;
	}

	private static Account account(int userId) throws Exception {
		return AppRun.server().accounts.byId(userId);
	}

	/** The main screen on its Newest page, as PostsManager opens it, with the first page loaded. */
	private static RefreshListView openNewest() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("defindex", 0)
				.putExtra("homefrgmindex", 2);
		Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppRun.settle(3000);
		RefreshListView list = null;
		for (android.view.View v : main.getWindow().getDecorView().getTouchables()) {
			// touchables hold the rows; the list is their parent
			if (v instanceof TimeLineItem) {
				list = (RefreshListView) v.getParent();
				break;
			}
		}
		assertTrue("no timeline rows", list != null);
		return list;
	}

	private static int rows(RefreshListView list) {
		ListAdapter a = list.getAdapter();
		int n = 0;
		for (int i = 0; i < a.getCount(); i++) {
			n += a.getItem(i) instanceof Integer ? 1 : 0; // Timeline's adapter items are positions
		}
		return n;
	}

	private static void scrollToEnd(RefreshListView list) throws Exception {
		list.setSelection(list.getCount() - 2); // the last row (the footer is not selectable)
		AppRun.settle(300);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.settle(1500);
	}

	@Test
	public void newestComesTwentyAPageByLastId() throws Exception {
		setUp(25);
		RefreshListView list = openNewest();
		assertEquals(20, rows(list));
		scrollToEnd(list);
		assertEquals(25, rows(list));
		TimeLineItem last = (TimeLineItem) list.getAdapter().getView(list.getHeaderViewsCount() + 24, null, list);
		assertTrue(((TextView) last.findViewById(R.id.tvContent)).getText().toString().endsWith("post 0"));
		scrollToEnd(list); // a short page ended the list: nothing more is asked for
		assertEquals(25, rows(list));
	}

	@Test
	public void likesAreCountedOncePerUser() throws Exception {
		Account ann = setUp(1);
		Feed.Message post = AppRun.server().feed.all().get(AppRun.server().feed.all().size() - 1);
		post.likers.add(carol);
		RefreshListView list = openNewest();
		TextView likes = (TextView) list.findViewById(R.id.tvLikes);
		assertEquals("1", likes.getText().toString());
		likes.performClick();
		AppRun.settle(1500);
		assertEquals("2", likes.getText().toString());
		assertEquals(2, post.likers.size());
		assertEquals(ann, post.likers.get(0));

		// a row that is out of date (liked meanwhile elsewhere) is refused and put back
		post.likers.remove(ann);
		list.start();
		AppRun.settle(1500);
		likes = (TextView) list.findViewById(R.id.tvLikes);
		post.likers.add(0, ann);
		likes.performClick();
		AppRun.settle(1500);
		assertEquals(2, post.likers.size());
		assertEquals("1", likes.getText().toString());
	}
}
