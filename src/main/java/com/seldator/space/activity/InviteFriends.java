/*
 * Shows the user's invite code and offers three actions: copy the code, share an invite link to a
 * chosen social platform, or open a screen that shows the link as a QR code. onCreate reads the
 * user from Config, shows the code and keeps the share URL, then asks the server for share texts
 * in the background. shareTo uses those texts once they have arrived and falls back to string
 * resources otherwise.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.InviteInfo;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class InviteFriends  extends GActivity implements View.OnClickListener {
	@InjectView(R.id.tvInviteCode)
	private TextView tvInviteCode;
	@InjectView(R.id.tvCopy)
	private TextView tvCopy;
	private User user;
	private Context mContext;
	/**
	 * Invite share link taken from the stored user; it is used both as the shared link and as the
	 * QR content.
	 */
	private String url;
	/**
	 * Server-provided share title, description and image; null until getShareInfo succeeds.
	 */
	private InviteInfo inviteInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		mContext = this;
		
		// The share SDK is initialised here and again in shareTo before each share.
		ShareSDK.initSDK(this);
		
		user = Config.getInstance(this).getUser();
		
		tvInviteCode.setText(user.getInviteCode());
		url = user.getInviteCodeShareUrl();
		tvCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Env.copyText(InviteFriends.this, user.getInviteCode());
			}
		});
		
		getShareInfo();
	}
	
	private void getShareInfo() {
    	Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getShareInfo(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// A missing "invite" field is parsed from an empty object, so inviteInfo ends up
				// with empty fields and the local defaults still apply.
				inviteInfo = JSON.parseObject(json.optString("invite", "{}"), InviteInfo.class);
			}
			
			@Override
			public void onNetWorkError(String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		}, params);
	}
	
	private void shareTo(String platform) {
		ShareSDK.initSDK(this);
    	OnekeyShare oks = new OnekeyShare();
    	//关闭sso授权
    	oks.disableSSOWhenAuthorize(); 

    	String uname = Config.getInstance(getApplication()).getUser().getUserProfile().getName();
    	String title = getString(R.string.invitefriend_title, uname);
    	String content = getString(R.string.invitefriend_content);
    	String iconurl = "http://images.example/server/share/inviteCode/logo.png";
    	// Each server field replaces its default only when it is non-empty, so a partial response
    	// mixes server and local texts.
    	if (null != inviteInfo) {
			if (!TextUtils.isEmpty(inviteInfo.getTitle())) title = inviteInfo.getTitle();
			if (!TextUtils.isEmpty(inviteInfo.getDescription())) content = inviteInfo.getDescription();
			if (!TextUtils.isEmpty(inviteInfo.getImg())) iconurl = inviteInfo.getImg();
		}
    	oks.setTitle(title);
    	oks.setText(content);
    	oks.setImageUrl(iconurl);
    	// The stored link is passed through Utils.shareForStartApk before it is shared.
    	String sUrl = Utils.shareForStartApk(url);
    	oks.setUrl(sUrl);
    	oks.setPlatform(platform);
    	oks.setSilent(false);
    	oks.show(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each icon maps to a ShareSDK platform name passed on to OnekeyShare.
		case R.id.ivWeChat:
			shareTo("Wechat");
			break;
		case R.id.ivWeChatMoments:
			shareTo("WechatMoments");
			break;
		case R.id.ivWeibo:
			shareTo("SinaWeibo");
			break;
		case R.id.ivTwoScanCode:
			onScanCode();
			break;
		default:
			super.onClick(view);
			break;
		}
	}
	
	
	
	private void onScanCode(){
		// Without a share URL there is nothing to encode, so a toast is shown instead.
		if(!(TextUtils.isEmpty(url) || TextUtils.isEmpty(url)) ){
			Intent intent = new Intent(this,InviteGenerateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("shareurl", url);
			// parram and app are read by InviteGenerateActivity and combined with the URL into the
			// QR content.
			intent.putExtra("parram", "invitecode");
			intent.putExtra("app", "");
			this.startActivity(intent);
		}else{
			ToastUtils.showShortTost(this, getString(R.string.error_towcode));
		}
	}
	
}
