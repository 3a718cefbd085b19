/*
 * Shows the member star level of the Wallet passed as the "wallet" extra, then fetches the grade
 * list and draws the progress toward the next level. Each list entry pairs a "num" threshold with
 * a "vip" level. update() finds the last threshold the wallet's total recharge reaches, and from
 * that index fills the progress bar, the next-level text and a row of star icons.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class Stars extends GActivity {

	@InjectView(R.id.llStar)
	private LinearLayout llStar;
	@InjectView(R.id.llStars)
	private LinearLayout llStars;
	@InjectView(R.id.progressbar)
	private ProgressBar progressbar;
	@InjectView(R.id.tvDescribe)
	private TextView tvDescribe;
	@InjectView(R.id.tvMoney)
	private TextView tvMoney;
	@InjectView(R.id.tvStar)
	private TextView tvStar;
	@InjectView(R.id.tvStarLevel)
	private TextView tvStarLevel;

	@InjectExtra(value = "wallet", optional = true)
	private Wallet wallet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stars);
		
		// Without the extra, the star and description views keep their layout text.
		if (wallet != null) {
			// A VIP value of "0" is shown as the plain tier; any other value is shown as that many
			// stars.
			if ("0".equals(wallet.getVIP())) {
				tvStar.setText("普通");
				tvDescribe.setText("升级会员可以享受纳会折扣价，星级越高折扣越大\t。");
			} else {
				tvStar.setText(wallet.getVIP() + "星级");
				tvDescribe.setText("你可享受" + wallet.getVIP() + "星级会员折扣");
			}
		}
		Biz.getGrade(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// Any exception thrown while drawing is dropped, which can leave the views partly
				// filled.
				JSONArray array = json.optJSONArray("list") ;
				try {
					update(array) ;
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(Stars.this, msg);
			}
		}, null);
		
	}
	
	/**
	 * Scans the thresholds in order and stops at the first one not met, so current is the last
	 * index reached. Example: nums 0, 10000 and 50000 with a total of 20000 give current 1 and
	 * maxLevel 2.
	 */
	protected void update(JSONArray array) throws Exception {
		if (array == null || array.length() == 0) {
			return ;
		}
		int maxLevel = array.length() - 1 ;
		int current = 0 ;
		for (int idx = 0; idx < array.length(); idx ++) {
			if (wallet.getTotalRechange() >= array.getJSONObject(idx).optInt("num", 0)) {
				current = idx ;
			} else {
				break ;
			}
		}
		// At the top level there is no next target, so the hint row is hidden.
		if (current == maxLevel) {
			llStar.setVisibility(View.GONE) ;
		} else {
			// Shows the next threshold divided by 100; in the example, 50000 shows as "500.0".
			tvMoney.setText(array.getJSONObject(current + 1).optInt("num", 0) / 100.0f + "") ;
			tvStarLevel.setText("即可成为" + array.getJSONObject(current + 1).optInt("vip", 0) + "星会员") ;
		}
		
		// The top level fills the bar.
		progressbar.setMax(maxLevel) ;
		progressbar.setProgress(current) ;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
		params.setMargins(getResources().getDimensionPixelSize(R.dimen.padding), 0, 0, 0) ;
		// Draws one icon per level above the first. The example draws two icons: the first lit (0
		// < 1) and the second disabled.
		for (int idx = 0; idx < maxLevel; idx ++) {
			ImageView img = new ImageView(this) ;
			if (idx < current) {
				img.setImageResource(R.drawable.ic_star_normal) ;
			} else {
				img.setImageResource(R.drawable.ic_star_disabled) ;
			}
			// The first icon gets no left margin, so the row starts flush.
			if (idx == 0) {
				llStars.addView(img) ;
			} else {
				llStars.addView(img, params) ;
			}
		}
	}
}
