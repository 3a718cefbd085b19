package com.seldator.space.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Feed;

/** What the feed and message tests share: posts made on the server, and finding views. */
public final class MsgsScreens {
	private MsgsScreens() {
	}

	/** A message that author posted in the channel (through the server's store), with these pictures. */
	public static Feed.Message post(User author, int channelId, String content, String... imgs) throws Exception {
		Feed.Message m = new Feed.Message();
		m.author = AppRun.server().accounts.byId(author.getUserProfile().getUserId());
		m.content = content;
		m.channel = AppRun.server().channels.byId(channelId);
		m.spaceId = 101;
		m.spaceName = "张江科创社区";
		for (String img : imgs) {
			m.img.add(img);
		}
		return AppRun.server().feed.add(m);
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
			if (has(list.getChildAt(i), text)) {
				list.getChildAt(i).performClick();
				Activity next = AppRun.next(channel);
				AppRun.settle(1500);
				return next;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + AppRun.describe(channel));
	}

	/** Whether the view or one of its children shows the text. */
	public static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (has(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first view of this class in the tree, depth first. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
