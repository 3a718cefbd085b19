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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.seldator.space.Biz;
import com.seldator.space.R;
import com.seldator.space.bean.NoticeCount;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.fragment.HomeFragment;
import com.seldator.space.fragment.Me;
import com.seldator.space.fragment.WelfareFragment;
import com.seldator.space.utils.IMHelper;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MyTabWidget;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
		EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
		showUnread();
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
				showUnread();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, null);
	}

	/**
	 * The messages tab's badge (unread notices and chat messages) and its list.
	 */
	private void showUnread() {
		int count = (mNotice == null ? 0 : mNotice.getCount()) + EMClient.getInstance().chatManager().getUnreadMsgsCount();
		mTabWidget.setIndicateDisplay(this, TAB_MESSAGE, count);
		Fragment f = fragments[TAB_MESSAGE];
		if (f instanceof MessageTab) {
			((MessageTab) f).setNotice(mNotice);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
	}

	/** Messages that arrive while this screen is shown update the badge and the conversations. */
	private final EMMessageListener mMessageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showUnread();
				}
			});
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}
	};

	NoticeCount getNotice() {
		return mNotice;
	}

	/**
	 * 消息tab：通知一行（未读数，点开 NotifyActivity），然后是会话（对方的头像和昵称、最后一条消息、未读数），
	 * 最新的在前，点开聊天。
	 */
	public static class MessageTab extends ListFragment {
		private NoticeCount notice;
		private final List<EMConversation> conversations = new ArrayList<EMConversation>();
		private final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return 1 + conversations.size();
			}

			@Override
			public Object getItem(int position) {
				return position == 0 ? notice : conversations.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? 0 : 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Context context = parent.getContext();
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							position == 0 ? R.layout.main_message_item : R.layout.view_chat_item, parent, false);
				}
				if (position == 0) {
					showCount((TextView) convertView.findViewById(R.id.tvMainMessageCount),
							notice == null ? 0 : notice.getCount());
					return convertView;
				}
				EMConversation c = conversations.get(position - 1);
				EMMessage last = c.getLastMessage();
				IMHelper.getInstance().setIMUser(context, c.getUserName(),
						(TextView) convertView.findViewById(R.id.tvName), (ImageView) convertView.findViewById(R.id.ivIcon));
				((TextView) convertView.findViewById(R.id.tvDescribe)).setText(EaseCommonUtils.getMessageDigest(last, context));
				((TextView) convertView.findViewById(R.id.tvTime)).setText(Utils.timeString(last.getMsgTime()));
				showCount((TextView) convertView.findViewById(R.id.unread_msg_number), c.getUnreadMsgCount());
				return convertView;
			}
		};

		private static void showCount(TextView tvCount, int count) {
			if (count > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(count > 99 ? "99+" : String.valueOf(count));
			} else {
				tvCount.setVisibility(View.GONE);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_chat, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (getActivity() instanceof MainActivity) {
				notice = ((MainActivity) getActivity()).getNotice();
			}
			setListAdapter(adapter);
			setNotice(notice);
		}

		/** The notices' counts, and the conversations read again. */
		void setNotice(NoticeCount notice) {
			this.notice = notice;
			conversations.clear();
			for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
				if (c.getLastMessage() != null) {
					conversations.add(c);
				}
			}
			Collections.sort(conversations, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation a, EMConversation b) {
					return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
				}
			});
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Context context = getActivity();
			if (context == null) {
				return;
			}
			if (position > 0) {
				startActivity(new Intent(context, ChatActivity.class).putExtra("imAccount",
						conversations.get(position - 1).getUserName()));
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
