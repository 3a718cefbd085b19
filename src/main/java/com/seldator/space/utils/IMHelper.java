/*
 * Resolves chat accounts to profiles (nickname and photo) for display, using three layers. These
 * are a static in-memory table, profiles saved through PreferencesUtil, and a server lookup via
 * Biz.getImPhoto whose results fill both. The setters show a fallback at once and update the
 * passed views again when the lookup returns. loginEMChat logs into the chat client with the
 * stored token, then on the UI thread loads groups and conversations. It then calls initUser,
 * which joins every conversation account into a comma list for one batched init lookup.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.LoginToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IMHelper {

	/**
	 * Created on first call; the constructor is public, so other instances can exist, and each one
	 * rebuilds the shared static options.
	 */
	public static final IMHelper getInstance() {
		if (instance == null) {
			instance = new IMHelper();
		}
		return instance;
	}

	/**
	 * Keys are accounts lower-cased with the default locale; every lookup lower-cases the same
	 * way, so "Alice" and "alice" share one entry.
	 */
	private static final Hashtable<String, IMUser> users = new Hashtable<String, IMUser>();
	private static DisplayImageOptions options;
	private static IMHelper instance = null;

	public IMHelper() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showStubImage(R.drawable.ic_default_avatar)
				.showImageForEmptyUri(R.drawable.ic_default_avatar)
				.showImageOnFail(R.drawable.ic_default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * accounts is a comma-joined list such as "alice,bob"; null or empty returns without a
	 * request.
	 */
	public void init(final Context context, String accounts) {
		if (TextUtils.isEmpty(accounts)) {
			return;
		}

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("imAccount", accounts);

		Biz.getImPhoto(context, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				List<IMUser> imusers = JSON.parseArray(
						json.optString("list", ""), IMUser.class);

				// The loop tolerates a null parse result; each returned user is stored in memory
				// and in preferences under its own account.
				for (int i = 0; imusers != null && i < imusers.size(); i++) {
					IMUser iu = imusers.get(i);
					users.put(iu.getImAccount().toLowerCase(Locale.getDefault()), iu);
					PreferencesUtil.setChatUser(context, iu);
				}
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(context, msg);
			}
		}, params);
	}

	/**
	 * 显示用户头像及昵称
	 */
	public void setIMUser(final Context context, final String imAccount,
			final TextView nickname, final ImageView avatar) {

		// On a memory hit no request is made; on a miss the views get the default icon and the
		// saved or raw account data, and a lookup always follows.
		IMUser iu = users.get(imAccount.toLowerCase(Locale.getDefault()));

		if (iu == null) {
			avatar.setImageResource(R.drawable.def_head_icon);
			
			IMUser iuser = PreferencesUtil.getChatUser(context, imAccount.toLowerCase(Locale.getDefault()));
			if (iuser != null) {
				// The saved photo is applied without the http prefix check used for fresh server
				// data.
				Env.setIconHead(avatar, iuser.getPhoto());
				
				if (!TextUtils.isEmpty(iuser.getNickname())) {
					nickname.setText(iuser.getNickname());
				} else {
					nickname.setText("" + imAccount);
				}
			} else {
				nickname.setText("" + imAccount);
			}

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("imAccount", imAccount);
			Biz.getImPhoto(context, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					List<IMUser> imusers = JSON.parseArray(
							json.optString("list", ""), IMUser.class);

					if (imusers != null && imusers.size() > 0) {
						IMUser iu = imusers.get(0);
						// Stored under the requested account, not the account field of the
						// returned user.
						IMHelper.users.put(
								imAccount.toLowerCase(Locale.getDefault()), iu);
						
						nickname.setText(iu.getNickname());
						PreferencesUtil.setChatUser(context, iu);
						
						if (iu.getPhoto() != null && iu.getPhoto().toLowerCase(Locale.getDefault()).startsWith("http://")) {
							Env.setIconHead(avatar, iu.getPhoto());
						}
					}
				}

				@Override
				public void onError(String msg) {

				}

				@Override
				public void onNetWorkError(String msg) {

				}
			}, params);
		} else {
			nickname.setText(iu.getNickname());
			if (iu.getPhoto() != null
					&& iu.getPhoto().toLowerCase(Locale.getDefault()).startsWith("http://")) {
				Env.setIconHead(avatar, iu.getPhoto());
			}
		}
	}
	
	/**
	 * 显示用户头像
	 */
	public void setUserAvatar(final Context context,
			final String imAccount, final ImageView avatar) {

		// Same flow as setIMUser but only for the avatar view.
		IMUser iu = users.get(imAccount.toLowerCase(Locale.getDefault()));

		if (iu == null) {
			avatar.setImageResource(R.drawable.def_head_icon);
			IMUser iuser = PreferencesUtil.getChatUser(context, imAccount.toLowerCase(Locale.getDefault()));
			if (iuser != null) {
				Env.setIconHead(avatar, iuser.getPhoto());
			}

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("imAccount", imAccount);
			Biz.getImPhoto(context, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					List<IMUser> imusers = JSON.parseArray(
							json.optString("list", ""), IMUser.class);

					if (imusers != null && imusers.size() > 0) {
						IMUser iu = imusers.get(0);
						IMHelper.users.put(
								imAccount.toLowerCase(Locale.getDefault()), iu);
						PreferencesUtil.setChatUser(context, iu);
						if (iu.getPhoto() != null
								&& iu.getPhoto().toLowerCase(Locale.getDefault())
										.startsWith("http://")) {
							Env.setIconHead(avatar, iu.getPhoto());
						}
					}
				}

				@Override
				public void onError(String msg) {

				}

				@Override
				public void onNetWorkError(String msg) {

				}
			}, params);
		} else {
			if (iu.getPhoto() != null
					&& iu.getPhoto().toLowerCase(Locale.getDefault()).startsWith("http://")) {
				Env.setIconHead(avatar, iu.getPhoto());
			}
		}
	}
	
	public void setUserNick(final Context context,
			final String imAccount, final TextView nickname) {

		// Same flow as setIMUser but only for the nickname view, with no avatar work.
		IMUser iu = users.get(imAccount.toLowerCase(Locale.getDefault()));

		if (iu == null) {
			IMUser iuser = PreferencesUtil.getChatUser(context, imAccount.toLowerCase(Locale.getDefault()));
			if (iuser != null) {
				if (!TextUtils.isEmpty(iuser.getNickname())) {
					nickname.setText(iuser.getNickname());
				} else {
					nickname.setText("" + imAccount);
				}
			} else {
				nickname.setText("" + imAccount);
			}

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("imAccount", imAccount);
			Biz.getImPhoto(context, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					List<IMUser> imusers = JSON.parseArray(
							json.optString("list", ""), IMUser.class);

					if (imusers != null && imusers.size() > 0) {
						IMUser iu = imusers.get(0);
						IMHelper.users.put(
								imAccount.toLowerCase(Locale.getDefault()), iu);
						
						nickname.setText(iu.getNickname());
						PreferencesUtil.setChatUser(context, iu);
					}
				}

				@Override
				public void onError(String msg) {

				}

				@Override
				public void onNetWorkError(String msg) {

				}
			}, params);
		} else {
			nickname.setText(iu.getNickname());
		}
	}
	
	/**
	 * Looks in memory and then in preferences; returns null if neither knows the account, and
	 * never contacts the server.
	 */
	public IMUser getIMUser(Context context, EMConversation con) {
		IMUser iuser = null;
		String username = con.getUserName().toLowerCase(Locale.getDefault());

		if (users.containsKey(username)) {
			iuser = users.get(username);
		}
		if (iuser == null) {
			iuser = PreferencesUtil.getChatUser(context, username);
		}
		
		return iuser;
	}
	
	/**
	 * Memory lookup only; returns null for accounts not yet loaded.
	 */
	public IMUser getIMUser(String imaccount) {
		String s = imaccount.toLowerCase(Locale.getDefault());
		IMUser iu = null;
		if (users.containsKey(s)) {
			iu = users.get(s);
		}
		return iu;
	}
	
	/**
	 * Uses the token of the configured user; login failure is only logged, and nothing retries.
	 */
	public void loginEMChat(final Activity activity) {
		LoginToken token = Config.getInstance(activity).getUser().getToken();
		EMClient.getInstance().login(token.getImAccount(),
				token.getImPassword(), new EMCallBack() {
					@Override
					public void onSuccess() {
						// The group, conversation and profile loading runs on the activity's UI
						// thread, after the login succeeds.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								EMClient.getInstance().groupManager().loadAllGroups();
								EMClient.getInstance().chatManager().loadAllConversations();

								initUser(activity);
								
								Log.d("main", "登陆聊天服务器成功！");
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						Log.d("main", "登陆聊天服务器失败！");
					}
				});
	}
	
	private void initUser(Activity activity) {
		Map<String, EMConversation> conversations = EMClient
				.getInstance().chatManager().getAllConversations();
		
		Set<String> keys = conversations.keySet();
		
		// For conversations "a" and "b" this builds "a,b"; the trailing comma is dropped, and no
		// conversations gives "", which init ignores.
		StringBuffer sb = new StringBuffer();
		for(String key: keys) {
			sb.append(key).append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		init(activity, sb.toString());
	}
}
