/*
 * Shows a channel's members in a grid led by action cells: the invite cell at position 0 and, for
 * admins only, a delete-mode toggle at position 1. `refresh()` loads members from the server into
 * `list`, and `MyAdapter` maps each grid position back to a list index by subtracting `getDexT()`.
 * The shared flag `isDelStatus` switches member cells between opening a profile and deleting the
 * member through `deleteMember`. The member list changes only when a server call succeeds. Leaving
 * through back or `finishMy()` returns the member count as the activity result under "numcount".
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelMemberInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;

public class ChannelMember extends GActivity implements View.OnClickListener {
	private TextView mAllMenber;
	private GridView mChannelMen;
	private TextView finshtast;
	/**
	 * Request code sent with the invite launch and checked in `onActivityResult` to decide whether
	 * to reload.
	 */
	private static final int ADD_USER_ACTION = 0x3001;
	/**
	 * Current user's id, read from `Config` in `onCreate`; the cell with this id never shows a
	 * delete badge.
	 */
	private int myuid;
	@InjectExtra(optional = true, value = "channelid")
	private int channelid = 0;
	@InjectExtra(optional = true, value = "channelname")
	private String channelName = "";
	@InjectExtra(optional = true, value = "channelicon")
	private String channelIcon = "";
	@InjectExtra(optional = true, value = "isAdmin")
	private boolean isAdmin = false;
	@InjectExtra(optional = true, value = "userid")
	private int userid = 0;
	/**
	 * Replaced wholesale by each successful `refresh`; the adapter reads this field on every call,
	 * so the new reference is picked up.
	 */
	private List<ChannelMemberInfo> list = new ArrayList<ChannelMemberInfo>();
	private MyAdapter myAdapter;
	private List<ImageView> mImageList = new ArrayList<ImageView>();
	/**
	 * Delete mode: toggled by the admin's minus cell, cleared by the invite cell and by tapping
	 * `finshtast`.
	 */
	private boolean isDelStatus = false;

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Member count plus the leading action cells, e.g. an admin with 5 members gets 5 + 2
			// = 7 cells and a non-admin 5 + 1 = 6; a null list still yields 2.
			return list == null ? 2 : list.size() + getDexT();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int postion, View view, ViewGroup root) {
			// A fresh cell is inflated on every call and the recycled view is ignored, so tags,
			// listeners and visibility are set anew each time.
			View convertView = LayoutInflater.from(ChannelMember.this).inflate(
					R.layout.item_channelmember, null);
			final ImageView mMemberIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			final ImageView mDelIcon = (ImageView) convertView
					.findViewById(R.id.ivDel);
			TextView mTextView = (TextView) convertView
					.findViewById(R.id.tv_membername);
			if (postion == 0) {
				mMemberIcon.setImageResource(R.drawable.add_picture);
				mTextView.setText(R.string.invite_friends);
				mDelIcon.setVisibility(View.GONE);
				mMemberIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping invite leaves delete mode and redraws the grid before anything
						// else.
						if (isDelStatus)
							isDelStatus = false;
						MyAdapter.this.notifyDataSetChanged();
						// The invite screen opens only with a non-negative id and a non-empty name
						// and icon; otherwise the tap only leaves delete mode.
						if (channelid >= 0 && !TextUtils.isEmpty(channelName)
								&& !TextUtils.isEmpty(channelIcon)) {
							Intent intent = new Intent(getApplicationContext(),
									GenerateActivity.class);
							intent.putExtra("channelid", channelid);
							intent.putExtra("name", channelName);
							intent.putExtra("icon", channelIcon);
							startActivityForResult(intent, ADD_USER_ACTION);
						}

					}
				});
			} else if (postion == 1 && isAdmin) {
				// Only admins get this cell at position 1; for other users position 1 falls
				// through to the first member.
				mMemberIcon.setImageResource(R.drawable.ic_minus);
				mTextView.setText(R.string.delete_member);
				mDelIcon.setVisibility(View.GONE);
				mMemberIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap flips delete mode, and the redraw shows or hides every member's
						// badge.
						isDelStatus = !isDelStatus;
						MyAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				// Converts the grid position to a list index, e.g. an admin's position 2 gives
				// index 0, and a non-admin's position 1 gives index 0.
				int mypostion = postion - getDexT();
				// A position past the end of the list leaves the inflated cell blank.
				if (list != null && list.size() > mypostion) {
					final ChannelMemberInfo item = list.get(mypostion);
					// The list index is stored on the item held in the view tags; deleting
					// finds the member by user id.
					item.setPostion(mypostion);
					mDelIcon.setTag(item);
					mMemberIcon.setTag(item);
					mDelIcon.setOnClickListener(ChannelMember.this);
					mDelIcon.setTag(item);
					mTextView.setText(item.getShowName());
					Env.setIconHead(mMemberIcon, item.getPhoto());
					mImageList.add(mDelIcon);
					// The finish label follows `isDelStatus` on every member cell, while the badge
					// is hidden on the user's own cell, so users cannot delete themselves from
					// here.
					if (isDelStatus && item.getUserId() != myuid) {
						mDelIcon.setVisibility(View.VISIBLE);
						finshtast.setVisibility(View.VISIBLE);
					} else {
						mDelIcon.setVisibility(View.GONE);
						finshtast.setVisibility(isDelStatus ? View.VISIBLE : View.GONE);
					}
					// Reads the member from the view tag, so the handler uses the item bound in
					// this call.
					mMemberIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChannelMemberInfo tag = (ChannelMemberInfo) v
									.getTag();
							if (isDelStatus) {
								deleteMember(tag.getUserId(), tag.getPostion());
							} else {
								Intent intent = new Intent(ChannelMember.this,
										SingleUserInfo.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("userid", tag.getUserId());
								startActivity(intent);
							}

						}
					});
					// This listener replaces the activity listener set just above, so tapping the
					// badge deletes directly.
					mDelIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChannelMemberInfo tag = (ChannelMemberInfo) v
									.getTag();
							deleteMember(tag.getUserId(), tag.getPostion());
						}
					});
				}

			}
			return convertView;
		}

		public View getView1(final int position, View convertView,
				ViewGroup parent) {
			View convertView2 = LayoutInflater.from(ChannelMember.this)
					.inflate(R.layout.item_channelmember, null);
			final ImageView mMemberIcon = (ImageView) convertView2
					.findViewById(R.id.ivIcon);
			final ImageView mDelIcon = (ImageView) convertView2
					.findViewById(R.id.ivDel);
			if (position == 0) {
				mMemberIcon.setBackgroundResource(R.drawable.add_picture);
				mDelIcon.setVisibility(View.GONE);
			} else if (position == 1) {
				mMemberIcon.setBackgroundResource(R.drawable.ic_minus);
				mDelIcon.setVisibility(View.GONE);
			} else {
				mDelIcon.setOnClickListener(ChannelMember.this);
				mDelIcon.setTag(position);
				Env.setIconHead(mMemberIcon, list.get(position).getPhoto());
				mImageList.add(mDelIcon);
				mMemberIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChannelMember.this,
								SingleUserInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("userid", list.get(position)
								.getUserId());

						startActivity(intent);
					}
				});
			}

			return convertView2;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelmember);

		mAllMenber = (TextView) findViewById(R.id.tv_allmember);
		mChannelMen = (GridView) findViewById(R.id.gv_channelMen);
		finshtast = (TextView) findViewById(R.id.finshtast);
		if (mImageList.size() != 0) {
			mImageList.clear();
		}
		finshtast.setOnClickListener(this);
		// `myuid` must be set before the adapter draws cells, because the badge rule compares
		// against it.
		myuid = Config.getInstance(this).getUser().getUserProfile().getUserId();
		refresh();
		myAdapter = new MyAdapter();
		mChannelMen.setAdapter(myAdapter);

	}

	public void refresh() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The server expects the channel id as a string under "id".
		params.put("id", channelid + "");
		Biz.getChannelMenList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// A missing "list" key parses as "[]", giving an empty list rather than null.
				list = JSON.parseArray(json.optString("list", "[]"),
						ChannelMemberInfo.class);
				System.out.println();
				// The grid is redrawn only when members arrived, but the count label is always
				// updated.
				if (list.size() != 0) {
					myAdapter.notifyDataSetChanged();
				}
				String str = getString(R.string.channelnum, list.size());
				mAllMenber.setText(str);
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				// Network failures show the message; server errors are ignored.
				ToastUtils.showShortTost(ChannelMember.this, msg);
			}
		}, params);
	}

	private void deleteMember(final int userid, final int position) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		// Both ids go as strings; the local list is only changed in `onSuccess`.
		p.put("id", channelid + "");
		p.put("userId", userid + "");
		Biz.deleteChannelMember(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				Toast.makeText(getApplicationContext(), R.string.deletescuess,
						Toast.LENGTH_SHORT).show();
				// Removes the member with this user id, then refreshes the count
				// label and the grid.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getUserId() == userid) {
						list.remove(i);
						break;
					}
				}
				String str = getString(R.string.channelnum, list.size());
				mAllMenber.setText(str);
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(ChannelMember.this, msg);
			}
		}, p);
	}

	/**
	 * @return 由于前面是添加项（管理员还有删除项），所以要加偏差值
	 */
	public int getDexT() {
		return isAdmin ? 2 : 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the invite screen reloads the members.
		if (resultCode == RESULT_OK && requestCode == ADD_USER_ACTION) {
			refresh();
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before the default back handling so the caller receives the count.
		finishMy();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finishMy();
		case R.id.finshtast:
			// Tapping the finish label leaves delete mode and redraws the grid without the badges.
			isDelStatus = false;
			myAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void finishMy() {
		Intent reData = new Intent();
		// The member count goes to the caller under "numcount", or -1 when `list` is null.
		reData.putExtra("numcount", getNum());
		setResult(RESULT_OK, reData);
		finish();
	}

	public int getNum() {
		return list != null ? list.size() : -1;
	}
}
