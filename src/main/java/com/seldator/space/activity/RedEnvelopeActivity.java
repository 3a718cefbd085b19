/*
 * Collects a recipient count, an amount, a wish text and a style, then creates a red envelope paid
 * from the user's wallet in the chosen channel and space. Both input fields feed the same
 * validation chain: each keystroke runs checkCountEditRule and then checkMoneyEditRule, which
 * refresh the preview total and a single rule tip against the balance and the fixed limits. The
 * mode in RedEnvType decides whether the amount field is the whole total (RANDOM) or the
 * per-envelope amount (EQUAL). Sending needs a pay password; if none exists, PayPassword runs
 * first and its OK result re-enters sendPay. After the server accepts, a share sheet appears or
 * the page closes.
 */
package com.seldator.space.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.amberwhitesky.dialog.CustomDialog;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.bean.RedEnvStyle;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.User;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class RedEnvelopeActivity extends GActivity {

	private Button btnRandom, btnEqual, btnSendRedEnv;
	private AudioManager mAudioManager;
	private AudioTrack mAudioTrack;
	private EditText edRedNum, edRedMoney, edWishTxt;
	private RelativeLayout llRecharge, llRedEnvType;
	private TextView tvBalance, tvRedEnterMoney, tvRedMoneyHit, tvRuleTip,
			tvRedEnvType;
	private Context mContext;
	/**
	 * Starts as the profile's space id and is replaced when a space is picked; a value of 0 blocks
	 * sending in onClick.
	 */
	private int spaceId;
	private String spaceName;
	/**
	 * Both channel ids read the same "id" extra, so they start equal; closeSendPage compares them
	 * to see whether the user switched channels.
	 */
	@InjectExtra(optional = true, value = "id")
	private int channelid = 0;
	@InjectExtra(optional = true, value = "id")
	private int channeloldid = 0;
	@InjectExtra(optional = true, value = "name")
	private String channelname = "";
	/**
	 * When 1, closeSendPage always opens the channel page instead of returning a result.
	 */
	@InjectExtra(optional = true, value = "from")
	private int from = 0;

	/**
	 * Rebound in onCreate to the address view, so it ends up showing the space name, while
	 * tv_channel keeps the channel label.
	 */
	@InjectView(R.id.tv_channel)
	private TextView mTvAddress;

	@InjectView(R.id.tv_channel)
	private TextView tv_channel;

	private SSpace space;

	private User user;

	/**
	 * Wallet balance divided by 100, e.g. 12345 becomes 123.45; it stays 0 until getWallet
	 * succeeds, so amount checks report a low balance before then.
	 */
	private float totalMoeny = 0;
	/**
	 * Bounds for one envelope's share: the average in RANDOM mode, the typed amount in EQUAL mode.
	 */
	private float maxMoeny = 200;
	private float minMoeny = 0.01f;

	private List<RedEnvStyle> mRedEnvStyle;

	/**
	 * Cap on the whole amount charged in one send, in the same unit as totalMoeny.
	 */
	private float maxAllMoeny = 5000;

	/**
	 * Allowed envelope count, inclusive at both ends.
	 */
	private int maxCountNum = 100;
	private int minCountNum = 1;

	/**
	 * RANDOM means the amount field holds the total; EQUAL means it holds each envelope's amount
	 * and the total is amount times count.
	 */
	private EnvType RedEnvType = EnvType.RANDOM;

	/**
	 * Sent as styleId; it stays 1 until a style list loads or the user picks a style.
	 */
	private int edWishTxtid = 1;
	
	/**
	 * Last results of the text watchers; isMoney is only recomputed while the count is valid.
	 */
	boolean isCount = false;
	boolean isMoney = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenv);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mContext = this;
		spaceId = Config.getInstance(this).getUser().getUserProfile()
				.getSpaceId();
		// Shows an injected channel name first; excChannelInfi then fills in a missing channel id
		// or name asynchronously.
		valueChannelText();
		excChannelInfi();
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvAddress.setText(Config.getInstance(this).getUser().getUserProfile()
				.getSpace());
		llRecharge = (RelativeLayout) findViewById(R.id.llRecharge);
		tvRedEnvType = (TextView) super.findViewById(R.id.tvRedEnvType);
		llRedEnvType = (RelativeLayout) super.findViewById(R.id.llRedEnvType);
		edWishTxt = (EditText) super.findViewById(R.id.edWishTxt);
		edRedNum = (EditText) super.findViewById(R.id.edRedNum);
		edRedNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit reruns both checks, because the money rules depend on the count and the
				// count rules show the preview.
				isCount = checkCountEditRule();
				if (isCount) {
					isMoney = checkMoneyEditRule();
				}

			}
		});
		edRedMoney = (EditText) super.findViewById(R.id.edRedMoney);
		edRedMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isCount = checkCountEditRule();
				if (isCount) {
					isMoney = checkMoneyEditRule();
				}
			}
		});
		tvBalance = (TextView) super.findViewById(R.id.tvBalance);
		tvRedEnterMoney = (TextView) super.findViewById(R.id.tvRedEnterMoney);
		tvRedMoneyHit = (TextView) super.findViewById(R.id.tvRedMoneyHit);
		tvRuleTip = (TextView) super.findViewById(R.id.tvRuleTip);
		btnSendRedEnv = (Button) super.findViewById(R.id.btnSendRedEnv);
		llRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startRecharge();
			}
		});
		btnRandom = (Button) super.findViewById(R.id.btnRandom);
		btnRandom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickRandom();
			}
		});

		btnEqual = (Button) super.findViewById(R.id.btnEqual);
		btnEqual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickEqual();
			}
		});
		llRedEnvType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWishChoiceDialog(mRedEnvStyle);
			}
		});

		// Wallet and style lists load asynchronously; validation uses the 0 balance until the
		// wallet arrives.
		getWallet();
		getRedEnvStyle();
		// RedEnvType already defaults to RANDOM, so this only marks the random button and sets the
		// total hint without touching the fields.
		onClickRandom();
		checkPayBtn();
	}

	private void startRecharge() {
		startActivityForResult(new Intent(this, Charge.class),
				4101);
	}

	/**
	 * Refreshes the preview label from the raw fields; an unparsable count stays 0. In EQUAL mode
	 * an amount of 2.5 with count 4 shows ¥10.00, and an empty count shows ¥0.00 because 2.5 × 0 =
	 * 0.
	 */
	private void calculateMoney() {
		int count = 0;
		String txt = edRedNum.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			count = 0;
		} else {
			try {
				count = Integer.parseInt(txt);
			} catch (Exception e) {

			}
		}
		String inputMoney = edRedMoney.getText().toString();
		if (TextUtils.isEmpty(inputMoney)) {
			tvRedEnterMoney.setText("¥0.00");
		} else {
			float total = getReaEnvMoney();
			if (total <= 0) {
				tvRedEnterMoney.setText("¥0.00");
			} else {
				if (RedEnvType == EnvType.RANDOM) {
					tvRedEnterMoney.setText("¥" + fromatTo2(total));
				} else if (RedEnvType == EnvType.EQUAL) {
					float temp = total * count;
					tvRedEnterMoney.setText("¥" + fromatTo2(temp));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so sendPay sees a pay password set in another screen.
		user = Config.getInstance(this).getUser();
	}

	public void getWallet() {
		Biz.getWallet(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// The whole response is mapped onto Wallet with fastjson; server errors are
				// ignored and the balance label stays as it was.
				Wallet wallet = JSON.parseObject(json.toString(), Wallet.class);

				updateWallet(wallet);
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(RedEnvelopeActivity.this, msg);
			}
		}, null);
	}
	
	public void getRedEnvStyle() {
		Biz.getRedEnvStyleList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// A missing "list" key yields an empty list, and the first style then provides the
				// wish hint and styleId.
				mRedEnvStyle = JSON.parseArray(json.optString("list", "[]"), RedEnvStyle.class);
				if (mRedEnvStyle != null && mRedEnvStyle.size() > 0) {
					setWishTxtValue(mRedEnvStyle.get(0));
				}
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(mContext, msg);
			}
		}, null);
	}

	protected void updateWallet(Wallet wallet) {
		if (wallet != null) {
			totalMoeny = (wallet.getBalance() / 100.0f);
			// The label shows the float's default text, e.g. 123.45 or 50.0, not a two-decimal
			// format.
			tvBalance.setText(totalMoeny + "");
		} else {
			tvBalance.setText("0");
		}
	}

	private void onClickRandom() {
		switchRedEnv(EnvType.RANDOM);
	}

	private void onClickEqual() {
		switchRedEnv(EnvType.EQUAL);
	}

	/**
	 * Send requires a channel id above 0 and a nonzero space; any other id falls through to
	 * GActivity's handler.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_Channel:
			Intent intent = new Intent(this, ChannelSelectorActivity.class);
			startActivityForResult(intent, 131077);
			break;
		case R.id.ll_address:
			Intent intents = new Intent(this, Space.class);
			startActivityForResult(intents, 131076);
			break;
		case R.id.btnSendRedEnv:
			if (channelid <= 0) {
				showTost(R.string.select_channel);
			}else if(spaceId == 0){
				showTost(R.string.select_space);
			}else {
				sendPay();
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Locale.US keeps a dot separator, so startPay can parse the result back with Float.valueOf.
	 */
	private String fromatTo2(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private String formatTo0(float value) {
		// Rounds to a whole number; pay uses it for hundredths, e.g. 12.34f × 100 is about
		// 1233.9999 and becomes "1234".
		return String.format("%.0f", value);
	}

	public void showRuleTip(int res) {
		showRuleTip(getString(res));
	}

	/**
	 * Only one tip is shown; whichever check writes last wins, so the money check's message
	 * usually replaces the count check's.
	 */
	public void showRuleTip(String text) {
		if (TextUtils.isEmpty(text)) {
			tvRuleTip.setVisibility(View.GONE);
			tvRuleTip.setText("");
		} else {
			tvRuleTip.setText(text);
			tvRuleTip.setVisibility(View.VISIBLE);
		}
	}

	private void sendPay() {
		User user = Config.getInstance(this).getUser();
		// Without a pay password the PayPassword screen opens, and its OK result (4104) calls
		// sendPay again.
		if (!user.isHadPayPassword()) {
			{
				Intent intent = new Intent(this, PayPassword.class);
				intent.putExtra("act", 0);
				startActivityForResult(intent, 4104);
			}
		} else {
			startPay();
		}
	}

	/**
	 * Returns true only for a count from 1 to 100. An empty count still runs the money check so
	 * the tip and preview match the amount alone. A non-numeric count is read as 0 by
	 * getReaEnvCount, so the minimum-count tip replaces its format message.
	 */
	private boolean checkCountEditRule() {
		calculateMoney();
		boolean isFlag = false;
		showRuleTip("");
		String txt = edRedNum.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			showRuleTip("");
			checkMoneyEditRule();
		} else {
			try {
				int count = getReaEnvCount();
				if (count < minCountNum) {
					String str = getString(R.string.redenv_mininputnum,
							minCountNum);
					showRuleTip(str);
				} else if (count > maxCountNum) {
					String str = getString(R.string.redenv_maxinputnum,
							maxCountNum);
					showRuleTip(str);
				} else {
					isFlag = true;
					showRuleTip("");
					checkPayBtn();
				}
			} catch (Exception e) {
				showRuleTip(R.string.money_format_error);
			}
		}
		return isFlag;
	}

	/**
	 * Returns true only when the amount fits. RANDOM: total 1000 with count 4 passes the balance
	 * and cap checks only if the balance allows, then its average 250 exceeds 200 and fails; with
	 * no count, only balance and cap apply. EQUAL: 2.5 per envelope with count 4 charges 10, which
	 * is checked against balance and cap, and then 2.5 is checked against the per-envelope bounds.
	 */
	private boolean checkMoneyEditRule() {
		calculateMoney();
		boolean isFlag = false;
		int count = 0;
		String txt = edRedNum.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			count = 0;
			showRuleTip("");
		} else {
			try {
				count = Integer.parseInt(edRedNum.getText().toString());
			} catch (Exception e) {
				showRuleTip(R.string.money_format_error);
			}
		}
		String inputMoney = edRedMoney.getText().toString();
		if (TextUtils.isEmpty(inputMoney)) {
			showRuleTip("");
		} else {
			try {
				float total = getReaEnvMoney();
				if (total <= 0) {
					showRuleTip(R.string.redenv_inputmoneyshit);
				} else {
					if (RedEnvType == EnvType.RANDOM) {
						if (total > totalMoeny) {
							showRuleTip(R.string.balance_less);
						} else if (total > maxAllMoeny) {
							String s = getString(R.string.balance_max,
									(int) maxAllMoeny + "");
							showRuleTip(s);
						} else if (count > 0) {
							count = count <= 0 ? 1 : count;
							{
								float tempTotal = total / count;
								if (tempTotal > maxMoeny) {
									String s = getString(
											R.string.redenv_maxinputmoneyrelehitequle,
											(int) maxMoeny + "");
									showRuleTip(s);
								} else if (tempTotal < minMoeny) {
									String s = getString(
											R.string.redenv_mininputmoneyrelehitequle,
											minMoeny + "");
									showRuleTip(s);
								} else {
									showRuleTip("");
									isFlag = true;
								}
							}
						} else {
							showRuleTip("");
							isFlag = true;
						}
					} else if (RedEnvType == EnvType.EQUAL) {
						// An empty count counts as one envelope, so the balance check still
						// applies to the typed amount.
						count = count <= 0 ? 1 : count;
						float tempTotalTotal = total * count;
						if (tempTotalTotal > totalMoeny) {
							 showRuleTip(R.string.balance_less);
						} else if (tempTotalTotal > maxAllMoeny) {
							String s = getString(R.string.balance_max,
									(int) maxAllMoeny + "");
							showRuleTip(s);
						} else {
							float tempTotal = total;
							if (tempTotal > maxMoeny) {
								String s = getString(
										R.string.redenv_maxinputmoneyrelehitequle,
										(int) maxMoeny + "");
								showRuleTip(s);
							} else if (tempTotal < minMoeny) {
								String s = getString(
										R.string.redenv_mininputmoneyrelehitequle,
										minMoeny + "");
								showRuleTip(s);
							} else {
								showRuleTip("");
								isFlag = true;
							}
						}
					}
				}
			} catch (Exception e) {
				showRuleTip(R.string.money_format_error);
			}
		}
		// Runs on every path, including after a parse error.
		checkPayBtn();
		return isFlag;
	}

	/**
	 * Returns 0 for an empty or unparsable count, showing the format tip in the latter case.
	 */
	private int getReaEnvCount() {
		int count = 0;
		String txt = edRedNum.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			showRuleTip("");
		} else {
			try {
				count = Integer.parseInt(txt);
			} catch (Exception e) {
				showRuleTip(R.string.money_format_error);
			}
		}
		return count;
	}

	/**
	 * Returns 0 for an empty or unparsable amount without showing a tip.
	 */
	private float getReaEnvMoney() {
		float total = 0;
		String inputMoney = edRedMoney.getText().toString();
		if (TextUtils.isEmpty(inputMoney)) {
			total = 0;
		} else {
			try {
				total = Float.parseFloat(inputMoney);
			} catch (Exception e) {
			}
		}
		return total;
	}

	private void checkPayBtn() {
	}

	private static enum EnvType {
		RANDOM, EQUAL
	}

	/**
	 * Picking the current mode only refreshes the buttons and hint. Switching converts the amount
	 * so the charged total stays the same: RANDOM 10 with count 4 becomes EQUAL 2.50, and back
	 * again gives 10.00. An amount below 0.01 clears the field.
	 */
	private void switchRedEnv(EnvType type) {
		if (RedEnvType == type) {
			if (type == EnvType.RANDOM) {
				btnRandom.setSelected(true);
				btnEqual.setSelected(false);
				tvRedMoneyHit.setText(R.string.redenv_moneytotalhit);
			} else if (type == EnvType.EQUAL) {
				btnRandom.setSelected(false);
				btnEqual.setSelected(true);
				tvRedMoneyHit.setText(R.string.redenv_moneysinglehit);
			}
		} else {
			int count = 0;
			if (!TextUtils.isEmpty(edRedNum.getText().toString())) {
				try {
					count = Integer.parseInt(edRedNum.getText().toString());
				} catch (Exception e) {
				}
			}
			float total = 0;
			if (!TextUtils.isEmpty(edRedMoney.getText().toString())) {
				try {
					total = Float.parseFloat(edRedMoney.getText().toString());
				} catch (Exception e) {
				}
			}
			if (type == EnvType.RANDOM) {
				btnRandom.setSelected(true);
				btnEqual.setSelected(false);
				tvRedMoneyHit.setText(R.string.redenv_moneytotalhit);
				total = total * (count > 0 ? count : 1);
			} else if (type == EnvType.EQUAL) {
				btnRandom.setSelected(false);
				btnEqual.setSelected(true);
				tvRedMoneyHit.setText(R.string.redenv_moneysinglehit);
				total = total / (count > 0 ? count : 1);
			}
			// Set before setText, because setText fires the text watchers, and they must validate
			// with the new mode.
			RedEnvType = type;
			if (total < minMoeny) {
				edRedMoney.setText("");
			} else {
				edRedMoney.setText(fromatTo2(total));
			}
			if (count <= 0) {
				edRedNum.setText("");
			} else {
				edRedNum.setText(count + "");
			}
		}
	}

	/**
	 * Validates again before charging. The charged total is rounded to two decimals; in EQUAL mode
	 * count times amount is used, e.g. 3 × 0.333 becomes 1.00.
	 */
	private void startPay() {
		if (checkCountEditRule() && checkMoneyEditRule()) {
			int count = getReaEnvCount();
			float total = getReaEnvMoney();
			if (count > 0 && count <= maxCountNum && total >= minMoeny
					&& total <= maxAllMoeny) {
				if (RedEnvType == EnvType.RANDOM) {
					showDialog(Float.valueOf(fromatTo2(total)).floatValue(), count);
				} else {
					showDialog(Float.valueOf(fromatTo2(count * total)).floatValue(), count);
				}
			} else {
				showTost(R.string.money_format_error);
			}
		} else {
			showTost(R.string.money_format_error);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch; OK passes the typed password to
	 * pay. The amount is set after show.
	 */
	private void showDialog(final float total, final int count) {
		final CustomDialog customDialog = new CustomDialog(this,
				R.style.ppw_mystyle, R.layout.ppw_customdialog);
		CustomDialog.InputDialogListener inputDialogListener = new CustomDialog.InputDialogListener() {

			@Override
			public void onOK(String contents) {
				pay(contents, total, count + "");
			}

			@Override
			public void onCancel() {
				customDialog.dismiss();
			}

			@Override
			public void onForgent() {
				startFindPassword();
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.setCancelable(false);
		customDialog.show();
		customDialog.setMoney(total);
	}

	/**
	 * The first button only dismisses; the second also closes the activity.
	 */
	protected void cancelPayDialog() {
		final GNormalDialog dialog = new GNormalDialog(this);
		dialog.content(
				getResources().getString(R.string.surepay_cannel)).show();

		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				finshMy();
			}
		});

	}

	public void finshMy() {
		finish();
	}

	public void startFindPassword() {
		Intent intent = new Intent(this, FindPayPassword.class);
		startActivity(intent);
	}

	protected void pay(String password, final float total, final String count) {
		// Falls back from the typed wish to the style hint, then to a string resource.
		String WishTxt = edWishTxt.getText().toString();
		if (TextUtils.isEmpty(WishTxt)) {
			WishTxt = edWishTxt.getHint().toString();
			if (TextUtils.isEmpty(WishTxt)) {
				WishTxt = getString(R.string.redenv_inputwishhit);
			}
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The server gets the amount in hundredths and the count as text; the password is sent
		// only as its MD5 hash.
		params.put("totalMoney", formatTo0(total * 100));
		params.put("totalNum", count);
		params.put("password", Md5Util.md5(password));
		params.put("content", WishTxt);
		// Type code 1 is random split, 2 is equal split.
		if (RedEnvType == EnvType.RANDOM) {
			params.put("type", "1");
		} else if (RedEnvType == EnvType.EQUAL) {
			params.put("type", "2");
		}
		params.put("styleId", edWishTxtid+"");
		params.put("channelId", channelid + "");
		params.put("spaceId", spaceId + "");
		Biz.getRedEnvCreateList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				final int id = json.optInt("id");
				final String shareUrl = json.optString("shareUrl");
				// Only a positive id counts as success; the follow-up is posted through mHandler
				// to run on its thread.
				if (id > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							sendReaEnvSuccess(shareUrl, id, total + "");
						}
					});
					
				}
			}

			@Override
			public void onError(String msg) {
				
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(RedEnvelopeActivity.this, msg);
			}
		}, params);
	}
	
	/**
	 * Scales by 100 with BigDecimal; the float is first widened to double, so its binary value,
	 * not the typed decimal, is scaled.
	 */
	public static String changeY2F(float amount){
        return BigDecimal.valueOf(amount).multiply(new BigDecimal(100)).toPlainString();
	}
	
	/**
	 * With a share URL the share sheet opens; the title embeds money as float text, e.g. "10.0".
	 * Without a URL the page closes at once.
	 */
	private void sendReaEnvSuccess(String shareUrl, int id , String money) {
		if (!TextUtils.isEmpty(shareUrl)) {
			String content = edWishTxt.getText().toString();
			if (TextUtils.isEmpty(content)) {
				content = edWishTxt.getHint().toString();
			}
			String title = getString(R.string.share_title1, "" + money );
			showpop(id, title, content, shareUrl);
		}else {
			finishMe();
		}
	}
	
	private void finishMe() {
		Toast.makeText(RedEnvelopeActivity.this, "发送红包成功", Toast.LENGTH_SHORT).show();
		closeSendPage();
	}
	
	/**
	 * If the channel was never changed and the caller is not from == 1, a result goes back to the
	 * caller; otherwise the channel page opens, CLEAR_TOP removing activities above an existing
	 * instance. Both paths finish this activity.
	 */
	public void closeSendPage () {
		if(channelid == channeloldid && from != 1){
			setResult(RESULT_OK);
		}else {
			Intent intent = new Intent(this, ChannelSpaceInfo.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("channelid", channelid);
			intent.putExtra("channelName", channelname);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK is handled. 4104 is not part of the else-if chain below, so it is tested
		// on its own.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4104) {
				sendPay();
			}
			// After a recharge the balance is refreshed, and a user still without a pay password
			// is sent to set one.
			if (requestCode == 4101) {
				getWallet();
				User user = Config.getInstance(this).getUser();
					if (!user.isHadPayPassword()) {
						{
							Intent intents = new Intent(this, PayPassword.class);
							intents.putExtra("act", 0);
							startActivityForResult(intents, 4104);
						}
					} 
			} else if (requestCode == 131076) {
				// Extras may be missing; the space is only replaced when a space object comes
				// back.
				space = intent.getExtras() == null ? null : (SSpace) intent
						.getExtras().get("space");
				if (space != null) {
					spaceName = space.getSpaceName();
					spaceId = space.getSpaceId();
					mTvAddress.setText(spaceName);
				}
			} else if (requestCode == 131077 
					&& intent.getExtras() != null) {
				final int id = intent.getExtras().getInt("channelid", 0);
				final String name = intent.getExtras()
						.getString("channelname");
				// A zero or missing channel id keeps the current channel.
				if (id > 0) {
					channelid = id;
					channelname = name;
					String str = getString(R.string.send_channel,
							channelname);
					tv_channel.setText(str);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	/**
	 * A null or empty list shows nothing. Item 0 starts selected, and ButtonOnClick keeps the
	 * latest selection until a button is pressed.
	 */
	private void showWishChoiceDialog(final List<RedEnvStyle> data) {
		ButtonOnClick mButtonOnClick = new ButtonOnClick(data, 0);
		if (data != null && data.size() > 0) {
			int len = data.size();
			String[] item = new String[len];
			for (int i = 0; i < len; i++) {
				RedEnvStyle sytle = data.get(i);
				item[i] = sytle.getName();
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.selectspace)
					.setSingleChoiceItems(item, 0, mButtonOnClick)
					.setPositiveButton(R.string.ensure, mButtonOnClick)
					.setNegativeButton(R.string.cancel1, mButtonOnClick).show();
		} else {
			return;
		}

	}

	private class ButtonOnClick implements DialogInterface.OnClickListener {

		private int index;
		private List<RedEnvStyle> item;

		public ButtonOnClick(List<RedEnvStyle> item, int index) {
			this.index = index;
			this.item = item;
		}

		/**
		 * A non-negative which is a list index, so the selection is only remembered; negative
		 * values are the dialog button constants.
		 */
		public void onClick(DialogInterface dialog, int which) {
			// A list item was chosen; otherwise a button was pressed
			if (which >= 0) {
				index = which;
			} else {
				if (which == Dialog.BUTTON_POSITIVE) {
					if (index >= 0 && index < item.size()) {
						RedEnvStyle style  = item.get(index);
						if (style != null) {
							edWishTxt.setText("");
							// A chosen style fills the text itself, while setWishTxtValue only
							// sets the hint.
							edWishTxt.setText(style.getDefault_content());
							edWishTxtid = style.getId();
							tvRedEnvType.setText(style.getName());
						}
					} else {
						Toast.makeText(mContext, R.string.modfierror,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	
	/**
	 * Clears the text so the first style's default shows as a hint, which pay falls back to when
	 * the field is left empty.
	 */
	private void setWishTxtValue(RedEnvStyle style) {
		if (style != null) {
			edWishTxt.setText("");
			edWishTxt.setHint(style.getDefault_content());
			edWishTxtid = style.getId();
			tvRedEnvType.setText(style.getName());
		}
	
	}
	
	/**
	 * The window's y is set to the screen height; setLayout(-1, -2) makes it full width and
	 * wrap-content height. Cancelling or tapping any share icon closes the page through finishMe.
	 */
	private void showpop(final int id,final String title,final String content,final String url) {
		Dialog isHome = new Dialog(this, R.style.MessageDialog);
		Window mWindow = isHome.getWindow();
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(this);
		mParams.x = 0;
		mParams.y = wh[1];
		mWindow.setAttributes(mParams);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_detailredenv_pop, null);
		isHome.setContentView(root);
		isHome.setCancelable(true);
		isHome.setCanceledOnTouchOutside(true);
		isHome.getWindow().setLayout(-1, -2);
		((TextView) root.findViewById(R.id.tvName))
				.setText(R.string.share_dalg_title);
		isHome.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finishMe();
			}
		});
		isHome.show();
		root.findViewById(R.id.ivWeChat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The share sheet is shown and finishMe runs right away without waiting
						// for the share result.
						shareTo("Wechat", id, title, content, 
								"http://images.example/server/hongbao/share/hongbao_default_share.jpg", url);
						finishMe();
					}
				});
		root.findViewById(R.id.ivWeChatMoments).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareTo("WechatMoments", id, title, content, 
								"http://images.example/server/hongbao/share/hongbao_default_share.jpg", url);
						finishMe();
					}
				});
		root.findViewById(R.id.ivWeibo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareTo("SinaWeibo", id, title, content, 
								"http://images.example/server/hongbao/share/hongbao_default_share.jpg", url);
						finishMe();
					}
				});
	}
	
	/**
	 * Utils builds the final link from the server's share URL and the envelope id;
	 * setSilent(false) shows the share editor.
	 */
	private void shareTo(String platform, int id, String title,
			String content, String headurl,
			String shareUrl) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		// 分享文本
		oks.setText(content);
		oks.setImageUrl(headurl);
		String sUrl = Utils.shareForRedEnvTimeMessage(
				shareUrl, id);
		oks.setUrl(sUrl);
		oks.setPlatform(platform);
		oks.setSilent(false);
		oks.show(this);
	}
	
	/**
	 * Returns {widthPixels, heightPixels} from the default display.
	 */
	private int[] getDeviceWH(Context context) {
		int[] wh = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels; // 宽度
		int h = dm.heightPixels; // 高度
		wh[0] = w;
		wh[1] = h;
		return wh;
	}
	
	
	/**
	 * Leaves the label unchanged when no name is known.
	 */
	private void valueChannelText() {
		if(!TextUtils.isEmpty(channelname)){
			String str = getString(R.string.send_channel, channelname);
			tv_channel.setText(str);
		}
	}
	
	/**
	 * With no channel id, the first followed channel is used, otherwise the first created one; if
	 * neither list has one, the id stays 0 and sending is blocked. Both ids are set equal, so
	 * closeSendPage returns a result. With an id but no name, only the name is fetched.
	 */
	private void excChannelInfi() {
		if (channelid <= 0) {
			PostsManager.AsynChannelList(this, new PostsManager.OnChannelLister() {

				@Override
				public void onSccuess(MyChannelInfo channel) {
					if (channel.getAttention() != null && channel.getAttention().size() > 0) {
						channelid = channel.getAttention().get(0).getId();
						channeloldid = channel.getAttention().get(0).getId();
						channelname = channel.getAttention().get(0).getName();
					} else if(channel.getCreateList() != null && channel.getCreateList().size() > 0) {
						channelid = channel.getCreateList().get(0).getId();
						channeloldid = channel.getCreateList().get(0).getId();
						channelname = channel.getCreateList().get(0).getName();
					}
					valueChannelText();
				}

				@Override
				public void onError() {
				}
			});
		} else {
			if(TextUtils.isEmpty(channelname)){
				PostsManager.AsynChannelInfo(this, channelid, new PostsManager.OnChannelItemLister() {
					
					@Override
					public void onSccuess(ChannelInfo channel) {
						channelname = channel.getName();
						valueChannelText();
					}
					
					@Override
					public void onError() {
					}
				});
			} else {
				valueChannelText();
			}
		}
	}
}
