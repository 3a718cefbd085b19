/*
 * Robolectric tests that drive the shop screens as a user would, from a fresh install and a
 * shopper made by ShopSteps. Most tests store a cart, start the main screen and open the welfare
 * tab. They then reach a category list, a goods detail or the cart through ShopSteps.tap and item,
 * which settle the app and pause the screen left. They check what is shown (prices, stock, cart
 * badges, totals) and what each tap starts: intents, shares recorded by OnekeyShare, a popup found
 * through topWindow. They also check that the cart and refresh times last across screen changes
 * and new starts.
 */
package com.seldator.space.activity;

import static com.seldator.space.activity.ShopSteps.row;
import static com.seldator.space.activity.ShopSteps.tap;
import static com.seldator.space.activity.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jauker.widget.BadgeView;
import com.seldator.space.AppRun;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.CustomMessageBody;
import com.seldator.space.bean.IMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The shop's jobs from Splash: the welfare tab, a category, goods detail and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Test
	public void welfareTabShowsPackagesBannersAndTheStoredCartAndRefreshesWithItsOwnTime() throws Exception {
		AppRun.install();
		// Goods 1 ×2 and goods 4 ×1 in the stored cart give a badge of 3 before anything is
		// tapped.
		ShopSteps.storedCart(ShopSteps.shopper("13600000001", false, false, 0), 1, 2, 4, 1);
		Activity main = ShopSteps.start();
		View welfare = ShopSteps.welfare(main);

		for (String s : new String[] { "本周福利", "生鲜水果", "办公零食", "生活服务", "日用百货", "社区统一配送" }) {
			assertNotNull(s, MsgsScreens.shown(welfare, s));
		}
		assertEquals("3", MsgsScreens.all(welfare.getRootView(), BadgeView.class).get(0).getText().toString());

		Config conf = Config.getInstance(welfare.getContext());
		long home = conf.getLastRefreshTime();
		long first = conf.getWelfareLastRefreshTime();
		assertTrue(first > 0);
		// The pause lets the next refresh time be strictly greater than the first, which the check
		// after the pull needs.
		Thread.sleep(10);
		MsgsScreens.pullDown(welfare.findViewById(R.id.sclView));
		AppRun.settle(1500);
		assertTrue(conf.getWelfareLastRefreshTime() > first);
		// Pulling the welfare tab updates only its own refresh time; the home one stays.
		assertEquals(home, conf.getLastRefreshTime());

		// the banners open the goods and the category they show
		Set<String> opened = new TreeSet<String>();
		// Each banner's target is read from the started intents; the TreeSet sorts and merges
		// them, so the expected text lists each target once in name order, whatever the banner
		// order or repeats.
		for (ImageView banner : MsgsScreens.all(welfare.findViewById(R.id.circle_view_pager), ImageView.class)) {
			banner.performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			opened.add(i.getComponent().getShortClassName() + " " + i.getIntExtra("id", 0));
		}
		assertEquals("[.activity.CategoryList 0, .activity.GoodsDetail 1]", opened.toString());
	}

	@Test
	public void categoryShowsPricesLevelAndStockAddsToTheCartAndShares() throws Exception {
		AppRun.install();
		AppRun.server().wallet.recharge(ShopSteps.account(ShopSteps.shopper("13600000002", false, false, 0)), 10000,
				"top-up");
		AppRun.signIn("13600000002", "Shopper", 101);
		Activity main = ShopSteps.start();
		View welfare = ShopSteps.welfare(main);
		Activity list = tap(main, welfare, "生鲜水果");

		// For a plain member the apple costs 3990 (the cart test shows 39.90): 3990 × 0.97 =
		// 3870.3 is shown as 38.71, so the price is rounded up to the cent.
		View apple = row(list.findViewById(R.id.listview), "烟台红富士苹果");
		assertEquals("￥38.71", text(apple, R.id.tvPrice)); // 3% off for one star
		assertEquals("￥49.90", text(apple, R.id.tvOriginPrice));
		assertEquals("1星会员价", text(apple, R.id.tvStar));
		assertEquals(View.VISIBLE, apple.findViewById(R.id.rlCardType).getVisibility());
		// Ample stock hides the stock line; the banana, with 3 left, shows it.
		assertEquals(View.GONE, apple.findViewById(R.id.tvStock).getVisibility());
		assertEquals("仅剩3份", text(row(list.findViewById(R.id.listview), "海南香蕉"), R.id.tvStock));

		// Two taps, each settled, bring the cart badge to 2.
		apple.findViewById(R.id.addShopingBtn).performClick();
		AppRun.settle(1500);
		apple.findViewById(R.id.addShopingBtn).performClick();
		AppRun.settle(1500);
		assertEquals("2", MsgsScreens.all(list.getWindow().getDecorView(), BadgeView.class).get(0).getText().toString());

		// The category shares itself: its name is the title and its id 1 is in the url.
		list.findViewById(R.id.ivShare).performClick();
		MsgsScreens.dialog().findViewById(R.id.ivWeChat).performClick();
		assertEquals("生鲜水果", OnekeyShare.getLastShare().get("title"));
		assertTrue(String.valueOf(OnekeyShare.getLastShare().get("url")).contains("id=1"));

		// The cart opened from the list shows the apple with its count 2.
		Activity cart = tap(list, R.id.ivCart);
		assertNotNull(MsgsScreens.shown(cart.getWindow().getDecorView(), "烟台红富士苹果"));
		assertEquals("2", text(cart, R.id.tvValue));
	}

	@Test
	public void goodsDetailShowsMemberPricesAndTabsAddsSharesAsksServiceAndLeaves() throws Exception {
		AppRun.install();
		ShopSteps.shopper("13600000003", false, false, 0);
		Activity main = ShopSteps.start();
		Activity list = tap(main, ShopSteps.welfare(main), "办公零食");
		Activity detail = ShopSteps.item(list, list.findViewById(R.id.listview), "每日坚果");
		assertEquals(GoodsDetail.class, detail.getClass());
		// Goods 4 cost 5900 for a plain member; the member strip shows 5900 × 0.97 = 5723 first
		// and 5900 × 0.91 = 5369 third.
		assertEquals("￥59.00", text(detail, R.id.tvPrice));
		assertEquals("￥69.00", text(detail, R.id.tvOriginPrice));
		LinearLayout strip = (LinearLayout) detail.findViewById(R.id.llCardList);
		assertEquals(3, strip.getChildCount());
		assertEquals("￥57.23", text(strip.getChildAt(0), R.id.tvPrice));
		assertEquals("￥53.69", text(strip.getChildAt(2), R.id.tvPrice));
		// detail tab: 2 attributes and 2 pictures; the intro tab
		assertEquals(4, ((LinearLayout) detail.findViewById(R.id.llDetail)).getChildCount());
		// Tapping the intro tab hides the detail list and shows the intro.
		detail.findViewById(R.id.tvIntroduce).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.llDetail).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llIntroduce).getVisibility());

		// One of goods 4 goes into an empty cart, so the badge reads 1.
		detail.findViewById(R.id.llAddCart).performClick();
		AppRun.settle(1000);
		assertEquals("1", MsgsScreens.all(detail.getWindow().getDecorView(), BadgeView.class).get(0).getText().toString());

		detail.findViewById(R.id.rvShare).performClick();
		MsgsScreens.dialog().findViewById(R.id.ivWeChat).performClick();
		assertTrue(String.valueOf(OnekeyShare.getLastShare().get("url")).contains("id=4"));

		// The service tap opens a chat with the service desk's IM user and a goods card whose id
		// is that of goods 4.
		detail.findViewById(R.id.tvService).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("福利社客服", // the service desk: an account that the chat relay delivers to
				AppRun.server().accounts.byImAccount(((IMUser) chat.getSerializableExtra("imuser")).getImAccount()).name);
		CustomMessageBody card = (CustomMessageBody) chat.getSerializableExtra("extra");
		assertEquals(4, card.getType());
		assertEquals(4, card.getId());

		// the menu: ScanCode, or the welfare tab
		detail.findViewById(R.id.ivMore).performClick();
		// The menu is a popup window outside the activity's views, so it is reached through
		// topWindow.
		AppRun.settle(100);
		topWindow().findViewById(R.id.tv_popUpWindow_clear).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ScanCode.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(4114, scan.requestCode);
		detail.findViewById(R.id.ivMore).performClick();
		AppRun.settle(100);
		// The back item starts the main screen with defindex 2, the welfare tab, and finishes the
		// detail screen.
		topWindow().findViewById(R.id.tv_popUpWindow_back).performClick();
		Intent tab = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(2, tab.getIntExtra("defindex", 0));
		assertTrue(detail.isFinishing());
	}

	/** Goods that could not load (no network) take share, the service desk and add-to-cart as no-ops. */
	@Test
	public void goodsDetailThatDidNotLoadIgnoresShareServiceAndAddToCart() throws Exception {
		AppRun.install();
		ShopSteps.storedCart(ShopSteps.shopper("13600000005", false, false, 0), 1, 2);
		Activity main = ShopSteps.start();
		Activity list = tap(main, ShopSteps.welfare(main), "办公零食");
		// The network goes off after the list has loaded and before the detail opens, so only the
		// detail's goods fail to load.
		AppRun.network(false);
		Activity detail = ShopSteps.item(list, list.findViewById(R.id.listview), "每日坚果");
		assertEquals(GoodsDetail.class, detail.getClass());

		detail.findViewById(R.id.rvShare).performClick();
		detail.findViewById(R.id.tvService).performClick();
		detail.findViewById(R.id.llAddCart).performClick();
		AppRun.settle(1000);
		// None of the three taps starts a screen, and the badge keeps the stored count 2.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("2", MsgsScreens.all(detail.getWindow().getDecorView(), BadgeView.class).get(0).getText().toString());
	}

	@Test
	public void cartTicksChangesCountsAndDeletesWithTotalsFollowingAndIsKeptAcrossStarts() throws Exception {
		AppRun.install();
		// Stored: coffee (goods 5) ×1, nuts (goods 4) ×1 and apple (goods 1) ×2; nothing is ticked
		// yet, so checkout starts disabled.
		ShopSteps.storedCart(ShopSteps.shopper("13600000004", false, false, 0), 5, 1, 4, 1, 1, 2);
		Activity main = ShopSteps.start();
		Activity cart = tap(main, ShopSteps.welfare(main).findViewById(R.id.ivCart));
		View list = cart.findViewById(R.id.listview);
		Button checkout = (Button) cart.findViewById(R.id.btnCheckout);
		assertFalse(checkout.isEnabled());

		row(list, "每日坚果").findViewById(R.id.cbCheck).performClick();
		assertEquals("合计：￥59.00", text(cart, R.id.tvTotal));
		row(list, "烟台红富士苹果").findViewById(R.id.cbCheck).performClick();
		// 59.00 + 2 × 39.90 = 138.80; the checkout count is the pieces ticked, 1 + 2 = 3, and
		// select-all stays off until the third row, coffee, is ticked.
		assertEquals("合计：￥138.80", text(cart, R.id.tvTotal));
		assertEquals("结算（3）", checkout.getText().toString());
		assertFalse(((CheckBox) cart.findViewById(R.id.cbSelectAll)).isChecked());
		row(list, "挂耳咖啡").findViewById(R.id.cbCheck).performClick();
		assertTrue(((CheckBox) cart.findViewById(R.id.cbSelectAll)).isChecked());

		row(list, "烟台红富士苹果").findViewById(R.id.ivAdd).performClick();
		// One more apple: 29.00 + 59.00 + 3 × 39.90 = 207.70.
		assertEquals("合计：￥207.70", text(cart, R.id.tvTotal));
		row(list, "每日坚果").findViewById(R.id.ivSub).performClick(); // 0 removes the row
		AppRun.settle(100);
		assertNull(MsgsScreens.shown(list, "每日坚果"));
		assertEquals("3", text(row(list, "烟台红富士苹果"), R.id.tvValue));
		// A long press asks before deleting; the right button removes coffee, leaving 3 × 39.90 =
		// 119.70 for the 3 apples.
		row(list, "挂耳咖啡").performLongClick();
		MsgsScreens.dialog().findViewById(R.id.btn_right).performClick();
		AppRun.settle(100);
		assertNull(MsgsScreens.shown(list, "挂耳咖啡"));
		assertEquals("合计：￥119.70", text(cart, R.id.tvTotal));
		assertEquals("结算（3）", checkout.getText().toString());

		// to checkout and back: the ticks, the total and the button stay
		Activity confirm = tap(cart, checkout);
		assertEquals(ConfirmOrder.class, confirm.getClass());
		// back finishes ConfirmOrder and resumes the cart with its result; the ticks and total
		// must survive that.
		ShopSteps.back(confirm, cart);
		assertEquals("合计：￥119.70", text(cart, R.id.tvTotal));
		assertEquals(ConfirmOrder.class, tap(cart, checkout).getClass());

		// a new start of the app finds the cart as it was left
		assertEquals("3", MsgsScreens.all(ShopSteps.welfare(ShopSteps.start()).getRootView(), BadgeView.class).get(0)
				.getText().toString());
	}

	/** The window shown last (a popup's). */
	private static View topWindow() throws Exception {
		// WindowManagerGlobal keeps the root view of each added window in its private mViews list,
		// read here by reflection; the last entry is the latest window, the popup just opened.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = global.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<?> views = (List<?>) f.get(global);
		return (View) views.get(views.size() - 1);
	}
}
