/*
 * Hosts three tabs, recommendations, channels and timeline, in a ViewPager kept in step with a top
 * indicator. Choosing a tab on the indicator moves the pager. The page change then, after a short
 * delay, updates the indicator and calls loadData on that page, so each page loads when it is
 * shown. A plus button, visible only on the channel tab, offers to create a channel or scan a
 * code; a newly created channel refreshes the channel tab and opens that channel's screen.
 */
package com.seldator.space.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.CreateChannel;
import com.seldator.space.activity.ScanCode;
import com.seldator.space.view.Indicator;

public class HomeFragment extends BaseFragment implements
    Indicator.OnTopIndicatorListener {
	public static final String TAG = "HomeFragment";

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	protected static final int UPDATE_INFO = 0x00010001;
	private ViewPager mViewPager;
	private Indicator mTopIndicator;
	private BaseFragment[] fragments;
	private TabPagerAdapter mPagerAdapter;
	private ImageView mFollowPlus;
	private boolean isClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container,
		    false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// The order here must match the tab titles below and the index-1 casts in onActivityResult
		// and refresh.
		fragments = new BaseFragment[3];
		fragments[0] = new Recommend();
		fragments[1] = new ChannelFragment();
		fragments[2] = new Timeline();

		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mFollowPlus = (ImageView) view.findViewById(R.id.iv_follow_plus);
		// mViewPager must be assigned first, because the adapter's constructor registers itself as
		// the pager's page listener.
		mPagerAdapter = new TabPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mTopIndicator = (Indicator) view.findViewById(R.id.top_indicator);
		mTopIndicator.setTabs(new String[] {
		    getString(R.string.recommend),
		    getString(R.string.channel_tip),
		    getString(R.string.timeline_last) });
		mTopIndicator.setOnTopIndicatorListener(this);

		mFollowPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				View popView = View.inflate(getActivity(),
				    R.layout.item_popupwindow, null);
				TextView mCreateChannel = (TextView) popView
				    .findViewById(R.id.tv_popUpWindow_createchannel);
				TextView mClear = (TextView) popView
				    .findViewById(R.id.tv_popUpWindow_clear);

				final PopupWindow pop = new PopupWindow(popView,
				    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				pop.setOutsideTouchable(true);

				// A background is set along with outside-touchable and focusable so the popup can
				// close on a touch outside it.
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setFocusable(true);

				// Shown below the plus button, offset 10 pixels right and down.
				pop.showAsDropDown(v, 10, 10);

				mCreateChannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						Intent intent = new Intent(getActivity(),
						    CreateChannel.class);
						// Request code 4115 is handled in onActivityResult below.
						startActivityForResult(intent, 4115);

					}
				});

				mClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						Intent intent = new Intent();
						intent.setClass(getActivity(), ScanCode.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 4114);

					}
				});

				if (isClick) {
					isClick = !isClick ? true : false;
					if (pop != null || pop.isShowing()) {
						pop.dismiss();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4115) {
				// Index 1 holds the channel fragment, either the one built in initViews or the
				// instance the pager adapter put back.
				ChannelFragment citem = (ChannelFragment) fragments[1];
				citem.refresh();

				if (data != null && data.getExtras() != null) {
					int channelid = data.getExtras().getInt("channelid");
					// Only a positive id opens the new channel's screen; a missing extra reads as
					// 0 and is skipped.
					if(channelid>0){
						Intent intent = new Intent(getActivity(),
						    ChannelSpaceInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("channelid", channelid);
						startActivity(intent);
					}
					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIndicatorSelected(int index) {
		mViewPager.setCurrentItem(index);
		if (index == 1) {
			mFollowPlus.setVisibility(View.VISIBLE);
		} else {
			mFollowPlus.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes a rename result on to the channel tab, and does nothing before that fragment exists.
	 */
	public void refresh(Intent data) {
		if (fragments[1] != null) {
			ChannelFragment citem = (ChannelFragment) fragments[1];
			citem.updateChannelName(data);
		}
	}

	// 设置当前的展示
	public void setCurrentPostion(int postion) {
		if (mTopIndicator != null) {
			mTopIndicator.setTabsDisplay(postion);
		}

	}

	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
	    ViewPager.OnPageChangeListener {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			return (fragments == null) ? null : fragments[position];
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may return a restored fragment rather than the one in the array. The
			// array is updated to the instance actually shown, so that loadData and the casts
			// reach it.
			BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
			fragments[position] = f;
			return f;
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
		    int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			if (fragments != null && fragments.length > position) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mTopIndicator
						    .setTabsDisplay1(position);
						fragments[position].loadData();
					}
				}, 600);
			}
		}
	}
}
