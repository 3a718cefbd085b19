/*
 * Builds a scrollable welfare page containing a banner carousel, category headers and a row for
 * each welfare entry, all rebuilt from one Biz.getCommodityBase response. The last response is
 * cached as JSON and replayed before the network request, so the page fills at once. initUIData
 * splits a response into the banner list and the grouped welfare list, then addLists rebuilds the
 * container. A cart icon carries a badge with the cart count, reloaded on each resume.
 */
package com.seldator.space.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.CategoryList;
import com.seldator.space.activity.GoodsDetail;
import com.seldator.space.activity.ShoppingCar;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.Welfare;
import com.seldator.space.bean.WelfarePkg;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WelfareFragment extends BaseFragment {
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private LinearLayout llContainer;
	private ImageCycleView mviewpager;
	private BadgeView badge;
	/**
	 * Banners that passed Utils.filterPicForAdver; carousel click positions index into this list.
	 */
	private List<Recommendation> recommList;
	/**
	 * Unfiltered banner list, checked with welfare to decide whether the page is empty.
	 */
	private List<Recommendation> recommendations = new ArrayList<Recommendation>();
	private List<WelfarePkg> welfare = new ArrayList<WelfarePkg>();
	private ImageView ivCart = null;
	private Cart cart = new Cart();
	private Config config = null;
	private LinearLayout mllNoData;
	private String TAG_WELFARE_CHACHE = "cache_welfare";

	public static WelfareFragment newInstance() {
		return new WelfareFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welfare, container, false);
		
		config = Config.getInstance(getActivity());
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.sclView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The label shows the time saved by the previous successful refresh, before this
				// one runs.
				String str = Utils.converDataString2(config.getWelfareLastRefreshTime());
				mPullRefreshScrollView.setLastUpdatedLabel(getString(R.string.lasttime, str));
				if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getCurrentMode();
					PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_END;
				}
				refresh();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		ivCart = (ImageView) view.findViewById(R.id.ivCart);
		mllNoData = (LinearLayout) view.findViewById(R.id.llNoData);
		ivCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ShoppingCar.class));
			}
		});
		
		mviewpager = (ImageCycleView) view.findViewById(R.id.circle_view_pager);
		// Cache goes first so content shows before the network reply; refresh then overwrites it.
		initUICache();
		refresh();
		
		// The badge shows the cart count loaded from storage.
		cart.load(getActivity());
		badge = new BadgeView(getActivity());
		badge.setTargetView(ivCart);
		badge.setText(cart.getNumString());
		
		return view;
	}
	
	public void refresh() {
		Biz.getCommodityBase(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				mllNoData.setVisibility(View.GONE);
				// Saved only on success, so the label later reflects the last good refresh.
				config.saveWelfareLastRefreshTime(System.currentTimeMillis());
				mPullRefreshScrollView.onRefreshComplete();
				initUIData(json);
			}
			@Override
			public void onError(String msg) {
				mPullRefreshScrollView.onRefreshComplete();
				// The empty view shows only when both the welfare groups and the banners are
				// empty, keeping stale content after a failure.
				if ((welfare == null || welfare.size() <= 0)
						&& (recommendations == null || recommendations.size() <= 0)) {
					mllNoData.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(getActivity(), msg);
			}
		}, null);
	}
	
	private void initUICache() {
		String str = PreferencesUtil.getUICache(getActivity(), TAG_WELFARE_CHACHE);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				initUIData(json);
			} catch (Exception e) {
				// Corrupt cache is blanked so it is skipped on later loads.
				PreferencesUtil.setUICache(getActivity(), TAG_WELFARE_CHACHE, "");
			}
		}
	}
	
	private void initUIData(JSONObject json) {
		// Missing keys default to "[]", which parses to empty lists.
		welfare = JSON.parseArray(json.optString("list", "[]"), WelfarePkg.class);
		recommendations = JSON.parseArray(json.optString("bannerList", "[]"), Recommendation.class);
		// Image URLs are taken from the filtered list so the index of each carousel image matches
		// recommList.
		recommList = Utils.filterPicForAdver(recommendations);
		ArrayList<String> mImageUrl = new ArrayList<String>();
		for(int i = 0;i < recommList.size(); i++){
			mImageUrl.add(recommList.get(i).getBackground());
		}
		mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
		// Every applied response, including the replayed cache, is written back as the new cache.
		PreferencesUtil.setUICache(getActivity(), TAG_WELFARE_CHACHE, json.toString());
		addLists();
	}
	
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// Bounds check guards against a position outside the current banner list.
			if (recommList != null && position > -1 && position < recommList.size()) {
				Recommendation r = recommList.get(position);
				Utils.openCustomActivity(getActivity(), r);
			}
		}
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Env.setAdverIcon(imageView, imageURL);
		}
	};
	
	protected void addLists() {
		// An empty response returns early and leaves the previous rows on screen.
		if (welfare == null || welfare.size() == 0) {
			return;
		}
		// Cleared before rebuilding so each refresh does not duplicate rows.
		llContainer.removeAllViews();
		for (int i = 0; i < welfare.size(); i++) {
			addTypeList(welfare.get(i));
		}
	}
	
	private void addTypeList(WelfarePkg type) {
		TextView header = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and scaled by Env.density, so a density of 2 gives 20 pixels.
		int margin = (int) (Env.density * 10);
		lp.setMargins(margin, margin, margin, margin);
		header.setText(type.getName());
		// The header carries its WelfarePkg as a tag.
		header.setTag(type);
		header.setTextColor(getResources().getColor(R.color.btn1_normal));
		llContainer.addView(header, lp);
		List<Welfare> lists = type.getList();
		for (int i = 0; i < lists.size(); i++) {
			addWelfare(lists.get(i));
		}
	}
	
	private void addWelfare(final Welfare welfare) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) (Env.density * 3);
		lp.bottomMargin = margin;
		// Inflated without a parent, so its layout params come from lp when it is added.
		LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.collect_item, null);
		Env.setIcon((ImageView) view.findViewById(R.id.ivIcon), welfare.getIcon(),
				R.drawable.def_icon_cric);
		((TextView) view.findViewById(R.id.tvName)).setText(welfare.getName());
		((TextView) view.findViewById(R.id.tvDescribe)).setText(welfare.getDescription());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(welfare);
			}
		});
		llContainer.addView(view, lp);
	}
	
	protected void openDetail(int id) {
		Intent intent = new Intent(getActivity(), GoodsDetail.class);
		// GoodsDetail receives the goods id under the key "id".
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	protected void openList(Welfare welfare) {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		// The welfare object itself is passed as an extra to CategoryList.
		intent.putExtra("welfare", welfare);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mviewpager.startImageCycle();
		// Reloaded on resume so the badge reflects cart changes made on other screens such as
		// ShoppingCar.
		cart.load(getActivity());
		badge.setText(cart.getNumString());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Calls pushImageCycle on the carousel started in onResume.
		mviewpager.pushImageCycle();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mviewpager.pushImageCycle();
	}
}
