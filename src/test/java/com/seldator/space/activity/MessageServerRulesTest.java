package com.seldator.space.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.AppRun;
import com.seldator.space.Const;
import com.seldator.space.R;
import com.seldator.space.Urls;
import com.seldator.space.bean.User;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts.Account;
import standin.Channels;
import standin.Feed;

/** The stand-in server's rules behind a message's menu (report, delete, pin) and the image upload. */
@RunWith(RobolectricTestRunner.class)
public class MessageServerRulesTest {

	private static Feed.Message post(Account author, Channels.Channel channel, String text) throws Exception {
		Feed.Message m = new Feed.Message();
		m.author = author;
		m.content = text;
		m.channel = channel;
		return AppRun.server().feed.add(m);
	}

	/** DetailMessage as a timeline row opens it, loaded. */
	private static DetailMessage open(Feed.Message m) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailMessage.class).putExtra("msgid", m.id);
		DetailMessage detail = Robolectric.buildActivity(DetailMessage.class, intent).setup().get();
		AppRun.settle(1500);
		return detail;
	}

	/** Opens the message's menu and returns it. */
	private static Dialog menu(DetailMessage detail) throws Exception {
		detail.onClick(detail.findViewById(R.id.ivMenu));
		AppRun.settle(300);
		return ShadowDialog.getLatestDialog();
	}

	private static int shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility();
	}

	/** Ticks the first reason of the reason dialog and confirms it. */
	private static void firstReason() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(1500);
	}

	@Test
	public void reportsOnceWhileAdminsPinAndDelete() throws Exception {
		AppRun.install();
		User bobUser = AppRun.signIn("13977780002", "Bob", 101);
		Account bob = AppRun.server().accounts.byId(bobUser.getUserProfile().getUserId());
		User annUser = AppRun.signIn("13977780001", "Ann", 101);
		Account ann = AppRun.server().accounts.byId(annUser.getUserProfile().getUserId());
		Feed.Message official = post(bob, AppRun.server().channels.byId(2), "in an official channel");
		Channels.Channel annsChannel = AppRun.server().channels.create(ann, "Ann的频道", AppRun.server().uploads.icons().get(4));
		Feed.Message inAnns = post(bob, annsChannel, "in Ann's channel");

		// another user's message in a channel that Ann does not run: report only, once
		DetailMessage detail = open(official);
		Dialog m = menu(detail);
		assertEquals(View.VISIBLE, shown(m, R.id.btnReport));
		assertEquals(View.GONE, shown(m, R.id.btnDelete));
		assertEquals(View.GONE, shown(m, R.id.btnMakeTop));
		m.findViewById(R.id.btnReport).performClick();
		firstReason();
		assertEquals(detail.getString(R.string.finshreport), ShadowToast.getTextOfLatestToast());
		menu(detail).findViewById(R.id.btnReport).performClick();
		firstReason();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("你已经举报过了", ((TextView) refused.findViewById(R.id.message)).getText().toString());
		assertEquals(1, official.reports.size());

		// in her own channel Ann is the admin: pin, then delete with a reason
		detail = open(inAnns);
		m = menu(detail);
		assertEquals(View.GONE, shown(m, R.id.btnReport));
		assertEquals(View.VISIBLE, shown(m, R.id.btnDelete));
		m.findViewById(R.id.btnMakeTop).performClick();
		AppRun.settle(1500);
		assertTrue(inAnns.hot);
		m = menu(detail);
		assertEquals(View.VISIBLE, shown(m, R.id.btnMakeCancelTop));
		m.findViewById(R.id.btnDelete).performClick();
		firstReason();
		assertTrue(inAnns.deleted);
		assertEquals(Const.DEL_REASON[0], inAnns.deleteReason);
		assertTrue(detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("updatetype", -1));
	}

	/** An upload as IssueMessage makes it: policy (Base64 JSON) and signature md5(policy + "&" + secret). */
	private static JSONObject upload(String bucket, String secret, String saveKey, long expiration, String signedPolicy,
			File file) throws Exception {
		JSONObject json = new JSONObject();
		json.put("bucket", bucket);
		json.put("save-key", saveKey);
		json.put("notify-url", "");
		json.put("expiration", expiration);
		String policy = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("policy", policy);
		params.put("signature", Md5Util.md5((signedPolicy == null ? policy : signedPolicy) + "&" + secret));
		FormFile[] files = { new FormFile("nash.jpg", file, "file") };
		return new JSONObject(NetworkUtil.upLoadByHttpClient4(Urls.STORAGE + bucket, params, files));
	}

	@Test
	public void uploadsNeedTheFormSignatureAndAreServedBack() throws Exception {
		AppRun.install();
		User user = AppRun.signIn("13977780003", "Cat", 101);
		JSONObject form = new JSONObject(AppRun.call("getUploadByFormSecret", "accessToken",
				user.getToken().getAccessToken()).getJSONObject("data").toJSONString());
		String bucket = form.getString("bucket"), secret = form.getString("secret");
		File photo = File.createTempFile("photo", ".jpg");
		byte[] bytes = "not really a jpeg, but bytes all the same".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();
		long week = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;

		String key = Const.getUploadPath(user, ".jpg");
		JSONObject ok = upload(bucket, secret, key, week, null, photo);
		assertEquals(200, ok.getInt("code"));
		InputStream served = new URL(Urls.STORAGE + bucket + "/" + ok.getString("url")).openStream();
		assertArrayEquals(bytes, readAll(served));

		// signed for another policy, signed with another secret, or expired: refused, nothing kept
		String other = Const.getUploadPath(user, ".jpg");
		assertEquals(401, upload(bucket, secret, other, week, "e30=", photo).getInt("code"));
		assertEquals(401, upload(bucket, secret + "0", other, week, null, photo).getInt("code"));
		assertEquals(403, upload(bucket, secret, other, System.currentTimeMillis() / 1000 - 1, null, photo).getInt("code"));
		assertTrue(!AppRun.server().uploads.has(other));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
