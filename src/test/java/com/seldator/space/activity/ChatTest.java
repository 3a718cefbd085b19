/*
 * Tests one-to-one chat from Ann's and Bob's sides: messages are sent through the chat screen or
 * pushed through the server's imSend relay, and are read back in ChatActivity and the messages
 * tab. chat builds the activity from an intent that the app or a notification started. messages,
 * bubble and tap find the message list, a message's tappable parent and a button by its text. The
 * final states are checked both on screen and through EMClient's unread counts.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.widget.chatrow.expend.ChatRowEmoji;
import com.easemob.easeui.widget.chatrow.expend.ChatRowTimeline;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The chat screen started last by the activity, as Android starts it. */
	private static ActivityController<ChatActivity> chat(Intent intent) throws Exception {
		// Fails early if the intent targets another screen, before anything is built from it.
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, and the wait of 1000 lets it
		// load its messages.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		AppRun.settle(1000);
		return c;
	}

	private static ListView messages(Activity chat) {
		// Takes the first message list in the window; it throws if none is built yet, so callers
		// that may run too early wait with until first.
		return MsgsScreens.all(chat.getWindow().getDecorView(), EaseChatMessageList.class).get(0);
	}

	/** The bubble of the chat's message at the position: the nearest parent of its text that takes taps. */
	private static View bubble(Activity chat, int position, String text) {
		ListView list = messages(chat);
		// A null convertView gives a freshly built row, so the row need not be on screen; a text
		// that is not shown fails on null.
		View v = MsgsScreens.shown(list.getAdapter().getView(position, null, list), text);
		// Walks up from the text to the first long-clickable ancestor, which both taps and long
		// presses are sent to.
		while (!v.isLongClickable()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static void tap(Activity a, String buttonText) {
		// The first button whose text equals the wanted one exactly is clicked.
		for (Button b : MsgsScreens.all(a.getWindow().getDecorView(), Button.class)) {
			if (b.getText().toString().equals(buttonText)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + buttonText);
	}

	/**
	 * Bob, logged in, asks about Ann's post from its detail (a timeline card), writes and
	 * sends a sticker; Ann, signed in on the device later, gets a notification that opens the chat with
	 * the card, the text and the sticker drawn by their rows; the card opens the post, a long press
	 * copies or deletes.
	 */
	@Test
	public void postCardTextAndStickerReachTheAuthor() throws Exception {
		AppRun.install();
		User ann = AppRun.account("13610000001", "Ann", 101);
		User bob = AppRun.account("13610000002", "Bob", 101);
		Feed.Message m = MsgsScreens.post(ann, 2, "Ann's post");

		// Logs in with Bob's phone number, so the IM client's current user must be Bob's IM
		// account.
		Activity main = AppRun.next(AccountSteps.loggedIn("13610000002", null));
		assertEquals(bob.getToken().getImAccount(), EMClient.getInstance().getCurrentUser());
		DetailMessage detail = MsgsScreens.openDetail(main, m);
		// Asking from a post's detail opens a chat that sends the post's card, which is message 0
		// below.
		detail.findViewById(R.id.tvSendMessage).performClick();
		ActivityController<ChatActivity> c = chat(shadowOf(detail).getNextStartedActivity());
		ChatActivity toAnn = c.get();
		MsgsScreens.all(toAnn.getWindow().getDecorView(), EditText.class).get(0).setText("hello Ann");
		tap(toAnn, "发送");
		tap(toAnn, "表情");
		MsgsScreens.all(toAnn.getWindow().getDecorView(), View.class).stream()
				.filter(v -> "nadou_03".equals(v.getContentDescription())).findFirst().get().performClick();
		AppRun.settle(1000);
		// Three messages: the card, the text and the sticker.
		assertEquals(3, messages(toAnn).getCount());
		// The chat is destroyed before Ann signs in, so that Bob's screen does not stay on the
		// stack.
		c.pause().stop().destroy();

		AppRun.signIn("13610000001", "Ann", 101);
		main = AppRun.next(AppRun.launch());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the single notification that sums up the three messages from one sender.
		assertTrue(MsgsScreens.until(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("1个好友，发来了3条消息", shadowOf(n).getContentText().toString());
		// The notification's saved intent is what opens the chat, just as a tap would.
		c = chat(shadowOf(n.contentIntent).getSavedIntent());
		ChatActivity fromBob = c.get();
		assertTrue(MsgsScreens.until(() -> !MsgsScreens.all(fromBob.getWindow().getDecorView(), EaseChatMessageList.class).isEmpty()));
		assertTrue(AppRun.describe(fromBob).contains("Bob"));
		ListView list = messages(fromBob);
		assertEquals(3, list.getCount());
		assertTrue(list.getAdapter().getView(0, null, list) instanceof ChatRowTimeline);
		assertTrue(list.getAdapter().getView(2, null, list) instanceof ChatRowEmoji);
		// Nothing is unread, because opening the chat read every message.
		assertEquals(0, EMClient.getInstance().chatManager().getUnreadMsgsCount());

		bubble(fromBob, 0, "Ann's post").performClick();
		Intent post = shadowOf(fromBob).getNextStartedActivity();
		assertEquals(DetailMessage.class.getName(), post.getComponent().getClassName());
		assertEquals(m.id, post.getIntExtra("msgid", 0));

		// The long press opens a menu activity; copy and delete each need its result returned to
		// the chat.
		bubble(fromBob, 1, "hello Ann").performLongClick();
		Activity menu = AppRun.next(fromBob);
		menu.findViewById(R.id.llMenuCopy).performClick();
		MsgsScreens.returnResult(fromBob, menu);
		ClipboardManager clip = (ClipboardManager) fromBob.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello Ann", clip.getText().toString());
		bubble(fromBob, 1, "hello Ann").performLongClick();
		menu = AppRun.next(fromBob);
		menu.findViewById(R.id.llMenuDelete).performClick();
		MsgsScreens.returnResult(fromBob, menu);
		// Deleting the text leaves the card and the sticker.
		assertEquals(2, list.getCount());
	}

	/** A text message from one user to another, sent through the chat relay as another device does. */
	private static void imSend(User from, User to, String text) throws Exception {
		// attrs stays empty, so the message is plain text rather than a card. msgId comes from
		// nanoTime so that each call sends a distinct id.
		AppRun.call("imSend", "username", from.getToken().getImAccount(), "password", from.getToken().getImPassword(),
				"message", "{\"msgId\":\"" + System.nanoTime() + "\",\"type\":\"TXT\",\"to\":\"" + to.getToken().getImAccount()
						+ "\",\"time\":" + System.currentTimeMillis() + ",\"attrs\":{},\"text\":\"" + text + "\"}");
	}

	/**
	 * The messages tab lists the conversations, the newest first, with the peer's name, the last
	 * message and its unread count, also on the tab's badge; a conversation opens its chat, which reads
	 * it; the first row opens the notice centre.
	 */
	@Test
	public void messagesTabListsConversationsWithUnreadCounts() throws Exception {
		AppRun.install();
		User cat = AppRun.account("13610000003", "Cat", 101);
		User eve = AppRun.account("13610000005", "Eve", 101);
		User dan = AppRun.signIn("13610000004", "Dan", 101);
		// Eve sends first and Cat last, so Cat's conversation is the newest.
		imSend(eve, dan, "from Eve");
		imSend(cat, dan, "hi Dan");
		imSend(cat, dan, "are you there?");
		ActivityController<MainActivity> mc = MsgsScreens.started(AppRun.launch(), MainActivity.class);
		MainActivity main = mc.get();
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_widget);
		// Tab 1 is the messages tab, and its badge sums the unread counts: 1 from Eve plus 2 from
		// Cat gives 3.
		bar.getChildAt(1).performClick();
		AppRun.settle(1000);
		TextView badge = (TextView) bar.getChildAt(1).findViewById(R.id.tvCount);
		assertEquals("3", badge.getText().toString());

		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Three rows: the notice-centre row at 0, then Cat, then Eve.
		assertEquals(3, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("Cat", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals("are you there?", ((TextView) row.findViewById(R.id.tvDescribe)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		assertEquals("Eve", ((TextView) list.getChildAt(2).findViewById(R.id.tvName)).getText().toString());

		list.performItemClick(row, 1, 1);
		ActivityController<ChatActivity> c = chat(shadowOf(main).getNextStartedActivity());
		assertEquals(2, messages(c.get()).getCount());
		c.pause().stop().destroy();
		// Pausing and resuming main refreshes the tab; only Eve's 1 remains, and Cat's count is
		// hidden.
		mc.pause().resume();
		AppRun.settle(500);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.unread_msg_number).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Row 0 opens the notice centre, recognised by its llComments view.
		assertNotNull(AppRun.next(main).findViewById(R.id.llComments));
	}
}
