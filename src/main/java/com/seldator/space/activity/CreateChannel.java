/*
 * Lets the user pick one of up to twelve server-provided icons and type a name, then creates a
 * channel and returns its id to the calling screen. onCreate binds the views and calls getIcon,
 * whose success callback stores the URL list and hands it to setChannelIcon to load the images.
 * onClick toggles the selection markers and keeps iconUrl pointing at the chosen entry of that
 * list. A click on btnDetail runs getChannelName, which checks the name, posts it with iconUrl,
 * and on success finishes with RESULT_OK and the new id. list, iconUrl, cilckView and isClicked
 * are the state shared between these steps.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannel extends GActivity implements View.OnClickListener {

	/**
	 * Icon slots filled in list order by setChannelIcon: slot n shows list entry n-1.
	 */
	private ImageView mIcon1, mIcon2, mIcon3, mIcon4, mIcon5, mIcon6, mIcon7,
			mIcon8, mIcon9, mIcon10, mIcon11, mIcon12;
	/**
	 * Selection markers paired one-to-one with the icon slots; onClick hides all of them whenever
	 * a different icon is clicked.
	 */
	private ImageView mSelect1, mSelect2, mSelect3, mSelect4, mSelect5,
			mSelect6, mSelect7, mSelect8, mSelect9, mSelect10, mSelect11,
			mSelect12;
	/**
	 * Last icon view clicked; comparing against it tells onClick whether a click is a repeat on
	 * the same icon or a switch to another one.
	 */
	private View cilckView;
	/**
	 * Icon URLs from the server, null until getIcon succeeds; each icon case in onClick checks its
	 * index against the size before reading.
	 */
	private List<String> list;
	private TextView mChannelName;
	private String channelname;

	/**
	 * URL sent as "icon" on create; setChannelIcon presets it to the first entry and each
	 * selecting click replaces it.
	 */
	private String iconUrl = "";
	/**
	 * True means the next click on the current icon selects it; every icon case flips it, and a
	 * switch to another icon resets it to true.
	 */
	private boolean isClicked = true;
	private int mSelectedView = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_createchannel);
			findViewById(R.id.icon_1).setOnClickListener(this);
			findViewById(R.id.icon_2).setOnClickListener(this);
			findViewById(R.id.icon_3).setOnClickListener(this);
			findViewById(R.id.icon_4).setOnClickListener(this);
			findViewById(R.id.icon_5).setOnClickListener(this);
			findViewById(R.id.icon_6).setOnClickListener(this);
			findViewById(R.id.icon_7).setOnClickListener(this);
			findViewById(R.id.icon_8).setOnClickListener(this);
			findViewById(R.id.icon_9).setOnClickListener(this);
			findViewById(R.id.icon_10).setOnClickListener(this);
			findViewById(R.id.icon_11).setOnClickListener(this);
			findViewById(R.id.icon_12).setOnClickListener(this);

			mIcon1 = (ImageView) findViewById(R.id.icon_1);
			mIcon2 = (ImageView) findViewById(R.id.icon_2);
			mIcon3 = (ImageView) findViewById(R.id.icon_3);
			mIcon4 = (ImageView) findViewById(R.id.icon_4);
			mIcon5 = (ImageView) findViewById(R.id.icon_5);
			mIcon6 = (ImageView) findViewById(R.id.icon_6);
			mIcon7 = (ImageView) findViewById(R.id.icon_7);
			mIcon8 = (ImageView) findViewById(R.id.icon_8);
			mIcon9 = (ImageView) findViewById(R.id.icon_9);
			mIcon10 = (ImageView) findViewById(R.id.icon_10);
			mIcon11 = (ImageView) findViewById(R.id.icon_11);
			mIcon12 = (ImageView) findViewById(R.id.icon_12);

			mSelect1 = (ImageView) findViewById(R.id.iv_select1);
			mSelect2 = (ImageView) findViewById(R.id.iv_select2);
			mSelect3 = (ImageView) findViewById(R.id.iv_select3);
			mSelect4 = (ImageView) findViewById(R.id.iv_select4);
			mSelect5 = (ImageView) findViewById(R.id.iv_select5);
			mSelect6 = (ImageView) findViewById(R.id.iv_select6);
			mSelect7 = (ImageView) findViewById(R.id.iv_select7);
			mSelect8 = (ImageView) findViewById(R.id.iv_select8);
			mSelect9 = (ImageView) findViewById(R.id.iv_select9);
			mSelect10 = (ImageView) findViewById(R.id.iv_select10);
			mSelect11 = (ImageView) findViewById(R.id.iv_select11);
			mSelect12 = (ImageView) findViewById(R.id.iv_select12);

			mChannelName = (TextView) findViewById(R.id.tv_channelname);
			// Called after all mIcon fields are bound, because the success path writes images into
			// them.
			getIcon();
		}

		private void getIcon() {
			Hashtable<String, String> params = new Hashtable<String, String>();
			Biz.getIconList(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject obj) {
					// The "list" field of the response is parsed with fastjson; a null result
					// leaves every slot empty and iconUrl unchanged.
					list = (List<String>) JSON.parse(obj.optString("list"));
					if(list != null){
					setChannelIcon(list);
					}
				}

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onNetWorkError(String msg) {
				}
			}, params);
		}

		private void setChannelIcon(List<String> list) {
			// Presetting the first URL means a create without any icon click still sends an icon;
			// an empty list leaves iconUrl as it was.
			if (!list.isEmpty()) iconUrl = list.get(0);
			for (int i = 0; i < list.size(); i++) {
				String url = list.get(i);
				// Index i goes to slot i+1, so only the first twelve URLs are shown; with 15 URLs
				// entries 12 to 14 never appear but stay in list.
				if (1 == i + 1) {
					Env.setPicIcon(mIcon1, url);
				} else if (2 == i + 1) {
					Env.setPicIcon(mIcon2, url);
				} else if (3 == i + 1) {
					Env.setPicIcon(mIcon3, url);
				} else if (4 == i + 1) {
					Env.setPicIcon(mIcon4, url);
				} else if (5 == i + 1) {
					Env.setPicIcon(mIcon5, url);
				} else if (6 == i + 1) {
					Env.setPicIcon(mIcon6, url);
				} else if (7 == i + 1) {
					Env.setPicIcon(mIcon7, url);
				} else if (8 == i + 1) {
					Env.setPicIcon(mIcon8, url);
				} else if (9 == i + 1) {
					Env.setPicIcon(mIcon9, url);
				} else if (10 == i + 1) {
					Env.setPicIcon(mIcon10, url);
				} else if (11 == i + 1) {
					Env.setPicIcon(mIcon11, url);
				} else if (12 == i + 1) {
					Env.setPicIcon(mIcon12, url);
				}
			}
		}

		private void getChannelName() {
			channelname = mChannelName.getText().toString();
			// Rejects with a toast and sends nothing when the name is empty or longer than ten
			// characters; a 10-character name passes, an 11-character one does not.
			if (TextUtils.isEmpty(channelname) || channelname.length() > 10) {
				showTost(R.string.channel_create_tip);
				return;
			}
			Hashtable<String, String> map = new Hashtable<String, String>();

			map.put("icon", iconUrl);
			map.put("name", channelname);

			Biz.createChannel(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject response) {
					// Stays -1 if the response has no integer "id"; the exception is only printed,
					// so the caller still gets RESULT_OK with -1.
					int channelid = -1;
					try {
						channelid = response.getInt("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					// The caller reads the new channel's id from the "channelid" extra.
					intent.putExtra("channelid", channelid);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onNetWorkError(String msg) {
					ToastUtils.showShortTost(CreateChannel.this,msg);

				}
			}, map);

		}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// btnDetail submits the form; every other id goes through the icon-selection logic below.
		if (v.getId() == R.id.btnDetail) {
			getChannelName();
		} else {
			// Switching to a different icon clears every marker and resets isClicked, so the new
			// icon's first click always selects it.
			if (v != cilckView) {
				mSelect1.setVisibility(View.GONE);
				mSelect2.setVisibility(View.GONE);
				mSelect3.setVisibility(View.GONE);
				mSelect4.setVisibility(View.GONE);
				mSelect5.setVisibility(View.GONE);
				mSelect6.setVisibility(View.GONE);
				mSelect7.setVisibility(View.GONE);
				mSelect8.setVisibility(View.GONE);
				mSelect9.setVisibility(View.GONE);
				mSelect10.setVisibility(View.GONE);
				mSelect11.setVisibility(View.GONE);
				mSelect12.setVisibility(View.GONE);
				isClicked = true;
			}
			switch (v.getId()) {
			case R.id.icon_1:
				cilckView = v;
				// Trace for icon_3: first click shows mSelect3, sets iconUrl to list entry 2 and
				// flips isClicked to false; a second click hides the marker and flips it back,
				// while iconUrl keeps entry 2.
				if (isClicked) {
					mSelect1.setVisibility(View.VISIBLE);
					if(list != null && list.size() > 0){
					iconUrl = list.get(0);
					}
				} else {
					mSelect1.setVisibility(View.GONE);
				}
				isClicked = !isClicked;
				break;
			case R.id.icon_2:
				cilckView = v;
				if (isClicked) {
					mSelect2.setVisibility(View.VISIBLE);
					if(list != null && list.size() > 1){
					iconUrl = list.get(1);
					}
				} else {
					mSelect2.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_3:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 2){
					iconUrl = list.get(2);
					}
					mSelect3.setVisibility(View.VISIBLE);
				} else {
					mSelect3.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_4:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 3){
					iconUrl = list.get(3);
					}
					
					mSelect4.setVisibility(View.VISIBLE);
				} else {
					mSelect4.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_5:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 4){
					iconUrl = list.get(4);
					}
					mSelect5.setVisibility(View.VISIBLE);
				} else {
					mSelect5.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_6:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 5){
					iconUrl = list.get(5);
					}
					mSelect6.setVisibility(View.VISIBLE);
				} else {
					mSelect6.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_7:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 6){
					iconUrl = list.get(6);
					}
					mSelect7.setVisibility(View.VISIBLE);
				} else {
					mSelect7.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;

			case R.id.icon_8:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 7){
					iconUrl = list.get(7);
					}
					mSelect8.setVisibility(View.VISIBLE);
				} else {
					mSelect8.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;
			case R.id.icon_9:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 8){
					iconUrl = list.get(8);
					}
					mSelect9.setVisibility(View.VISIBLE);
				} else {
					mSelect9.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;
			case R.id.icon_10:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 9){
					iconUrl = list.get(9);
					}
					mSelect10.setVisibility(View.VISIBLE);
				} else {
					mSelect10.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;
			case R.id.icon_11:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 10){
					iconUrl = list.get(10);
					}
					mSelect11.setVisibility(View.VISIBLE);
				} else {
					mSelect11.setVisibility(View.GONE);
				}
				isClicked = !isClicked;

				break;
			case R.id.icon_12:
				cilckView = v;
				if (isClicked) {
					if(list != null && list.size() > 11){
					iconUrl = list.get(11);
					}
					mSelect12.setVisibility(View.VISIBLE);
				} else {
					mSelect12.setVisibility(View.GONE);
				}
				isClicked = !isClicked;
				break;

			// Ids that match neither btnDetail nor any icon are forwarded to GActivity.
			default:
				super.onClick(v);
				break;
			}
		}

	
	}

}
