/*
 * Follows a new user through the guide shown after the first login. The steps are avatar from
 * gallery or camera, sex, skill tags, interest tags, then city, area and space. The first test
 * completes every step, checks what the server saved, and checks that later logins and starts go
 * straight to the main screen. The second test presses next with each choice missing and checks
 * the message shown. Screens are chained with AppRun.next, which takes the activity the previous
 * screen started.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.gl.imgcrop.android.library.CropHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
	/** A new user's guide (avatar, sex, skills, interests, space) ends in the main screen, and stays done. */
	@Test
	public void newUserGoesThroughTheGuideOnce() throws Exception {
		AppRun.account("13770000001", "Ann", 0);
		Activity login = AccountSteps.loggedIn("13770000001", null);
		Activity guide = AppRun.next(login);
		assertEquals(InfoGuide.class, guide.getClass());

		guide.findViewById(R.id.ivHead).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 1); // gallery
		// The pick intent is answered below with a file URI, as a gallery app returns it.
		Intent pick = shadowOf(guide).getNextStartedActivity();
		File photo = MsgsScreens.jpeg(new File(guide.getCacheDir(), "gallery/1.jpg"), 0xff3366cc);
		shadowOf(guide).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		guide.findViewById(R.id.ivMan).performClick();
		guide.findViewById(R.id.ivNext).performClick();
		// The avatar is uploaded before the next screen starts and this does not finish in one
		// settle, so the test polls for up to 20 s.
		assertTrue(MsgsScreens.until(() -> shadowOf(guide).peekNextStartedActivity() != null));

		Activity skills = AppRun.next(guide);
		AppRun.settle(1000);
		ProfileSteps.tap(skills, "编程");
		ProfileSteps.tap(skills, "设计");
		skills.findViewById(R.id.ivNext).performClick();
		Activity interests = AppRun.next(skills);
		AppRun.settle(1000);
		ProfileSteps.tap(interests, "旅行");
		interests.findViewById(R.id.ivNext).performClick();
		AppRun.settle(1000);

		Activity place = AppRun.next(interests);
		AppRun.settle(1000);
		ProfileSteps.tap(place, "北京");
		place.findViewById(R.id.tvArea).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // 海淀区
		place.findViewById(R.id.tvSpace).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // 中关村创业大街
		place.findViewById(R.id.btnFinish).performClick();
		AppRun.settle(1000);
		assertEquals(MainActivity.class.getName(), AccountSteps.started(place));

		User user = AppRun.account("13770000001", "Ann", 0);
		Accounts.Account ann = MsgsScreens.account(user);
		assertEquals(1, ann.sex);
		assertEquals(201, ann.spaceId);
		// A 300 by 300 image from the 160 by 120 picture written above shows the avatar was both
		// cropped and scaled.
		BufferedImage avatar = ImageIO.read(new URL(ann.photo)); // cropped to a square
		assertEquals(300, avatar.getWidth());
		assertEquals(300, avatar.getHeight());
		assertEquals("[旅行, 编程, 设计]", ProfileSteps.names(user.getTagList()));

		assertFalse(user.isFouceGuide()); // a login skips the guide
		assertEquals(MainActivity.class.getName(), AccountSteps.started(AppRun.launch())); // and so does the next start
	}

	/**
	 * Each step of the guide needs its choice: avatar, sex, 1 to 5 skills, an interest, a space of the area.
	 * An avatar that can't be uploaded is said to have failed.
	 */
	@Test
	public void guideAsksForEachChoice() throws Exception {
		AppRun.account("13770000002", "Bob", 0);
		Activity guide = AppRun.next(AccountSteps.loggedIn("13770000002", null));
		guide.findViewById(R.id.ivNext).performClick();
		// Next without an avatar shows the upload-first message in a dialog, which the helper
		// reads after a short settle.
		assertEquals(guide.getString(R.string.err_uploadheader_first), message());
		guide.findViewById(R.id.ivHead).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // camera
		Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The camera result carries a Bitmap under the "data" extra instead of a file URI.
		shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		guide.findViewById(R.id.ivNext).performClick();
		assertEquals(guide.getString(R.string.err_tellus_sex), message());
		guide.findViewById(R.id.ivWomen).performClick();
		CropHelper.clearCacheDir(); // the cropped avatar is gone before it is uploaded
		guide.findViewById(R.id.ivNext).performClick();
		String failed = guide.getString(R.string.err_uploadhead_error);
		// The failed upload is reported in a dialog that appears only after the upload attempt, so
		// the test polls for it.
		assertTrue(MsgsScreens.until(() -> failed.equals(AccountSteps.dialogMessage())));
		guide.findViewById(R.id.ivHead).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // camera again
		shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		guide.findViewById(R.id.ivNext).performClick();
		assertTrue(MsgsScreens.until(() -> shadowOf(guide).peekNextStartedActivity() != null));

		Activity skills = AppRun.next(guide);
		AppRun.settle(1000);
		skills.findViewById(R.id.ivNext).performClick();
		assertEquals(skills.getString(R.string.tag5), toast());
		// Six skills are tapped; the sixth is refused with the max-5 toast, so the interests
		// screen receives 5 in its "skill" extra.
		for (String t : new String[] { "编程", "设计", "产品", "运营", "市场", "销售" }) {
			ProfileSteps.tap(skills, t);
		}
		assertEquals(skills.getString(R.string.err_max_5_selections), toast());
		skills.findViewById(R.id.ivNext).performClick();
		Activity interests = AppRun.next(skills);
		assertEquals(5, ((List<?>) interests.getIntent().getSerializableExtra("skill")).size());
		AppRun.settle(1000);
		interests.findViewById(R.id.ivNext).performClick();
		assertEquals(interests.getString(R.string.tag6), toast());
		ProfileSteps.tap(interests, "美食");
		interests.findViewById(R.id.ivNext).performClick();
		AppRun.settle(1000);

		Activity place = AppRun.next(interests);
		AppRun.settle(1000);
		assertTrue(place.findViewById(R.id.btnFinish).isEnabled()); // the first space, offered
		place.findViewById(R.id.tvArea).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 1); // 徐汇区
		// Choosing another area clears the chosen space, so finish is disabled and the space field
		// shows the select prompt again.
		assertFalse(place.findViewById(R.id.btnFinish).isEnabled());
		assertEquals(place.getString(R.string.select_space), AccountSteps.text(place, R.id.tvSpace));
	}

	private static String message() throws InterruptedException {
		AppRun.settle(200);
		return AccountSteps.dialogMessage();
	}

	/**
	 * Reads the latest toast after letting the main looper run briefly, so a toast posted by the
	 * last tap is included.
	 */
	private static String toast() throws InterruptedException {
		AppRun.settle(100);
		return ShadowToast.getTextOfLatestToast();
	}
}
