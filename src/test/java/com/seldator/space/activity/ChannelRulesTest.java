package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Channels;
import standin.Feed;

/** The stand-in server's channel rules, as the app's screens rely on them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

	/** The answer's code to the user's call of the endpoint with these params. */
	private static String code(User user, String endpoint, String... params) throws Exception {
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "accessToken";
		all[params.length + 1] = user.getToken().getAccessToken();
		return AppRun.call(endpoint, all).getString("code");
	}

	/** The user's unread count of the channel, as the channel page gets it. */
	private static int unread(User user, Channels.Channel c) throws Exception {
		JSONObject data = AppRun.call("getChannelList", "accessToken", user.getToken().getAccessToken()).getJSONObject("data");
		for (String section : new String[] { "attention", "createList" }) {
			JSONArray list = data.getJSONArray(section);
			for (int i = 0; i < list.size(); i++) {
				if (list.getJSONObject(i).getIntValue("id") == c.id) {
					return list.getJSONObject(i).getIntValue("num");
				}
			}
		}
		return -1; // not listed
	}

	/**
	 * Only admins rename, make private, remove members and delete; the creator can't leave or be
	 * removed; one can't report one's own channel, nor twice. A private channel is followed through
	 * its link (its feed), and a deleted one leaves the lists, its messages showing no channel.
	 */
	@Test
	public void adminOnlyActionsFollowingAndDeletion() throws Exception {
		AppRun.install();
		User ann = AppRun.account("13780000051", "Ann", 101), bob = AppRun.account("13780000052", "Bob", 101);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's rules", "");
		String id = "" + c.id, bobId = "" + bob.getUserProfile().getUserId(), annId = "" + ann.getUserProfile().getUserId();
		c.isPrivate = true;
		assertEquals("31", code(bob, "getChannelMenList", "id", id)); // private: not readable yet
		assertEquals(-1, unread(bob, c));
		assertEquals("0", code(bob, "getListByChannel", "channelId", id)); // opened from its link: followed
		assertEquals(0, unread(bob, c));

		for (String[] call : new String[][] { { "modifyChannelName", "id", id, "name", "Bob's now" },
				{ "setPublicChannel", "id", id }, { "deleteChannel", "id", id },
				{ "deleteChannelMember", "id", id, "userId", annId } }) {
			assertEquals(call[0], "35", code(bob, call[0], Arrays.copyOfRange(call, 1, call.length)));
		}
		assertEquals("Ann's rules", c.name);
		assertTrue(c.isPrivate && !c.deleted);
		assertEquals("38", code(ann, "setDisAttention", "id", id));
		assertEquals("36", code(ann, "deleteChannelMember", "id", id, "userId", annId));
		assertEquals("55", code(ann, "reportChannel", "channelId", id, "reason", "其他原因"));
		assertEquals("54", code(bob, "reportChannel", "channelId", id, "reason", ""));
		assertEquals("0", code(bob, "reportChannel", "channelId", id, "reason", "其他原因"));
		assertEquals("56", code(bob, "reportChannel", "channelId", id, "reason", "广告骚扰"));
		assertEquals("34", code(ann, "modifyChannelName", "id", id, "name", "邻里闲聊")); // another channel's name

		assertEquals("0", code(ann, "deleteChannelMember", "id", id, "userId", bobId));
		assertFalse(c.isMember(bob.getUserProfile().getUserId()));
		assertEquals("37", code(ann, "deleteChannelMember", "id", id, "userId", bobId));
		assertEquals("0", code(bob, "getListByChannel", "channelId", id)); // its link again
		assertEquals("0", code(bob, "setDisAttention", "id", id));
		assertEquals("31", code(bob, "setDisAttention", "id", id)); // private again to him

		Feed.Message m = MsgsScreens.post(ann, c.id, "last words");
		assertEquals("0", code(ann, "deleteChannel", "id", id));
		assertEquals(-1, unread(ann, c));
		assertEquals("30", code(bob, "getListByChannel", "channelId", id));
		JSONObject shown = AppRun.call("getMessageInfo", "accessToken", ann.getToken().getAccessToken(), "id", "" + m.id)
				.getJSONObject("data").getJSONObject("messageInfo");
		assertEquals(0, shown.getIntValue("channelId"));
	}

	/** Unread: others' messages newer than the feed last opened; not one's own, nor deleted ones; per user. */
	@Test
	public void unreadCountsOthersNewMessages() throws Exception {
		AppRun.install();
		User ann = AppRun.account("13780000053", "Ann", 101), bob = AppRun.account("13780000054", "Bob", 101);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(ann), "Ann's unread", "");
		AppRun.server().channels.open(c.id, MsgsScreens.account(bob));
		MsgsScreens.post(ann, c.id, "mine");
		MsgsScreens.post(bob, c.id, "one");
		Feed.Message two = MsgsScreens.post(bob, c.id, "two");
		assertEquals(2, unread(ann, c));
		assertEquals(1, unread(bob, c));
		two.deleted = true;
		assertEquals(1, unread(ann, c));
		code(ann, "getListByChannel", "channelId", "" + c.id, "lastId", "" + two.id); // a later page: not opened
		assertEquals(1, unread(ann, c));
		code(ann, "getListByChannel", "channelId", "" + c.id);
		assertEquals(0, unread(ann, c));
		MsgsScreens.post(bob, c.id, "three");
		assertEquals(1, unread(ann, c));
		assertEquals(1, unread(bob, c));
	}
}
