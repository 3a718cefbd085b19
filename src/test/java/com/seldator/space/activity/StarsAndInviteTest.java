/*
 * Drives the Me tab's Stars and Invite screens from a cold start through Splash. The stars helper
 * signs a user in, credits the server wallet with a top-up in cents and opens the Stars entry. The
 * first test then checks the grade text, the five-star row and the progress bar. The invite test
 * checks the clipboard copy, the parameters last handed to OnekeyShare, the QR image decoded back
 * to the encoded share URL, and one new file in the app's album folder after saving.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarsAndInviteTest {
	/** The next grade's threshold and the stars reached; at the top grade the bar is full. */
	@Test
	public void starsShowGradesAndLevel() throws Exception {
		// 60000 cents is 600.00. The screen reports grade 2, the 1000.0 threshold of the next
		// grade and the grade that reaching it gives.
		Activity stars = stars("13770000051", 60000); // 600.00: grade 2 of 5
		assertEquals("2星级", AccountSteps.text(stars, R.id.tvStar));
		assertEquals("1000.0", AccountSteps.text(stars, R.id.tvMoney));
		assertEquals("即可成为3星会员", AccountSteps.text(stars, R.id.tvStarLevel));
		LinearLayout row = (LinearLayout) stars.findViewById(R.id.llStars);
		assertEquals(5, row.getChildCount());
		// Stars up to the grade use the normal drawable and the rest the disabled one. Child 1,
		// the second star, is reached at grade 2; child 2, the third, is not.
		assertEquals(R.drawable.ic_star_normal, shadowOf(((ImageView) row.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_star_disabled, shadowOf(((ImageView) row.getChildAt(2)).getDrawable()).getCreatedFromResId());

		// 1000000 cents reaches the top grade, where the next-grade line is hidden and the bar's
		// progress equals its max.
		Activity top = stars("13770000052", 1000000);
		assertEquals(View.GONE, top.findViewById(R.id.llStar).getVisibility());
		ProgressBar bar = (ProgressBar) top.findViewById(R.id.progressbar);
		assertEquals(bar.getMax(), bar.getProgress());
	}

	/** The invite code copied, shared with the server's texts, and its QR card drawn and saved. */
	@Test
	public void inviteCodeCopiedSharedAndShownAsQr() throws Exception {
		AppRun.install();
		User ann = AppRun.signIn("13770000053", "Ann", 101);
		Activity invite = meEntry(R.id.llInvite);
		assertEquals(ann.getInviteCode(), AccountSteps.text(invite, R.id.tvInviteCode));
		invite.findViewById(R.id.tvCopy).performClick();
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the code itself on the clipboard, as the first item of the primary
		// clip.
		assertEquals(ann.getInviteCode(), clip.getPrimaryClip().getItemAt(0).getText().toString());

		invite.findViewById(R.id.ivWeChatMoments).performClick();
		// The share title is built from the nickname, and the link is the user's invite share URL.
		assertEquals("Ann邀请你加入社区", OnekeyShare.getLastShare().get("title"));
		assertEquals(ann.getInviteCodeShareUrl(), OnekeyShare.getLastShare().get("url"));
		assertEquals("WechatMoments", OnekeyShare.getLastShare().get("platform"));

		invite.findViewById(R.id.ivTwoScanCode).performClick();
		Activity qr = AppRun.next(invite);
		// The wait gives the QR card time to be drawn before its bitmap is decoded and compared
		// with the encoded invite URL.
		AppRun.settle(500);
		assertEquals(Utils.encodeScanCodeUrl(ann.getInviteCodeShareUrl(), "invitecode", ""),
				ChannelsTest.qr((ImageView) qr.findViewById(R.id.img_only)));

		File album = RandomFile.getSDCardApproot(qr);
		// Counting the folder's files before and after saving shows that the card was written as
		// exactly one new file; the listing serves as the failure message.
		int before = album.list().length;
		qr.findViewById(R.id.downal).performClick();
		assertEquals(qr.getString(R.string.photoqcodedir), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.toString(album.list()), before + 1, album.list().length);
	}

	/** The Stars screen of a user who has topped up this much (cents). */
	private static Activity stars(String phone, int cents) throws Exception {
		AppRun.install();
		User u = AppRun.signIn(phone, "Ann", 101);
		// The top-up goes straight into the server's wallet, so the Stars screen reads it when it
		// loads.
		AppRun.server().wallet.recharge(MsgsScreens.account(u), cents, "top-up");
		return meEntry(R.id.llMember);
	}

	/** The screen that the Me tab's entry opens, from Splash. */
	private static Activity meEntry(int entry) throws Exception {
		// Splash forwards to the main screen. The tab at index 3 is the Me tab, whose entry is
		// clicked once the tab has settled.
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);
		main.findViewById(entry).performClick();
		Activity next = AppRun.next(main);
		AppRun.settle(1000);
		return next;
	}
}
