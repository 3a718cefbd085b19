/*
 * Drives the main screen's channel page, channel creation and the two channel settings screens
 * (admin and follower), then checks both what is drawn and the channel objects held by
 * AppRun.server(). Before each test a fresh install has Bob as a server account and Ann signed in,
 * so every screen shown is Ann's. channelPage, row, texts and badge read the pinned list and its
 * rows. settings and qrOpens walk from a row to its feed, settings and QR screen. Results travel
 * back up the stack through MsgsScreens.returnResult, which the list's refresh after a deletion or
 * an unfollow depends on.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Channels;

/** A tall screen, so that both sections' rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChannelsTest {
	/**
	 * Set anew before each test; tests compare their user ids against server-side channel
	 * membership.
	 */
	private User ann, bob;

	@Before
	public void twoUsers() throws Exception {
		// Install comes first, and Ann is signed in after Bob's account is made, so she is the
		// device's user while Bob exists only on the server.
		AppRun.install();
		bob = AppRun.account("13780000002", "Bob", 101);
		ann = AppRun.signIn("13780000001", "Ann", 101);
	}

	/** Home page 1 ("频道" in the top tabs), tapped and loaded; its list. */
	static ListView channelPage(Activity main) throws Exception {
		// Finds the tab by its shown text, not by index; if no tab shows "频道" the call fails on
		// null. The wait of 1500 lets the list load before it is read.
		MsgsScreens.shown(main.findViewById(R.id.top_indicator), "频道").performClick();
		AppRun.settle(1500);
		return (ListView) main.findViewById(R.id.pinnedListView);
	}

	/** The list's row that shows the text (null: none). */
	static View row(ListView list, String text) {
		// Only children that are laid out are scanned, which is why the class asks for a tall
		// screen. A child counts only if it has a click listener, so a view that merely shows the
		// text is skipped; the first match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MsgsScreens.shown(list.getChildAt(i), text) != null && list.getChildAt(i).hasOnClickListeners()) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts the view shows, in order, each followed by a space. */
	static String texts(View v) {
		// Hidden and empty TextViews are left out. The trailing space after each text is why
		// expected strings such as "Ann's club 1 3 " end in a space.
		StringBuilder sb = new StringBuilder();
		for (TextView t : MsgsScreens.all(v, TextView.class)) {
			if (t.isShown() && t.getText().length() > 0) {
				sb.append(t.getText()).append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * An empty string means the count view is not visible, that is, no unread badge; a null row
	 * fails here.
	 */
	static String badge(View row) {
		TextView count = (TextView) row.findViewById(R.id.tvCount);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	/** Followed and created sections with unread badges and private marks; cached first; pull to refresh. */
	@Test
	public void myChannelsShowUnreadAndPrivateAndRefresh() throws Exception {
		// With 120 unread posts from Bob the badge must cap at "99+" rather than show 120.
		Channels.Channel club = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's club", "");
		AppRun.server().channels.open(club.id, MsgsScreens.account(ann));
		for (int i = 0; i < 120; i++) {
			MsgsScreens.post(bob, club.id, "club news " + i);
		}
		// A single post by Bob in channel 3, which the assertions find under 二手闲置, gives Ann a
		// badge of exactly 1.
		MsgsScreens.post(bob, 3, "bike for sale");
		Channels.Channel own = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's notes", "");
		// Set on the server object directly, so the row's private mark can only come from the
		// server's answer.
		own.isPrivate = true;
		// what earlier tests in this JVM posted in 邻里闲聊 Ann has read
		AppRun.call("getListByChannel", "accessToken", ann.getToken().getAccessToken(), "channelId", "2");

		// The activity that the launcher starts next is the main screen.
		Activity main = AppRun.next(AppRun.launch());
		ListView list = channelPage(main);
		String screen = texts(list);
		// The pattern also fixes order: the followed header comes before Bob's club, and the
		// created header before Ann's notes.
		assertTrue(screen, screen.matches(".*我关注的 .*Bob's club.* 我创建的 .*Ann's notes .*"));
		assertEquals("99+", badge(row(list, "Bob's club")));
		assertEquals("1", badge(row(list, "二手闲置")));
		// No badge, because the getListByChannel call above counted as opening channel 2.
		assertEquals("", badge(row(list, "邻里闲聊")));
		assertEquals(View.VISIBLE, row(list, "Ann's notes").findViewById(R.id.llPrivate).getVisibility());
		assertEquals("私密", ((TextView) row(list, "Ann's notes").findViewById(R.id.tvPrivate)).getText().toString());

		row(list, "二手闲置").performClick(); // the feed opens and the badge goes
		Activity feed = AppRun.next(main);
		AppRun.settle(1000);
		assertEquals("二手闲置", ((TextView) feed.findViewById(R.id.tvTitle)).getText().toString());
		// The badge clears on the same list without a pull-down once the feed has been opened.
		assertEquals("", badge(row(list, "二手闲置")));

		MsgsScreens.post(bob, 2, "hello neighbours");
		MsgsScreens.pullDown(list);
		AppRun.settle(1500);
		// Bob's new post in channel 2 shows only after the pull-down, as a count of 1.
		assertEquals("1", badge(row(list, "邻里闲聊")));

		// started again: the list shown at once is the one kept from the last answer
		MsgsScreens.post(bob, 2, "hello again");
		Activity again = AppRun.next(AppRun.launch());
		ListView kept = (ListView) again.findViewById(R.id.pinnedListView);
		// The cached list still shows 1: it was kept from the answer before "hello again" was
		// posted. Loading the page again fetches the new answer, which shows 2.
		assertEquals("1", badge(row(kept, "邻里闲聊")));
		assertEquals("2", badge(row(channelPage(again), "邻里闲聊")));
	}

	/** "+", create channel with the third icon; it is listed and its feed opens. */
	@Test
	public void createdChannelIsListedAndOpened() throws Exception {
		Activity main = AppRun.next(AppRun.launch());
		ListView list = channelPage(main);
		// The "+" opens a popup window; its create item leads to CreateChannel.
		main.findViewById(R.id.iv_follow_plus).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_popUpWindow_createchannel).performClick();
		CreateChannel create = (CreateChannel) AppRun.next(main);
		AppRun.settle(1000);

		create.findViewById(R.id.icon_3).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.iv_select3).getVisibility());
		// A click with no name must leave the screen open; only after a name is set does the same
		// button finish it.
		create.findViewById(R.id.btnDetail).performClick(); // no name yet
		assertFalse(create.isFinishing());
		((TextView) create.findViewById(R.id.tv_channelname)).setText("Garden 78");
		create.findViewById(R.id.btnDetail).performClick();
		assertTrue(MsgsScreens.until(() -> create.isFinishing()));
		Channels.Channel made = null;
		// Searches by name and keeps the last match; a null result fails the next assertion.
		for (Channels.Channel c : AppRun.server().channels.all()) {
			if (c.name.equals("Garden 78")) {
				made = c;
			}
		}
		assertNotNull(made);
		// Picking icon_3 must store the third of the server's icons, at index 2 of its list.
		assertEquals(AppRun.server().uploads.icons().get(2), made.icon);
		assertTrue(made.isAdmin(ann.getUserProfile().getUserId()));

		// Handing the create screen's result to main makes main start ChannelSpaceInfo with the
		// new id under "channelid", then reload the list.
		MsgsScreens.returnResult(main, create);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelSpaceInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals(made.id, opened.getIntExtra("channelid", 0));
		AppRun.settle(1500);
		assertNotNull(row(list, "Garden 78"));
	}

	/** After the main screen is recreated, a channel made from "+" is still opened. */
	@Test
	public void channelCreatedAfterMainIsRecreatedIsOpened() throws Exception {
		Intent start = shadowOf(AppRun.launch()).getNextStartedActivity();
		// Built through a controller from the intent the launcher started, so the same screen can
		// be recreated.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
		AppRun.settle(1000);
		controller.recreate();
		// After recreate the controller returns the new instance, and the rest of the test acts on
		// it alone.
		Activity main = controller.get();
		AppRun.settle(1000);
		channelPage(main);
		main.findViewById(R.id.iv_follow_plus).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_popUpWindow_createchannel).performClick();
		CreateChannel create = (CreateChannel) AppRun.next(main);
		AppRun.settle(1000);
		((TextView) create.findViewById(R.id.tv_channelname)).setText("Garden 79");
		create.findViewById(R.id.btnDetail).performClick();
		assertTrue(MsgsScreens.until(() -> create.isFinishing()));

		MsgsScreens.returnResult(main, create);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelSpaceInfo.class.getName(), opened.getComponent().getClassName());
		// The id in the intent must resolve on the server to the channel just named, proving that
		// the recreated screen still receives the result.
		assertEquals("Garden 79", AppRun.server().channels.byId(opened.getIntExtra("channelid", 0)).name);
	}

	/** The text held by the QR code that the view shows. */
	static String qr(android.widget.ImageView view) throws Exception {
		// Copies the bitmap's pixels into an ARGB array for ZXing; a drawable that is not a
		// BitmapDrawable fails the cast. The PURE_BARCODE hint has the reader treat the image as
		// an unrotated code with nothing else in it.
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
	}

	/** Opens the channel from the channel page, then its settings (ivChannelInfo). */
	private static Activity[] settings(Activity main, String name) throws Exception {
		// The order matters: the feed must be open before ivChannelInfo can start settings. Both
		// screens are returned because tests later pass results back through the feed.
		row(channelPage(main), name).performClick();
		Activity feed = AppRun.next(main);
		AppRun.settle(1000);
		feed.findViewById(R.id.ivChannelInfo).performClick();
		AppRun.settle(1000);
		Activity settings = AppRun.next(feed);
		AppRun.settle(1000);
		return new Activity[] { feed, settings };
	}

	/** The QR screen that the view opens: its code names the channel; saving writes the picture. */
	private static void qrOpens(Activity from, int viewId, Channels.Channel c) throws Exception {
		from.findViewById(viewId).performClick();
		Activity gen = AppRun.next(from);
		assertEquals(GenerateActivity.class, gen.getClass());
		String code = qr((android.widget.ImageView) gen.findViewById(R.id.img_only));
		// The code must begin with the server's base plus share/channel?id and the id, and also
		// carry channelid and _type=channel.
		assertTrue(code, code.startsWith(AppRun.server().base() + "share/channel?id=" + c.id));
		assertTrue(code, code.contains("channelid=" + c.id) && code.contains("_type=channel"));
		gen.findViewById(R.id.downal).performClick();
		// The toast must show the text of R.string.photoqcodedir; both callers first mark external
		// storage as mounted so the save can go ahead.
		assertEquals(gen.getString(R.string.photoqcodedir), ShadowToast.getTextOfLatestToast());
	}

	/** Rename, private, members (an admin removes one), QR code, delete. */
	@Test
	public void adminManagesOwnChannel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's club",
				AppRun.server().uploads.icons().get(4));
		User cat = AppRun.account("13780000003", "Cat", 101);
		AppRun.server().channels.open(c.id, MsgsScreens.account(bob));
		AppRun.server().channels.open(c.id, MsgsScreens.account(cat));
		MsgsScreens.post(bob, c.id, "hi Ann");
		Activity main = AppRun.next(AppRun.launch());
		Activity[] screens = settings(main, "Ann's club");
		Activity feed = screens[0], set = screens[1];
		assertEquals(CreateChannelInfoSet.class, set.getClass());
		// 1 is Bob's one message and 3 the members Ann, Bob and Cat.
		assertEquals("Ann's club 1 3 ", texts(set.findViewById(R.id.tv_channelname)) + texts(set.findViewById(R.id.tv_infonum))
				+ texts(set.findViewById(R.id.tv_member)));

		set.findViewById(R.id.ll_channelname_set).performClick();
		android.app.Dialog input = MsgsScreens.dialog();
		((TextView) input.findViewById(R.id.edittext)).setText("Ann's garden");
		input.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(1500);
		// The new name is checked both on the server and in the settings row.
		assertEquals("Ann's garden", c.name);
		assertEquals("Ann's garden", ((TextView) set.findViewById(R.id.tv_channelname)).getText().toString());

		set.findViewById(R.id.cb_select).performClick();
		AppRun.settle(1500);
		assertTrue(c.isPrivate);

		set.findViewById(R.id.ll_channelmen_set).performClick();
		Activity members = AppRun.next(set);
		AppRun.settle(1500);
		android.widget.GridView grid = (android.widget.GridView) members.findViewById(R.id.gv_channelMen);
		// Grid cells: 0 invite, 1 delete, then members in order from 2 (Ann, Bob, Cat); the
		// indices below rely on this.
		assertEquals("全部成员（3） 邀请好友 删除成员 Ann Bob Cat ", texts(members.findViewById(R.id.tv_allmember)) + texts(grid));
		grid.getChildAt(1).findViewById(R.id.ivIcon).performClick(); // delete mode
		AppRun.settle(200);
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.ivDel).getVisibility()); // not oneself
		grid.getChildAt(3).findViewById(R.id.ivDel).performClick(); // Bob
		AppRun.settle(1500);
		assertFalse(c.isMember(bob.getUserProfile().getUserId()));
		assertEquals("全部成员（2） 邀请好友 删除成员 Ann Cat ", texts(members.findViewById(R.id.tv_allmember)) + texts(grid));
		grid.getChildAt(0).findViewById(R.id.ivIcon).performClick(); // invite: the channel's QR code
		assertEquals(c.id, shadowOf(members).getNextStartedActivity().getIntExtra("channelid", 0));
		members.findViewById(R.id.btnBack).performClick();
		// Back, then the members screen's result, makes settings show the new count of 2.
		MsgsScreens.returnResult(set, members);
		assertEquals("2", ((TextView) set.findViewById(R.id.tv_member)).getText().toString());

		qrOpens(set, R.id.ll_channelcode_set, c);

		set.findViewById(R.id.button_del).performClick();
		// Deletion needs the confirm dialog's right button.
		MsgsScreens.dialog().findViewById(R.id.btn_right).performClick();
		AppRun.settle(1500);
		assertTrue(c.deleted);
		// The settings result closes the feed, and the feed's result then removes the deleted
		// channel's row from the main list.
		MsgsScreens.returnResult(feed, set);
		assertTrue(feed.isFinishing());
		MsgsScreens.returnResult(main, feed);
		AppRun.settle(200);
		assertNull(row((ListView) main.findViewById(R.id.pinnedListView), "Ann's club"));
	}

	/** Two members tapped away before the server answers the first: those two go, on screen and on the server. */
	@Test
	public void adminRemovesTwoMembersInQuickSuccession() throws Exception {
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's team",
				AppRun.server().uploads.icons().get(4));
		User cat = AppRun.account("13780000003", "Cat", 101);
		User dan = AppRun.account("13780000004", "Dan", 101);
		for (User u : new User[] { bob, cat, dan }) {
			// Three followers plus the creator make four members.
			AppRun.server().channels.open(c.id, MsgsScreens.account(u));
		}
		Activity set = settings(AppRun.next(AppRun.launch()), "Ann's team")[1];
		set.findViewById(R.id.ll_channelmen_set).performClick();
		Activity members = AppRun.next(set);
		AppRun.settle(1500);
		android.widget.GridView grid = (android.widget.GridView) members.findViewById(R.id.gv_channelMen);
		// Cell indices before either answer: Ann 2, Bob 3, Cat 4, Dan 5; the second tap uses index
		// 4 because the grid has not changed yet.
		assertEquals("邀请好友 删除成员 Ann Bob Cat Dan ", texts(grid));
		grid.getChildAt(1).findViewById(R.id.ivIcon).performClick(); // delete mode
		AppRun.settle(200);
		grid.getChildAt(3).findViewById(R.id.ivDel).performClick(); // Bob
		grid.getChildAt(4).findViewById(R.id.ivDel).performClick(); // Cat, before the answer for Bob
		AppRun.settle(1500);
		assertEquals("全部成员（2） 邀请好友 删除成员 Ann Dan ", texts(members.findViewById(R.id.tv_allmember)) + texts(grid));
		assertTrue(c.isMember(ann.getUserProfile().getUserId()) && c.isMember(dan.getUserProfile().getUserId()));
		assertFalse(c.isMember(bob.getUserProfile().getUserId()) || c.isMember(cat.getUserProfile().getUserId()));
	}

	/** A followed channel's counts, members, QR code, report with reasons, and unfollowing it. */
	@Test
	public void followerReportsAndUnfollows() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's den",
				AppRun.server().uploads.icons().get(5));
		AppRun.server().channels.open(c.id, MsgsScreens.account(ann));
		MsgsScreens.post(bob, c.id, "one");
		MsgsScreens.post(bob, c.id, "two");
		Activity main = AppRun.next(AppRun.launch());
		Activity[] screens = settings(main, "Bob's den");
		Activity feed = screens[0], set = screens[1];
		assertEquals(AttentionChannelInfoSet.class, set.getClass());
		// Two messages from Bob and two members, Bob and Ann.
		assertEquals("Bob's den 2 2 ", texts(set.findViewById(R.id.tv_channelname))
				+ texts(set.findViewById(R.id.tv_channelnumber)) + texts(set.findViewById(R.id.tv_channelMenber)));

		set.findViewById(R.id.ll_Member).performClick();
		Activity members = AppRun.next(set);
		AppRun.settle(1500);
		assertEquals("邀请好友 Bob Ann ", texts(members.findViewById(R.id.gv_channelMen))); // no delete cell

		qrOpens(set, R.id.ll_channelCode, c);

		set.findViewById(R.id.llReport).performClick();
		// Picks two reasons; the server log may join them in either order, so both orders are
		// accepted.
		MsgsScreens.reasons(1, 3);
		String reported = "channel " + c.id + " reported by user " + ann.getUserProfile().getUserId() + ": ";
		assertTrue(AppRun.server().log().contains(reported + "广告骚扰,谣言欺诈")
				|| AppRun.server().log().contains(reported + "谣言欺诈,广告骚扰"));

		set.findViewById(R.id.btnUnFollow).performClick();
		MsgsScreens.dialog().findViewById(R.id.btn_right).performClick();
		AppRun.settle(1500);
		assertFalse(c.isMember(ann.getUserProfile().getUserId()));
		MsgsScreens.returnResult(feed, set);
		assertTrue(feed.isFinishing());
		MsgsScreens.returnResult(main, feed);
		AppRun.settle(200);
		assertNull(row((ListView) main.findViewById(R.id.pinnedListView), "Bob's den"));
		// Channel 邻里闲聊 is still listed, so the list was reloaded and not just emptied.
		assertNotNull(row((ListView) main.findViewById(R.id.pinnedListView), "邻里闲聊"));
	}
}
