/*
 * A home-feed fragment showing a banner carousel, channel rows, message rows and a paged strip of
 * pictures, four per page. When the view is created it first draws from the last JSON response
 * cached in preferences, then asks the server for fresh data. A successful reply replaces the
 * in-memory lists, rewrites the cache and rebuilds every section through addView. Pull-to-refresh
 * and loadData both go through refresh. The left and right arrows step the picture pager, and
 * their visibility follows the current page.
 */
package com.seldator.space.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.CategoryList;
import com.seldator.space.activity.GoodsDetail;
import com.seldator.space.bean.Channel;
import com.seldator.space.bean.MessageInfo;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.Welfare;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.HomeChannelLineItem;
import com.seldator.space.view.HomeMsgLineItem;
import com.seldator.space.view.ImageCycleView;
import com.seldator.space.view.RecommPicLineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Recommend extends BaseFragment {

	private ImageCycleView mviewpager;
	private LinearLayout mAllLinerLayout;
	private LinearLayout mllinerChannel;
	private LinearLayout mllNoData;//无数据显示图片
	
	private ImageView ivToLeft;
	private ImageView ivToRight;
	private RelativeLayout llinerPic;
	private ViewPager picViewPager;//图片viewpager
	private MyPicAdapter mMyPicAdapter;

	/**
	 * Banner entries parsed from the "bannerList" key; they are kept between replies so an error
	 * can still redraw them.
	 */
	private List<Recommendation> recommendationList = new ArrayList<Recommendation>();
	private List<Channel> mChannelLists = new ArrayList<Channel>();
	private List<MessageInfo> mMsgLists = new ArrayList<MessageInfo>();
	/**
	 * The filtered subset actually shown in the carousel; the click listener indexes into it, so
	 * its order must match the image URL list built from it.
	 */
	private List<Recommendation> recommList;
	/**
	 * Picture entries from the "channelList" key, sliced four per page by MyPicAdapter.
	 */
	private List<Recommendation> recommPicList = new ArrayList<Recommendation>();
	private Config config = null;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	/**
	 * Preferences key under which the last full response string is stored.
	 */
	private String TAG_RECOM_CHACHE = "recom";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_recommend,
				container, false);

		mviewpager = (ImageCycleView) view
				.findViewById(R.id.circle_view_pager);
		mAllLinerLayout = (LinearLayout) view.findViewById(R.id.llinerAll);
		mllinerChannel = (LinearLayout) view.findViewById(R.id.llinerChannel);
		mllNoData = (LinearLayout) view.findViewById(R.id.llNoData);
		
		picViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		ivToLeft = (ImageView) view.findViewById(R.id.ivToLeft);
		ivToRight = (ImageView) view.findViewById(R.id.ivToRight);
		llinerPic = (RelativeLayout)view.findViewById(R.id.llinerPic);
		
		config = Config.getInstance(getActivity());

		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.sclView);
		// The label is built from the previously saved refresh time, which is read before refresh
		// overwrites it on success.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						String label = Utils.converDataString2(config
								.getLastRefreshTime());
						mPullRefreshScrollView.setLastUpdatedLabel(
								getString(R.string.lasttime, label));
						refresh();
					}
				});

		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		ivToLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpPage(picViewPager.getCurrentItem() - 1);
			}
		});
		
		ivToRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpPage(picViewPager.getCurrentItem() + 1);
			}
		});
		
		// The cache is drawn before the request so the screen shows earlier content while the
		// network call is pending.
		initUICache();
		loadData();

		return view;
	}

	@Override
	public void loadData() {
		super.loadData();
		// The request is skipped until the pull view is bound; onCreateView calls loadData itself
		// after binding, so an earlier call is not lost.
		if (mPullRefreshScrollView != null) {
			refresh();
		}
	}

	private void refresh() {
		Biz.getCommunitynList(getActivity(), new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				config.saveLastRefreshTime(System
						.currentTimeMillis());
				mPullRefreshScrollView.onRefreshComplete();
				mllNoData.setVisibility(View.GONE);
				initUIData(json);
			}

			@Override
			public void onError(String msg) {
				mPullRefreshScrollView.onRefreshComplete();
				// On a server error the sections are redrawn from whatever the lists already hold,
				// from the cache or an earlier reply. The no-data image is shown only when
				// banners, channels and messages are all empty.
				if((recommendationList != null && recommendationList.size() > 0) || 
						(mChannelLists != null && mChannelLists.size() > 0)||
						(mMsgLists != null && mMsgLists.size() > 0)){
					addView();
				}else {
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
		String str = PreferencesUtil.getUICache(
				getActivity(), TAG_RECOM_CHACHE);
		// A cache string that fails to parse is blanked, so later launches do not try it again.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				initUIData(json);
			} catch (Exception e) {
				PreferencesUtil.setUICache(
						getActivity(), TAG_RECOM_CHACHE, "");
			}
		}
	}

	private void initUIData(JSONObject json) {
		// For each key, a null parse result leaves the previous list untouched instead of clearing
		// it.
		String bannerJson = json.optString("bannerList", "");
		List<Recommendation> recommList = JSON.parseArray(bannerJson,
				Recommendation.class);
		if (recommList != null) {
			recommendationList.clear();
			recommendationList.addAll(recommList);
		}

		List<Recommendation> picList = null;
		// If the "channelList" key is absent, picList stays null and the old pictures are kept.
		if (json.has("channelList")) {
			String channelJson = json.optString("channelList", "");
			picList = JSON.parseArray(channelJson,
					Recommendation.class);
		}

		if (picList != null) {
			recommPicList.clear();
			recommPicList.addAll(picList);
		}
		
		List<Channel> channLists = JSON.parseArray(
				json.optString("channelRe", ""), Channel.class);
		if (channLists != null) {
			mChannelLists.clear();
			mChannelLists.addAll(channLists);
		}
		
		List<MessageInfo> msgLists = JSON.parseArray(
				json.optString("messageRe", ""), MessageInfo.class);
		if (msgLists != null) {
			mMsgLists.clear();
			mMsgLists.addAll(msgLists);
		}
		// The whole response is cached only after all four lists are updated, so the next start
		// redraws the same state.
		PreferencesUtil.setUICache(
				getActivity(), TAG_RECOM_CHACHE, json.toString());
				addView();
		
	}

	private void addView() {
		addAdverView();
		addChannelView();
		addMsgView();
		addPicView();
	}
	
	/**
	 * Set to true once any non-empty channel list is drawn; it is not cleared when a later list is
	 * empty.
	 */
	boolean controLine = false;

	private void addChannelView() {
		if (mllinerChannel != null && mChannelLists != null) {
			if(mChannelLists.size() > 0){
				controLine = true;
			}
			// Rows are removed before adding, so a repeated addView does not duplicate them.
			mllinerChannel.removeAllViews();
			for (int i = 0; i < mChannelLists.size(); i++) {
				Channel item =  mChannelLists.get(i);
				HomeChannelLineItem view = new HomeChannelLineItem(getActivity());
				view.setChanelItem(item);
				// Only the first row turns its line off.
				if (i == 0)
					view.isShowLine(false);
				mllinerChannel.addView(view);
			}
		}
	}

	private void addMsgView() {
		if (mAllLinerLayout != null && mMsgLists != null ) {
			mAllLinerLayout.removeAllViews();
			for (int i = 0; i < mMsgLists.size(); i++) {
				MessageInfo item =  mMsgLists.get(i);
				HomeMsgLineItem view = new HomeMsgLineItem(getActivity());
				view.setMessageInfo(item);
				if (i == 0)
					view.isShowLine(false);
				mAllLinerLayout.addView(view);
			}
		}
	}

	private void addAdverView() {
		// The filtered list is stored in a field so a click at carousel position i maps back to
		// recommList entry i. If the filtered list is empty, the carousel keeps its previous
		// images.
		recommList = Utils.filterPicForAdver(recommendationList);
		if (recommList != null && recommList.size() > 0) {
			ArrayList<String> mImageUrl = new ArrayList<String>();
			for (int i = 0; i != recommList.size(); i++) {
				mImageUrl.add(recommList.get(i).getBackground());
			}
			mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
		}
	}
	
	private void addPicView(){
		if(picViewPager != null && recommPicList != null && recommPicList.size() > 0){
			llinerPic.setVisibility(View.VISIBLE);
			// A new adapter is set on each rebuild so the pager recounts pages after the list
			// changes. jumpPage(0) then resets the pager to the first page along with the arrow
			// state.
			mMyPicAdapter = new MyPicAdapter();
			picViewPager.setAdapter(mMyPicAdapter);
			picViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					checkLeftAndRightStatus(position);					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			jumpPage(0);
		}else{
			llinerPic.setVisibility(View.GONE);
		}
	}
	
	private void jumpPage(int postion){
		// The bound accepts postion equal to getCount(). ViewPager clamps such a request to the
		// last page, and the arrows are then set from getCurrentItem() rather than from the
		// requested value. For example, with 3 pages, pressing right on page 2 requests 3, and the
		// pager stays on page 2.
		if(postion >= 0 && postion <= mMyPicAdapter.getCount()){
			picViewPager.setCurrentItem(postion);
			checkLeftAndRightStatus(picViewPager.getCurrentItem());
		}
	}
	
	private void checkLeftAndRightStatus(int postion){
		// With 3 pages: position 0 hides the left arrow, position 2 hides the right arrow, and
		// position 1 shows both. One page or none hides both arrows.
		if(mMyPicAdapter.getCount() <= 1){
			ivToLeft.setVisibility(View.INVISIBLE);
			ivToRight.setVisibility(View.INVISIBLE);
		}else{
			if ((postion == 0)) {
				ivToLeft.setVisibility(View.INVISIBLE);
				ivToRight.setVisibility(View.VISIBLE);
			} else if (postion == (mMyPicAdapter.getCount() - 1)) {
				ivToLeft.setVisibility(View.VISIBLE);
				ivToRight.setVisibility(View.INVISIBLE);
			} else if (postion > 0 && postion < mMyPicAdapter.getCount()) {
				ivToLeft.setVisibility(View.VISIBLE);
				ivToRight.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Serves one RecommPicLineItem per page, each holding up to four consecutive entries of
	 * recommPicList.
	 */
	public class MyPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is size divided by four, rounded up: 8 pictures give 2 pages and 9
			// give 3.
			if (recommPicList != null && recommPicList.size() > 0)
				return recommPicList.size() % 4 == 0 ? recommPicList.size() / 4
						: recommPicList.size() / 4 + 1;
			else
				return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			List<Recommendation> tList = new ArrayList<Recommendation>();
			// The slice is [position*4, min(size, position*4+4)). For 9 pictures, page 2 covers
			// indices 8 to 8, so it holds one item.
			int count = Math.min(recommPicList.size(), (position + 1) * 4);
			for (int i = position * 4; i < count; i++) {
				tList.add(recommPicList.get(i));
			}
			RecommPicLineItem item=new RecommPicLineItem(getContext());
			item.setMessageInfo(tList);
			((ViewPager) container).addView(item);
			return item;
		}
	}

	protected void openDetail(int id) {
		Intent intent = new Intent(getActivity(), GoodsDetail.class);
		// The target activity receives the id under the "id" extra.
		intent.putExtra("id", id);
		startActivity(intent);
	}

	protected void openList(Welfare welfare) {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		// The Welfare object is passed as the "welfare" extra, so it must be storable in an
		// Intent.
		intent.putExtra("welfare", welfare);
		startActivity(intent);
	}
	
	private static final int CIRCLE_PAGER = 1;

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// The position is range-checked against recommList, which addAdverView may have
			// replaced after the carousel was set up.
			if (recommList != null && position > -1 && position < recommList.size()) {
				Recommendation recommendation = recommList.get(position);
				Utils.openCustomActivity(getActivity(), recommendation);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Image loading for each banner is handed to Env.setAdverIcon.
			Env.setAdverIcon(imageView, imageURL);
		}
	};
	
	private static final int DETAIL_PAGER = 2;

}
