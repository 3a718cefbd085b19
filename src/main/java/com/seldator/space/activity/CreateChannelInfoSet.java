/*
 * Shows the settings of an existing channel, whose id arrives in the "channelid" extra, and lets
 * the user rename it, switch it between private and public, open its member and code screens, or
 * delete it. onCreate binds the views, starts intitData to load the ChannelInfo, and builds the
 * shared params table carrying the id. Each server success updates channelInfo or the views
 * through initUpdate. Leaving returns RESULT_OK with "type" 1 from myfinsh or 2 from myDelete,
 * plus the latest successful name in "channel".
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.InputDialog;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;

public class CreateChannelInfoSet extends GActivity implements View.OnClickListener {

	/**
	 * Message code for a rename request posted by the input dialog.
	 */
	private static final int UPDATE_INFO = 1;
	/**
	 * Used both as the request code for the member screen and as its "flag" extra.
	 */
	private static final int DELETECHNNEL_MENBER = 2;
	private TextView mChannelname;
	private TextView mChannelNum;
	private TextView mChannelMem;
	private CheckBox mSetPrivate;
	/**
	 * Request table shared by rename, private and public calls; after a rename it also keeps the
	 * "name" key, so later private/public requests send it too.
	 */
	private Hashtable<String, String> params;
	@InjectExtra(optional = true, value = "channelid")
	private int channelid = 0;
	private ChannelInfo channelInfo;
	/**
	 * Last name the server accepted, or empty if no rename succeeded; returned to the caller on
	 * exit.
	 */
	private String modifname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelinfo);
		mChannelname = (TextView) findViewById(R.id.tv_channelname);
		mChannelNum = (TextView) findViewById(R.id.tv_infonum);
		mChannelMem = (TextView) findViewById(R.id.tv_member);
		mSetPrivate = (CheckBox) findViewById(R.id.cb_select);

		intitData();

		params = new Hashtable<String, String>();
		params.put("id", "" + channelid);

		// A click listener, not a checked-change listener, so initUpdate's setChecked does not
		// trigger a private/public request.
		mSetPrivate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSetPrivate.isChecked()) {
							upPrivate();
						}else{
							upUnPrivate();
						}
					}

					

				});

	}

	/**
	 * Created with the activity, so the rename runs on that thread's looper once the dialog
	 * callback has returned.
	 */
	public Handler mMyHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_INFO:
				String obj = (String) msg.obj;
				ModifyChannelName(obj);
				break;

			default:
				break;
			}
		}
	};

	private void ModifyChannelName(final String name) {
		// Empty names are ignored without a request.
		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
			Biz.modifyChannelName(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject response) {
					showTost(R.string.modifyscuess);
					modifname = name;
					if (channelInfo != null) {
						channelInfo.setName(name);
					}
					// Re-renders from channelInfo; if the first load has not finished, initUpdate
					// does nothing and only modifname records the new name.
					initUpdate(channelInfo);
				}

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onNetWorkError(String msg) {
				}

			}, params);
		}
	}

	private void upUnPrivate() {
		Biz.setPublicChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(CreateChannelInfoSet.this, "频道已公开", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}

		}, params);
	}

	private void upPrivate() {
		Biz.setPrivateChannel(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(CreateChannelInfoSet.this, "设置私有频道成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}

		}, params);
	}

	private void intitData() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		// Without an id, the request carries no parameters.
		if (channelid != 0) {
			params.put("id", new StringBuilder(String.valueOf(channelid)).toString());
		}

		Biz.getChannel(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject obj) {
				// The whole response object is mapped onto ChannelInfo.
				channelInfo = JSON.parseObject(obj.toString(),
						ChannelInfo.class);
				initUpdate(channelInfo);
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(CreateChannelInfoSet.this,msg);
			}
		}, params);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			myfinsh();
			break;
		case R.id.ll_channelname_set:
			new InputDialog(this, new InputDialog.EnterListener() {
				@Override
				public void onEnter(String input) {
					// Non-empty input is handed to mMyHandler instead of calling ModifyChannelName
					// directly.
					if (!"".equals(input)) {
						Message msg = Message.obtain();
						msg.obj = input;
						msg.what = UPDATE_INFO;
						mMyHandler.sendMessage(msg);

					}
				}

				@Override
				public void onCancel() {

				}
			}).setNoTitle(true).show();

			break;
		case R.id.ll_channelmen_set:
			// Member and code screens open only after channelInfo has loaded; earlier clicks do
			// nothing.
			if (channelInfo != null) {
				Intent mintent = new Intent(this, ChannelMember.class);
				mintent.putExtra("channelid", channelid);
				mintent.putExtra("channelname", channelInfo.getName());
				mintent.putExtra("channelicon", channelInfo.getIcon());
				mintent.putExtra("isAdmin", true);
				mintent.putExtra("flag", DELETECHNNEL_MENBER);
				// Its result is handled in onActivityResult to refresh the member count.
				startActivityForResult(mintent, DELETECHNNEL_MENBER);
			}

			break;
		case R.id.ll_channelcode_set:
			if (channelInfo != null) {
				Intent intent = new Intent(this, GenerateActivity.class);
				
				intent.putExtra("channelid", channelid);
				intent.putExtra("name", channelInfo.getName());
				intent.putExtra("icon", "" + channelInfo.getIcon());
				intent.putExtra("userid", "" + channelInfo.getIcon());
				intent.putExtra("url", "" + channelInfo.getQcode().getUrl());

				startActivity(intent);
			}

			break;
		case R.id.button_del:
			NormalDialogStyleOne(this);
			break;

		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		myfinsh();
		// myfinsh sets the result before the default back handling runs.
		super.onBackPressed();
	}

	public void myfinsh() {
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.putExtra("channel", modifname);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void myDelete() {
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("channel", modifname);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void NormalDialogStyleOne(Context mContext) {

		final GNormalDialog dialog = new GNormalDialog(mContext);
		dialog.content(getResources().getString(R.string.deletesure)).show();

		// The first listener only closes the dialog; the second closes it and starts the delete
		// request.
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();

			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				loadingDelete();
			}
		});

	}

	private void loadingDelete() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + channelid);
		Biz.deleteChannel(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject obj) {
				showTost(R.string.deletescuess);
				// Tells the caller with type 2 that the channel is gone.
				myDelete();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}

		}, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUpdate(ChannelInfo ch) {
		// Checks the field but reads from ch; every call here passes channelInfo, so both refer to
		// the same object.
		if (channelInfo != null) {
			mChannelname.setText(ch.getName());
			mChannelNum.setText("" + ch.getMessageNum());
			mChannelMem.setText("" + ch.getUserNum());
			mSetPrivate.setChecked(ch.isPrivate());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == DELETECHNNEL_MENBER) {
			// Uses the returned "numcount", or keeps the loaded member count if the extra is
			// absent.
			int reint = data.getIntExtra("numcount", channelInfo.getUserNum());
			mChannelMem.setText("" + reint);
		}
	}

}
