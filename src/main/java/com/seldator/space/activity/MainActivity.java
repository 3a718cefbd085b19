package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.R;
import com.seldator.space.bean.NoticeCount;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.fragment.HomeFragment;
import com.seldator.space.fragment.Me;
import com.seldator.space.fragment.WelfareFragment;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MyTabWidget;

import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;

/**
 * 主界面：底部四个tab（首页、消息、福利、我），上方是当前tab的fragment。
 * 
 * Extras: "defindex" picks the tab (0 home, 1 messages, 2 welfare, 3 me), "homefrgmindex" the
 * page inside the home tab (0 recommend, 1 channels, 2 newest). A new intent for the running
 * screen (PostsManager.open*Home) is applied the same way. A deep link that Splash kept in
 * Splash.TempValue is opened once.
 * 
 * The tab fragments are support fragments, so this is a RoboFragmentActivity rather than a
 * GActivity (GActivity's screens use request codes above 16 bits, which FragmentActivity
 * refuses).
 */
public class MainActivity extends RoboFragmentActivity implements MyTabWidget.OnTabSelectedListener {
	private static final int TAB_HOME = 0;
	private static final int TAB_MESSAGE = 1;
	private static final int TAB_WELFARE = 2;
	private static final int TAB_ME = 3;

	private static final String[] TAGS = { "tab_home", "tab_message", "tab_welfare", "tab_me" };
	private static final String STATE_INDEX = "index";

	private MyTabWidget mTabWidget;
	private final Fragment[] fragments = new Fragment[TAGS.length];
	private int mIndex = -1;
	/** Page of the home tab to show once its view exists; -1 for none. */
	private int mHomeIndex = -1;
	private NoticeCount mNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabWidget = (MyTabWidget) findViewById(R.id.main_tab_widget);
		mTabWidget.setOnTabSelectedListener(this);

		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAGS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
		}
		int index = savedInstanceState == null ? TAB_HOME : savedInstanceState.getInt(STATE_INDEX,
				TAB_HOME);
		applyIntent(getIntent(), index);
		openDeepLink();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		applyIntent(intent, mIndex < 0 ? TAB_HOME : mIndex);
		openDeepLink();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showHomePage();
		loadNoticeCount();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_INDEX, mIndex);
	}

	private void applyIntent(Intent intent, int defIndex) {
		int index = intent == null ? defIndex : intent.getIntExtra("defindex", defIndex);
		showTab(index);
		mHomeIndex = intent == null ? -1 : intent.getIntExtra("homefrgmindex", -1);
		if (mIndex != TAB_HOME) {
			mHomeIndex = -1;
		}
		showHomePage();
	}

	/**
	 * HomeFragment ignores setCurrentPostion until its view exists, so the page is kept until then.
	 */
	private void showHomePage() {
		if (mHomeIndex < 0) {
			return;
		}
		Fragment home = fragments[TAB_HOME];
		if (home instanceof HomeFragment && home.getView() != null) {
			((HomeFragment) home).setCurrentPostion(mHomeIndex);
			mHomeIndex = -1;
		}
	}

	/**
	 * Opens the screen of a deep link once (Splash keeps it until the main screen runs).
	 */
	private void openDeepLink() {
		Recommendation rec = Splash.TempValue;
		if (rec != null) {
			Splash.TempValue = null;
			Utils.openCustomActivity(this, rec);
		}
	}

	@Override
	public void onTabSelected(int position) {
		showTab(position);
	}

	private Fragment createTab(int index) {
		switch (index) {
		case TAB_MESSAGE:
			return new MessageTab();
		case TAB_WELFARE:
			return WelfareFragment.newInstance();
		case TAB_ME:
			return Me.newInstance();
		default:
			return HomeFragment.newInstance();
		}
	}

	/**
	 * Shows tab index; the other tabs are hidden, not removed, so they keep their state (the home
	 * tab's pages live in this activity's fragment manager).
	 */
	private void showTab(int index) {
		if (index < 0 || index >= fragments.length) {
			index = TAB_HOME;
		}
		mTabWidget.setTabsDisplay(this, index);
		if (index == mIndex && fragments[index] != null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null && !fragments[i].isHidden()) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = createTab(index);
			ft.add(R.id.main_container, fragments[index], TAGS[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		mIndex = index;
	}

	/**
	 * Results of fragment requests go back to their fragment (super). Results of screens started
	 * with this activity itself (the feed rows start them so) are passed on to every tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode & 0xffff0000) == 0) {
			for (Fragment f : fragments) {
				if (f != null && f.isAdded()) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Unread notices: badge of the messages tab.
	 */
	private void loadNoticeCount() {
		Biz.getNoticeCount(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				if (json == null) {
					return;
				}
				try {
					mNotice = JSON.parseObject(json.toString(), NoticeCount.class);
				} catch (Exception e) {
					mNotice = null;
				}
				int count = mNotice == null ? 0 : mNotice.getCount();
				mTabWidget.setIndicateDisplay(MainActivity.this, TAB_MESSAGE, count);
				Fragment f = fragments[TAB_MESSAGE];
				if (f instanceof MessageTab) {
					((MessageTab) f).setNotice(mNotice);
				}
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, null);
	}

	NoticeCount getNotice() {
		return mNotice;
	}

	/**
	 * 消息tab：通知一行（未读数），点开 NotifyActivity。
	 */
	public static class MessageTab extends ListFragment {
		private NoticeCount notice;
		private final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return notice;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.main_message_item, parent, false);
				}
				TextView tvCount = (TextView) convertView.findViewById(R.id.tvMainMessageCount);
				int count = notice == null ? 0 : notice.getCount();
				if (count > 0) {
					tvCount.setVisibility(View.VISIBLE);
					tvCount.setText(count > 99 ? "99+" : String.valueOf(count));
				} else {
					tvCount.setVisibility(View.GONE);
				}
				return convertView;
			}
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (getActivity() instanceof MainActivity) {
				notice = ((MainActivity) getActivity()).getNotice();
			}
			setListAdapter(adapter);
		}

		void setNotice(NoticeCount notice) {
			this.notice = notice;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Context context = getActivity();
			if (context == null) {
				return;
			}
			Intent intent = new Intent(context, NotifyActivity.class);
			if (notice != null) {
				intent.putExtra("notice", notice);
			}
			startActivity(intent);
		}
	}
}
