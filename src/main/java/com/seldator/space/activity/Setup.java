/*
 * Settings screen that shows the app version and cache size, clears the image cache, checks for
 * updates and logs out. Cache work goes through mHandler messages. CAL_SIZE measures the cache
 * directory, and CLEAR_CACHE shows a progress dialog and starts a background delete. The worker
 * then posts CAL_SIZE and CLEAR_FINSH back to refresh the size and close the dialog. checkupdate
 * stores the fetched version JSON in the "UPDATE" preferences and calls showNewVersion only when
 * the server's version code is higher and its download link is an http or https URL.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.AppVersion;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MProgress;
import com.seldator.space.view.NormalDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Setup extends GActivity {

	@InjectView(R.id.tvCachesize)
	private TextView tvCachesize;
	@InjectView(R.id.cbMessage)
	private CheckBox cbMessage;

	@InjectView(R.id.tvVersion)
	private TextView tvVersion;

	private AppVersion ver;
	private MProgress bp;
	private final int CAL_SIZE = 1;
	private final int CLEAR_CACHE = 2;
	private final int CLEAR_FINSH = 3;
	/**
	 * Bound to the thread that creates the activity, so each case may update views and dialogs.
	 * The CAL_SIZE measurement also runs on this thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAL_SIZE: {
				File file = StorageUtils.getCacheDirectory(Setup.this);
				long size = RandomFile.filesize(file);
				tvCachesize.setText(Utils.sizeString(size));
				break;
			}
			case CLEAR_CACHE:
				showTost(R.string.startclearcache);
				clearCache();
				break;
			case CLEAR_FINSH:
				showTost(R.string.clearcache);
				if (bp != null)
					bp.dismiss();
				break;
			default:
				super.handleMessage(msg);
			}

		};
	};

	private void clearCache() {
		// A new dialog is made only when none is showing, but the delete thread below starts on
		// every call.
		if (bp == null || !bp.isShowing()) {
			bp = new MProgress(this);
			bp.setMessage(getString(R.string.clearcachetip));
			bp.setCancelable(false);
			bp.setCanceledOnTouchOutside(false);

			boolean isCancelable = false;
			if (isCancelable) {
				bp.setCancelable(true);
				bp.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			} else {
				bp.setCancelable(false);
			}
			bp.show();
		}

		// 在后台线程删除缓存，完成后回到主线程刷新大小并提示
		new Thread() {
			public void run() {
				File file = StorageUtils.getCacheDirectory(Setup.this);
				RandomFile.delete(file);
				// Both messages are queued in this order, so the size label is refreshed before
				// the finish toast and the dismissal.
				mHandler.sendEmptyMessage(CAL_SIZE);
				mHandler.sendEmptyMessage(CLEAR_FINSH);
			};
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		tvVersion.setText("" + Env.versionName);
		cbMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		// Posted rather than run directly, so the size is computed after onCreate returns.
		mHandler.sendEmptyMessage(CAL_SIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llModifyPassword:
			startActivity(new Intent(this, ModifyPassword.class));
			break;
		case R.id.llFeedback:
			startActivity(new Intent(this, FeedBack.class));
			break;
		case R.id.llCheckUpdate:
			checkupdate();
			break;
		case R.id.llClearCache:
			mHandler.sendEmptyMessage(CLEAR_CACHE);
			break;
		case R.id.llAboutNash:
			Env.openUrl(this, "http://www.appvendor.example/about.html");
			break;
		case R.id.btnLogout:
			Config conf = Config.getInstance(this);
			// Logout clears the saved token, closes open screens through closeall and opens Login.
			conf.clearToken();
			GApp.getInstance().closeall();
			startActivity(new Intent(this, Login.class));
			break;
		default:
			super.onClick(v);
		}
	}

	protected void checkupdate() {
		try {
			SharedPreferences sp = getSharedPreferences("UPDATE",
					Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			// The stored JSON is reset to an empty object before the request, so a check with no
			// successful response leaves "{}" rather than an older response.
			editor.putString("JSON", "{}");
			editor.commit();

			Biz.getVersion(this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					ver = JSON.parseObject(json.toString(), AppVersion.class);
					if (ver != null) {
						editor.putString("JSON", json.toString());
						editor.commit();

						// Example: a local code of 12 with a server code of 12 or 11 shows the
						// latest-version toast. A server code of 13 with an https download opens
						// the dialog, and any other link shows nothing.
						if (Env.versionCode > ver.getVersionCode()) {
							showTost(R.string.is_lasted_version);
						} else if (Env.versionCode == ver.getVersionCode()) {
							showTost(R.string.is_lasted_version);
						} else {
							if (ver.getDownload().startsWith("http://")
									|| ver.getDownload().startsWith("https://")) {
								showNewVersion();
							}
						}
					}
				}

				@Override
				public void onError(String json) {

				}

				@Override
				public void onNetWorkError(String error) {

				}
			}, null, true);
		} catch (Exception e) {

		}
	}

	protected void showNewVersion() {
		NormalDialog nd = new NormalDialog(this);
		nd.setTitle(ver.getVersion());
		nd.setMessage(ver.getUpdateInfo());
		// The negative button reads exit when the update is forced and close otherwise. For a
		// forced update it also calls closeall after dismissing.
		nd.setNegativeButton(ver.isForce() ? "退出" : "关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (ver.isForce()) {
							GApp.getInstance().closeall();
						}
					}
				});
		nd.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Hands the download URL to whichever app handles ACTION_VIEW for it.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(ver.getDownload());
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		nd.show();
	}
}
