/*
 * Publishes messages from the message composer and checks where they land on the test server.
 * Before each test, external storage is marked mounted, one user signs in and the main screen is
 * launched. The tests cover text with a smiley and a camera photo, channel and space pickers that
 * redirect the post, and the rules that block posting. Each post is read back as the last entry of
 * the server feed and then looked for in the channel or newest-posts screens.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.view.ImageEditText;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Feed;

@RunWith(RobolectricTestRunner.class)
public class IssueMessageTest {
	private Activity main;

	@Before
	public void signedIn() throws Exception {
		AppRun.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.signIn("13911130001", "Ann", 101);
		main = AppRun.next(AppRun.launch());
	}

	/** Text with a smiley and a camera photo, posted from a channel's menu. */
	@Test
	public void postWithSmileyAndPhotoAppearsInChannelAndTimeline() throws Exception {
		ChannelSpaceInfo channel = MsgsScreens.channel(main, 2, "邻里闲聊");
		ViewGroup menu = (ViewGroup) channel.findViewById(R.id.menu);
		menu.getChildAt(menu.getChildCount() - 1).performClick(); // "+"
		menu.getChildAt(0).performClick(); // publish a message
		// The composer opens from the channel's publish entry already bound to that channel.
		IssueMessage issue = (IssueMessage) AppRun.next(channel);
		AppRun.settle(500);

		ImageEditText text = (ImageEditText) issue.findViewById(R.id.etDescribe);
		text.setText("Good morning ");
		text.setSelection(text.length());
		// Smiley index 0 is inserted as its bracketed code at the cursor, after the typed text.
		MsgsScreens.smiley(issue, 0);
		assertEquals("Good morning [微笑]", text.getText().toString());

		issue.findViewById(R.id.ivAdd).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // camera
		Intent camera = shadowOf(issue).getNextStartedActivity();
		// The composer asks the camera to write into the EXTRA_OUTPUT address. The test writes a
		// JPEG there itself and returns RESULT_OK with no data intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		MsgsScreens.jpeg(new File(output.getPath()), 0xff3366cc);
		shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, null);

		issue.findViewById(R.id.checkbox).performClick(); // agree
		issue.findViewById(R.id.btn_issue).performClick();
		assertTrue(MsgsScreens.until(() -> issue.isFinishing())); // photo uploaded, then posted
		List<Feed.Message> all = AppRun.server().feed.all();
		// The newest message is the last entry of the feed.
		Feed.Message posted = all.get(all.size() - 1);
		assertEquals("Good morning [微笑]", posted.content);
		assertEquals(2, posted.channel.id);
		assertEquals(1, posted.img.size());
		assertTrue(AppRun.server().uploads.isStored(posted.img.get(0)));

		// Once the composer's result reaches the channel screen, that screen must list the new
		// message.
		MsgsScreens.returnResult(channel, issue);
		AppRun.settle(1500);
		assertTrue(AppRun.describe(channel).contains("Good morning [微笑]"));

		// The newest-posts screen shows the message too, not only its channel.
		PostsManager.openNewestHome(channel);
		Activity newest = AppRun.next(channel);
		AppRun.settle(2000);
		assertTrue(AppRun.describe(newest).contains("Good morning [微笑]"));
	}

	/** The channel and space pickers decide where the message goes; a new channel is opened after. */
	@Test
	public void pickedChannelAndSpaceAreWherePostGoes() throws Exception {
		PostsManager.openChannelHome(main); // the channel page lists (and keeps) the user's channels
		AppRun.next(main);
		AppRun.settle(2000);
		// The composer is opened for channel 2 and names that channel as its target.
		IssueMessage issue = MsgsScreens.issueScreen(main, 2);
		assertTrue(AppRun.describe(issue).contains("发布到：邻里闲聊"));

		issue.findViewById(R.id.ll_Channel).performClick();
		Activity channels = AppRun.next(issue);
		AppRun.settle(1500);
		assertTrue(MsgsScreens.shown(channels.getWindow().getDecorView(), "二手闲置") != null);
		ListView list = (ListView) channels.findViewById(R.id.pinnedListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Clicks the first row that shows the name and also has a click listener, then stops.
			if (MsgsScreens.shown(list.getChildAt(i), "二手闲置") != null && list.getChildAt(i).hasOnClickListeners()) {
				list.getChildAt(i).performClick();
				break;
			}
		}
		MsgsScreens.returnResult(issue, channels);
		assertTrue(AppRun.describe(issue).contains("发布到：二手闲置"));

		issue.findViewById(R.id.ll_address).performClick();
		Activity spaces = AppRun.next(issue);
		AppRun.settle(1500);
		ListView right = (ListView) spaces.findViewById(R.id.pslvRight);
		// There is no break here, so every row showing the space name is clicked.
		for (int i = 0; i < right.getChildCount(); i++) {
			if (MsgsScreens.shown(right.getChildAt(i), "陆家嘴金融城") != null) {
				right.getChildAt(i).performClick();
			}
		}
		MsgsScreens.returnResult(issue, spaces);
		assertTrue(AppRun.describe(issue).contains("陆家嘴金融城"));

		((ImageEditText) issue.findViewById(R.id.etDescribe)).setText("Bike for sale");
		issue.findViewById(R.id.checkbox).performClick();
		issue.findViewById(R.id.btn_issue).performClick();
		AppRun.settle(2000);

		List<Feed.Message> all = AppRun.server().feed.all();
		Feed.Message posted = all.get(all.size() - 1);
		assertEquals("Bike for sale", posted.content);
		// The picked channel (3) and space (102) override the channel the composer opened with.
		assertEquals(3, posted.channel.id);
		assertEquals(102, posted.spaceId);
		// Posting to a channel picked here also opens that channel's screen, with channelid 3.
		Intent opened = shadowOf(issue).getNextStartedActivity();
		assertEquals(ChannelSpaceInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("channelid", 0));
	}

	/** Nothing is posted before the rules are agreed to, nor without text; the agreement is remembered. */
	@Test
	public void agreementAndTextAreRequired() throws Exception {
		IssueMessage issue = MsgsScreens.issueScreen(main, 2);
		// The feed size is noted so the test can show that neither attempt below adds a message.
		int before = AppRun.server().feed.all().size();

		((ImageEditText) issue.findViewById(R.id.etDescribe)).setText("Hello");
		// Without the agreement box checked, the post is refused with a toast.
		issue.findViewById(R.id.btn_issue).performClick();
		AppRun.settle(1000);
		assertEquals(issue.getString(R.string.timelintprocttext2), ShadowToast.getTextOfLatestToast());

		issue.findViewById(R.id.checkbox).performClick();
		((ImageEditText) issue.findViewById(R.id.etDescribe)).setText("  ");
		issue.findViewById(R.id.btn_issue).performClick();
		AppRun.settle(1000);
		assertEquals(issue.getString(R.string.tak_anything), ShadowToast.getTextOfLatestToast());
		assertEquals(before, AppRun.server().feed.all().size());
		assertFalse(issue.isFinishing());

		// A fresh composer starts with the box already checked, because the agreement is
		// remembered.
		IssueMessage again = MsgsScreens.issueScreen(main, 2);
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.checkbox)).isChecked());
	}
}
