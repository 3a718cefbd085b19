package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;

/**
 * 频道二维码：InviteGenerateActivity 的频道版（同一界面，生成和保存都相同）。
 * 
 * Extras: "channelid", "name", "icon", and "url" (the channel's Qcode url; without it the code
 * points at the channel's share page). The code holds the url with channelid and _type=channel,
 * which ScanCode (Utils.ParseWebUrlToJump) opens as the channel. Back returns RESULT_OK.
 */
public class GenerateActivity extends InviteGenerateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent in = getIntent();
		int channelid = in.getIntExtra("channelid", 0);
		String url = in.getStringExtra("url");
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			url = Utils.SHARE_BASE + "/channel";
		}
		if (!url.contains("channelid=")) {
			url = url + (url.contains("?") ? "&" : "?") + "channelid=" + channelid;
		}
		// The extras InviteGenerateActivity injects.
		in.putExtra("shareurl", url);
		in.putExtra("parram", "channel");
		in.putExtra("app", "");

		super.onCreate(savedInstanceState);

		String name = in.getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.tvName)).setText(name);
		}
		String icon = in.getStringExtra("icon");
		if (!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
			Env.setIconChannel((ImageView) findViewById(R.id.ivIcon), icon);
		}
	}
}
