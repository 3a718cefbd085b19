/*
 * Shows a recommendation screen: a pull-to-refresh scroll view holding an image-cycle banner and a
 * grid of channels, both filled from one community-index request. refresh() asks Biz for the data,
 * parses the "recommendation" and "channelList" arrays with fastjson into fields, and the banner
 * listener and grid adapter read those fields by position. Pulling down shows the previous refresh
 * time and calls refresh() again. Tapping a banner opens a channel, a message or a URL depending
 * on its type, and tapping a grid cell opens that channel. initAdver separately builds swipeable
 * flipper pages with indicator dots, and a Timer advances them every three seconds through a
 * Handler.
 */
package com.seldator.space.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.CategoryList;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.GoodsDetail;
import com.seldator.space.bean.ChannelList;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.Welfare;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.AnimateFirstDisplayListener;
import com.seldator.space.view.ImageCycleView;
import com.seldator.space.view.NoScrollGridView;
import com.seldator.space.view.expend.MyViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 名称：RecommendBack.java 
 * role：推荐界面 所呈现的内容：广告页，频道门户  
 */

public class RecommendBack extends BaseFragment {

	private ScrollView mScrollView;
	/**
	 * Backs the channel grid and is replaced after each successful refresh; both the adapter and
	 * the item click listener index it by grid position.
	 */
	private List<ChannelList> mchannelLists = new ArrayList<ChannelList>();
	private NoScrollGridView mRcommendChannel;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ImageCycleView mviewpager;
	private GirdViewAdapter channeladpter;
	/**
	 * e1 and e2 hold copies of the down and up events of the current touch on a flipper page, and
	 * are compared to tell a swipe from a tap.
	 */
	private MotionEvent e1 = null;
	private MotionEvent e2 = null;
	private Config config = null;
	/**
	 * Banner items; stays null until the first successful refresh, after which it holds one extra
	 * trailing copy of its first item.
	 */
	private List<Recommendation> recommendationList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, container,
				false);
		mviewpager = (ImageCycleView) view
				.findViewById(R.id.circle_view_pager);
		mRcommendChannel = (NoScrollGridView) view
				.findViewById(R.id.gv_recommend);
		mRcommendChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mchannelLists directly, which matches the order the adapter
				// draws cells in.
				ChannelList channel = mchannelLists.get(position);
				Intent i = new Intent(getActivity(), ChannelSpaceInfo.class);
				// With CLEAR_TOP, if ChannelSpaceInfo is already in the task, the activities above
				// it are closed instead of stacking a second copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("channelid", channel.getId());
				i.putExtra("channelName", channel.getName());
				startActivity(i);
			}
		});
		config = Config.getInstance(getActivity());
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.sclView);
		mPullRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The label is built from the stored time before refresh() runs, so it shows when
				// the previous successful load happened; that time is saved in onSuccess.
				String date = Utils.converDataString2(config
						.getLastRefreshTime());
				mPullRefreshScrollView.setLastUpdatedLabel(getString(
				R.string.lasttime, date));
				refresh();
			}});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		bannerName = (TextView) view.findViewById(R.id.bannerName);
		bannerSpots = (RadioGroup) view.findViewById(R.id.bannerSpots);
		adsFlipper = (MyViewFlipper) view.findViewById(R.id.adsFlipper);
		adsFlipper.setMyScrollView(mScrollView);
		// Loads the data once when the view is created; later loads come from pull-to-refresh.
		refresh();
		return view;
	}

	private void initAdver(final Context context,
			final List<Recommendation> banners) {
		// With no banners, only the default background is set and no dots or timer are created.
		if (banners == null || banners.size() <= 0) {
			adsFlipper.setBackgroundResource(R.drawable.def_adver);
			return;
		}
		// count is the wrap-around bound that both swipes and timer ticks use for index.
		count = banners.size();
		for (int i = 0; i < count; i++) {
			final Recommendation banner = banners.get(i);
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.def_adver);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			adsFlipper.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.build();
			ImageLoader.getInstance().displayImage(banner.getBackground(),
					imageView, options, new AnimateFirstDisplayListener());

			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The auto-advance timer stops on touch down so the page cannot flip
					// mid-gesture; the event is copied with obtain because the system reuses the
					// MotionEvent object after dispatch.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						stopTimer();
						e1 = MotionEvent.obtain(event);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						e2 = MotionEvent.obtain(event);

						// 有滑动事件
						if ((Math.abs(e1.getX() - e2.getX()) > 10)
								|| (Math.abs(e1.getY() - e2.getY()) > 10)) {
							if (e1.getX() - e2.getX() > 60) {// 像左滑动
								adsFlipper.setInAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_in));
								adsFlipper.setOutAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_left_out));
								index++;
								if (index >= count) {
									index = 0;
								}
								showPot(index);
								adsFlipper.showNext();
							} else if (e1.getX() - e2.getX() < -60) {// 向右滑动
								adsFlipper.setInAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_left_in));
								adsFlipper.setOutAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_out));
								index--;
								if (index < 0) {
									index = count - 1;
								}
								showPot(index);
								adsFlipper.showPrevious();
							}
							// After either direction, the animations are reset to the forward
							// pair, which the timer's showNext relies on.
							adsFlipper.setInAnimation(AnimationUtils
									.loadAnimation(context,
											R.anim.push_right_in));
							adsFlipper.setOutAnimation(AnimationUtils
									.loadAnimation(context,
											R.anim.push_left_out));
						} // 无滑动事件
						else {
							switch (Integer.parseInt(banner.getType())) {
							default:
								break;
							}
						}

						// Auto-advance resumes after every completed gesture, whether it was a
						// swipe or a tap.
						startTimer();// 点击事件结束后执行自动滑动
					}
					// Returning true consumes ACTION_DOWN, which is needed for the matching
					// ACTION_UP to reach this listener.
					return true;
				}
			});

			// 计算圆点的宽高
			Drawable drawablepot = context.getResources().getDrawable(
					R.drawable.black_circle);
			// Each dot is as wide as the circle drawable plus 10 px of spacing, and exactly as
			// tall as it.
			RadioButton radioButton = new RadioButton(context);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(
					drawablepot.getMinimumWidth() + 10, drawablepot
							.getMinimumHeight()));

			radioButton.setButtonDrawable(R.drawable.home_pot_rodiobutton);
			// The dots only show the current page; they do not react to taps.
			radioButton.setClickable(false);
			bannerSpots.addView(radioButton);
		}
		// Once every dot exists, the dot for the current index is checked and auto-advance starts.
		RadioButton radioButton = (RadioButton) bannerSpots.getChildAt(index);
		radioButton.setChecked(true);
		startTimer();
	}

	protected void openUrl(String url) {
		Intent intent = new Intent();
		// ACTION_VIEW with the parsed URI lets the system choose a handler, such as a browser for
		// an http link.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	private int count;
	private int index;
	private MyViewFlipper adsFlipper;
	private TextView bannerName;
	private RadioGroup bannerSpots;
	private Timer timer;
	private TimerTask timerTask = null;
	/**
	 * The Handler is created on the thread that builds the fragment, so messages sent from the
	 * Timer thread change views on that thread. What 211 is the tick: for example, with count 3,
	 * index 2 wraps to 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 211:
				index++;
				if (index >= count) {
					index = 0;
				}
				adsFlipper.showNext();
				showPot(index);
				break;
			}
		};
	};

	private void showPot(int index) {
		// Checking a button inside the RadioGroup clears the previously checked one, so exactly
		// one dot marks the page.
		RadioButton pot = (RadioButton) bannerSpots.getChildAt(index);
		pot.setChecked(true);
	}

	/**
	 * The first tick comes 3 s after start, then one every 3 s. stopTimer nulls both objects
	 * because a cancelled Timer or TimerTask cannot be scheduled again, so the next start builds
	 * fresh ones.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 211;
					handler.sendMessage(msg);
				}
			};
		}
		timer.schedule(timerTask, 3000, 3000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Request codes passed to startActivityForResult when a banner opens a channel or a message.
	 */
	private static final int CIRCLE_PAGER = 1;
	private static final int DETAIL_PAGER = 2;

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// Positions outside the list are ignored; the trailing copy added in refresh() makes
			// one index past the last image resolve to the first item.
			if (position <= -1
					|| position >= recommendationList.size()) {
				return;
			}
			Recommendation recommen = recommendationList
					.get(position);

			if ("1".equals(recommen.getType())) {
				recommen.getParamId();
			} else if ("2".equals(recommen.getType())) {
				// 频道
				int channelid = recommen.getParamId();
				Intent i = new Intent(getActivity(),
						ChannelSpaceInfo.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("channelid", channelid);
				startActivityForResult(i, CIRCLE_PAGER);
			} else if ("3".equals(recommen.getType())) {
				// 公告
				int messageId = recommen.getParamId();
				Intent intent = new Intent(getActivity(),
						DetailMessage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("msgid", messageId);
				startActivityForResult(intent, DETAIL_PAGER);
			} else if ("4".equals(recommen.getType())) {
				// 外部链接
				openUrl(recommen.getUrl());
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Image loading for the cycle view is delegated to Env.
			Env.setAdverIcon(imageView, imageURL);
		}
	};

	private class GirdViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero cells when the list is null, so the grid draws nothing.
			return mchannelLists == null ? 0 : mchannelLists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the channel's own id rather than its position.
			return mchannelLists.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChannelList channel = mchannelLists.get(position);
			ViewHolder holder;
			// A row view is inflated only when none is recycled; its child views are cached in a
			// holder kept in the tag, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_recommend_gridview, null);
				holder.backround = (ImageView) convertView
						.findViewById(R.id.iv_itemgridview_bgimage);
				holder.channelName = (TextView) convertView
						.findViewById(R.id.tv_itemgridview_eventname);
				holder.num = (TextView) convertView
						.findViewById(R.id.tv_itemgridview_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Env.setIcon(holder.backround, channel.getBackground(),
					R.drawable.def_recomm_icon);
			// Today's user count is inserted into the recomm_formt_person format string.
			String string = getString(R.string.recomm_formt_person,
					channel.getTodayUser());
			holder.num.setText(string);
			holder.channelName.setText(channel.getName());
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView backround;
		TextView channelName, num;
	}

	protected void openList(Welfare welfare) {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		intent.putExtra("welfare", welfare);
		startActivity(intent);
	}

	protected void openDetail(int id) {
		Intent intent = new Intent(getActivity(), GoodsDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void refresh() {
		Biz.getCommunityIndex(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The success time is saved here and shown as the label on the next pull.
				config.saveLastRefreshTime(System.currentTimeMillis());
				mPullRefreshScrollView.onRefreshComplete();
				
				// The old lists are emptied before the fields are pointed at the newly parsed
				// lists.
				if (recommendationList != null) {
					recommendationList.clear();
				}
				if (mchannelLists != null) {
					mchannelLists.clear();
				}
				recommendationList = JSON.parseArray(
						response.optString("recommendation", ""),
						Recommendation.class);
				// Replacing null with an empty list keeps the URL loop and the later size checks
				// from failing.
				if (recommendationList == null) {
					recommendationList = new ArrayList<Recommendation>();
				}
				mchannelLists = JSON.parseArray(response.optString("channelList", ""),
						ChannelList.class);
				channeladpter.notifyDataSetChanged();
				// 广告图片
				ArrayList<String> mImageUrl = new ArrayList<>();
				for (int i = 0; i < recommendationList.size(); i++) {
					mImageUrl.add(recommendationList.get(i).getBackground());
				}
				// The cycle view receives exactly one URL per recommendation, and this happens
				// before the copy below is appended.
				mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
				if (recommendationList.size() > 0) {
					// Appends a copy of the first item, so the list is one longer than the image
					// list. With 3 banners, the list holds 4 items and position 3 maps to the
					// first banner.
					recommendationList.add(recommendationList.get(0));
				}
			}
			@Override
			public void onError(String errorReason) {
				// A server error only stops the refresh spinner; a network error only shows a
				// toast.
				mPullRefreshScrollView.onRefreshComplete();
			}
			@Override
			public void onNetWorkError(String errorReason) {
				ToastUtils.showShortTost(getActivity(), errorReason);
			}
		}, null);
		
		// A new adapter is set on every refresh; because it reads the mchannelLists field on each
		// call, it sees the list swapped in by onSuccess.
		channeladpter = new GirdViewAdapter();
		mRcommendChannel.setAdapter(channeladpter);
	}
}
