/*
 * Shows one channel's message timeline in a pull-to-refresh list, pages through it 20 messages at
 * a time, and offers a satellite menu for opening the publishing screens. onCreate takes the
 * channel id, name and admin flag from the launching extras, or fetches them, and then starts the
 * list. The list's refresh and load-more callbacks call refresh(), which either replaces or
 * appends items and moves the lastId cursor. Tapping a row saves it in curSelectMsg and opens a
 * detail screen; onActivityResult then patches that row, reloads the list, renames the title or
 * finishes, depending on the request code. On leaving, finishMy or delFinshMy hands the channel
 * title and id back to the caller.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Channel;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.bean.UserMessageInfo;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.RefreshListView;
import com.seldator.space.view.TimeLineItem;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;
import com.seldator.space.view.statellite.SatelliteMenu1;
import com.seldator.space.view.statellite.SatelliteMenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ChannelSpaceInfo extends GActivity {

	/**
	 * Message code that mHandler answers by calling refreshListView.start().
	 */
	private static final int REFRESH_DATA = 0x1123;
	@InjectView(R.id.refreshListView)
	private RefreshListView refreshListView;
	/**
	 * A Channel extra, when present, overrides the separate channelid, channelName and isadmin
	 * extras in onCreate.
	 */
	@InjectExtra(optional = true, value = "channel")
	private Channel channel = null;
	/**
	 * Stays 0 when the extra is absent, and any value at or below 0 makes every menu action show
	 * channel_error instead.
	 */
	@InjectExtra(optional = true, value = "channelid")
	private int channelid = 0;
	@InjectExtra(optional = true, value = "channelName")
	private String channelName = "";
	@InjectView(R.id.tvTitle)
	private TextView tvTitle;
	@InjectView(R.id.ivChannelInfo)
	private ImageView ivChannelInfo;
	@InjectView(R.id.tvPublish)
	private TextView tvPublish;

	/**
	 * Lets startChannelPersioinInfo open the admin settings screen directly, without a network
	 * check.
	 */
	@InjectExtra(optional = true, value = "isadmin")
	private boolean isadmin = false;

	@InjectView(R.id.llNoData)
	private LinearLayout mEmptyUI;

	private Context mContext;
	private MyAdapter adapter;
	private SatelliteMenu1 menu;
	/**
	 * Null until the first successful load; getCount treats null as zero rows.
	 */
	private List<RedEnvUserMessageInfo> items;
	/**
	 * Set when a row is tapped, then read and reset to null by refreshPart when the detail screen
	 * returns.
	 */
	private RedEnvUserMessageInfo curSelectMsg = null;
	private boolean hasAdver = true;
	/**
	 * Id of the last message in the latest page, sent as the paging cursor; 0 means load the first
	 * page and replace items.
	 */
	private int lastId = 0;
	/**
	 * True once a page came back shorter than the 20 requested, which stops further load-more
	 * requests.
	 */
	private boolean finish = false;
	/**
	 * Refreshed from every list response; when true, menu items 1 and 3 show the agreement dialog
	 * instead of opening a publish screen.
	 */
	private boolean isBanned = false;
	/**
	 * The banner header currently attached, kept so it can be removed before a new one is added.
	 */
	private View adverView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelspace);
		mContext = this;

		// Without a Channel extra, the title starts as the channelName extra and getChannelInfo
		// fetches the name and admin flag by channelid.
		if (channel == null) {
			if (!TextUtils.isEmpty(channelName)) {
				tvTitle.setText(channelName);
			} else {
				tvTitle.setText(channelName);
			}
			getChannelInfo();
		} else {
			isadmin = channel.isAdmin();
			channelid = channel.getId();
			channelName = channel.getName();
			tvTitle.setText(channel.getName());
		}

        // Setup statelliteMenu
        menu = (SatelliteMenu1) findViewById(R.id.menu);
        // The ids 1 to 3 given here are the cases the click listener switches on below.
        List<SatelliteMenuItem> menuItems = new ArrayList<SatelliteMenuItem>();
        menuItems.add(new SatelliteMenuItem(1, R.drawable.back_btn));
        menuItems.add(new SatelliteMenuItem(2, R.drawable.back_w));
        menuItems.add(new SatelliteMenuItem(3, R.drawable.back_w));
        menu.addItems(menuItems);
        menu.setOnItemClickedListener(new SatelliteMenu1.SateliteClickedListener() {
            @Override
            public void eventOccured(int id) {
                if (channelid <= 0) {
                    showTost(R.string.channel_error);
                } else {
                    switch (id) {
                    case 1:
                        if (isBanned) {
                        	NormalDialogAgreement(ChannelSpaceInfo.this);
                        } else {
                            Intent intent = new Intent(ChannelSpaceInfo.this, IssueMessage.class);
                            intent.putExtra("id", channelid);
                            intent.putExtra("name", channelName);
                            // Request code 4113 makes onActivityResult reload the list after
                            // publishing.
                            startActivityForResult(intent, 4113);
                        }
                        break;
                    case 2: // red envelope
                        Intent intent = new Intent(ChannelSpaceInfo.this, com.seldator.space.activity.RedEnvelopeActivity.class);
                        intent.putExtra("id", channelid);
                        intent.putExtra("name", channelName);
                        startActivityForResult(intent, 20497);
                        break;
                    case 3:
                        if (isBanned) {
                        	NormalDialogAgreement(ChannelSpaceInfo.this);
                        } else {
                            Intent intent2 = new Intent(ChannelSpaceInfo.this, IssuePostsMessage.class);
                            intent2.putExtra("id", channelid);
                            intent2.putExtra("name", channelName);
                            startActivityForResult(intent2, 20498);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        });

		refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down resets the cursor and the end flag, so refresh() fetches the first
				// page again and replaces items.
				lastId = 0;
				finish = false;
				refresh();
			}

			@Override
			public void onLoadMoring() {
				// Load-more only requests another page while more may exist; otherwise it just
				// ends the loading state.
				if (!finish) {
					refresh();
				} else {
					refreshListView.onRefreshFinish(finish);
				}
			}
		});

		adapter = new MyAdapter();
		refreshListView.setAdapter(adapter);
		refreshListView.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finishMy();
			break;
		case R.id.ivChannelInfo: {
			startChannelPersioinInfo();
		}
			break;
		case R.id.tvPublish: {
		}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Created with no explicit looper, so it runs on the thread that built the activity; refresh()
	 * posts adapter updates through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				refreshListView.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Counts getView calls; on the 101st call the image loader's memory cache is cleared and the
	 * count restarts at 0.
	 */
	int clearCacheCount = 0;
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the message; row code reads items directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused, so every field and the click listener are set again on
				// each bind.
				convertView = new TimeLineItem(ChannelSpaceInfo.this);
			}
			
			try {
				clearCacheCount++;
				if (clearCacheCount > 100) {
					ImageLoader.getInstance().clearMemoryCache();
					clearCacheCount = 0;
				}
			} catch (Exception e) {
			}

			RedEnvUserMessageInfo info = items.get(position);
			// Hides the channel name on each row, since every row belongs to this channel.
			info.setShowChannelName(false);

			((TimeLineItem) convertView).setUserMessageInfo(info);
			// The tag holds the bound position, which the click handler reads when the row is
			// tapped.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//记录点击拆圈时，在点击监听回调的position
					int posi = (Integer) v.getTag();
					curSelectMsg = items.get(posi);
					if(items.get(posi)!=null){
						// The view count goes up locally, and notifyDataSetChanged redraws it
						// without a server round trip.
						curSelectMsg.setViews(items.get(posi).getViews() + 1);
					}
					//记录下当前真实点击的元素位置,传递的时候附带此变量回传
					curSelectMsg.postion = posi;
					notifyDataSetChanged();

					Class<?> start = null;
					// Type 1 opens DetailMessage, 2 the red envelope detail and 3 the posts
					// detail; any other type only shows a toast.
					if (curSelectMsg.getMessageType() == 2) {
						start = DetailMessageOfRedEnvelope.class;
					} else if (curSelectMsg.getMessageType() == 1) {
						start = DetailMessage.class;
					} else if (curSelectMsg.getMessageType() == 3) {
						start = DetailPostsMessage.class;
					}

					if (start != null) {
						Intent intent = new Intent(ChannelSpaceInfo.this,
								start);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("msgid", items.get(position).getId());
						startActivityForResult(intent, 4112);
					} else {
						showTost(R.string.timeline_not_supported);
					}

				}
			});

			return convertView;
		}

	}

	private void getChannelInfo() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", channelid + "");
		Biz.getChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject result) {
				// The whole response is parsed as a ChannelInfo; both error callbacks are empty,
				// so on failure the title keeps its extra value.
				ChannelInfo channelinfo = JSON.parseObject(result.toString(),
						ChannelInfo.class);
				if (channelinfo != null) {
					tvTitle.setText(channelinfo.getName());
					isadmin = channelinfo.isAdmin();
				}
			}

			@Override
			public void onNetWorkError(String msg) {
			}

			@Override
			public void onError(String msg) {
			}

		}, params);
	}

	private void refresh() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channelId", "" + channelid);
		// The cursor is sent only after the first page, so a fresh load omits lastId.
		if (lastId > 0) {
			params.put("lastId", "" + lastId);
		}
		params.put("num", "20");

		Biz.getListByChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject result) {
				refreshListView.onRefreshFinish(false);

				List<RedEnvUserMessageInfo> rets = JSON.parseArray(
						result.optString("list", ""),
						RedEnvUserMessageInfo.class);
				// Banned state is re-read on every page, so it can change between loads.
				isBanned = result.optBoolean("isBanned", false);

				if (result.has("bannerList")) {
					List<Recommendation> tempList = JSON.parseArray(result
							.optString("bannerList", ""), Recommendation.class);
					List<Recommendation> recommList = Utils
							.filterPicForAdver(tempList);
					// The header is swapped only when the filtered banner list is non-empty;
					// otherwise the previous banner stays.
					if (recommList != null && recommList.size() > 0) {
						if (adverView != null)
							refreshListView.removeHeaderView(adverView);
						adverView = Utils.createAdverView(mContext, adverView,
								recommList);
						refreshListView.addHeaderView(adverView);
					}
				}

				// handle rets
				if (rets != null) {
					// A cursor of 0 marks a first-page load, so the page replaces items; later
					// pages are appended.
					if (lastId == 0) {
						items = rets;
					} else {
						items.addAll(rets);
					}

					// Leaves lastId at the id of the page's last element, e.g. ids [90, 85, 80]
					// leave 80; an empty page leaves it unchanged.
					for (int i = 0; i < rets.size(); i++) {
						lastId = rets.get(i).getId();
					}
					// Compared with the num of 20 requested above, e.g. a page of 12 marks the
					// end, while exactly 20 allows another load.
					if (rets.size() < 20) {
						finish = true;
					} else {
						finish = false;
					}

					// Posted through mHandler so the adapter is notified on that handler's thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}

				// Runs even when the list could not be parsed, so the empty view reflects whatever
				// items holds.
				checkNoEmpty();

			}

			@Override
			public void onNetWorkError(String msg) {
				// Shows the network message as a short toast.
				ToastUtils.showShortTost(ChannelSpaceInfo.this, msg);
			}

			@Override
			public void onError(String msg) {
				refreshListView.onRefreshFinish(false);
			}

		}, params);
	}

	/**
	 * The empty-state view is visible when items is null or has no rows, and hidden otherwise.
	 */
	private void checkNoEmpty() {
		if (items != null && items.size() > 0) {
			mEmptyUI.setVisibility(View.GONE);
		} else {
			mEmptyUI.setVisibility(View.VISIBLE);
		}
	}

	private void startChannelPersioinInfo() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The id parameter is left out when channelid is 0.
		if (channelid != 0) {
			params.put("id", new StringBuilder(channelid + "").toString());
		}

		// A channel already known to be administered opens the admin settings without asking the
		// server.
		if (isadmin) {
			openChannelCreateOrAttention(isadmin);
		} else {
			Biz.getChannel(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject result) {
					ChannelInfo channelinfo = JSON.parseObject(
							result.toString(), ChannelInfo.class);
					boolean isOpertion = false;
					if (channelinfo != null) {
						// The current user counts as an admin when their id, as a string, appears
						// in the channel's admin list.
						int uid = Config.getInstance(getApplication())
								.getUser().getUserProfile().getUserId();
						isOpertion = channelinfo.getAdminList().contains(
								new StringBuilder(uid + "").toString());
					}
					openChannelCreateOrAttention(isOpertion);
				}

				@Override
				public void onNetWorkError(String msg) {
				}

				@Override
				public void onError(String msg) {
				}

			}, params);
		}
	}

	/**
	 * True opens the channel admin settings and false the followed-channel settings; both use
	 * request 4117, handled in onActivityResult.
	 */
	public void openChannelCreateOrAttention(boolean flag) {
		if (flag) {
			// 频道站长界面

			Intent intent1 = new Intent(this, CreateChannelInfoSet.class);
			intent1.putExtra("channelid", channelid);
			startActivityForResult(intent1, 4117);

		} else {
			// 关注的频道界面
			Intent intent2 = new Intent(this, AttentionChannelInfoSet.class);
			intent2.putExtra("channelid", channelid);
			startActivityForResult(intent2, 4117);
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller would not
		// receive the channel data.
		finishMy();
		super.onBackPressed();
	}

	/**
	 * Shows the timelintproct text; its button only dismisses the dialog.
	 */
	protected void NormalDialogAgreement(Context mContext) {
		final GNormalDialog dialog = new GNormalDialog(mContext);
		dialog.content(
				getResources().getString(R.string.timelintproct)).show();

		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Result type 1 returns the displayed title and the channel id to the caller.
	 */
	private void finishMy() {
		Intent data = new Intent();
		data.putExtra("type", 1);
		data.putExtra("channel", tvTitle.getText().toString());
		data.putExtra("channelid", channelid);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Result type 2 is sent when the settings screen returns type 2; otherwise it carries the same
	 * title and id as finishMy.
	 */
	private void delFinshMy() {
		Intent data = new Intent();
		data.putExtra("type", 2);
		data.putExtra("channel", tvTitle.getText().toString());
		data.putExtra("channelid", channelid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and the empty view is re-checked first.
		if (resultCode == RESULT_OK) {
			checkNoEmpty();
			if (requestCode == 4113) { // 发表消息页面
				refreshListView.start();
			} else if (requestCode == 4112) { // 聊天消息，对红包也有用
				// Patches the tapped row in place instead of reloading the whole list.
				refreshPart(data, curSelectMsg);
			} else if (requestCode == 4115) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 4117) { // 频道编辑页面
				if (data != null) {
					int type = data.getIntExtra("type", -1);
					// Type 2 from the settings screen closes this screen with type 2; any other
					// type only renames the title when a name is returned.
					if (type == 2) {
						delFinshMy();
					} else {
						String name = data.getStringExtra("channel");
						if (!TextUtils.isEmpty(name)) {
							tvTitle.setText(name);
						}
					}
				}
			} else if (requestCode == 20497
					|| requestCode == 20498) { // 创建红包、图文混排页面
				refreshListView.start();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 利用局部数据刷新Item
	 * 
	 * @param data
	 * @param userinfo
	 */
	public void refreshPart(Intent data, UserMessageInfo userinfo) {
		// updatetype 0 copies comment, like and liked state, 1 removes the row at its saved
		// position, and 2 and 3 set or clear the hot flag; -1 or any other value changes nothing.
		if (data != null) {
			int updatetype = data.getIntExtra("updatetype", -1);
			int comment = data.getIntExtra("comment", 0);
			int like = data.getIntExtra("like", 0);
			boolean isLike = data.getBooleanExtra("islike", false);

			if (userinfo != null) {
				switch (updatetype) {
				case 0:
					userinfo.setCommentNum(comment);
					userinfo.setLikeNum(like);
					userinfo.setHadLike(isLike);
					break;
				case 1:
					// A position of -1 means no valid row was recorded, so nothing is removed.
					if (userinfo.postion != -1) {
						items.remove(userinfo.postion);
					}
					break;
				case 2:
					userinfo.setIsHot(true);
					break;
				case 3:
					userinfo.setIsHot(false);
					break;
				default:
					break;
				}
			}
		}
		// Runs even when data is null, so the selection is always cleared and the list redrawn.
		curSelectMsg = null;
		adapter.notifyDataSetChanged();
	}

}
