package com.seldator.space;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.seldator.space.view.AnimateFirstDisplayListener;
import com.seldator.space.view.NormalDialog;

import roboguice.activity.RoboActivity;

/**
 * Base of the app's activities. RoboGuice injects the subclasses' views and extras. Clicks from
 * layouts (android:onClick="onClick") and from setOnClickListener(this) arrive in onClick; ids a
 * subclass does not handle come here, where the back button closes the screen. GApp keeps every
 * activity from its onCreate to its onDestroy, so GApp.closeall() finishes it.
 */
public class GActivity extends RoboActivity implements View.OnClickListener {

	protected LayoutInflater mInflater;
	/** Handler on the main looper, for work done on other threads. */
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	/** Image options for content pictures (PostsManager, setIcon). */
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInflater = LayoutInflater.from(this);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.def_pic_icon)
				.showImageForEmptyUri(R.drawable.def_pic_icon)
				.showImageOnFail(R.drawable.def_pic_icon)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/** The root of the layout set with setContentView (the content frame before that). */
	public View getRootView() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			return content.getChildAt(0);
		}
		return content != null ? content : getWindow().getDecorView();
	}

	public void setIcon(ImageView icon, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, icon, options, new AnimateFirstDisplayListener());
	}

	/** Long toast; may be called from any thread. */
	public void showTost(int resId) {
		showTost(getString(resId));
	}

	/** Long toast; may be called from any thread. */
	public void showTost(final String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	/** Short toast; may be called from any thread. */
	public void showTostShort(int resId) {
		showToast(getString(resId), Toast.LENGTH_SHORT);
	}

	private void showToast(final String msg, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GActivity.this, msg, duration).show();
			}
		});
	}

	/** Message dialog (NormalDialog); may be called from any thread. */
	public void showDlg(int resId) {
		showDlg(getString(resId));
	}

	/** Message dialog (NormalDialog); may be called from any thread. */
	public void showDlg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new NormalDialog(GActivity.this).setMessage(msg).show();
			}
		});
	}
}
