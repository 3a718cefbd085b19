package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.Posts;
import com.seldator.space.bean.User;
import com.seldator.space.utils.PreferencesUtil;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Feed;

/** A tall screen, so that the editor's parts and footers are all laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PostsTest {
	private User ann;
	private Activity main;

	@Before
	public void signedIn() throws Exception {
		AppRun.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ann = AppRun.signIn("13780000011", "Ann", 101);
		main = AppRun.next(AppRun.launch());
	}

	/** The rich-post editor, from the channel's publish menu (its third item). */
	static IssuePostsMessage editor(Activity main, int channelId, String name) throws Exception {
		ChannelSpaceInfo channel = MsgsScreens.channel(main, channelId, name);
		ViewGroup menu = (ViewGroup) channel.findViewById(R.id.menu);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(2).performClick();
		IssuePostsMessage editor = (IssuePostsMessage) AppRun.next(channel);
		AppRun.settle(500);
		return editor;
	}

	/** The editor's field with this hint (the title header or the text footer). */
	static EditText field(Activity a, int hint) {
		for (EditText e : MsgsScreens.all(a.findViewById(R.id.dslvList), EditText.class)) {
			if (a.getString(hint).equals(String.valueOf(e.getHint()))) {
				return e;
			}
		}
		throw new AssertionError("no field " + a.getString(hint));
	}

	/** Types a text part into the footer and adds it (tvFinish). */
	static void text(Activity editor, String text) throws Exception {
		field(editor, R.string.input_word).setText(text);
		editor.findViewById(R.id.tvFinish).performClick();
		AppRun.settle(200);
	}

	/** Adds a photo taken with the camera; it is uploaded before it shows as a part. */
	static void photo(Activity editor, int color) throws Exception {
		int before = parts(editor).size();
		editor.findViewById(R.id.ivPicture).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0);
		Intent camera = shadowOf(editor).getNextStartedActivity();
		MsgsScreens.jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(MsgsScreens.until(() -> parts(editor).size() > before));
	}

	/** The parts in the editor's list, in order. */
	static List<Posts> parts(Activity editor) {
		ListView list = (ListView) editor.findViewById(R.id.dslvList);
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		List<Posts> parts = new java.util.ArrayList<Posts>();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			parts.add((Posts) a.getWrappedAdapter().getItem(i));
		}
		return parts;
	}

	/** The parts as "text", "img" or the link card's title, joined with "|". */
	static String order(Activity editor) {
		StringBuilder sb = new StringBuilder();
		for (Posts p : parts(editor)) {
			sb.append(sb.length() == 0 ? "" : "|").append(p.getType() == 3 ? "img" : p.getTitle());
		}
		return sb.toString();
	}

	/** The row (list child) of the part at this position. */
	static View row(Activity editor, int part) {
		ListView list = (ListView) editor.findViewById(R.id.dslvList);
		return list.getChildAt(part + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A finger holding the part's row (a long press), moving to the point and letting go. */
	static void drag(Activity editor, int part, float dx, float toY) throws Exception {
		ListView list = (ListView) editor.findViewById(R.id.dslvList);
		View row = row(editor, part);
		float x = list.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x + dx, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x + dx, toY, 0));
		AppRun.settle(200);
	}

	/** Opens the picker that the view starts, taps its rows that show the text and hands the result back. */
	static void pick(Activity from, int viewId, int listId, String text) throws Exception {
		from.findViewById(viewId).performClick();
		Activity picker = AppRun.next(from);
		AppRun.settle(1500);
		ListView list = (ListView) picker.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MsgsScreens.shown(list.getChildAt(i), text) != null && list.getChildAt(i).hasOnClickListeners()) {
				list.getChildAt(i).performClick();
			}
		}
		MsgsScreens.returnResult(from, picker);
	}

	/** The newest message on the server. */
	static Feed.Message newest() throws Exception {
		List<Feed.Message> all = AppRun.server().feed.all();
		return all.get(all.size() - 1);
	}

	/**
	 * Title, texts and an uploaded photo, moved with the arrows and by dragging, one
	 * flung away; channel and space picked; agreed; previewed and sent; it shows in the picked channel.
	 */
	@Test
	public void composedPostIsPreviewedSentAndShown() throws Exception {
		IssuePostsMessage editor = editor(main, 2, "邻里闲聊");
		assertTrue(AppRun.describe(editor).contains("我已阅读并同意《发帖公约》"));
		field(editor, R.string.input_title).setText("Weekend swap");
		text(editor, "Bring books");
		photo(editor, 0xff3366cc);
		text(editor, "and toys");
		assertEquals("Bring books|img|and toys", order(editor));

		row(editor, 2).findViewById(R.id.up).performClick();
		assertEquals("Bring books|and toys|img", order(editor));
		row(editor, 2).findViewById(R.id.down).performClick();
		assertEquals(editor.getString(R.string.posts_move_last), ShadowToast.getTextOfLatestToast());
		drag(editor, 2, 0, row(editor, 0).getTop() + 5);
		assertEquals("img|Bring books|and toys", order(editor));
		text(editor, "oops");
		drag(editor, 3, editor.findViewById(R.id.dslvList).getWidth() * 0.7f, row(editor, 3).getTop() + 5);
		assertEquals("img|Bring books|and toys", order(editor));

		pick(editor, R.id.ll_Channel, R.id.pinnedListView, "二手闲置");
		pick(editor, R.id.ll_address, R.id.pslvRight, "陆家嘴金融城");
		assertTrue(AppRun.describe(editor).contains("发布到：二手闲置"));
		assertTrue(AppRun.describe(editor).contains("陆家嘴金融城"));

		editor.findViewById(R.id.btn_issue).performClick(); // not agreed yet
		assertEquals(editor.getString(R.string.timelintprocttext5_1), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.checkbox).performClick();
		editor.findViewById(R.id.btn_issue).performClick();
		Activity preview = AppRun.next(editor);
		AppRun.settle(500);
		String shown = ChannelsTest.texts(preview.findViewById(R.id.llImages));
		assertTrue(shown, shown.matches("Weekend swap Bring books and toys "));
		preview.findViewById(R.id.sendPosts).performClick();
		assertTrue(MsgsScreens.until(() -> preview.isFinishing()));

		Feed.Message post = newest();
		assertEquals(Feed.TYPE_POSTS, post.messageType);
		assertEquals(3, post.channel.id);
		assertEquals(102, post.spaceId);
		JSONArray parts = post.extra.getJSONArray("contentStruct");
		assertEquals("[title, img, content, content]", types(parts));
		assertTrue(AppRun.server().uploads.isStored(post.img.get(0)));

		MsgsScreens.returnResult(editor, preview); // another channel: its feed opens
		assertTrue(editor.isFinishing());
		Activity feed = AppRun.next(editor);
		AppRun.settle(1500);
		assertTrue(AppRun.describe(feed).contains("Weekend swap"));
	}

	/** The draft keeps parts in the order they were dragged to, and is gone once every part is flung away. */
	@Test
	public void draftFollowsDraggedOrderAndEmptiedEditor() throws Exception {
		IssuePostsMessage editor = editor(main, 2, "邻里闲聊");
		text(editor, "first");
		text(editor, "second");
		drag(editor, 1, 0, row(editor, 0).getTop() + 5);
		assertEquals("second|first", order(editor));
		assertEquals("[second, first]", PreferencesUtil.loadPostsCache(editor).stream().map(Posts::getTitle)
				.collect(java.util.stream.Collectors.toList()).toString());
		float away = editor.findViewById(R.id.dslvList).getWidth() * 0.7f;
		drag(editor, 1, away, row(editor, 1).getTop() + 5);
		drag(editor, 0, away, row(editor, 0).getTop() + 5);
		assertEquals("", order(editor));
		editor.findViewById(R.id.btnBack).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(0, PreferencesUtil.loadPostsCache(editor).size());
	}

	/** The title of the page at the url, as the browser's WebView would read it from the server. */
	static String pageTitle(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		return page.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
	}

	/** The browser the activity started, its page loaded (the WebView's callbacks, with the page's title). */
	static WebLoadUrlActiviy browser(Activity from, boolean forResult) throws Exception {
		WebLoadUrlActiviy web = (WebLoadUrlActiviy) AppRun.next(from);
		if (forResult) {
			shadowOf(web).setCallingActivity(from.getComponentName());
		}
		WebView view = (WebView) web.findViewById(R.id.dictnewsdetail_wb);
		String url = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).pushEntryToHistory(url);
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, pageTitle(url));
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return web;
	}

	/**
	 * Attaches a link through PostsLinkMessage: typed (url not null) or the favourite at this
	 * position of the grid, shown with its title; the page opens in the browser, whose "post this
	 * link" hands it back.
	 */
	static void link(Activity editor, String url, int favourite) throws Exception {
		int before = parts(editor).size();
		editor.findViewById(R.id.ivLink).performClick();
		Activity links = AppRun.next(editor);
		AppRun.settle(1000);
		if (url != null) {
			((EditText) links.findViewById(R.id.etHttpTxt)).setText(url);
			links.findViewById(R.id.btnView).performClick();
		} else {
			GridView grid = (GridView) links.findViewById(R.id.gview);
			TextView title = (TextView) grid.getChildAt(favourite).findViewById(R.id.itemName);
			assertFalse("the favourite's title", title.getText().toString().isEmpty());
			grid.performItemClick(grid.getChildAt(favourite), favourite, favourite);
		}
		WebLoadUrlActiviy web = browser(links, true);
		web.findViewById(R.id.btn_issue).performClick();
		assertTrue(MsgsScreens.until(() -> web.isFinishing()));
		MsgsScreens.returnResult(links, web);
		MsgsScreens.returnResult(editor, links);
		assertTrue(MsgsScreens.until(() -> parts(editor).size() > before));
	}

	/** Typed goods and web links and favourite activity and category links become cards. */
	@Test
	public void linksBecomeCards() throws Exception {
		IssuePostsMessage editor = editor(main, 2, "邻里闲聊");
		field(editor, R.string.input_title).setText("Good finds");
		String base = AppRun.server().base();
		User buyer = ShopSteps.buyer("13780000019", true, false, 10000); // has paid for 2
		ShopSteps.ok(ShopSteps.pay(buyer, ShopSteps.order(buyer, 1, 2), ShopSteps.PAY, AppRun.server().shop.byId(1).price * 2));
		link(editor, base + "share/goods?_type=commodity&_id=1", 0);
		link(editor, null, 0); // the first activity
		link(editor, null, 2); // the first category
		link(editor, base + "share/app", 0);
		assertEquals("烟台红富士苹果|带上孩子来换书、换玩具，现场有手工课。|产地直发，新鲜到家|" + base + "share/app", order(editor));
		String cards = ChannelsTest.texts(editor.findViewById(R.id.dslvList));
		assertTrue(cards, cards.contains("39.90") && cards.contains("周末亲子市集") && cards.contains("生鲜水果"));
		int sold = AppRun.server().shop.byId(1).sold;
		assertTrue(cards, sold >= 2 && cards.contains(editor.getString(R.string.sale_total, "" + sold)));

		editor.findViewById(R.id.checkbox).performClick();
		editor.findViewById(R.id.btn_issue).performClick();
		Activity preview = AppRun.next(editor);
		AppRun.settle(500);
		preview.findViewById(R.id.sendPosts).performClick();
		assertTrue(MsgsScreens.until(() -> preview.isFinishing()));
		JSONArray parts = newest().extra.getJSONArray("contentStruct");
		assertEquals("commodity", parts.getJSONObject(1).getString("type"));
		assertEquals(1, JSON.parseObject(parts.getJSONObject(1).getString("data")).getIntValue("commodityId"));
		assertEquals(base + "share/app", JSON.parseObject(parts.getJSONObject(4).getString("data")).getString("url"));
		assertEquals("[title, commodity, activity, commodityType, url]", types(parts));
	}

	static String types(JSONArray parts) {
		return parts.stream().map(p -> ((com.alibaba.fastjson.JSONObject) p).getString("type"))
				.collect(java.util.stream.Collectors.toList()).toString();
	}
}
