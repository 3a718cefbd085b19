/*
 * Lets the user pick a channel from two pinned-header sections, one for followed channels and one
 * for created channels, and returns the chosen channel's id and name as the activity result. On
 * create, the last server response cached in preferences is shown first, and the list is then
 * started. Each successful `Biz.getChannelList` response goes through `initUIData`, which replaces
 * the section lists, rebuilds the shared `datas` list the adapter reads and caches the JSON again.
 * Results from other screens rename or remove a created channel in place.
 */
package com.seldator.space.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Channel;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.PreferencesUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.expend.PinnedHeaderListView;
import com.seldator.space.view.expend.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChannelSelectorActivity extends GActivity {
	private Context context;
	private LinearLayout mllNoData;
	/**
	 * Kept when a response brings an empty or missing list, so earlier channels stay visible.
	 */
	private List<Channel> follows = new ArrayList<Channel>();
	private List<Channel> creates = new ArrayList<Channel>();
	PinnedHeaderListView mPinnedHeaderListView = null;
	MyChannelAdapter sectionedAdapter = null;
	/**
	 * The same list object is handed to the adapter, so `initUIData` clears and refills it instead
	 * of reassigning it.
	 */
	private List<ChannelStrcus> datas = new ArrayList<ChannelStrcus>();
	/**
	 * Load-more refetches only while this is false; a pull refresh resets it.
	 */
	private boolean finish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_selector);
		context = this;
		mllNoData = (LinearLayout) findViewById(R.id.llNoData);
		mPinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		mPinnedHeaderListView.setOnRefreshListener(new PinnedHeaderListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				finish = false;
				refresh();
			}

			@Override
			public void onLoadMoring() {
				if (!finish) {
					refresh();
				} else {
					mPinnedHeaderListView.onRefreshFinish();
				}
			}

		});
		// The adapter must exist before `initUICache`, because the cached data notifies it.
		sectionedAdapter = new MyChannelAdapter(context, datas);
		mPinnedHeaderListView.setAdapter(sectionedAdapter);
		initUICache();
		mPinnedHeaderListView.start();
	}

	public void refresh() {
		Biz.getChannelList(context, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// Both success and server error end the list's refresh indicator.
				mPinnedHeaderListView.onRefreshFinish();
				mllNoData.setVisibility(View.GONE);
				initUIData(json);
			}

			@Override
			public void onError(String msg) {
				mPinnedHeaderListView.onRefreshFinish();
				// The no-data view appears on error only when both sections are empty.
				if ((follows == null || follows.size() <= 0)
						&& (creates == null || creates.size() <= 0))
					mllNoData.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNetWorkError(String msg) {
				// A network error shows a toast and leaves the refresh indicator and no-data view
				// as they are.
				ToastUtils.showShortTost(context, msg);
			}
		}, null);
	}

	/**
	 * Preferences key holding the last successful channel response as JSON text.
	 */
	private String TAG_CHANNEL_CHACHE = "cache_channel";

	private void initUICache() {
		String cacheInfo = PreferencesUtil.getUICache(context,
				TAG_CHANNEL_CHACHE);
		// An empty cache is skipped; unparsable cached text is erased so it is not parsed again on
		// the next launch.
		if (!TextUtils.isEmpty(cacheInfo)) {
			try {
				JSONObject json = new JSONObject(cacheInfo);
				initUIData(json);
			} catch (Exception e) {
				PreferencesUtil.setUICache(context, TAG_CHANNEL_CHACHE, "");
			}
		}
	}

	private void initUIData(JSONObject json) {
		// The org.json object is turned back into text so fastjson can bind it to `MyChannelInfo`.
		MyChannelInfo myChannelInfo = JSON.parseObject(json.toString(),
				MyChannelInfo.class);

		List<Channel> flist = myChannelInfo.getAttention();
		List<Channel> clist = myChannelInfo.getCreateList();
		if (myChannelInfo != null) {
			// A list replaces the old one only when non-empty, e.g. a response with an empty
			// "attention" list keeps the previous followed channels.
			if (flist != null && flist.size() > 0) {
				follows = null;
				follows = flist;
			}
			if (clist != null && clist.size() > 0) {
				creates = null;
				creates = clist;
			}
		}
		// Every created channel is marked as admin before display.
		for (int i = 0; creates != null && i < creates.size(); i++) {
			creates.get(i).setAdmin(true);
		}
		// There are always two sections, followed first and created second, even when one is
		// empty.
		datas.clear();
		datas.add(new ChannelStrcus(getString(R.string.follow_myfollow),
				follows));
		datas.add(new ChannelStrcus(getString(R.string.follow_mycreate),
				creates));
		sectionedAdapter.notifyDataSetChanged();
		// The response is cached after the UI updates, for `initUICache` to show on the next
		// launch.
		PreferencesUtil.setUICache(context, TAG_CHANNEL_CHACHE,
				json.toString());
	}

	/**
	 * One section: a header title and the channels listed under it.
	 */
	public class ChannelStrcus {
		public ChannelStrcus(String name, List<Channel> data) {
			this.data = data;
			this.name = name;
		}

		private List<Channel> data;
		private String name;

		public List<Channel> getData() {
			return data;
		}

		public void setData(List<Channel> data) {
			this.data = data;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Renames matching channels in the created list only; an empty name is ignored, and the grid
	 * redraws even when no id matched.
	 */
	public void updateChannelName(int id, String name) {
		if (creates != null && !TextUtils.isEmpty(name)) {
			for (int i = 0; creates != null && i < creates.size(); i++) {
				Channel item = creates.get(i);
				if (item.getId() == id) {
					// The name is written only when it differs, including a change of case
					// alone.
					if (!item.getName().equals(name)) {
						item.setName(name);
					}
				}
			}
			sectionedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Iterator removal allows deleting during the loop; every channel with this id is removed,
	 * with a redraw after each.
	 */
	public void removeChanel(int id) {
		Iterator<Channel> itereal = creates.iterator();
		while (itereal.hasNext()) {
			Channel item = itereal.next();
			if (item.getId() == id) {
				itereal.remove();
				sectionedAdapter.notifyDataSetChanged();
			}
		}

	}

	public void updateChannelName(Intent data) {
		if (data != null)
			if (data != null) {
				String channel = data.getStringExtra("channel");
				// A missing id becomes -1, which matches no channel unless one has that id.
				int channelid = data.getIntExtra("channelid", -1);
				updateChannelName(channelid, channel);
			}
	}

	/**
	 * `channel` is rebound on every `getItemView` call, so click handlers read the channel
	 * currently shown by the recycled row.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView mChannelName;
		TextView tvCount;
		ImageView imgPrivate;
		TextView tvPrivate;
		RelativeLayout llPrivate;
		Channel channel;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request 4115 restarts the list; request 4117 carries a type, where 2 removes the
			// channel and any other value renames it when an id is present.
			if (requestCode == 4115) {
				mPinnedHeaderListView.start();
			} else if (requestCode == 4117) {
				if (data != null) {
					int type = data.getIntExtra("type", -1);
					String channel = data.getStringExtra("channel");
					int channelid = data.getIntExtra("channelid", -1);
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

	class MyChannelAdapter extends SectionedBaseAdapter {
		private Context mContext;
		private List<ChannelStrcus> datas = null;

		public MyChannelAdapter(Context context, List<ChannelStrcus> datas1) {
			this.datas = datas1;
			mContext = context;
		}

		@Override
		public Channel getItem(int section, int position) {
			return datas.get(section).getData().get(position);
		}

		@Override
		public long getItemId(int section, int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public int getSectionCount() {
			return datas.size();
		}

		@Override
		public int getCountForSection(int section) {
			return datas.get(section).getData().size();
		}

		@Override
		public View getItemView(final int section, final int position,
				View convertView, ViewGroup parent) {
			View item = convertView;
			ViewHolder holder;
			// Rows are inflated and given a holder only when no recycled view is passed in.
			if (item == null) {
				item = ((LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_channel_selector, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) item.findViewById(R.id.ivIcon);
				holder.mChannelName = (TextView) item.findViewById(R.id.tvName);
				holder.tvCount = (TextView) item.findViewById(R.id.tvCount);
				holder.imgPrivate = (ImageView) item
						.findViewById(R.id.imgPrivate);
				holder.tvPrivate = (TextView) item.findViewById(R.id.tvPrivate);
				holder.llPrivate = (RelativeLayout) item
						.findViewById(R.id.llPrivate);
				item.setTag(holder);
			} else {
				holder = (ViewHolder) item.getTag();

			}
			Channel channel = datas.get(section).getData().get(position);
			holder.channel = channel;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// This listener is the one that stays: a tap returns the channel's id and name as the
			// result and closes the screen.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					Channel channel = holder.channel;
					Intent intent = new Intent();
					intent.putExtra("channelid", channel.getId());
					intent.putExtra("channelname", channel.getName());
					setResult(Activity.RESULT_OK, intent);
					myFinish();
				}
			});
			// Private channels show the lock row; public channels hide it, though its icon and
			// text are still set.
			if (channel.isPrivate()) {
				holder.llPrivate.setVisibility(View.VISIBLE);
				holder.imgPrivate
						.setBackgroundResource(R.drawable.private_close);
				holder.tvPrivate.setText(R.string.private_close);
			} else {
				holder.llPrivate.setVisibility(View.GONE);
				holder.imgPrivate.setBackgroundResource(R.drawable.private_open);
				holder.tvPrivate.setText(R.string.private_open);
			}
			Env.setIconChannel(holder.icon, channel.getIcon());

			holder.mChannelName.setText(channel.getName());
			return item;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout = null;
			// Section headers reuse the recycled layout and only refresh the title text.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.fragment_follow_painned, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			String name = datas.get(section).getName();
			((TextView) layout.findViewById(R.id.textname)).setText(name);
			return (layout);
		}
	}

	private void myFinish() {
		finish();
	}

}
