/*
 * Robolectric tests that a share reaches OnekeyShare with the right platform and texts: the
 * invitation from the Me tab, and goods from the share dialog on the goods screen. Each test
 * clears the recorded last share just before the platform tap, so getLastShare returns only what
 * that tap sent, then checks the success toast.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.User;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** A share (here the invitation, from the Me tab) goes to the platform with its texts and is reported done. */
	@Test
	public void invitationSharedToWeiboIsRecordedAndReported() throws Exception {
		AppRun.install();
		User ann = AppRun.signIn("13610000014", "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);
		main.findViewById(R.id.llInvite).performClick();
		Activity invite = AppRun.next(main);
		AppRun.settle(1000);

		OnekeyShare.clearLastShare();
		invite.findViewById(R.id.ivWeibo).performClick();
		HashMap<String, Object> share = OnekeyShare.getLastShare();
		assertEquals("SinaWeibo", share.get("platform"));
		assertEquals("Ann邀请你加入社区", share.get("title"));
		// The text must carry the user's own invite code; when it does not, the failure message
		// shows the text.
		assertTrue((String) share.get("text"), ((String) share.get("text")).contains(ann.getInviteCode()));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** ShareUtils' dialog (goods, opened as a goods card opens them): the platform tapped gets the goods. */
	@Test
	public void goodsSharedFromTheShareDialog() throws Exception {
		AppRun.install();
		AppRun.signIn("13610000016", "Ann", 101);
		Activity main = AppRun.next(AppRun.launch());
		// The goods screen is built directly with id 1 rather than tapped to, and it settles
		// before its share button is used.
		Activity goods = Robolectric.buildActivity(GoodsDetail.class, new Intent(main, GoodsDetail.class).putExtra("id", 1))
				.setup().get();
		AppRun.settle(1000);
		goods.findViewById(R.id.rvShare).performClick();
		// Cleared after the dialog opens and before the platform tap, so the dialog's opening
		// leaves nothing that could be mistaken for the share.
		OnekeyShare.clearLastShare();
		MsgsScreens.dialog().findViewById(R.id.ivWeChatMoments).performClick();
		HashMap<String, Object> share = OnekeyShare.getLastShare();
		assertEquals("WechatMoments", share.get("platform"));
		assertEquals("烟台红富士苹果", share.get("title"));
		assertEquals("脆甜多汁 5斤装", share.get("text"));
		assertTrue((String) share.get("url"), ((String) share.get("url")).contains("share/goods"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
