package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.easemob.easeui.widget.chatrow.expend.ChatRowError;
import com.easemob.easeui.widget.chatrow.expend.ChatRowGoods;
import com.easemob.easeui.widget.chatrow.expend.ChatRowRedEnvChannel;
import com.easemob.easeui.widget.chatrow.expend.ChatRowRedEnvTimeline;
import com.easemob.easeui.widget.chatrow.expend.ChatRowTimeline;
import com.easemob.easeui.widget.chatrow.expend.ChatRowUserinfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	/** A card of the type (JSON in a text message, its type in "emmessage_type"), sent through the relay. */
	private static void card(User from, User to, int type, int id) throws Exception {
		AppRun.call("imSend", "username", from.getToken().getImAccount(), "password", from.getToken().getImPassword(),
				"message", "{\"msgId\":\"" + System.nanoTime() + "\",\"type\":\"TXT\",\"to\":\"" + to.getToken().getImAccount()
						+ "\",\"time\":" + System.currentTimeMillis() + ",\"attrs\":{\"emmessage_type\":" + type
						+ "},\"text\":\"{\\\"type\\\":" + type + ",\\\"title\\\":\\\"card " + type + "\\\",\\\"id\\\":" + (100 + type) + "}\"}");
	}

	/** The chat with the peer, opened from the messages tab's first conversation. */
	private static ActivityController<ChatActivity> openChat(User peer) throws Exception {
		MainActivity main = MsgsScreens.started(AppRun.launch(), MainActivity.class).get();
		main.startActivity(new Intent(main, ChatActivity.class).putExtra("imAccount", peer.getToken().getImAccount()));
		ActivityController<ChatActivity> chat = MsgsScreens.started(main, ChatActivity.class);
		AppRun.settle(1000);
		return chat;
	}

	/**
	 * Card types 2-8 are drawn by their own rows, each type and direction of its own view type (an
	 * unknown type too, by the error row), and a tap opens the card's target with its id.
	 */
	@Test
	public void cardTypesHaveTheirRowsAndOpenTheirTargets() throws Exception {
		AppRun.install();
		User ann = AppRun.account("13610000010", "Ann", 101);
		User bob = AppRun.signIn("13610000011", "Bob", 101);
		for (int type = 2; type <= 9; type++) {
			card(ann, bob, type, 100 + type);
		}
		ChatActivity chat = openChat(ann).get();
		ListView list = MsgsScreens.all(chat.getWindow().getDecorView(), EaseChatMessageList.class).get(0);
		assertTrue(MsgsScreens.until(() -> list.getCount() == 8));

		Class<?>[] rows = { ChatRowUserinfo.class, ChatRowTimeline.class, ChatRowGoods.class, null,
				ChatRowRedEnvTimeline.class, ChatRowRedEnvChannel.class, ChatRowTimeline.class, ChatRowError.class };
		Class<?>[] targets = { SingleUserInfo.class, DetailMessage.class, GoodsDetail.class, null,
				DetailMessageOfRedEnvelope.class, ChannelSpaceInfo.class, DetailPostsMessage.class, null };
		String[] extras = { "userid", "msgid", "id", null, "msgid", "channelid", "msgid", null };
		Adapter adapter = list.getAdapter();
		Set<Integer> viewTypes = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			viewTypes.add(adapter.getItemViewType(i));
			if (rows[i] == null) {
				continue; // type 5, the sticker: in ChatTest
			}
			View row = adapter.getView(i, null, list);
			assertEquals(rows[i], row.getClass());
			View bubble = MsgsScreens.shown(row, "card " + (i + 2));
			if (targets[i] == null) {
				continue;
			}
			while (!bubble.hasOnClickListeners()) {
				bubble = (View) bubble.getParent();
			}
			bubble.performClick();
			Intent opened = shadowOf(chat).getNextStartedActivity();
			assertEquals(targets[i].getName(), opened.getComponent().getClassName());
			assertEquals(102 + i, opened.getIntExtra(extras[i], 0));
		}
		assertEquals(8, viewTypes.size());
	}

	/**
	 * Received messages are unread until their chat is seen; one arriving while its chat is open is
	 * read at once and raises no notification; one's own messages never count.
	 */
	@Test
	public void unreadUntilTheChatIsSeen() throws Exception {
		AppRun.install();
		User cat = AppRun.account("13610000012", "Cat", 101);
		User dan = AppRun.signIn("13610000013", "Dan", 101);
		card(cat, dan, 2, 1);
		card(cat, dan, 3, 1);
		ActivityController<ChatActivity> chat = openChat(cat);
		EMConversation c = EMClient.getInstance().chatManager().getConversation(cat.getToken().getImAccount(), false);
		assertEquals(0, c.getUnreadMsgCount());
		NotificationManager nm = (NotificationManager) chat.get().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		card(cat, dan, 4, 1);
		assertTrue(MsgsScreens.until(() -> c.getAllMessages().size() == 3));
		assertEquals(0, c.getUnreadMsgCount());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		chat.pause().stop();
		card(cat, dan, 6, 1);
		assertTrue(MsgsScreens.until(() -> c.getAllMessages().size() == 4));
		assertEquals(1, c.getUnreadMsgCount());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		chat.start().resume();
		assertEquals(0, EMClient.getInstance().chatManager().getUnreadMsgsCount());
	}

	/** Back, pressed while the chat still looks its peer up, closes the chat. */
	@Test
	public void backWhileThePeerIsLookedUpClosesTheChat() throws Exception {
		AppRun.install();
		User eve = AppRun.account("13610000017", "Eve", 101);
		AppRun.signIn("13610000018", "Fay", 101);
		MainActivity main = MsgsScreens.started(AppRun.launch(), MainActivity.class).get();
		main.startActivity(new Intent(main, ChatActivity.class).putExtra("imAccount", eve.getToken().getImAccount()));
		// on screen before the main looper runs again: the lookup's answer is not handled yet
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity())
				.create().start().resume().get();
		assertNull(chat.getSupportFragmentManager().findFragmentById(R.id.container));
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}

	/** Turned while open, the chat opened from a post sends the post's card to its author once. */
	@Test
	public void turnedChatSendsThePostCardOnce() throws Exception {
		AppRun.install();
		User gus = AppRun.account("13610000019", "Gus", 101);
		AppRun.signIn("13610000020", "Hal", 101);
		Feed.Message m = MsgsScreens.post(gus, 2, "Gus's post");
		DetailMessage detail = MsgsScreens.openDetail(MsgsScreens.started(AppRun.launch(), MainActivity.class).get(), m);
		detail.findViewById(R.id.tvSendMessage).performClick();
		ActivityController<ChatActivity> chat = MsgsScreens.started(detail, ChatActivity.class);
		AppRun.settle(1000);
		chat.recreate();
		AppRun.settle(1000);
		JSONArray got = AppRun.call("imReceive", "username", gus.getToken().getImAccount(), "password",
				gus.getToken().getImPassword()).getJSONObject("data").getJSONArray("list");
		assertEquals(got.toString(), 1, got.size());
	}
}
