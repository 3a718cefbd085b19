package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Channels;
import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class ScanBrowserTest {

	/**
	 * Scans with the "+" menu's scan item: the preview surface appears, the camera (Robolectric's
	 * stand-in for the device) gives one frame (NV21) showing the QR code of the text, and the screen
	 * that the code names is started; returns it.
	 */
	static Activity scan(Activity from, View plus, String text) throws Exception {
		plus.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_popUpWindow_clear).performClick();
		ScanCode scan = (ScanCode) AppRun.next(from);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.scan_preview);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		Field f = ScanCode.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// zxing misses a few codes at a given scale: as a camera does, the next frame shows it nearer
		for (int fifths = 4; fifths > 1 && !scan.isFinishing(); fifths--) {
			shadowOf(camera).invokePreviewCallback(frame(text, size, Math.min(size.width, size.height) * fifths / 5));
			for (int i = 0; i < 20 && !scan.isFinishing(); i++) {
				AppRun.settle(100);
			}
		}
		assertTrue(scan.isFinishing());
		assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra("result"));
		Activity opened = AppRun.next(scan);
		AppRun.settle(1500);
		return opened;
	}

	/** A preview frame (NV21) with the QR code of the text, side pixels wide, in its middle. */
	private static byte[] frame(String text, Camera.Size size, int side) throws Exception {
		Bitmap code = Utils.qr_code(text, side, side, BarcodeFormat.QR_CODE);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int cx = x - (size.width - side) / 2, cy = y - (size.height - side) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.getPixel(cx, cy) == Color.BLACK;
				frame[y * size.width + x] = (byte) (dark ? 16 : 235);
			}
		}
		return frame;
	}

	/** A channel's QR code opens the channel and follows it; goods open; from goods detail, a web link. */
	@Test
	public void scannedCodesOpenChannelGoodsAndPage() throws Exception {
		AppRun.install();
		User bob = AppRun.account("13780000042", "Bob", 101);
		User ann = AppRun.signIn("13780000041", "Ann", 101);
		Channels.Channel c = AppRun.server().channels.create(MsgsScreens.account(bob), "Bob's secret", "");
		c.isPrivate = true;
		Activity main = AppRun.next(AppRun.launch());
		ChannelsTest.channelPage(main);

		String qr = Utils.encodeScanCodeUrl(AppRun.server().base() + "share/channel?id=" + c.id + "&channelid=" + c.id,
				"channel", "");
		Activity feed = scan(main, main.findViewById(R.id.iv_follow_plus), qr);
		assertEquals(ChannelSpaceInfo.class, feed.getClass());
		assertTrue(c.isMember(ann.getUserProfile().getUserId()));
		assertTrue(AppRun.describe(feed).contains("Bob's secret"));

		Activity goods = scan(main, main.findViewById(R.id.iv_follow_plus), Utils.shareForGoodsDetail(null, 2));
		assertEquals(GoodsDetail.class, goods.getClass());
		assertTrue(AppRun.describe(goods).contains("海南香蕉"));
		Activity web = scan(goods, goods.findViewById(R.id.ivMore), "https://example.org/page");
		assertEquals(WebLoadUrlActiviy.class, web.getClass());
		assertEquals("https://example.org/page", shadowOf((WebView) web.findViewById(R.id.dictnewsdetail_wb)).getLastLoadedUrl());
	}

	/**
	 * A post's web card opens the browser, which sends the Referer; an app link in the page
	 * opens its screen, another link loads with the Referer; "post this link" opens the editor with it.
	 */
	@Test
	public void browserSendsRefererJumpsToAppLinksAndPostsLink() throws Exception {
		AppRun.install();
		User ann = AppRun.signIn("13780000043", "Ann", 101);
		String base = AppRun.server().base();
		Feed.Message other = MsgsScreens.post(ann, 4, "dinner tips");
		String link = AppRun.call("createPostsChildUrl", "accessToken", ann.getToken().getAccessToken(), "url",
				base + "share/message?id=" + other.id, "title", "Dinner tips", "img", "").getJSONObject("data").getString("id");
		assertEquals("0", AppRun.call("createPostsMessage", "accessToken", ann.getToken().getAccessToken(), "data",
				"[{\"type\":\"title\",\"data\":\"Read this\"},{\"type\":\"url\",\"data\":" + link + "}]", "channelId", "4",
				"spaceId", "101").getString("code"));
		ChannelSpaceInfo channel = MsgsScreens.channel(AppRun.next(AppRun.launch()), 4, "美食探店");
		Activity post = MsgsScreens.openRow(channel, "Read this");
		android.view.ViewGroup parts = (android.view.ViewGroup) post.findViewById(R.id.llImages);
		parts.getChildAt(parts.getChildCount() - 1).performClick(); // the web card
		WebLoadUrlActiviy web = PostsTest.browser(post, false);
		WebView view = (WebView) web.findViewById(R.id.dictnewsdetail_wb);
		assertEquals(base + "share/message?id=" + other.id, shadowOf(view).getLastLoadedUrl());
		assertEquals("http://share.example", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "share/posts?_type=message&_id=" + other.id);
		Intent opened = shadowOf(web).getNextStartedActivity();
		assertEquals(DetailMessage.class.getName(), opened.getComponent().getClassName());
		assertEquals(other.id, opened.getIntExtra("msgid", 0));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "share/app");
		assertEquals(base + "share/app", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://share.example", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));

		web.findViewById(R.id.btn_issue).performClick(); // the page shown: share/message, checked first
		assertTrue(MsgsScreens.until(() -> web.isFinishing()));
		IssuePostsMessage editor = (IssuePostsMessage) AppRun.next(web);
		assertTrue(MsgsScreens.until(() -> PostsTest.parts(editor).size() == 1));
		assertEquals(base + "share/message?id=" + other.id, PostsTest.parts(editor).get(0).getLink());
		assertTrue(PostsTest.parts(editor).get(0).getId() > 0); // registered with the server
	}

	/** "Post this link" tapped before the page has loaded says the link cannot be used, and the browser stays. */
	@Test
	public void linkPostedBeforePageLoadsIsRefused() throws Exception {
		AppRun.install();
		AppRun.signIn("13780000044", "Ann", 101);
		IssuePostsMessage editor = PostsTest.editor(AppRun.next(AppRun.launch()), 2, "邻里闲聊");
		editor.findViewById(R.id.ivLink).performClick();
		Activity links = AppRun.next(editor);
		AppRun.settle(1000);
		((EditText) links.findViewById(R.id.etHttpTxt)).setText("https://example.org/page");
		links.findViewById(R.id.btnView).performClick();
		WebLoadUrlActiviy web = (WebLoadUrlActiviy) AppRun.next(links);
		web.findViewById(R.id.btn_issue).performClick(); // nothing shown yet
		AppRun.settle(200);
		assertEquals(web.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
		assertFalse(web.isFinishing());
	}
}
