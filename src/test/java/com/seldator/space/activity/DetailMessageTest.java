/*
 * Exercises the message detail screen with two users who are both signed up in twoUsers before
 * each test. The tests cover showing a post, likes, replies with smileys and comment deletion.
 * They also cover the menu's report, delete, pin and unpin actions for readers, authors and
 * channel creators, behaviour without network, and share, copy and screenshot. Posts, comments and
 * likes are put straight into the test server's feed through MsgsScreens. Each check reads back
 * the server-side Feed.Message as well as the views and the result intent the screen leaves for
 * the list. launchAs signs a user in again before launching, so the device user can switch within
 * a test.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.view.ImageEditText;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.Channels;
import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class DetailMessageTest {
	private User bob;
	private User ann;

	/**
	 * Both accounts exist on the server before any test runs; launchAs later decides which one is
	 * on the device.
	 */
	@Before
	public void twoUsers() throws Exception {
		AppRun.install();
		bob = AppRun.signIn("13911140002", "Bob", 101);
		ann = AppRun.signIn("13911140001", "Ann", 101);
	}

	/** Makes the user the one signed in on the device (a new login) and launches the app. */
	private static Activity launchAs(User user) throws Exception {
		// Signing in again, rather than reusing the User, makes this account the current login on
		// the device before the launch.
		AppRun.signIn(user.getPhone(), user.getUserProfile().getName(), 101);
		return AppRun.next(AppRun.launch());
	}

	/**
	 * Scans the comment container's direct children and returns the first whose subtree shows the
	 * text. It returns null when none does, which the tests use to prove that a comment is gone.
	 */
	private static View row(DetailMessage detail, String text) {
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.ll_Comment);
		for (int i = 0; i < comments.getChildCount(); i++) {
			if (MsgsScreens.shown(comments.getChildAt(i), text) != null) {
				return comments.getChildAt(i);
			}
		}
		return null;
	}

	private static Dialog menu(DetailMessage detail) throws InterruptedException {
		detail.findViewById(R.id.ivMenu).performClick();
		return MsgsScreens.dialog();
	}

	/**
	 * Builds a comma-joined list of the visible action buttons in the fixed order report, delete,
	 * top, untop. A channel creator viewing someone's unpinned post, for example, gives
	 * "delete,top".
	 */
	private static String shown(Dialog menu) {
		StringBuilder sb = new StringBuilder();
		int[] ids = { R.id.btnReport, R.id.btnDelete, R.id.btnMakeTop, R.id.btnMakeCancelTop };
		String[] names = { "report", "delete", "top", "untop" };
		for (int i = 0; i < ids.length; i++) {
			if (menu.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				sb.append(sb.length() == 0 ? "" : ",").append(names[i]);
			}
		}
		return sb.toString();
	}

	/** The reasons of a report or deletion, in any order (the dialog hands them over unordered). */
	private static java.util.Set<String> reasonSet(String joined) {
		// A TreeSet sorts and drops duplicates, so two joined strings compare equal whatever order
		// the reasons came in.
		return new java.util.TreeSet<String>(java.util.Arrays.asList(joined.split(",")));
	}

	/**
	 * The post with its pictures, comments and likers; a like (counted once: the second tap
	 * sends nothing), and a reply with a smiley to a comment.
	 */
	@Test
	public void showsPostAndTakesLikeAndReply() throws Exception {
		// Two stored icons give the post pictures, so the image strip must be visible.
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post", AppRun.server().uploads.icons().get(0),
				AppRun.server().uploads.icons().get(1));
		String first = MsgsScreens.comment(bob, m, "first!");
		MsgsScreens.like(bob, m);
		ChannelSpaceInfo channel = MsgsScreens.channel(launchAs(ann), 2, "邻里闲聊");
		DetailMessage detail = (DetailMessage) MsgsScreens.openRow(channel, "Bob's post");

		String text = AppRun.describe(detail);
		// The screen text is passed as the message, so a failure prints what was actually shown.
		assertTrue(text, text.contains("Bob's post") && text.contains("first!") && text.contains("来自 邻里闲聊"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llImages).getVisibility());
		TextView likers = (TextView) detail.findViewById(R.id.tvLikesUsers);
		// Each liker's name is followed by a space; the one earlier like gives a single name and a
		// trailing space.
		assertEquals("Bob ", likers.getText().toString());

		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(1000);
		// The second tap must send nothing. The server then holds exactly two likers: the earlier
		// one and this user.
		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(1000);
		assertTrue(m.likedBy(ann.getUserProfile().getUserId()));
		assertEquals(2, m.likers.size());
		ImageView icon = (ImageView) detail.findViewById(R.id.imglike);
		assertEquals(R.drawable.ic_like_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(likers.getText().toString().startsWith("Ann"));

		// Tapping another user's comment enters reply mode: the cancel control appears and the
		// hint names that comment's author.
		row(detail, "first!").performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.canclereprt).getVisibility());
		ImageEditText input = (ImageEditText) detail.findViewById(R.id.ietContent);
		assertEquals("回复Bob：", input.getHint().toString());
		input.setText("thanks");
		// Moving the cursor to the end makes the smiley land after the text.
		input.setSelection(input.length());
		// The smiley at index 13 is sent as its bracketed code, appended to the typed text.
		MsgsScreens.smiley(detail, 13);
		detail.findViewById(R.id.btnReply).performClick();
		AppRun.settle(1500);

		// Index 0 is the earlier comment, so index 1 is this reply.
		Feed.Comment reply = m.comments.get(1);
		assertEquals("thanks[呲牙]", reply.content);
		// The reply points at the first comment; comment returned that id as a String, hence the
		// concatenation.
		assertEquals(first, "" + reply.replyTo.id);
		// The shown row uses an ASCII colon after the prefix, while the input hint used a
		// full-width one.
		TextView shownReply = (TextView) row(detail, "回复Bob:thanks").findViewById(R.id.tvContent);
		assertEquals(1, ((android.text.Spanned) shownReply.getText()).getSpans(0, shownReply.length(),
				android.text.style.ImageSpan.class).length); // the smiley as a picture
		// Sending a reply leaves reply mode.
		assertEquals(View.GONE, detail.findViewById(R.id.canclereprt).getVisibility());

		detail.findViewById(R.id.btnBack).performClick();
		// Going back leaves the totals for the list: two comments, two likes and the current
		// user's like.
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals(2, result.getIntExtra("comment", 0));
		assertEquals(2, result.getIntExtra("like", 0));
		assertTrue(result.getBooleanExtra("islike", false));
	}

	/** A tap on one's own comment offers to delete it; a cancelled reply goes to the post, kept through a touch above. */
	@Test
	public void ownCommentsAreDeletedAndCancelledRepliesGoToThePost() throws Exception {
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post");
		MsgsScreens.comment(bob, m, "by Bob");
		MsgsScreens.comment(ann, m, "by Ann");
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);

		// Tapping one's own comment offers a delete dialog instead of entering reply mode.
		row(detail, "by Ann").performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.canclereprt).getVisibility());
		MsgsScreens.dialog().findViewById(R.id.btnDelete).performClick();
		AppRun.settle(1500);
		// Index 1 is the viewer's comment; it is only marked deleted on the server, but its row
		// disappears.
		assertTrue(m.comments.get(1).deleted);
		assertNull(row(detail, "by Ann"));

		row(detail, "by Bob").performClick();
		// Cancelling reply mode hides the control, so the next send targets the post.
		detail.findViewById(R.id.canclereprt).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.canclereprt).getVisibility());
		((ImageEditText) detail.findViewById(R.id.ietContent)).setText("to the post");
		detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // on the post above
		detail.findViewById(R.id.btnReply).performClick();
		AppRun.settle(1500);
		// The touch above must not bring the reply target back: the new comment at index 2 has no
		// replyTo.
		assertEquals("to the post", m.comments.get(2).content);
		assertNull(m.comments.get(2).replyTo);
	}

	/** Others may report (with the reasons checked) once, the author may delete; neither may pin. */
	@Test
	public void reportForOthersDeleteForTheAuthor() throws Exception {
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post");
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);
		Dialog menu = menu(detail);
		// A reader who is not the author sees only report.
		assertEquals("report", shown(menu));
		menu.findViewById(R.id.btnReport).performClick();
		// Reasons at positions 1 and 3 are checked; the stored reason holds both labels, joined by
		// commas.
		MsgsScreens.reasons(1, 3);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals(reasonSet("广告骚扰,谣言欺诈"), reasonSet(m.reports.get(0).reason));
		// A second report is refused with a dialog, and the server still holds one report.
		menu(detail).findViewById(R.id.btnReport).performClick();
		MsgsScreens.reasons(0);
		assertEquals("你已经举报过了", AccountSteps.dialogMessage());
		assertEquals(1, m.reports.size());

		// The author reopens the same message and sees only delete.
		detail = MsgsScreens.openDetail(launchAs(bob), m);
		menu = menu(detail);
		assertEquals("delete", shown(menu));
		menu.findViewById(R.id.btnDelete).performClick();
		Dialog sure = MsgsScreens.dialog();
		// The author's delete needs only the confirm button, stores a fixed reason, finishes the
		// screen and hands updatetype 1 back.
		sure.findViewById(R.id.btn_right).performClick();
		AppRun.settle(1500);
		assertTrue(m.deleted);
		assertEquals("作者删除", m.deleteReason);
		assertTrue(detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("updatetype", -1));
	}

	/** A channel's creator pins and unpins others' messages and deletes them with reasons. */
	@Test
	public void channelAdminPinsUnpinsAndDeletesWithReasons() throws Exception {
		// The viewer creates the channel, which makes them its creator; the other user follows it
		// so they can post there.
		Channels.Channel own = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's", "");
		own.followers.add(bob.getUserProfile().getUserId());
		Feed.Message m = MsgsScreens.post(bob, own.id, "Bob's post");
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);

		Dialog menu = menu(detail);
		// The creator sees delete and top but not report, even on another user's message.
		assertEquals("delete,top", shown(menu));
		menu.findViewById(R.id.btnMakeTop).performClick();
		AppRun.settle(1500);
		assertTrue(m.hot);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ishot).getVisibility());

		menu = menu(detail);
		// Once the message is pinned, top is replaced by untop.
		assertEquals("delete,untop", shown(menu));
		menu.findViewById(R.id.btnMakeCancelTop).performClick();
		AppRun.settle(1500);
		assertFalse(m.hot);

		menu(detail).findViewById(R.id.btnDelete).performClick();
		// A creator's delete asks for reasons, positions 0 and 4 here, instead of the author's
		// plain confirmation.
		MsgsScreens.reasons(0, 4);
		assertTrue(m.deleted);
		assertEquals(reasonSet("色情低俗,违法信息"), reasonSet(m.deleteReason));
	}

	/** A pin made on the detail screen is handed back to the list, also after the reload. */
	@Test
	public void pinIsHandedBackToTheList() throws Exception {
		Channels.Channel own = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's", "");
		own.followers.add(bob.getUserProfile().getUserId());
		Feed.Message m = MsgsScreens.post(bob, own.id, "Bob's post");
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);
		menu(detail).findViewById(R.id.btnMakeTop).performClick();
		AppRun.settle(1500);
		detail.findViewById(R.id.btnBack).performClick();
		// A pin hands back updatetype 2, where the author's deletion handed back 1.
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("updatetype", -1));
	}

	/** A post whose first picture is an https link is still shown whole: a like from its detail reaches the server. */
	@Test
	public void likeOnAPostWhoseFirstPictureIsHttps() throws Exception {
		// The first picture is an external https address and only the second is a stored upload.
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post", "https://cdn.example/pic.jpg",
				AppRun.server().uploads.icons().get(0));
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);
		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(1000);
		assertTrue(m.likedBy(ann.getUserProfile().getUserId()));
	}

	/** With no network the message can't load; the menu then does nothing instead of crashing. */
	@Test
	public void menuOfAMessageThatDidNotLoad() throws Exception {
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post");
		Activity main = launchAs(ann);
		AppRun.network(false);
		DetailMessage detail = MsgsScreens.openDetail(main, m);
		// Resetting makes getLatestDialog null unless the tap below opens a dialog.
		org.robolectric.shadows.ShadowDialog.reset();
		detail.findViewById(R.id.ivMenu).performClick();
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	/** A like sent with no network is taken back: names line and the result for the list. */
	@Test
	public void likeWithoutNetworkIsTakenBack() throws Exception {
		Feed.Message m = MsgsScreens.post(bob, 2, "Bob's post");
		MsgsScreens.like(bob, m);
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);
		// The network goes off only after the detail has loaded, so the like itself fails.
		AppRun.network(false);
		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(500);
		// The names line falls back to the one earlier liker.
		assertEquals("Bob ", ((TextView) detail.findViewById(R.id.tvLikesUsers)).getText().toString());
		detail.findViewById(R.id.btnBack).performClick();
		Intent result = shadowOf(detail).getResultIntent();
		// The result reports the like count and state from before the failed tap.
		assertEquals(1, result.getIntExtra("like", 0));
		assertFalse(result.getBooleanExtra("islike", true));
	}

	/** Share, copy, and the screenshot with a QR code that opens the picture share screen. */
	@Test
	public void sharesCopiesAndTakesScreenshot() throws Exception {
		// External storage is marked mounted before the screenshot step writes its file.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Feed.Message m = MsgsScreens.post(ann, 2, "Ann's post");
		DetailMessage detail = MsgsScreens.openDetail(launchAs(ann), m);

		// Clearing first means getLastShare reflects only this tap.
		OnekeyShare.clearLastShare();
		menu(detail).findViewById(R.id.ivWeChatMoments).performClick();
		HashMap<String, Object> share = OnekeyShare.getLastShare();
		assertEquals("WechatMoments", share.get("platform"));
		assertEquals("Ann's post", share.get("text"));
		// The shared link must carry the message id.
		assertTrue((String) share.get("url"), ((String) share.get("url")).contains("id=" + m.id));

		// A long press on the content offers copy.
		detail.findViewById(R.id.tvContent).performLongClick();
		MsgsScreens.dialog().findViewById(R.id.btnCopy).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Ann's post", clip.getText().toString());

		menu(detail).findViewById(R.id.ivCutPhoto).performClick();
		AppRun.settle(500);
		assertEquals(View.GONE, detail.findViewById(R.id.tvSendMessage).getVisibility()); // own post
		Activity large = AppRun.next(detail);
		assertEquals(LargPicShareActivity.class, large.getClass());
		String path = large.getIntent().getStringExtra("filepath");
		// The screenshot file handed to the picture share screen must be non-empty.
		assertTrue(new File(path).length() > 0);
		final ViewGroup picture = (ViewGroup) large.findViewById(R.id.picshow);
		// The picture is added to the container asynchronously, so the test waits for a child to
		// appear.
		assertTrue(MsgsScreens.until(() -> picture.getChildCount() > 0));
		large.findViewById(R.id.ivWeChat).performClick();
		// Sharing from the picture screen uses the same file path it was given.
		assertEquals(path, OnekeyShare.getLastShare().get("imagePath"));
	}
}
