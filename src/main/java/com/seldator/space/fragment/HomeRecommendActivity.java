/*
 * Loads a home screen of recommended banners and channels from a community index request and shows
 * them in a pull-to-refresh scroll view. onCreate inflates the layout and calls onCreateView,
 * which wires the grid click handler, the refresh listener and the flipper, then calls refresh.
 * refresh issues the request and attaches a new grid adapter; its success callback replaces
 * recommendationList and mchannelLists, notifies the adapter and hands the banner image URLs to
 * the cycling pager. A flipper path keeps index and count in step with a row of radio-button dots,
 * advanced by a repeating timer whose ticks reach the main thread through a Handler.
 */
package com.seldator.space.fragment;

import android.app.Activity;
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
import com.seldator.space.GActivity;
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

public class HomeRecommendActivity extends GActivity {

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private TextView bannerName;
	private RadioGroup bannerSpots;
	private ImageCycleView mviewpager;
	private NoScrollGridView mRcommendChannel;
	private GirdViewAdapter channeladpter;
	private List<ChannelList> mchannelLists = new ArrayList<ChannelList>();
	//首页数据
	private List<Recommendation> recommendationList;
	// 轮播图
	private MyViewFlipper adsFlipper;
	/**
	 * Request codes passed to startActivityForResult when a banner opens the channel screen or the
	 * message screen.
	 */
	private static final int CIRCLE_PAGER = 1;
	private static final int DETAIL_PAGER = 2;
	/**
	 * Position of the visible flipper page and of the checked dot; swipes and timer ticks wrap it
	 * to stay within 0 to count-1.
	 */
	private int index;
	private int count;
	/**
	 * Copies of the last down and up events, compared on release to tell a swipe from a tap.
	 */
	private MotionEvent e1 = null, e2 = null;
	private Config config=null;
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Positions outside the list are ignored, so a position of -1 or one past the end
			// opens nothing.
			if (position > -1 && position < recommendationList.size()) {
				Recommendation banner = recommendationList.get(position);
				if ("1".equals(banner.getType())) {
					banner.getParamId();
				} else if ("2".equals(banner.getType())) {
					// Type "2" opens the channel screen with the banner's param id as "channelid";
					// type "3" below does the same for the message screen with "msgid".
					int channelId = banner.getParamId();
					Intent intent = new Intent(getActivity(), ChannelSpaceInfo.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("channelid", channelId);
					startActivityForResult(intent, CIRCLE_PAGER);
				} else if ("3".equals(banner.getType())) {
					int msgId = banner.getParamId();
					Intent intent = new Intent(getActivity(), DetailMessage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msgid", msgId);
					startActivityForResult(intent, DETAIL_PAGER);
				} else if ("4".equals(banner.getType())) {
					// Type "4" hands the banner's URL to openUrl, which asks the system for any
					// app that can view it.
					String url = banner.getUrl();
					openUrl(url);
				}
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Env.setAdverIcon(imageView, imageURL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recommend);
		onCreateView();
	}


	public void onCreateView() {
		// 轮播图
		// 排版设置
		mviewpager = (ImageCycleView) findViewById(R.id.circle_view_pager);
		mRcommendChannel = (NoScrollGridView) findViewById(R.id.gv_recommend);
		mRcommendChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes mchannelLists directly, which matches what is shown
				// because the adapter draws from the same list.
				ChannelList channelList = mchannelLists.get(position);
				Intent intent = new Intent(getActivity(), ChannelSpaceInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("channelid", channelList.getId());
				intent.putExtra("channelName", channelList.getName());
				startActivity(intent);
			}
		});
		config=Config.getInstance(getActivity());
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sclView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The label shows the time saved by the previous successful load, read before the
				// new request starts.
				String updateTime=Utils.converDataString2(config.getLastRefreshTime());
				mPullRefreshScrollView.setLastUpdatedLabel(getString(R.string.lasttime, updateTime));
				refresh();
			}

		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		bannerName = (TextView) findViewById(R.id.bannerName);
		bannerSpots = (RadioGroup) findViewById(R.id.bannerSpots);
		adsFlipper = (MyViewFlipper) findViewById(R.id.adsFlipper);
		adsFlipper.setMyScrollView(mScrollView);
		refresh();
	}

	private void initAdver(Context context, List<Recommendation> adList) {
		// 此处应该判断list的大小，自动判断填充几个图片
		if (adList != null && adList.size() > 0) {
			// count becomes the wrap bound shared by swipes and timer ticks.
			count = adList.size();
			for (int i = 0; i < count; i++) {
				final Recommendation banner = adList.get(i);
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.def_adver);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each banner becomes a full-size ImageView showing the placeholder background
				// until the image loader fills it.
				adsFlipper.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
				ImageLoader.getInstance().displayImage(banner.getBackground(), imageView, options, new AnimateFirstDisplayListener());
				imageView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Pressing a banner stops auto-advance; the timer restarts on release.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							stopTimer();
							// obtain makes copies, since the system may reuse the event objects
							// after the callback returns.
							e1 = MotionEvent.obtain(event);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							e2 = MotionEvent.obtain(event);
							// A move over 10 px on either axis counts as a swipe, but only a
							// horizontal move beyond 60 px turns the page. Example: down at x=300,
							// up at x=200 gives 100, so with count 3 and index 2 it goes to 3,
							// wraps to 0, and showNext runs.
							if (Math.abs(e1.getX() - e2.getX()) > 10 || Math.abs(e1.getY() - e2.getY()) > 10) {
								if (e1.getX() - e2.getX() > 60) {
									adsFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
									adsFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
									index++;
									if (index >= count) {
										index = 0;
									}
									showPot(index);
									adsFlipper.showNext();
								} else if (e1.getX() - e2.getX() < -60) {
									adsFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
									adsFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
									index--;
									if (index < 0) {
										index = count - 1;
									}
									showPot(index);
									adsFlipper.showPrevious();
								}
								// After a swipe the animations go back to right-in and left-out,
								// so the next timer advance slides forward.
								adsFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
								adsFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
							} else {
								switch (Integer.parseInt(banner.getType())) {
									default:
										break;
								}
							}
							startTimer();
						}
						// Returning true consumes the events, so the view keeps receiving the
						// release after the press.
						return true;
					}
				});

				Drawable drawable = context.getResources().getDrawable(R.drawable.black_circle);
				RadioButton radio = new RadioButton(context);
				//每个 RadioButton的宽高
				radio.setLayoutParams(new ViewGroup.LayoutParams(drawable.getMinimumWidth() + 10, drawable.getMinimumHeight()));
				radio.setButtonDrawable(R.drawable.home_pot_rodiobutton);
				// Dots ignore taps and only reflect index through showPot.
				radio.setClickable(false);
				bannerSpots.addView(radio);

			}
			((RadioButton) bannerSpots.getChildAt(index)).setChecked(true);
			startTimer();
		} else {
			adsFlipper.setBackgroundResource(R.drawable.def_adver);
		}
	}

	private void showPot(int i) {
		((RadioButton) bannerSpots.getChildAt(i)).setChecked(true);
	}

	private Timer timer;
	private TimerTask timerTask = null;

	private void startTimer() {
		// Timer and task are created only when absent; stopTimer clears both to null, because a
		// cancelled Timer or TimerTask cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the timer's background thread, so the view change is posted as
					// message 211 to the handler created with the activity.
					Message message = handler.obtainMessage();
					message.what = 211;
					handler.sendMessage(message);
				}
			};
		}
		// First tick after 3 seconds, then every 3 seconds.
		timer.schedule(timerTask, 3000, 3000);
	}

	// 211: auto-advance tick posted by the timer task
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 211:
					// Same wrap rule as a left swipe: with count 3, index 2 becomes 0 and the
					// first dot is checked.
					index++;
					if (index >= count) {
						index = 0;
					}
					adsFlipper.showNext();
					showPot(index);
					break;
				default:
					break;
			}
		}
	};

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

	private void refresh() {
		Biz.getCommunityIndex(getActivity(),new Biz.Listener() {
					@Override
					public void onSuccess(JSONObject json) {
						// The time is saved only on success, so the refresh label always names the
						// last load that worked.
						config.saveLastRefreshTime(System.currentTimeMillis());
						// The success and error paths end the pull animation; the network-error
						// path only shows a toast.
						mPullRefreshScrollView.onRefreshComplete();
						if (recommendationList != null) {
							recommendationList.clear();
						}
						if (mchannelLists != null) {
							mchannelLists.clear();
						}
						// If parsing gives null, an empty list takes its place, so the size and
						// get calls below and in onImageClick have a list to work on.
						recommendationList = JSON.parseArray(json.optString("recommendation", ""), Recommendation.class);
						if (recommendationList == null) {
							recommendationList = new ArrayList<Recommendation>();
						}
						// mchannelLists can end up null here; the adapter's getCount treats null
						// as zero rows.
						mchannelLists = JSON.parseArray(json.optString("channelList", ""), ChannelList.class);
						channeladpter.notifyDataSetChanged();
						ArrayList<String> mImageUrl = new ArrayList<String>();
						for (int i = 0; i < recommendationList.size(); i++) {
							mImageUrl.add(recommendationList.get(i).getBackground());
						}
						// The pager receives the URLs before the first banner is added again at
						// the end, so the list is one entry longer than the pager's image set.
						mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
						if (!recommendationList.isEmpty()) {
							recommendationList.add(recommendationList.get(0));
						}
					}

					@Override
					public void onError(String errorTip) {
						mPullRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onNetWorkError(String tip) {
						ToastUtils.showShortTost(HomeRecommendActivity.this, tip);
					}
				}, null);
		// A new adapter is attached each time a request starts; it reads mchannelLists when
		// drawing, so it shows whatever list the callback has assigned.
		channeladpter = new GirdViewAdapter();
		mRcommendChannel.setAdapter(channeladpter);
	}

	protected void openDetail(int welfareId) {
		Intent intent = new Intent(getActivity(), GoodsDetail.class);
		intent.putExtra("id", welfareId);
		startActivity(intent);
	}

	protected void openList(Welfare welfare) {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		intent.putExtra("welfare", welfare);
		startActivity(intent);
	}

	protected void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Returns this activity, which serves as the Context for intents, the config and the inflater.
	 */
	public Activity getActivity() {
		return this;
	}

	private class GirdViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mchannelLists == null ? 0 : mchannelLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the channel; click handling reads mchannelLists itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the channel's own id.
			return mchannelLists.get(position).getId();
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			final ChannelList creat = mchannelLists.get(position);
			ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_gridview, null);
				holder.backround = (ImageView) contentView.findViewById(R.id.iv_itemgridview_bgimage);
				holder.channelName = (TextView) contentView.findViewById(R.id.tv_itemgridview_eventname);
				holder.num = (TextView) contentView.findViewById(R.id.tv_itemgridview_info);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			Env.setIcon(holder.backround, creat.getBackground(), R.drawable.def_recomm_icon);
			// The channel's today-user count is formatted into the recommendation string resource.
			String formart=getString(R.string.recomm_formt_person,creat.getTodayUser());
			holder.num.setText(formart);
			holder.channelName.setText(creat.getName());
			return contentView;
		}
	}

	/**
	 * Holds a row's background image, name and count views so getView skips repeated lookups.
	 */
	private class ViewHolder {
		ImageView backround;
		TextView channelName;
		TextView num;
	}
}
