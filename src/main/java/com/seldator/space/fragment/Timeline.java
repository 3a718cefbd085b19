/*
 * Shows a paged timeline of messages in a pull-to-refresh list, drawing first from a cached JSON
 * response and then from Biz.getTimelineList. Pages are requested 20 at a time, and the id of the
 * last item received is the cursor for the next page. initUIData is the single place where parsed
 * data enters the items list, the cache and the adapter. A tapped item is kept in curSelectMsg
 * until its detail screen returns, when onActivityResult applies the reported like, comment,
 * delete or hot changes to it.
 */
package com.seldator.space.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.R;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.DetailMessageOfRedEnvelope;
import com.seldator.space.activity.DetailPostsMessage;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.RefreshListView;
import com.seldator.space.view.TimeLineItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class Timeline extends BaseFragment{
	private RefreshListView refreshListView;
	/**
	 * Backing list for MyAdapter; null until the first page or cache is parsed, and replaced
	 * rather than appended when lastId is 0.
	 */
	private List<RedEnvUserMessageInfo> items;
	private MyAdapter adapter;
	/**
	 * Item whose detail screen is open; set on click and cleared in onActivityResult.
	 */
	private RedEnvUserMessageInfo curSelectMsg = null;
	/**
	 * Id of the last item received; 0 means the next response is treated as the first page.
	 */
	private int lastId = 0;
	/**
	 * True once a page came back with fewer than 20 items, so load-more stops requesting.
	 */
	private boolean finish = false;
	private LinearLayout mllNoData;
	private Handler mHandler = new Handler();
	private String TAG_TIMELINE_CHACHE = "cache_timeline";
	private View adverView = null;
	/**
	 * Counts getView calls so the image memory cache is cleared periodically.
	 */
	int clearCacheCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registerLikeNumBoradcastReceiver();
		View view = inflater.inflate(R.layout.fragment_timeline, container, false);
		mllNoData = (LinearLayout) view.findViewById(R.id.llNoData);
		refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts paging from the first page, so the response replaces the list
				// instead of appending.
				lastId = 0;
				finish = false;
				refresh();
			}

			@Override
			public void onLoadMoring() {
				if (!finish) {
					refresh();
				} else {
					// No more pages: only the loading indicator is closed, with no request.
					refreshListView.onRefreshFinish();
				}
			}
		});
		adapter = new MyAdapter();
		refreshListView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void loadData() {
		super.loadData();
		if (refreshListView != null) {
			// Cached content is parsed before start so the list is filled before any network
			// reply.
			initUICache();
			refreshListView.start();
		}
	}
	
	@Override
	public void onDestroy() {
		unRegisterLikeNumBoradcastReceiver();
		super.onDestroy();
	}

	private void refresh() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The cursor is sent only after a page is loaded; the first request omits it.
		if (lastId > 0) {
			params.put("lastId", "" + lastId);
		}
		// Must match the 20 used in initUIData to decide whether paging is finished.
		params.put("num", "20");
		Biz.getTimelineList(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				refreshListView.onRefreshFinish();
				mllNoData.setVisibility(View.GONE);
				initUIData(json);
			}
			@Override
			public void onError(String msg) {
				refreshListView.onRefreshFinish();
				// The empty view appears only when nothing is shown yet; a failed load-more keeps
				// existing items.
				if (items == null || items.size() <= 0) {
					mllNoData.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(getActivity(), msg);
			}
		}, params);
	}
	
	private void initUICache() {
		String str = PreferencesUtil.getUICache(getActivity(), TAG_TIMELINE_CHACHE);
		if (!TextUtils.isEmpty(str)) {
			try {
				// Forces initUIData to treat the cache as a first page, replacing items.
				lastId = 0;
				JSONObject json = new JSONObject(str);
				initUIData(json);
			} catch (Exception e) {
				// Unparseable cache is cleared so it is not retried on every load.
				PreferencesUtil.setUICache(getActivity(), TAG_TIMELINE_CHACHE, "");
			}
		}
	}
	
	private void initUIData(JSONObject json) {
		// A missing "list" yields an empty string; when parsing returns null nothing is changed.
		List<RedEnvUserMessageInfo> rets = JSON.parseArray(json.optString("list", ""), RedEnvUserMessageInfo.class);
		if (rets != null) {
			if (lastId == 0) {
				// Only first-page responses are cached, so the cache always holds the newest page.
				PreferencesUtil.setUICache(getActivity(), TAG_TIMELINE_CHACHE, json.toString());
				items = rets;
			} else {
				items.addAll(rets);
			}
			// Leaves lastId at the id of the last element; an empty page keeps the previous
			// cursor.
			for (int i = 0; i < rets.size(); i++) {
				lastId = rets.get(i).getId();
			}
			// For example, 20 items keeps paging open while 7 items sets finish; an empty page
			// also sets it.
			finish = rets.size() < 20;
			// Posted to the fragment's handler so the adapter is notified on the thread that
			// created it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	public static final String updateLikeNum = "updateLikeNum";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals(updateLikeNum);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4112 is the request code used when MyAdapter opens a detail screen.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 4112) {
			if (data != null) {
				int updatetype = data.getIntExtra("updatetype", -1);
				int comment = data.getIntExtra("comment", 0);
				int like = data.getIntExtra("like", 0);
				boolean isLike = data.getBooleanExtra("islike", false);
				if (curSelectMsg != null) {
					switch (updatetype) {
						case 0:
							curSelectMsg.setCommentNum(comment);
							curSelectMsg.setLikeNum(like);
							curSelectMsg.setHadLike(isLike);
							break;
						case 1:
							// Removes by the position stored at click time; it is -1 when no
							// position was recorded.
							if (curSelectMsg.postion != -1) {
								items.remove(curSelectMsg.postion);
							}
							break;
						case 2:
							curSelectMsg.setIsHot(true);
							break;
						case 3:
							curSelectMsg.setIsHot(false);
							break;
						default:
							break;
					}
				}
			}
			// Cleared even without data so a later result cannot update a stale item.
			curSelectMsg = null;
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void registerLikeNumBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(updateLikeNum);
		// Registered in onCreateView and unregistered in onDestroy through the host activity.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterLikeNumBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(updateLikeNum);
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TimeLineItem(getActivity());
			}
			// Every 101st getView call clears the ImageLoader memory cache and restarts the count.
			try {
				clearCacheCount++;
				if (clearCacheCount > 100) {
					ImageLoader.getInstance().clearMemoryCache();
					clearCacheCount = 0;
				}
			} catch (Exception e) {}
			final RedEnvUserMessageInfo info = items.get(position);
			((TimeLineItem)convertView).setUserMessageInfo(info);
			// The tag lets the click handler read the position the recycled view currently shows.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int posi = (Integer) v.getTag();
					curSelectMsg = items.get(posi);
					// The view count is raised locally before opening the detail screen.
					curSelectMsg.setViews(info.getViews() + 1);
					curSelectMsg.postion = posi;
					adapter.notifyDataSetChanged();
					Class<?> start = null;
					// Message types 2, 1 and 3 select the red-envelope, plain and post detail
					// screens; any other type shows a not-supported toast.
					if (curSelectMsg.getMessageType() == 2) {
						start = DetailMessageOfRedEnvelope.class;
					} else if (curSelectMsg.getMessageType() == 1) {
						start = DetailMessage.class;
					} else if (curSelectMsg.getMessageType() == 3) {
						start = DetailPostsMessage.class;
					}
					if (start != null) {
						Intent intent = new Intent(getActivity(), start);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("msgid", items.get(position).getId());
						startActivityForResult(intent, 4112);
					} else {
						Toast.makeText(getActivity(), R.string.timeline_not_supported, Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}
}
