/*
 * Shows the splash layout, then waits for NashShare, started in onStart with this activity as its
 * listener, to report in-app data or a failure; either callback leads to startBranchActivity. That
 * method compares the version record cached in the "UPDATE" preferences with Env.versionCode. If
 * the cached version is newer it shows an update dialog; otherwise it refreshes the cache and
 * posts START to mHandler after 500 ms. START runs start(), which finishes the splash and opens
 * the welcome, guide or main screen depending on the saved login. checkupdate writes the cache, so
 * a newer server version is offered on a later launch.
 */
package com.seldator.space.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.Urls;
import com.seldator.space.bean.AppVersion;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.mysdk.NSInappDataListener;
import com.seldator.space.mysdk.NashShare;
import com.seldator.space.utils.Env;
import com.seldator.space.view.NormalDialog;

import org.json.JSONObject;

public class Splash extends GActivity implements NSInappDataListener {
	public static final String TAG = Splash.class.getSimpleName();
	private final int START = 2;
	private static final long DELAY = 1000 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Env.init runs here, before onStart hands this activity to NashShare, so Env is set up
		// when startBranchActivity reads Env.versionCode.
		Env.init(this);

	}

	/**
	 * Offers the upgrade. For a forced version, closing or cancelling calls GApp closeall. For an
	 * optional one, closing or cancelling continues to start() after 500 ms. The positive button
	 * opens ver.getDownload().
	 */
	protected void showNewVersion(final AppVersion ver) {
		// Refreshes the cached record while the dialog is up, so the next launch compares against
		// the server's latest answer.
		checkupdate();
		
		NormalDialog nd = new NormalDialog(this);
		nd.setTitle(ver.getVersion());
		nd.setMessage(ver.getUpdateInfo());
		nd.setNegativeButton(ver.isForce() ? getString(R.string.keep_tip).toString() : getString(R.string.close_tip).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (ver.isForce()) {
					GApp.getInstance().closeall();
				} else {
					mHandler.sendEmptyMessageDelayed(START, 500);
				}
			}
		});
		// Cancelling follows the same rule as the negative button, so cancelling cannot skip past
		// a forced update.
		nd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (ver.isForce()) {
					GApp.getInstance().closeall();
				} else {
					mHandler.sendEmptyMessageDelayed(START, 500);
				}
			}
		});
		nd.setPositiveButton(getString(R.string.upgrade_tip), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(ver.getDownload());
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		nd.show();
	}

	/**
	 * Resets the cached record to "{}" before asking the server, so a failed request leaves no
	 * older record to compare. A response that parses is stored raw for the next
	 * startBranchActivity.
	 */
	protected void checkupdate() {
		try {
			final SharedPreferences sp = getSharedPreferences("UPDATE", MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString("JSON", "{}");
			editor.commit();

			Biz.getVersion(this, new Biz.Listener() {
				@Override
				public void onSuccess(JSONObject json) {
					AppVersion ver = JSON.parseObject(json.toString(), AppVersion.class);
					if (ver != null) {
						editor.putString("JSON", json.toString());
						editor.commit();
					}
				}

				@Override
				public void onError(String msg) {
				}

				@Override
				public void onNetWorkError(String msg) {
				}
			}, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void start() {
		finish();

		Config conf = Config.getInstance(this);
		// An expired token leads to a welcome screen, the video one when Urls.isVideo is set. A
		// valid token leads to InfoGuide while the user's isFouceGuide flag is set, and to
		// MainActivity otherwise.
		if (conf.tokenExpire()) {
			if (Urls.isVideo) {
				startActivity(new Intent(this, WelcomeVideoPlayer.class));
			} else {
				startActivity(new Intent(this, Welcome.class));
			}
		} else {
			GApp.getInstance().closeall();
			if (conf.getUser().isFouceGuide()) {
				startActivity(new Intent(this, InfoGuide.class));
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
		}
	}

	/**
	 * Built during construction on the UI thread, so START is handled there and start() can launch
	 * activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				start() ;
				break;
			}
		}
	};
	
	@Override
	public void onNewIntent(Intent intent) {
		// Keeps getIntent() current when a later launch reuses this instance.
		setIntent(intent) ;
	}

	@Override
	public void onStart() {
		super.onStart();
		NashShare.init(this, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		NashShare.onStop(this);
	}
	
	@Override
	public void onFailed(String param) {
		startBranchActivity();
	}

	/**
	 * Static so the returned data outlives this activity, which finishes in start().
	 */
	public static Recommendation TempValue = null;

	@Override
	public void onInappDataReturned(Recommendation params) {
		TempValue = params;
		startBranchActivity();
	}
	
	/**
	 * Any read or parse failure is swallowed and treated like having no newer version.
	 */
	private void startBranchActivity() {
		try {
			final SharedPreferences sp = getSharedPreferences("UPDATE", MODE_PRIVATE);
			String ret = sp.getString("JSON", "{}");
			AppVersion ver = JSON.parseObject(ret, AppVersion.class);
			// A newer cached version interrupts the launch. The return skips posting START,
			// because the dialog's buttons post it instead.
			if (ver != null && ver.getVersionCode() > Env.versionCode) {
				showNewVersion(ver);
				return;
			}
		} catch (Exception e) {
		}

		checkupdate();
		mHandler.sendEmptyMessageDelayed(START, 500) ;
	}
}
