/*
 * Walks one post through its readers: Bob owns a private channel, Cat posts to it through the
 * server calls with text parts, a goods card, a category card and a link card, and Cat comments on
 * it. Ann then opens the detail to follow each card, like the post, reply with a smiley, delete
 * her reply, report the post and share it. Cat, as author, takes a screenshot, and Bob, as channel
 * owner, pins and deletes the post. open signs in as the given user before each visit, so every
 * detail screen is seen as that user.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.bean.Welfare;
import com.seldator.space.view.ImageEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.Channels;
import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	/** A part of a post as createPostsMessage takes it. */
	private static JSONObject part(String type, Object data) {
		// Builds one {type, data} entry; the list of entries is sent as the post's data JSON.
		JSONObject p = new JSONObject();
		p.put("type", type);
		p.put("data", data);
		return p;
	}

	/** The post's detail, opened from its row in the channel's feed by the user signed in now. */
	private static DetailPostsMessage open(User user, Channels.Channel c, String title) throws Exception {
		// Signs in again first, so the detail that opens belongs to this user and shows the menu
		// items for their role.
		AppRun.signIn(user.getPhone(), user.getUserProfile().getName(), 101);
		ChannelSpaceInfo feed = MsgsScreens.channel(AppRun.next(AppRun.launch()), c.id, c.name);
		return (DetailPostsMessage) MsgsScreens.openRow(feed, title);
	}

	private static Dialog menu(Activity detail) throws InterruptedException {
		detail.findViewById(R.id.ivMenu).performClick();
		return MsgsScreens.dialog();
	}

	/** The screen that the view of the post's parts showing the text starts. */
	private static Intent tap(Activity detail, String text) {
		// Clicks every part that shows the text and then returns the next activity that the detail
		// started, so each card can be checked by its intent.
		ViewGroup parts = (ViewGroup) detail.findViewById(R.id.llImages);
		for (int i = 0; i < parts.getChildCount(); i++) {
			if (MsgsScreens.shown(parts.getChildAt(i), text) != null) {
				parts.getChildAt(i).performClick();
			}
		}
		return shadowOf(detail).getNextStartedActivity();
	}

	/**
	 * A post's parts and cards (goods, category, web page); like, likers, a comment with a
	 * smiley, a reply, deleting one's own comment; report and share. The channel's admin pins it and
	 * deletes it with reasons; the author's screenshot keeps "send message" hidden.
	 */
	@Test
	public void readerAdminAndAuthorUseAPost() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.install();
		User bob = AppRun.account("13780000022", "Bob", 101), cat = AppRun.account("13780000023", "Cat", 101);
		User ann = AppRun.account("13780000021", "Ann", 101);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's board", "");
		c.isPrivate = true; // its post stays out of other users' timelines
		AppRun.server().channels.open(c.id, MsgsScreens.account(cat));
		String token = cat.getToken().getAccessToken(), base = AppRun.server().base();
		// The link card needs a child url made on the server first; its id becomes the data of the
		// "url" part.
		String link = AppRun.call("createPostsChildUrl", "accessToken", token, "url", base + "share/app", "title",
				"Our app", "img", "").getJSONObject("data").getString("id");
		JSONArray parts = new JSONArray();
		parts.add(part("title", "Fruit day"));
		parts.add(part("content", "Apples are in"));
		parts.add(part("commodity", 1));
		parts.add(part("commodityType", 2));
		parts.add(part("url", link));
		// Code "0" is the server's OK reply for the new post.
		assertEquals("0", AppRun.call("createPostsMessage", "accessToken", token, "data", parts.toJSONString(),
				"channelId", "" + c.id, "spaceId", "101").getString("code"));
		Feed.Message post = PostsTest.newest();
		// The comment's id is kept so that the reply can be checked against it later.
		String comment = MsgsScreens.comment(cat, post, "ask me");

		DetailPostsMessage detail = open(ann, c, "Fruit day");
		String shown = ChannelsTest.texts(detail.findViewById(R.id.llImages));
		// Matches the parts in order; the gaps after the cards allow their extra text, such as
		// prices.
		assertTrue(shown, shown.matches("Fruit day Apples are in 烟台红富士苹果 .*办公零食 加班不饿肚子 .*Our app .*"));
		assertEquals(GoodsDetail.class.getName(), tap(detail, "烟台红富士苹果").getComponent().getClassName());
		Intent category = tap(detail, "办公零食");
		// The category card passes the category with id 2, the data of the commodityType part.
		assertEquals(2, ((Welfare) category.getSerializableExtra("welfare")).getId());
		assertEquals(base + "share/app", tap(detail, "Our app").getStringExtra("URL"));

		detail.findViewById(R.id.imglikediv).performClick();
		AppRun.settle(1000);
		assertTrue(post.likedBy(ann.getUserProfile().getUserId()));
		detail.findViewById(R.id.tvLikesUsers).performClick();
		assertEquals(AllCommentMember.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		MsgsScreens.shown(detail.findViewById(R.id.ll_Comment), "ask me").performClick(); // reply to Cat
		assertEquals(View.VISIBLE, detail.findViewById(R.id.canclereprt).getVisibility());
		ImageEditText input = (ImageEditText) detail.findViewById(R.id.ietContent);
		input.setText("how much?");
		// With the cursor at the end, the smiley goes after the text, giving "how much?[微笑]".
		input.setSelection(input.length());
		MsgsScreens.smiley(detail, 0);
		detail.findViewById(R.id.btnReply).performClick();
		AppRun.settle(1500);
		// Index 0 is Cat's comment, so the reply is at index 1.
		Feed.Comment reply = post.comments.get(1);
		assertEquals("how much?[微笑]", reply.content);
		assertEquals(comment, "" + reply.replyTo.id);
		MsgsScreens.shown(detail.findViewById(R.id.ll_Comment), "how much?").performClick(); // one's own: delete
		MsgsScreens.dialog().findViewById(R.id.btnDelete).performClick();
		AppRun.settle(1500);
		assertTrue(reply.deleted);

		Dialog menu = menu(detail);
		// Ann is neither the author nor the owner, so delete and pin are hidden and only report is
		// offered.
		assertEquals(View.GONE, menu.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnMakeTop).getVisibility());
		menu.findViewById(R.id.btnReport).performClick();
		MsgsScreens.reasons(2);
		assertEquals("政治敏感", post.reports.get(0).reason);
		// Clearing first makes getLastShare refer only to this share.
		OnekeyShare.clearLastShare();
		menu(detail).findViewById(R.id.ivWeChat).performClick();
		assertEquals("Fruit day", OnekeyShare.getLastShare().get("text"));
		assertTrue(((String) OnekeyShare.getLastShare().get("url")).contains("id=" + post.id));

		DetailPostsMessage mine = open(cat, c, "Fruit day");
		menu(mine).findViewById(R.id.ivCutPhoto).performClick();
		AppRun.settle(500);
		assertEquals(View.GONE, mine.findViewById(R.id.tvSendMessage).getVisibility());
		assertEquals(LargPicShareActivity.class, AppRun.next(mine).getClass());

		DetailPostsMessage admin = open(bob, c, "Fruit day");
		menu = menu(admin);
		// The owner cannot report the post, but can pin and delete it.
		assertEquals(View.GONE, menu.findViewById(R.id.btnReport).getVisibility());
		menu.findViewById(R.id.btnMakeTop).performClick();
		AppRun.settle(1500);
		assertTrue(post.hot);
		menu(admin).findViewById(R.id.btnDelete).performClick();
		MsgsScreens.reasons(1, 4);
		assertTrue(post.deleted);
		// Two reasons are picked and the regex accepts either order of joining.
		assertTrue(post.deleteReason, post.deleteReason.matches("广告骚扰,违法信息|违法信息,广告骚扰"));
		// The result tells the feed that this post was deleted (update type 1).
		assertEquals(1, shadowOf(admin).getResultIntent().getIntExtra("updatetype", -1));
	}
}
