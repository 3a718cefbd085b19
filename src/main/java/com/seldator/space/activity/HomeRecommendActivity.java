/*
 * Shows a home screen with a grid of channels and a banner area, inside a pull-to-refresh scroll
 * view. refresh() requests the community index, fills recommendationList and mchannelLists from
 * the response, and tells the grid adapter, which reads mchannelLists directly, to redraw. For
 * banners, the ImageCycleView listener chooses a target screen or URL from a recommendation's
 * type. The flipper path uses a Timer thread that posts message 211 to a main-thread Handler to
 * advance the flipper; swipes on banner images stop the timer, step the same index either way,
 * then restart it. The shared fields index and count keep the shown banner and the checked dot in
 * step.
 */
package com.seldator.space.activity;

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
	/**
	 * Request codes passed to startActivityForResult when a banner opens a channel or a message
	 * detail.
	 */
	private static final int CIRCLE_PAGER = 1;
	private static final int DETAIL_PAGER = 2;
	private NoScrollGridView mRcommendChannel;
	private List<ChannelList> mchannelLists = new ArrayList<ChannelList>();
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private GirdViewAdapter channeladpter;
	private Config config = null;
	private ImageCycleView mviewpager;
	private TextView bannerName;
	private MyViewFlipper adsFlipper;
	private RadioGroup bannerSpots;
	/**
	 * count is the number of banners added by initAdver; index is the shown banner and checked
	 * dot, wrapped to stay within 0..count-1.
	 */
	private int count;
	private int index;
	/**
	 * Copies of the down and up events of a banner touch, compared to tell a tap from a swipe.
	 */
	private MotionEvent e1 = null;
	private MotionEvent e2 = null;
	private List<Recommendation> recommendationList; //推荐数据
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {// 点击图东跳转代码
			// The position is checked against the list size, so out-of-range positions do nothing.
			// Type "2" opens a channel with paramId as channelid, "3" opens a message detail with
			// paramId as msgid, and "4" opens the banner URL.
			if (position > -1 && position < recommendationList.size()) {
				Recommendation banner = recommendationList.get(position);
				if ("1".equals(banner.getType())) {
					banner.getParamId();
				} else if ("2".equals(banner.getType())) {
					int msgId = banner.getParamId();
					Intent intent = new Intent(getActivity(),
					ChannelSpaceInfo.class);
					// With CLEAR_TOP, an existing instance of the target in the task is brought
					// forward and the activities above it are cleared.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("channelid", msgId);
					startActivityForResult(intent, CIRCLE_PAGER);
				} else if ("3".equals(banner.getType())) {
					int msgId = banner.getParamId();
					Intent intent = new Intent(getActivity(),
							DetailMessage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msgid", msgId);
					startActivityForResult(intent, DETAIL_PAGER);

				} else if ("4".equals(banner.getType())) {
					openUrl(banner.getUrl());
				}
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Env.setAdverIcon(imageView, imageURL);
		}

	};
	private Timer timer;
	private TimerTask timerTask = null;
	/**
	 * Created during activity construction on the main thread, so messages posted from the Timer
	 * thread are handled on the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 211 is the code posted by the timer task. For example, with count 3, index goes 2 to
			// 3 and wraps to 0 before the dot is checked.
			case 211:
				index++;
				if (index >= count) {
					index = 0;
				}
				adsFlipper.showNext();
				showPot(index);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recommend1);
		onCreateView();
	}

	/**
	 * Binds the views, wires the grid click and pull-to-refresh listeners, then calls refresh()
	 * for the first load.
	 */
	public void onCreateView() {
		mviewpager = (ImageCycleView) findViewById(R.id.circle_view_pager);
		mRcommendChannel = (NoScrollGridView) findViewById(R.id.gv_recommend);
		mRcommendChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The position indexes the same list that the adapter renders, so the clicked cell
				// matches the channel opened.
				ChannelList channelList = mchannelLists.get(position);
				Intent intent = new Intent(getActivity(), ChannelSpaceInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("channelid", channelList.getId());
				intent.putExtra("channelName", channelList.getName());
				startActivity(intent);
			}
		});
		config = Config.getInstance(getActivity());
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sclView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The label shows the time saved by the previous successful load, read before this
				// refresh runs.
				String label = Utils.converDataString2(config.getLastRefreshTime());
				mPullRefreshScrollView.setLastUpdatedLabel(getString(R.string.lasttime, label));
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				}
				// Both pull modes end up in the same refresh().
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

	/**
	 * For each banner, adds a full-size image to the flipper, loads its background with memory and
	 * disk caching, attaches the swipe handler and adds a dot to bannerSpots. It then checks the
	 * dot at index and starts the timer. A null or empty list leaves count unchanged and only sets
	 * a default background.
	 */
	private void initAdver(Context context, List<Recommendation> bannerList) {
		if (bannerList != null && bannerList.size() > 0) {
			count = bannerList.size();
			for (int i = 0; i < count; i++) {
				final Recommendation banner = bannerList.get(i);
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.def_adver);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				adsFlipper.addView(imageView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				DisplayImageOptions options = new DisplayImageOptions.Builder() // 配置图片加载及显示选项
						.cacheInMemory().cacheOnDisc()
						.build();
				ImageLoader.getInstance().displayImage( // 加载图片
						banner.getBackground(), imageView, options,
						new AnimateFirstDisplayListener());
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The timer is stopped on touch down so auto-advance cannot move the
						// flipper during a gesture; startTimer restarts it on up.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							stopTimer();
							e1 = MotionEvent.obtain(event);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							e2 = MotionEvent.obtain(event);
							// A move over 10 px on either axis counts as a swipe. Only a
							// horizontal move beyond 60 px changes the banner: down at x=300 and
							// up at x=200 gives 100 > 60, so the next banner is shown.
							if (Math.abs(e1.getX() - e2.getX()) > 10
									|| Math.abs(e1.getY() - e2.getY()) > 10) {
								if (e1.getX() - e2.getX() > 60) {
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
								} else if (e1.getX() - e2.getX() < -60) {
									adsFlipper.setInAnimation(AnimationUtils
											.loadAnimation(context,
													R.anim.push_left_in));
									adsFlipper.setOutAnimation(AnimationUtils
											.loadAnimation(context,
													R.anim.push_right_out));
									// Mirrors the forward case: going below 0 wraps index to
									// count-1.
									index--;
									if (index < 0) {
										index = count - 1;
									}
									showPot(index);
									adsFlipper.showPrevious();
								}
								// After any swipe the animations are reset to the forward pair, so
								// the timer's showNext slides in from the right.
								adsFlipper.setInAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_in));
								adsFlipper.setOutAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.push_left_out));
							} else {
								switch (Integer.parseInt(banner.getType())) {
								default:
									break;
								}
							}
							startTimer();
						}
						// Returning true consumes each event, so this view keeps receiving the
						// rest of the gesture, including ACTION_UP.
						return true;
					}

				});
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.black_circle);
				RadioButton bt = new RadioButton(context);
				// Each dot is black_circle's minimum width plus 10 wide, which leaves spacing
				// between dots.
				bt.setLayoutParams(new ViewGroup.LayoutParams(drawable
						.getMinimumWidth() + 10, drawable.getMinimumHeight()));
				bt.setButtonDrawable(R.drawable.home_pot_rodiobutton);
				bt.setClickable(false);
				bannerSpots.addView(bt);
			}
			((RadioButton) bannerSpots.getChildAt(index)).setChecked(true);
			startTimer();
		} else {
			adsFlipper.setBackgroundResource(R.drawable.def_adver);

		}
	}

	/**
	 * Checking one RadioButton in the group unchecks the others, so exactly one dot marks the
	 * banner at index.
	 */
	private void showPot(int index) {
		((RadioButton) bannerSpots.getChildAt(index)).setChecked(true);
	}

	/**
	 * Reuses the existing Timer and task or creates them. The first tick comes after 3000 ms, then
	 * one every 3000 ms. Each call needs a stopTimer before it, so that a fresh task is scheduled.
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

	/**
	 * A cancelled Timer cannot schedule again, so both fields are nulled, letting startTimer build
	 * new ones.
	 */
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
	 * On success, records the refresh time, ends the pull indicator and replaces both lists with
	 * the arrays under "recommendation" and "channelList", then notifies the adapter. onError only
	 * ends the indicator; onNetWorkError shows a toast.
	 */
	private void refresh() {
		Biz.getCommunityIndex(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject data) {
				config.saveLastRefreshTime(System.currentTimeMillis());
				mPullRefreshScrollView.onRefreshComplete();
				if(recommendationList!=null){
					recommendationList.clear();
				}
				if(mchannelLists!=null){
					mchannelLists.clear();
				}
				// optString falls back to "" when the key is absent.
				recommendationList=JSON.parseArray(data.optString("recommendation",""), Recommendation.class);
				mchannelLists =JSON.parseArray(data.optString("channelList",""), ChannelList.class);//频道列表
				channeladpter.notifyDataSetChanged();
			}
			@Override
			public void onError(String msg) {
				mPullRefreshScrollView.onRefreshComplete();
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(HomeRecommendActivity.this, msg);
			}
		}, null);
		// A new adapter is attached on each call; it reads mchannelLists by field, so it sees
		// whatever list the callback assigned.
		channeladpter = new GirdViewAdapter();
		mRcommendChannel.setAdapter(channeladpter);
	}

	/**
	 * Opens the goods detail screen with the item id as the "id" extra.
	 */
	protected void openDetail(int id) {
		Intent intent = new Intent(getActivity(), GoodsDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	protected void openList(Welfare welfare) {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		intent.putExtra("welfare", welfare);
		startActivity(intent);
	}

	protected void openUrl(String url) {
		// An ACTION_VIEW intent carrying the parsed URL lets the system choose an app to display
		// it.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Caches a grid cell's three child views in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	private class ViewHolder {
		TextView num;
		TextView channelName;
		ImageView backround;
	}
	
	private class GirdViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list is reported as zero cells.
			if (mchannelLists == null) {
				return 0;
			} else
				return mchannelLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the channel.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the channel's id.
			return mchannelLists.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its holder when one is given; otherwise it inflates a cell.
			// It then binds the background image, the formatted today-user count and the name.
			ChannelList gridViewBean = mchannelLists.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_gridview, null);
				holder.backround = (ImageView) convertView.findViewById(R.id.iv_itemgridview_bgimage);
				holder.channelName = (TextView) convertView.findViewById(R.id.tv_itemgridview_eventname);
				holder.num = (TextView) convertView.findViewById(R.id.tv_itemgridview_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Env.setPicIcon(holder.backround, gridViewBean.getBackground());
			String num = getString(R.string.recomm_formt_person, gridViewBean.getTodayUser());
			holder.num.setText(num);
			holder.channelName.setText(gridViewBean.getName());
			return convertView;
		}
	}
	/**
	 * Returns the activity itself, so calls written against getActivity() get a Context here.
	 */
	public Activity getActivity(){
		return this;
	}
}
