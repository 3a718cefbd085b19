/*
 * Shows the detail page for one goods item. onCreate requests the item by its "id" extra through
 * Biz.getCommodity; on success it parses the JSON into a Goods and passes it to update, which
 * fills the header, prices, stock warning, attribute rows, photos, card price strip and banners.
 * The goods field set by that callback is shared with the add-to-cart, share and service handlers,
 * which do nothing while it is null. The cart is loaded in onResume and saved in onPause, so the
 * badge shows the stored count each time the page returns and additions outlive the page.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jauker.widget.BadgeView;
import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.Discription;
import com.seldator.space.bean.Font;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.Price;
import com.seldator.space.bean.PriceList;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.WarningInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ShareUtils;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MyHorizontalScrollView;
import com.seldator.space.view.ShopCartAni;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class GoodsDetail extends GActivity {

	@InjectView(R.id.ivCart)
	private ImageView ivCart;

	@InjectView(R.id.ivImages)
	private ImageView ivImages;

	@InjectView(R.id.tvTitle)
	private TextView tvTitle;

	@InjectView(R.id.tvKeyword)
	private TextView tvKeyword;

	@InjectView(R.id.tvStar)
	private TextView tvStar;

	@InjectView(R.id.tvPrice)
	private TextView tvPrice;

	@InjectView(R.id.tvUnit)
	private TextView tvUnit;

	@InjectView(R.id.tvOriginPrice)
	private TextView tvOriginPrice;

	@InjectView(R.id.tvDetail)
	private TextView tvDetail;

	@InjectView(R.id.tvIntroduce)
	private TextView tvIntroduce;

	@InjectView(R.id.tvIllustration)
	private TextView tvIllustration;

	@InjectView(R.id.rlCardList)
	private RelativeLayout rlCardList;

	@InjectView(R.id.svCardList)
	private MyHorizontalScrollView svCardList;

	@InjectView(R.id.llCardList)
	private LinearLayout llCardList;

	@InjectView(R.id.ivToLeft)
	private ImageView ivToLeft;

	@InjectView(R.id.ivToRight)
	private ImageView ivToRight;

	/**
	 * Stays 0 when the extra is absent, and that 0 is still sent, so the request then asks for id
	 * "0".
	 */
	@InjectExtra(value = "id", optional = true)
	private int id = 0;

	private Context mContext;

	private View adverView = null;

	/**
	 * Working copy of the cart: onResume replaces it with the stored state, onPause writes it
	 * back, and add-to-cart clicks change only this copy in between.
	 */
	private Cart cart = new Cart();

	private DisplayImageOptions options1 = null;

	private BadgeView badge;

	@InjectView(R.id.llAdver)
	private LinearLayout llAdver;

	@InjectView(R.id.llBtomAdver)
	private LinearLayout llBtomAdver;

	@InjectView(R.id.tvAdver1)
	private TextView tvAdver1;

	@InjectView(R.id.tvAdver2)
	private TextView tvAdver2;

	private Goods goods;

	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		mContext = this;
		// The badge sits on the cart icon and shows 0 until onResume loads the stored cart.
		badge = new BadgeView(this);
		badge.setTargetView(ivCart);
		badge.setBadgeCount(0);

		Hashtable<String, String> params = new Hashtable<String, String>();
		// Concatenating with "" turns the int id into the string value the request map needs.
		params.put("id", "" + id);
		tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
		shopCartAni = new ShopCartAni(this);

		// Only onSuccess fills the page; onError is silent, so a failed lookup leaves goods null
		// and the handlers that check it stay inert.
		Biz.getCommodity(this, new Biz.Listener() {
			public void onSuccess(JSONObject response) {
				goods = JSON.parseObject(response.toString(), Goods.class);
				update(goods);
			}

			public void onError(String msg) {
			}

			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(GoodsDetail.this, msg);
			}
		}, params);
		// The same placeholder is used while loading, for an empty URI and on failure; addPhotos
		// is the user of these options.
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showStubImage(R.drawable.def_adver)
				.showImageForEmptyUri(R.drawable.def_adver)
				.showImageOnFail(R.drawable.def_adver)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Every border event, reaching either end or any change, recomputes the arrows from the
		// scroll view's current edge state.
		svCardList
				.setOnBorderListener(new MyHorizontalScrollView.OnBorderListener() {

					public void onTop() {
						excLeftRightArrowStatus();
					}

					public void onBottom() {
						excLeftRightArrowStatus();
					}

					@Override
					public void onChange() {
						excLeftRightArrowStatus();
					}
				});

		final LinearLayout llAddCart = (LinearLayout) findViewById(R.id.llAddCart);
		llAddCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goods is still null until the request above succeeds, so taps made before then
				// are ignored.
				if (goods == null)
					return;
				ImageView ball = new ImageView(GoodsDetail.this);
				ball.setImageResource(R.drawable.ic_ball);
				shopCartAni.start(ball, llAddCart, ivCart, shopCartAniListener);

				// The badge count and text are both read back from the cart after adding, so the
				// badge matches whatever count the cart reports.
				cart.add(goods);
				badge.setBadgeCount(cart.getNum());
				badge.setText(cart.getNumString());
			}
		});
	}

	private ShopCartAni.Listener shopCartAniListener = new ShopCartAni.Listener() {
		public void onStart() {
		}

		public void onRepeat() {
		}

		public void onEnd() {
		}
	};

	private ShopCartAni shopCartAni;

	/**
	 * Fills every section from one Goods; a null argument leaves the page untouched. Sections
	 * whose data is missing are hidden or left empty rather than failing.
	 */
	protected void update(Goods g) {
		if (g == null)
			return;
		Env.setPicIcon(ivImages, g.getBackgroundImg());
		tvKeyword.setText(g.getKeyword());
		// The unit is shown as a per-unit suffix after the price, e.g. unit "kg" gives "/kg".
		tvUnit.setText("/" + g.getUnit());

		Price price2 = g.getPrice();
		// tvStar is only overwritten when a level string exists; otherwise it keeps its layout
		// text.
		if (price2 != null
				&& !TextUtils.isEmpty(price2.getLevelShowString())) {
			tvStar.setText(price2.getLevelShowString());
		}

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(g.getName());

		TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvDesc.setText(g.getKeyword());

		ImageView tvCard = (ImageView) findViewById(R.id.tvCard);
		RelativeLayout rlCardType = (RelativeLayout) findViewById(R.id.rlCardType);
		if (price2 != null && !TextUtils.isEmpty(price2.getLevelShowUrl())) {
			rlCardType.setVisibility(View.VISIBLE);
			Env.setIconLevelMemberCard(tvCard, price2.getLevelShowUrl());
		} else {
			rlCardType.setVisibility(View.GONE);
		}

		TextView tvStork = (TextView) findViewById(R.id.tvStock);
		WarningInfo warninfo = g.getShowWarningInfo();
		if (warninfo != null && warninfo.isShowWarning()) {
			tvStork.setVisibility(View.VISIBLE);
			tvStork.setText(warninfo.getShowString());
			try {
				// The warning background comes from a color string; any parse failure, including a
				// null string, falls back to the fixed color below.
				int bgcolor = Color.parseColor(warninfo.getBgUrl());
				tvStork.setBackgroundColor(bgcolor);
			} catch (Exception e) {
				tvStork.setBackgroundColor(Color.parseColor("#fa9000"));
			}
		} else {
			tvStork.setVisibility(View.GONE);
		}

		// Without a Price both price fields become empty; otherwise each is formatted by
		// Utils.converMoney behind a ￥ sign.
		tvPrice.setText(price2 == null ? "" : "￥" + Utils.converMoney(price2.getFinalPrice()));
		tvOriginPrice.setText(price2 == null ? "" : "￥"
				+ Utils.converMoney(price2.getOriginalPrice()));

		// attr begin
		List<Discription> ds = g.getDiscription();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; ds != null && i < ds.size(); i++) {
			Discription d = ds.get(i);
			sb.append(d.getAttr()).append(" ").append(d.getValue()).append("\n");
		}
		// Rows are appended to whatever llDetail already holds, since addAttr does not clear the
		// layout first.
		addAttr((LinearLayout) findViewById(R.id.llDetail),
				g.getDiscription());
		// attr end

		LinearLayout llIntroduce = (LinearLayout) findViewById(R.id.llIntroduce);
		if (!TextUtils.isEmpty(g.getIllustration())) {
			llIntroduce.setVisibility(View.VISIBLE);
			tvIllustration.setVisibility(View.VISIBLE);
			tvIllustration.setText(g.getIllustration());
		} else {
			llIntroduce.setVisibility(View.GONE);
			tvIllustration.setVisibility(View.GONE);
		}

		List<String> photos = g.getPhoto();
		// Photos go into the same llDetail after the attribute rows, so the detail tab lists
		// attributes first and then images.
		addPhotos(photos);
		// Passing null when there is no Price makes addCardList hide the card strip.
		addCardList(price2 == null ? null : price2.getPriceList());

		// 广告
		List<Recommendation> tempList = g.getBannerList();

		// The banner list is split into picture items here and text items below. The picture
		// banner is replaced only when picture items exist; the previous adverView is passed in
		// and the returned view is stored.
		List<Recommendation> recommList = Utils.filterPicForAdver(tempList);
		if (recommList != null && recommList.size() > 0) {
			llAdver.removeAllViews();
			adverView = Utils.createAdverView(mContext, adverView, recommList);
			llAdver.addView(adverView);
		}

		// 标题下面文字广告
		List<Recommendation> txtAdverList = Utils.filterTxtForAdver(tempList);
		if (txtAdverList != null && txtAdverList.size() > 0) {
			// One text item fills only tvAdver1. Two or more fill both slots from the first two
			// items, and any further items are not shown.
			if (txtAdverList.size() == 1) {
				llBtomAdver.setVisibility(View.VISIBLE);
				tvAdver1.setVisibility(View.VISIBLE);
				tvAdver2.setVisibility(View.GONE);
				Recommendation oneitem = txtAdverList.get(0);
				Font font = oneitem.getFont();
				// This color is only the background fallback for the first slot; the second slot
				// uses its own fallback, so the two slots can differ when the font background does
				// not parse.
				String color = "#9F3839";
				attrAdverText(tvAdver1, font.getFontColor(),
						font.getFontBackground(), color, font.getContent());
				tvAdver1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openCustomActivity(mContext, oneitem);
					}
				});
			} else if (txtAdverList.size() >= 2) {
				llBtomAdver.setVisibility(View.VISIBLE);
				tvAdver1.setVisibility(View.VISIBLE);
				tvAdver2.setVisibility(View.VISIBLE);
				Recommendation oneitem = txtAdverList.get(0);
				Font font1 = oneitem.getFont();
				String color = "#9F3839";
				attrAdverText(tvAdver1, font1.getFontColor(),
						font1.getFontBackground(), color, font1.getContent());

				Recommendation twoitem = txtAdverList.get(1);
				Font font2 = twoitem.getFont();
				String color2 = "#646464";
				attrAdverText(tvAdver2, font2.getFontColor(),
						font2.getFontBackground(), color2, font2.getContent());

				tvAdver1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openCustomActivity(mContext, oneitem);
					}
				});
				tvAdver2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openCustomActivity(mContext, twoitem);
					}
				});
			} else {
				llBtomAdver.setVisibility(View.GONE);
				tvAdver1.setVisibility(View.GONE);
				tvAdver2.setVisibility(View.GONE);
			}
		} else {
			llBtomAdver.setVisibility(View.GONE);
			tvAdver1.setVisibility(View.GONE);
			tvAdver2.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one name/value row per Discription. Each row gets a bottom margin of 5 dp scaled by
	 * Env.density, e.g. density 2.0 gives 10 px. Concatenating with "" shows a null attribute or
	 * value as the text "null".
	 */
	private void addAttr(LinearLayout layout, List<Discription> ds) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) (5 * Env.density);
		for (int i = 0; ds != null && i < ds.size(); i++) {
			Discription d = ds.get(i);
			View view = mInflater.inflate(R.layout.view_goods_attr, null);
			((TextView) view.findViewById(R.id.tvName)).setText("" + d.getAttr());
			((TextView) view.findViewById(R.id.tvValue)).setText(""
					+ d.getValue());
			layout.addView(view, params);
		}
	}

	/**
	 * Adds one full-width ImageView per photo URL and loads it with options1, so a missing or
	 * failing image shows the default placeholder.
	 */
	private void addPhotos(List<String> photos) {
		for (int i = 0; photos != null && i < photos.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(this);
			LinearLayout llDetail = (LinearLayout) findViewById(R.id.llDetail);
			llDetail.addView(img, params);
			setIcon(img, photos.get(i), options1);
		}
	}

	/**
	 * Rebuilds the card price strip from scratch: the old items are removed, and both the strip
	 * and its container are shown or hidden together depending on whether any entries exist.
	 */
	private void addCardList(List<PriceList> arrs) {
		if (llCardList == null)
			return;
		llCardList.removeAllViews();
		if (arrs != null && arrs.size() > 0) {
			llCardList.setVisibility(View.VISIBLE);
			rlCardList.setVisibility(View.VISIBLE);
		} else {
			llCardList.setVisibility(View.GONE);
			rlCardList.setVisibility(View.GONE);
		}
		for (int i = 0; arrs != null && i < arrs.size(); i++) {
			PriceList item = arrs.get(i);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.googs_detail_cardlist_item, null);
			ImageView tvCard = (ImageView) view.findViewById(R.id.tvCard);
			TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			TextView tvUnit = (TextView) view.findViewById(R.id.tvUnit);
			// Each entry shows its price through Utils.converMoney with a ￥ prefix and its unit as
			// a "/unit" suffix, as in the header.
			String price = "￥" + Utils.converMoney(item.getPrice());
			tvPrice.setText(price);
			tvUnit.setText("/" + item.getUnit());
			Env.setPicIcon(tvCard, item.getIcon());
			llCardList.addView(view);
		}
		// The arrows are recomputed after a 700 ms delay, giving the newly added items time to be
		// laid out before the scroll view's edge state is read.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				excLeftRightArrowStatus();
			}
		}, 700);
	}

	/**
	 * Maps the scroll position to the arrows. At the left edge only the right arrow shows, and at
	 * the right edge only the left one. When both edges hold at once, meaning the content fits,
	 * neither shows; in between, both show.
	 */
	private void excLeftRightArrowStatus() {
		if (svCardList.isTop() && !svCardList.isBottom()) {
			ivToLeft.setVisibility(View.INVISIBLE);
			ivToRight.setVisibility(View.VISIBLE);
		} else if (svCardList.isBottom() && !svCardList.isTop()) {
			ivToLeft.setVisibility(View.VISIBLE);
			ivToRight.setVisibility(View.INVISIBLE);
		} else if (svCardList.isTop() && svCardList.isBottom()) {
			ivToLeft.setVisibility(View.INVISIBLE);
			ivToRight.setVisibility(View.INVISIBLE);
		} else {
			ivToLeft.setVisibility(View.VISIBLE);
			ivToRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles this page's own buttons; any other id is passed to the base class handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCart:
			startActivity(new Intent(this, ShoppingCar.class));
			break;
		case R.id.ivMore:
			showMorePopup(v);
			break;
		case R.id.ivHome:
			// Same home navigation as the popup's back item: the app's activities are closed and
			// MainActivity is opened with defindex 2.
			GApp.getInstance().closeall();
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("defindex", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.rvShare:
			if (goods == null)
				break;
			// A goods item without a share URL cannot be shared, so a toast is shown and the
			// handler returns.
			if (TextUtils.isEmpty(goods.getShareUrl())) {
				showTost(R.string.noshareurl);
				return;
			}
			goods.getIcon();
			String headicon = goods.getIcon();
			// Items without an icon use a fixed default share image.
			if (TextUtils.isEmpty(headicon))
				headicon = "http://cdn.example/server/hongbao/share/hongbao_default_share.jpg";
			// The share link is built from the goods share URL and id before the share popup is
			// opened.
			String surl = Utils.shareForGoodsDetail(goods.getShareUrl(), goods.getId());
			ShareUtils.showpop(mContext, goods.getId(), goods.getName(),
					goods.getKeyword(), headicon, surl, new ShareUtils.OnShareClick() {
						@Override
						public void onClick() {
						}

						@Override
						public void onCancel() {
						}
					});
			break;
		case R.id.tvDetail:
			showDetail(true);
			break;
		case R.id.tvIntroduce:
			showDetail(false);
			break;
		case R.id.tvService:
			if (goods == null)
				break;
			// A service account user id of 0 is treated as having no customer service, and a toast
			// is shown instead of opening a chat.
			if (goods.getImAccountInfo().getUserId() == 0) {
				showTost("客服不存在");
			} else {
				ChatHelper.sendGoods(this, goods);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Builds and shows a popup anchored 10 px right of and below the tapped view. Because it is
	 * focusable and outside-touchable with a background drawable set, a tap outside or the back
	 * key dismisses it.
	 */
	private void showMorePopup(View v) {

		final View popView = View.inflate(this, R.layout.item_goodsdetial_popupwindow, null);

		TextView mBack = (TextView) popView.findViewById(R.id.tv_popUpWindow_back);
		TextView mClear = (TextView) popView.findViewById(R.id.tv_popUpWindow_clear);

		final PopupWindow pop = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(v, 10, 10);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item dismisses the popup first so it does not outlive the navigation it
				// starts.
				pop.dismiss();
				GApp.getInstance().closeall();
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("defindex", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, ScanCode.class);
				// ScanCode is opened with FLAG_ACTIVITY_CLEAR_TOP and started for a result.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 4114);
			}
		});
		if (isClick) {
			isClick = isClick ? false : true;
			if (pop != null || pop.isShowing()) {
				pop.dismiss();// 如果已经显示了，点击后应该再隐藏
			}
		}
	}

	/**
	 * Switches between the two tabs: true shows llDetail with the detail tab highlighted, and
	 * false shows llIntroduce with the introduce tab highlighted.
	 */
	private void showDetail(boolean show) {
		if (show) {
			tvDetail.setTextColor(getResources().getColor(R.color.btn1_normal));
			tvIntroduce.setTextColor(getResources().getColor(
					R.color.textcolor_hint));
			findViewById(R.id.llDetail).setVisibility(View.VISIBLE);
			findViewById(R.id.llIntroduce).setVisibility(View.GONE);
		} else {
			tvDetail.setTextColor(getResources()
					.getColor(R.color.textcolor_hint));
			tvIntroduce.setTextColor(getResources().getColor(
					R.color.btn1_normal));
			findViewById(R.id.llDetail).setVisibility(View.GONE);
			findViewById(R.id.llIntroduce).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart is reloaded from storage on every resume, so changes made on other screens,
		// such as the shopping cart page, appear in the badge here.
		cart.load(this);
		badge.setBadgeCount(cart.getNum());
		badge.setText(cart.getNumString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps items added on this page when another screen opens or the app goes
		// to the background.
		cart.save(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Styles one text banner as a rounded label. The text color defaults to white and the
	 * background to defbg, and each parse is tried separately, so a null or malformed value keeps
	 * only its own default. For example, color "abc" with bg "#000000" gives white text on black.
	 */
	private void attrAdverText(TextView view, String color, String bg, String defbg, String content) {
		int txtColor = Color.WHITE;
		int txtBgColor = Color.parseColor(defbg);
		try {
			txtColor = Color.parseColor(color);
		} catch (Exception e) {
		}
		try {
			txtBgColor = Color.parseColor(bg);
		} catch (Exception e) {
		}
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(txtBgColor);
		gd.setCornerRadius(8.0F);
		// The 1 px stroke uses the fill color, so the outline blends into the background.
		gd.setStroke(1, txtBgColor);
		view.setText(content);
		view.setTextColor(txtColor);
		view.setBackground(gd);
		view.setTextSize(14);
	}
}
