/*
 * Shows the user's followed and created channels as the two sections of a pinned-header list.
 * Cached JSON from preferences is shown as soon as the view is built. Pull-to-refresh or load-more
 * then fetches the list through Biz, and initUIData applies the result and writes it back to the
 * cache. Activity results reload the list, or rename or remove a channel in place.
 */
package com.seldator.space.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.google.inject.Inject;
import com.seldator.space.Biz;
import com.seldator.space.R;
import com.seldator.space.adapter.ChannelFragmentAdapter;
import com.seldator.space.adapter.ChannelFragmentAdapter.ChannelStrcus;
import com.seldator.space.bean.Channel;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.expend.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChannelFragment extends BaseFragment {
	@Inject
	protected LayoutInflater mInflater;
	private LinearLayout mllNoData;

	/**
	 * Start as empty lists so the adapter and removeChanel have lists to work on before any data
	 * arrives.
	 */
	private List<Channel> follows = new ArrayList<Channel>();
	private List<Channel> creates = new ArrayList<Channel>();
	PinnedHeaderListView mPinnedHeaderListView = null;
	ChannelFragmentAdapter sectionedAdapter = null;
	/**
	 * The adapter's backing list; initUIData refills it in place, so the adapter keeps the same
	 * list object.
	 */
	private List<ChannelStrcus> datas = new ArrayList<ChannelStrcus>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_follow, container,
		    false);
		mllNoData = (LinearLayout)view.findViewById(R.id.llNoData);
		mPinnedHeaderListView = (PinnedHeaderListView) view
		    .findViewById(R.id.pinnedListView);
		mPinnedHeaderListView
		    .setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {
			    @Override
			    public void onRefresh() {
				    // A pull-to-refresh resets finish, so later load-more requests fetch again.
				    finish = false;
				    refresh();
			    }

			    @Override
			    public void onLoadMoring() {
				    // While finish is false, load-more repeats the same full request as refresh
				    // rather than asking for a further page.
				    if (!finish) {
					    refresh();
				    } else {
					    mPinnedHeaderListView
					        .onRefreshFinish();
				    }
			    }
		    });
		sectionedAdapter = new ChannelFragmentAdapter(this, datas);
		mPinnedHeaderListView.setAdapter(sectionedAdapter);
		initUICache();
		return view;
	}

	@Override
	public void loadData() {
		super.loadData();
		// The list view exists only after onCreateView, so loadData before that does nothing.
		if (mPinnedHeaderListView != null) {
			mPinnedHeaderListView.start();
		}
	}

	public void refresh() {
		Biz.getChannelList(this.getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				mPinnedHeaderListView.onRefreshFinish();
				mllNoData.setVisibility(View.GONE);
				initUIData(json);

			}

			@Override
			public void onError(String msg) {
				mPinnedHeaderListView.onRefreshFinish();
				// The empty view appears only when both sections are empty; a failed refresh keeps
				// showing channels already loaded.
				if ((follows == null || follows.size() <= 0)
				    && (creates == null || creates.size() <= 0)) {
					mllNoData.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(getActivity(), msg);
			}
		}, null);

	}

	private String TAG_CHANNEL_CHACHE = "cache_channel";

	private void initUICache() {

		String str = PreferencesUtil.getUICache(getActivity(),
		    TAG_CHANNEL_CHACHE);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				initUIData(json);
			} catch (Exception e) {
				PreferencesUtil.setUICache(getActivity(),
				    TAG_CHANNEL_CHACHE, "");
			}

		}

	}

	private void initUIData(JSONObject json) {
		MyChannelInfo myChannelInfo = JSON.parseObject(json.toString(),
		    MyChannelInfo.class);
		List<Channel> flist = myChannelInfo.getAttention();
		List<Channel> clist = myChannelInfo.getCreateList();
		if (myChannelInfo != null) {
			// A list replaces the current one only when it is non-empty, so an empty or missing
			// list in the response leaves the earlier channels in place. Example: after 3 followed
			// channels have loaded, a response with no attention list still shows those 3.
			if (flist != null && flist.size() > 0) {
				follows = null;
				follows = flist;
			}
			if (clist != null && clist.size() > 0) {
				creates = null;
				creates = clist;
			}
		}
		for (int i = 0; creates != null && i < creates.size(); i++) {
			Channel citem = creates.get(i);
			citem.setAdmin(true);
		}
		// The section order is fixed: followed first, created second.
		datas.clear();
		datas.add(new ChannelStrcus(getString(R.string.follow_myfollow), follows));
		datas.add(new ChannelStrcus(getString(R.string.follow_mycreate), creates));
		sectionedAdapter.notifyDataSetChanged();
		// The raw response is cached as it came, even when some sections kept earlier lists.
		PreferencesUtil.setUICache(getActivity(), TAG_CHANNEL_CHACHE,
		    json.toString());
	}

	public void updateChannelName(int id, String name) {
		// Only created channels are renamed; a followed channel with the same id keeps its name.
		if (creates == null || TextUtils.isEmpty(name)) {
			return;
		}
		for (int i = 0; creates != null && i < creates.size(); i++) {
			Channel citem = creates.get(i);
			if (citem.getId() == id) {
				// The name is written when it differs, including a change of case alone.
				if (!citem.getName().equals(name)) {
					citem.setName(name);
				}
			}
		}
		sectionedAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes every created or followed channel with this id, and notifies the adapter once per
	 * removal.
	 */
	public void removeChanel(int id) {
		Iterator<Channel> followed = follows.iterator();
		while (followed.hasNext()) {
			if (followed.next().getId() == id) {
				followed.remove();
				sectionedAdapter.notifyDataSetChanged();
			}
		}
		Iterator<Channel> itereal = creates.iterator();
		while (itereal.hasNext()) {
			Channel citme = itereal.next();
			if (citme.getId() == id) {
				itereal.remove();
				sectionedAdapter.notifyDataSetChanged();
			}
		}
	}

	public void updateChannelName(Intent data) {
		// A missing id extra reads as -1, which matches no channel unless one has id -1.
		if (data != null && data != null) {
			String channel = data.getStringExtra("channel");
			int channelid = data.getIntExtra("channelid", -1);
			updateChannelName(channelid, channel);
		}
	}

	private boolean finish = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 4115 reloads the whole list. 4117 carries a type, where 2 means the channel was
			// removed and any other type is a rename, applied only when an id is present.
			if (requestCode == 4115) {
				mPinnedHeaderListView.start();
			} else if (requestCode != 4115) {
				if (requestCode == 4117) {
					// 刷新数据
					if (data != null) {
						int type = data.getIntExtra("type", -1);
						final String channel = data.getStringExtra("channel");
						final int channelid = data.getIntExtra("channelid", -1);

						if (type == 2) {
							removeChanel(channelid);
						} else {
							if (channelid != -1) {
								updateChannelName(channelid, channel);
							}
						}
					}
				}
			}
		}
	}

}
