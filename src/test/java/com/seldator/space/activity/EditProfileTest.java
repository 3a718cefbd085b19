/*
 * Walks one profile-editing session on the Me screen under Robolectric. It edits the avatar from
 * the camera, name, sex, duty, space, company and delivery address, then checks each value on the
 * server-side account and in the screen text before returning to the Me tab. Me is built by hand
 * from the intent the Me tab started, so its controller can pause and resume it. The other screens
 * come from AppRun.next and hand results back through MsgsScreens.returnResult. enter holds the
 * shared step for the text-input dialogs.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
	/** Each edit on the profile screen (avatar, name, sex, duty, space, company, address) reaches the server and shows. */
	@Test
	public void eachEditReachesServerAndShows() throws Exception {
		AppRun.install();
		Accounts.Account a = MsgsScreens.account(AppRun.signIn("13770000021", "Ann", 101));
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);
		ImageView avatar = (ImageView) main.findViewById(R.id.ivHeader);
		// Before any upload the header shows the default avatar; the last assertion waits for it
		// to change.
		assertEquals(R.drawable.ic_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		avatar.performClick();
		// Building Me through an ActivityController allows edit.pause().resume() later to replay a
		// return to this screen.
		ActivityController<Me> edit = Robolectric.buildActivity(Me.class, shadowOf(main).getNextStartedActivity()).setup();
		Me me = edit.get();
		AppRun.settle(500);

		me.findViewById(R.id.llHeader).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 0); // camera
		// The shot comes back as the "data" bitmap extra, the form a camera result takes when no
		// output file was given.
		Bitmap shot = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff33aa66);
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		assertTrue(MsgsScreens.until(() -> a.photo.length() > 0));
		// The uploaded photo is 300 pixels wide, not the 200 of the shot, so the screen resizes it
		// before uploading.
		assertEquals(300, ImageIO.read(new URL(a.photo)).getWidth());

		enter(me, R.id.llName, "Annie");
		me.findViewById(R.id.llSex).performClick();
		// Choice index 1 is stored as sex 2 and shown as the R.string.girl label.
		MsgsScreens.choose(MsgsScreens.dialog(), 1);
		AppRun.settle(500);
		enter(me, R.id.llDuty, "工程师");

		me.findViewById(R.id.llSpace).performClick();
		Activity spaces = AppRun.next(me);
		AppRun.settle(1000);
		// Picking this space stores spaceId 103 on the account.
		ProfileSteps.tapRow((ListView) spaces.findViewById(R.id.pslvRight), "漕河泾开发区");
		MsgsScreens.returnResult(me, spaces);
		AppRun.settle(500);
		me.findViewById(R.id.llCompany).performClick();
		Activity companies = AppRun.next(me);
		AppRun.settle(1000);
		ProfileSteps.tapRow(((PullToRefreshListView) companies.findViewById(R.id.listview)).getRefreshableView(),
				"星辰科技有限公司");
		MsgsScreens.returnResult(me, companies);
		AppRun.settle(500);

		me.findViewById(R.id.llAddress).performClick();
		Activity address = AppRun.next(me);
		AccountSteps.type(address, R.id.etName, "Ann Lee");
		AccountSteps.type(address, R.id.etPhonenumber, "13770000021");
		AccountSteps.type(address, R.id.etDetail, "3号楼201");
		address.findViewById(R.id.llSpace).performClick();
		spaces = AppRun.next(address);
		AppRun.settle(1000);
		ProfileSteps.tapRow((ListView) spaces.findViewById(R.id.pslvRight), "张江科创社区");
		MsgsScreens.returnResult(address, spaces);
		address.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);
		edit.pause().resume(); // back from the address screen

		// The detail field ends up as the address's roomNum.
		assertEquals("3号楼201", a.address.getString("roomNum"));
		assertEquals("Annie", a.name);
		assertEquals(2, a.sex);
		assertEquals("工程师", a.job);
		assertEquals(103, a.spaceId);
		assertEquals("星辰科技有限公司", a.company);
		String shown = AppRun.describe(me);
		for (String s : new String[] { "Annie", me.getString(R.string.girl), "工程师", "漕河泾开发区", "星辰科技有限公司",
				"上海 浦东新区 张江科创社区" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}

		// back on the Me tab, which sends the profile again and shows it
		me.finish();
		// Finishing first lets returnResult deliver Me's result to the main screen.
		MsgsScreens.returnResult(main, me);
		AppRun.settle(1000);
		assertEquals("Annie", AccountSteps.text(main, R.id.tvName));
		assertEquals("星辰科技有限公司", AccountSteps.text(main, R.id.tvCrop));
		assertEquals("Annie", a.name);
		// The avatar loads asynchronously, so the test waits until it is no longer the default
		// drawable.
		assertTrue(MsgsScreens.until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_avatar));
	}

	/**
	 * Opens the row's dialog, types into its edittext, confirms with btn_ok and settles so the
	 * save can reach the server.
	 */
	private static void enter(Activity a, int row, String text) throws Exception {
		a.findViewById(row).performClick();
		Dialog d = MsgsScreens.dialog();
		((EditText) d.findViewById(R.id.edittext)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.settle(500);
	}
}
