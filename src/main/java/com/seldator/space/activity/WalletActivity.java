/*
 * Shows the user's wallet balance and member-card name, and opens the wallet sub-screens:
 * charging, charge details, pay-password set, modify and find, red-envelope records, settings and
 * the member card. A wallet passed in the "wallet" extra is shown at once. Then getWallet replaces
 * the shared wallet field with a fresh copy from Biz.getWallet, and every member-card decision
 * reads that field. An OK result from charging (0x1005) or adding a card (0x6001) triggers another
 * refresh and marks this screen's own result OK.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.MemberCard;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.ToastUtils;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class WalletActivity extends GActivity {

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

	@InjectView(R.id.tvMemberName)
	TextView tvMemberName;

	/**
	 * Latest wallet, taken first from the intent extra and then from each successful fetch; while
	 * null, member-card handling treats card info as missing.
	 */
	private Wallet wallet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		wallet = (Wallet) getIntent().getSerializableExtra("wallet");
		if (wallet != null) {

			// Balance is held in hundredths, so dividing by 100f gives the displayed amount, e.g.
			// 1250 becomes "￥12.5".
			tvBalance.setText("￥" + wallet.getBalance() / 100f + "");

			setMemberCardName();

		}

		// Set before any child screen opens, so the caller gets RESULT_OK however this screen is
		// closed.
		setResult(RESULT_OK);
		getWallet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMoneySetting:

			Intent it = new Intent(this, WalletSettingActivity.class);
			startActivity(it);

			break;

		case R.id.llCharge:

			Intent intent = new Intent(this, Charge.class);
			// 0x1005 is matched in onActivityResult to refresh the balance after a charge.
			startActivityForResult(intent, 0x1005);

			break;
		case R.id.btnDetail:
			startActivity(new Intent(this, ChargeDetail.class));
			break;
		case R.id.llSetPayPassword:
			Intent intentCheang0 = new Intent(this, PayPassword.class);
			intentCheang0.putExtra("act", 0);
			// 0x1008 results fall to the default branch in onActivityResult, so no refresh follows
			// a password screen.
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

		case R.id.llMemberCard:
			checkMemberCard();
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

	/**
	 * Updates balance text and card name only when the reply parses; onError does nothing, and
	 * only network errors show a toast.
	 */
	private void getWallet() {

		Biz.getWallet(WalletActivity.this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {

				wallet = JSON.parseObject(json.toString(), Wallet.class);
				if (wallet != null) {
					String str = getString(R.string.money, wallet.getBalance() / 100f + "");

					tvBalance.setText(str);

					setMemberCardName();

				}

			}

			@Override
			public void onError(String s) {
			}

			@Override
			public void onNetWorkError(String str) {
				ToastUtils.showShortTost(WalletActivity.this, str);
			}
		}, null);
	}

	/**
	 * Same fetch as getWallet, but it then calls startMemberCard, so a tap made without card info
	 * loads it first and then opens the card screen.
	 */
	private void getOpenWallet() {

		Biz.getWallet(WalletActivity.this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {

				wallet = JSON.parseObject(json.toString(), Wallet.class);
				if (wallet != null) {
					String str = getString(R.string.money, wallet.getBalance() / 100f + "");

					tvBalance.setText(str);

					setMemberCardName();
					startMemberCard();

				}

			}

			@Override
			public void onError(String s) {
			}

			@Override
			public void onNetWorkError(String str) {
				ToastUtils.showShortTost(WalletActivity.this, str);
			}
		}, null);
	}

	private void setMemberCardName() {
		if (wallet != null && wallet.getCard() != null) {
			tvMemberName.setText(wallet.getCard().getName());
		}

	}

	private void checkMemberCard() {

		if (wallet != null && wallet.getCard() != null) {
			startMemberCard();
		} else {
			getOpenWallet();
		}
	}

	private void startMemberCard() {
		if (wallet != null && wallet.getCard() != null) {
			MemberCard card = wallet.getCard();

			// An id above zero opens the card's records; otherwise the add screen opens for result
			// 0x6001, and its OK reply refreshes the wallet.
			if (card.getId() > 0) {
				startActivity(new Intent(this, MemberCardRecord.class));
			} else {
				startActivityForResult(new Intent(this, MemberCardAddActivity.class), 0x6001);
			}
		} else {
			// Reached when even a fresh fetch produced no card.
			showTost(R.string.getmemeberinfoerror);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x6001:
			case 0x1005:
				getWallet();
				setResult(RESULT_OK);
				break;
			default:

				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
