/*
 * Shows a user's profile page, which may be the viewer's own. On creation it requests the profile
 * for the userid extra and fills the avatar, name, description, like count and tag rows. It then
 * posts a message to mHandler, which requests that user's timeline into the list. The logged-in
 * user, read from Config, is kept in me, and the loaded profile is kept in him. When the two ids
 * match, labels switch to first person and the private-message bar is hidden. The like area opens
 * the list of likers, the message bar opens a chat, and each timeline row opens a detail screen
 * chosen by its message type.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.bean.Tag;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ImageTools;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.NoScrollListView;
import com.seldator.space.view.TimeLineItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class SingleUserInfo extends GActivity {

	@InjectView(R.id.ivHeader)
	private ImageView ivHeader;
	@InjectView(R.id.tvName)
	private TextView tvName;
	@InjectView(R.id.tvDescribe)
	private TextView tvDescribe;
	@InjectView(R.id.tvHeader)
	private TextView tvHeader;
	@InjectView(R.id.listview)
	private NoScrollListView listview;
	@InjectView(R.id.llTags)
	private LinearLayout mTag;
	@InjectView(R.id.tvSendMessage)
	private TextView tvSendMessage;
	/**
	 * Stays 0 when the extra is absent, and that 0 is what gets sent as userId and compared with
	 * the logged-in id.
	 */
	@InjectExtra(value = "userid", optional = true)
	private int userid = 0;
	@InjectView(R.id.tvLikes)
	private TextView tvLikes;
	@InjectView(R.id.ivLike)
	private ImageView ivLike;
	/**
	 * me is the logged-in user. him stays null until getUserProfile succeeds, and openPraiseOher
	 * and the send-message click both check for that null.
	 */
	private User me;
	/**
	 * Null until the first timeline response arrives; the adapter reports zero rows until then.
	 */
	private List<RedEnvUserMessageInfo> items;

	private MyAdapter adapter;
	private User him;
	/**
	 * Message code for mHandler. The profile callback sends it so that the timeline is requested
	 * only after him has been set.
	 */
	protected static final int REFRESH_TIMELINE = 65537;
	/**
	 * Created with the default constructor while the activity is built, so handleMessage and the
	 * getTimeline call it starts run on the main looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIMELINE:
				getTimeline();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_singleuser_info);
		me = Config.getInstance(this).getUser();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// The bar is hidden when the viewed id equals the logged-in id, so nobody is offered a
		// chat with themself.
		findViewById(R.id.llSendMessage).setVisibility(
				me.getUserProfile().getUserId() == userid ? View.GONE
						: View.VISIBLE);
		// Only the profile is requested here; the timeline request is chained from its success
		// callback.
		getUserInfo();
	}

	/**
	 * Disables the like area and sets pronoun labels by sex: 1 selects the male form, 2 the female
	 * form, and any other value leaves the texts unchanged. The own-profile case then overrides to
	 * first person, and the id is posted to setLikeOtherSpace. On success the icon becomes
	 * unchecked; on error clicking is re-enabled and the labels are rewritten.
	 */
	private void setLikeOherSpace() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + userid);
		findViewById(R.id.llLike).setClickable(false);
		int sex = him.getUserProfile().getSex();
		if (sex == 1) {
			tvLikes.setText(him.getLikeListCountNum() + "人赞过他");
			tvHeader.setText("他的动态");
			tvSendMessage.setText("私信他");
		} else if (sex == 2) {
			tvLikes.setText(him.getLikeListCountNum() + "人赞过她");
			tvHeader.setText("她的动态");
			tvSendMessage.setText("私信她");
		}
		if (me.getUserProfile().getUserId() == userid) {
			tvLikes.setText(him.getLikeListCountNum() + "人赞过我");
			tvHeader.setText("我的动态");
		}
		Biz.setLikeOtherSpace(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				ivLike.setImageResource(R.drawable.ic_like_unchecked);
			}

			@Override
			public void onError(String msg) {
				findViewById(R.id.llLike).setClickable(true);
				int sex = him.getUserProfile().getSex();
				if (sex == 1) {
					tvLikes.setText(him.getLikeListCountNum() + "人赞过他");
					tvHeader.setText("他的动态");
				} else if (sex == 2) {
					tvLikes.setText(him.getLikeListCountNum() + "人赞过她");
					tvHeader.setText("她的动态");
				}
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	/**
	 * Opens PraiseListActivity with userId and two titles, and does nothing before the profile has
	 * loaded. The own profile uses the "me" strings. Otherwise the titles depend on sex, and a
	 * value other than 1 or 2 leaves both titles as empty strings.
	 */
	private void openPraiseOher() {
		if (him == null) {
			return;
		}
		String title = "";
		String title1 = "";
		if (me.getUserProfile().getUserId() == userid) {
			title = getString(R.string.pariseme);
			title1 = getString(R.string.pariseall, him.getLikeListCountNum(),
					"我");
		} else {
			int sex = him.getUserProfile().getSex();
			if (sex == 1) {
				title = getString(R.string.parisehe);
				title1 = getString(R.string.pariseall,
						him.getLikeListCountNum(), "他");
			} else if (sex == 2) {
				title = getString(R.string.pariseshe);
				title1 = getString(R.string.pariseall,
						him.getLikeListCountNum(), "她");
			}
		}
		Intent intent = new Intent(this, PraiseListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userid);
		bundle.putString("title", title);
		bundle.putString("title1", title1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void getUserInfo() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", "" + userid);
		Biz.getUserProfile(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// fastjson maps the response fields onto User. Only a non-null result updates the
				// header and triggers the timeline request.
				him = JSON.parseObject(json.toString(), User.class);
				if (him != null) {
					updateUserInfo(him);
					mHandler.sendEmptyMessage(REFRESH_TIMELINE);
				}
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(SingleUserInfo.this, msg);
			}
		}, params);
	}

	/**
	 * Asks for at most 20 entries of userid's timeline. On success it replaces items wholesale and
	 * redraws. A non-network error keeps whatever list was shown before.
	 */
	protected void getTimeline() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", "" + userid);
		params.put("num", "20");
		Biz.getListByUser(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// A missing "list" field falls back to the empty string; getCount treats a null
				// items as zero rows.
				items = JSON
						.parseArray(json.optString("list", ""),
								RedEnvUserMessageInfo.class);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(SingleUserInfo.this, msg);
			}
		}, params);
	}

	/**
	 * The parameter me is the viewed profile (it is called with him) and shadows the field, so
	 * this.me further down means the logged-in user.
	 */
	private void updateUserInfo(User me) {
		if (null != me) {
			final String avatar = me.getUserProfile().getPhoto();
			// Loads through the shared ImageLoader without a target view. Only a completed,
			// non-null bitmap is cropped round and shown; failure or cancel leaves the header
			// image as it was.
			ImageLoader.getInstance().loadImage(avatar,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap img) {
							if (img != null) {
								Bitmap bm = ImageTools
										.toCroppedRoundBitmap(img);
								ivHeader.setImageBitmap(bm);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			// Tapping the header opens PhotoShow with a one-element list holding the avatar URL,
			// starting at index 0.
			ivHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SingleUserInfo.this,
							PhotoShow.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("photonum", 0);
					ArrayList<String> imgs = new ArrayList<String>();
					imgs.add(avatar);
					intent.putStringArrayListExtra("imglist", imgs);
					startActivity(intent);
				}
			});
			tvName.setText("" + me.getUserProfile().getName());
			// Builds "job | company  @space". For example, job "Engineer", company "Studio" and
			// space "North" give "Engineer | Studio  @North". A null field appears as "null"
			// through string concatenation.
			String des = me.getUserProfile().getJob() + " | "
					+ me.getUserProfile().getCompany() + "  @"
					+ me.getUserProfile().getSpace();
			tvDescribe.setText(des);
			// The like icon starts in its checked state for every loaded profile.
			ivLike.setImageResource(R.drawable.ic_like_checked);
			int sex = me.getUserProfile().getSex();
			if (sex == 1) {
				tvLikes.setText(me.getLikeListCountNum() + "人赞过他");
				tvHeader.setText("他的动态");
				tvSendMessage.setText("私信他");
			} else if (sex == 2) {
				tvLikes.setText(me.getLikeListCountNum() + "人赞过她");
				tvHeader.setText("她的动态");
				tvSendMessage.setText("私信她");
			}
			// For the own profile, first-person texts replace the sex-based ones. tvSendMessage is
			// left as is because its bar is hidden.
			if (this.me.getUserProfile().getUserId() == userid) {
				tvLikes.setText(him.getLikeListCountNum() + "人赞过我");
				tvHeader.setText("我的动态");
			}
			// Clearing first stops repeated calls from stacking duplicate tag rows.
			mTag.removeAllViews();
			List<Tag> tags = me.getTagList();
			addTags(tags);
		}
	}

	/**
	 * Lays tags out in rows inflated from view_tag_5, filling slots tv1..tv5 by i % 5 and starting
	 * a new row at every multiple of 5. For example, 7 tags fill a first row with indices 0-4 and
	 * a second row's tv1 and tv2 with 5 and 6; slots tv2..tv5 are made visible only when filled.
	 * The first row is added with default layout params, and later rows use full width, wrapped
	 * height and a 5dp top margin.
	 */
	private void addTags(List<Tag> tags) {
		// tags shared with the current user get highlighted
		ArrayList<Tag> tag = this.me.getTagList();
		// Keyed by the logged-in user's tag ids; only containsKey is consulted, so the stored
		// value does not matter.
		Hashtable<Integer, Integer> hisTag = new Hashtable<Integer, Integer>();
		for (int i = 0; i < tag.size(); i++) {
			hisTag.put(tag.get(i).getId(), 1);
		}
		LinearLayout tagsview = null;
		TextView tvTag = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.topMargin = (int) (5 * Env.density);
		// five tags per row
		for (int i = 0; i < tags.size(); i++) {
			if (i % 5 == 0) {
				tagsview = (LinearLayout) LayoutInflater.from(SingleUserInfo.this).inflate(
						R.layout.view_tag_5, null);
				tvTag = (TextView) tagsview.findViewById(R.id.tv1);
				tvTag.setText(tags.get(i).getName());
				if (i / 5 != 0) {
					mTag.addView(tagsview, params);
				} else {
					mTag.addView(tagsview);
				}
				// Highlight backgrounds alternate by slot: tv1, tv3 and tv5 use checked_up, while
				// tv2 and tv4 use checked_down.
				if (hisTag.containsKey(tags.get(i).getId())) {
					tvTag.setBackgroundResource(R.drawable.bg_box_checked_up);
				}
			} else if (i % 5 == 1) {
				tvTag = (TextView) tagsview.findViewById(R.id.tv2);
				tvTag.setText(tags.get(i).getName());
				tvTag.setVisibility(View.VISIBLE);
				if (hisTag.containsKey(tags.get(i).getId())) {
					tvTag.setBackgroundResource(R.drawable.bg_box_checked_down);
				}
			} else if (i % 5 == 2) {
				tvTag = (TextView) tagsview.findViewById(R.id.tv3);
				tvTag.setText(tags.get(i).getName());
				tvTag.setVisibility(View.VISIBLE);
				if (hisTag.containsKey(tags.get(i).getId())) {
					tvTag.setBackgroundResource(R.drawable.bg_box_checked_up);
				}
			} else if (i % 5 == 3) {
				tvTag = (TextView) tagsview.findViewById(R.id.tv4);
				tvTag.setText(tags.get(i).getName());
				tvTag.setVisibility(View.VISIBLE);
				if (hisTag.containsKey(tags.get(i).getId())) {
					tvTag.setBackgroundResource(R.drawable.bg_box_checked_down);
				}
			} else if (i % 5 == 4) {
				tvTag = (TextView) tagsview.findViewById(R.id.tv5);
				tvTag.setText(tags.get(i).getName());
				tvTag.setVisibility(View.VISIBLE);
				if (hisTag.containsKey(tags.get(i).getId())) {
					tvTag.setBackgroundResource(R.drawable.bg_box_checked_up);
				}
			}
		}
	}

	/**
	 * Adapter for the timeline. getItem returns the position and getItemId returns 0, so rows are
	 * reached only through items and the view tag.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled views are rebound each time: a new entry, a new tag, a fresh click
			// listener, and the row's own send-message view hidden.
			if (convertView == null) {
				convertView = new TimeLineItem(SingleUserInfo.this);
			}
			((TimeLineItem) convertView).setUserMessageInfo(items.get(position));
			// The tag carries the bound entry so that the click handler reads the row's current
			// info.
			convertView.setTag(items.get(position));
			convertView.findViewById(R.id.tvSendMessage).setVisibility(
					View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v
							.getTag();
					Class start = null;
					// The message type picks the screen: 2 opens the red-envelope detail, 1 the
					// plain message detail, and 3 the post detail. Any other type shows a
					// not-supported toast.
					if (info.getMessageType() == 2) {
						start = DetailMessageOfRedEnvelope.class;
					} else if (info.getMessageType() == 1) {
						start = DetailMessage.class;
					} else if (info.getMessageType() == 3) {
						start = DetailPostsMessage.class;
					}
					if (start != null) {
						Intent intent = new Intent(SingleUserInfo.this, start);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The id is passed as "msgid", read from items at the position captured
						// when the row was bound.
						intent.putExtra("msgid", items.get(position).getId());
						startActivityForResult(intent, 0x1010);
					} else {
						showTost(R.string.timeline_not_supported);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Routes clicks by view id; any id not listed here goes to GActivity.onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llLike:
			openPraiseOher();
			break;
		case R.id.llSendMessage:
			// A chat opens only for another user and only after the profile has loaded, using
			// him's IM account, name, photo and id.
			if (me.getUserProfile().getUserId() != userid && him != null) {
				ChatHelper.sendUser(this, me, him.getUserProfile()
						.getImAccount(), him.getUserProfile().getName(), him
						.getUserProfile().getPhoto(), him.getUserProfile()
						.getUserId(), true);
			}
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
