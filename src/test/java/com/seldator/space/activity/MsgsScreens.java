package com.seldator.space.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.PostsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Accounts;
import standin.Feed;

/** What the feed and message tests share: posts made on the server, the screens they open, finding views. */
public final class MsgsScreens {
	private MsgsScreens() {
	}

	/** The user's account on the stand-in server. */
	public static Accounts.Account account(User user) throws Exception {
		return AppRun.server().accounts.byId(user.getUserProfile().getUserId());
	}

	/** A message that author posted in the channel (through the server's store), with these pictures. */
	public static Feed.Message post(User author, int channelId, String content, String... imgs) throws Exception {
		Feed.Message m = new Feed.Message();
		m.author = account(author);
		m.content = content;
		m.channel = AppRun.server().channels.byId(channelId);
		m.spaceId = 101;
		m.spaceName = "张江科创社区";
		for (String img : imgs) {
			m.img.add(img);
		}
		return AppRun.server().feed.add(m);
	}

	/** The user likes the message from another device (through the server). */
	public static void like(User by, Feed.Message m) throws Exception {
		AppRun.call("getLike", "accessToken", by.getToken().getAccessToken(), "id", "" + m.id);
	}

	/** The user comments on the message from another device (through the server); the comment's id. */
	public static String comment(User by, Feed.Message m, String text) throws Exception {
		return AppRun.call("setCommentMessage", "accessToken", by.getToken().getAccessToken(), "id", "" + m.id,
				"content", text, "replayCommentId", "0").getJSONObject("data").getString("commentId");
	}

	/** Opens the channel as its list row does (ChannelSpaceInfo with channelid and channelName). */
	public static ChannelSpaceInfo channel(Activity from, int channelId, String name) throws Exception {
		Intent intent = new Intent(from, ChannelSpaceInfo.class).putExtra("channelid", channelId)
				.putExtra("channelName", name);
		ChannelSpaceInfo channel = Robolectric.buildActivity(ChannelSpaceInfo.class, intent).setup().get();
		AppRun.settle(1500);
		return channel;
	}

	/** Taps the channel list's row that shows this text and starts the screen it opens. */
	public static Activity openRow(ChannelSpaceInfo channel, String text) throws Exception {
		ListView list = (ListView) channel.findViewById(R.id.refreshListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i), text) != null) {
				list.getChildAt(i).performClick();
				Activity next = AppRun.next(channel);
				AppRun.settle(1500);
				return next;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + AppRun.describe(channel));
	}

	/**
	 * The activity (of this class) that the given one started last, started as Android would; its
	 * controller, to pause and resume it as leaving and coming back do.
	 */
	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Opens the message as the app does from a list (PostsManager.openTimelineDetail), loaded. */
	public static DetailMessage openDetail(Activity from, Feed.Message m) throws Exception {
		PostsManager.openTimelineDetail(from, m.id);
		DetailMessage detail = (DetailMessage) AppRun.next(from);
		AppRun.settle(1500);
		return detail;
	}

	/** The screen for a new message in the channel, as the app opens it (PostsManager.openSendTimeLine). */
	public static IssueMessage issueScreen(Activity from, int channelId) throws Exception {
		PostsManager.openSendTimeLine(from, channelId);
		IssueMessage issue = (IssueMessage) AppRun.next(from);
		AppRun.settle(1000);
		return issue;
	}

	/** Opens the screen's smiley panel and taps the smiley at the position of its first page. */
	public static void smiley(Activity a, int position) throws InterruptedException {
		a.findViewById(R.id.ivSmiles).performClick();
		AppRun.settle(300);
		((GridView) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(0)).getChildAt(position).performClick();
	}

	/** The page of the pager that is on screen. */
	public static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** Every view of this class in the tree, depth first. */
	public static <T> List<T> all(View v, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				found.addAll(all(g.getChildAt(i), cls));
			}
		}
		return found;
	}

	/** The first text view in the tree that shows the text (null: none). */
	public static TextView shown(View v, String text) {
		for (TextView t : all(v, TextView.class)) {
			if (t.getText().toString().contains(text)) {
				return t;
			}
		}
		return null;
	}

	/** A finger pulling the view down from its top by 600 px and letting go. */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 30; y <= 620; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
	}

	/** A finger pushing the view up by 600 px from near its bottom and letting go (pull to load more). */
	public static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int d = 10; d <= 600; d += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, 100, y - d, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, y - 600, 0));
	}

	/** Scrolls to the end of the list and lets go there, as a finger does. */
	public static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1); // the footer cannot be selected
		AppRun.settle(100);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 290; y >= 100; y -= 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 300 - y,
					MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
		AppRun.settle(2000);
	}

	/**
	 * Lets the app run (main looper and worker threads, in real time too) until the condition holds,
	 * for at most 20 s; whether it holds.
	 */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return true;
			}
			AppRun.settle(100);
			Thread.sleep(100);
		}
		return condition.call();
	}

	/** The dialog shown last, once laid out. */
	public static Dialog dialog() throws InterruptedException {
		AppRun.settle(200);
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the row of a ChoiceDialog list (single choice: the tap chooses). */
	public static void choose(Dialog choice, int row) throws InterruptedException {
		((ListView) choice.findViewById(R.id.listview)).getChildAt(row).performClick();
		AppRun.settle(200);
	}

	/** Checks the reason rows of the ChoiceDialog shown last and presses OK. */
	public static void reasons(int... rows) throws InterruptedException {
		Dialog choice = MsgsScreens.dialog();
		ListView list = (ListView) choice.findViewById(R.id.listview);
		for (int row : rows) {
			((CheckBox) list.getChildAt(row).findViewById(R.id.checkbox)).performClick();
		}
		choice.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(1500);
	}

	/** A JPEG picture written at the path, as a camera app leaves it. */
	public static File jpeg(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Returns the result that the finished activity set to the one that started it for a result. */
	public static void returnResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(new Intent(to, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
