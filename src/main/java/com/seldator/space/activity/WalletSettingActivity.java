/*
 * Settings form of the wallet screen: it shows the balance and offers charging, charge details,
 * red-envelope records and pay-password actions, but no member card. Which password rows appear
 * depends on the stored user's password flag, checked on every resume. A successful charge leads
 * straight to setting a password when the user has none.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.ToastUtils;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class WalletSettingActivity extends GActivity {

	@InjectView(R.id.tvBalance)
	private TextView tvBalance;

	@InjectView(R.id.llSetPayPassword)
	private LinearLayout llSetPayPassword;

	@InjectView(R.id.llFindPayPassword)
	private LinearLayout llFindPayPassword;
	
	@InjectView(R.id.llModifyPayPassword)
	private LinearLayout llModifyPayPassword;
	
	@InjectView(R.id.llRedEnvRecord)
	private LinearLayout llRedEnvRecord;

	/**
	 * Holds only the wallet from the intent extra; getWallet shows fetched balances without
	 * replacing it.
	 */
	private Wallet wallet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_setting);

		wallet = (Wallet) getIntent().getSerializableExtra("wallet");
		if (wallet != null) {
			tvBalance.setText("￥" + wallet.getBalance() / 100f + "");
		}

		// Set up front so the caller gets RESULT_OK whenever this screen closes.
		setResult(RESULT_OK);

		getWallet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMoneySetting:

			break;

		case R.id.llCharge:

			Intent intent = new Intent(this, Charge.class);
			startActivityForResult(intent, 0x1005);

			break;
		case R.id.btnDetail:
			startActivity(new Intent(this, ChargeDetail.class));
			break;
		case R.id.llSetPayPassword:
			Intent intentCheang0 = new Intent(this, PayPassword.class);
			intentCheang0.putExtra("act", 0);
			startActivityForResult(intentCheang0, 0x1008);
			break;

		case R.id.llModifyPayPassword:
			Intent intentCheang1 = new Intent(this, PayPassword.class);
			intentCheang1.putExtra("act", 1);
			startActivityForResult(intentCheang1, 0x1008);
			break;
			
		case R.id.llFindPayPassword:
		
			Intent intentFind = new Intent(this, FindPayPassword.class);
			startActivityForResult(intentFind, 0x1008);
			
			break;
		case R.id.llRedEnvRecord:
			Intent in = new Intent(this, RedEnvRecord.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	private void getWallet() {

		Biz.getWallet(WalletSettingActivity.this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {

				// Parsed into a local, so the fetched wallet feeds only the balance text.
				Wallet mwallet = JSON.parseObject(json.toString(), Wallet.class);
				if (mwallet != null) {
					// Balance in hundredths, formatted through R.string.money, e.g. 990 becomes
					// "9.9".
					String str = getString(R.string.money, mwallet.getBalance() / 100f + "");
					tvBalance.setText(str);
				}

			}

			@Override
			public void onError(String s) {
			}

			@Override
			public void onNetWorkError(String str) {
				ToastUtils.showShortTost(WalletSettingActivity.this, str);
			}
		}, null);
	}

	/**
	 * Re-evaluated on each resume so that, after a password screen, the rows that now apply are
	 * shown: only "set" without a password, "modify" and "find" with one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		User user = Config.getInstance(this).getUser();
		if (!user.isHadPayPassword()) {
			llSetPayPassword.setVisibility(View.VISIBLE);
			llModifyPayPassword.setVisibility(View.GONE);
			llFindPayPassword.setVisibility(View.GONE);
		} else {
			llSetPayPassword.setVisibility(View.GONE);
			llModifyPayPassword.setVisibility(View.VISIBLE);
			llFindPayPassword.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 0x1005:
				getWallet();
				setResult(RESULT_OK);

				// After a charge, a user with no pay password is sent directly to set one (act 0);
				// the 0x1008 result of that screen falls to the default branch.
				User user = Config.getInstance(this).getUser();
				if (!user.isHadPayPassword()) {
					Intent intentCheang = new Intent(this, PayPassword.class);
					intentCheang.putExtra("act", 0);
					startActivityForResult(intentCheang, 0x1008);
				}

				break;

			default:

				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
