/*
 * Checkout screen: it lists the cart entries passed in the intent, sums their final prices, and
 * loads the wallet balance to decide whether the pay button is enabled. Paying first checks the
 * receiving address and makes sure a payment password exists. It then creates an order on the
 * server (unless one was passed in) and removes the ordered goods from the stored cart. Last, it
 * asks for the password in a dialog and sends the payment. Prices are integers shown divided by
 * 100; updateOrder fills the two totals that updateWallet, the dialog and both server requests
 * read.
 */
package com.seldator.space.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amberwhitesky.dialog.CustomDialog;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Address;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.CartNum;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.OrderNo;
import com.seldator.space.bean.User;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ConfirmOrder extends GActivity {

	@InjectView(R.id.llList)
	private LinearLayout llList;
	@InjectView(value = R.id.tvName)
	private TextView tvName;
	@InjectView(value = R.id.tvAddress)
	private TextView tvAddress;
	@InjectView(value = R.id.tvBalance)
	private TextView tvBalance;
	@InjectView(value = R.id.tvTotal)
	private TextView tvTotal;
	@InjectView(R.id.tvBalance1)
	private TextView tvBalance1;
	@InjectView(R.id.tvCardTitle)
	private TextView tvCardTitle;
	@InjectView(R.id.btnPay)
	private Button btnPay;

	/**
	 * Reloaded from Config on every onResume so that an address edited in MyAddress shows when the
	 * user comes back.
	 */
	private User user;
	@InjectExtra(optional = true, value = "goods")
	private List<CartNum> goods;
	/**
	 * When supplied, checkout skips order creation and goes straight to the password dialog; it is
	 * also set after a successful createOrder, so a cancelled payment retried later reuses the
	 * same order.
	 */
	@InjectExtra(optional = true, value = "orderno")
	private OrderNo orderno = null;
	/**
	 * A value of 1 stops the cancel path from opening MyOrder before this screen closes.
	 */
	@InjectExtra(optional = true, value = "from")
	private int from;
	@InjectView(R.id.tvBalance2)
	private ImageView tvBalance2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		// Set before anything else so the caller receives RESULT_OK however this screen is closed.
		this.setResult(Activity.RESULT_OK);

		// Both the insufficient-balance text and its icon open recharge; the result comes back
		// under request code 0x1005.
		tvBalance1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecharge();
			}
		});
		tvBalance2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecharge();
			}
		});
		// Re-read explicitly from the serializable extra with an unchecked cast, then rendered
		// before the asynchronous wallet request so the totals exist when its reply is compared
		// against them.
		goods = (List<CartNum>) getIntent().getSerializableExtra("goods");
		updateOrder(goods);
		getWallet();
	}

	private void startRecharge() {
		startActivityForResult(new Intent(this, Charge.class), 0x1005);
	}

	protected void onResume() {
		super.onResume();
		user = Config.getInstance(this).getUser();
		// An empty address string shows the edit prompt; otherwise the first row is "name, phone"
		// and the second is "address room".
		if ("".equals(user.getUserProfile().getReceivingAddress().getReceivingAddress())) {
			tvName.setText(R.string.order_edit_address);
			tvAddress.setText("");
		} else {
			String upRow = user.getUserProfile().getReceivingAddress().getName() + ", "
					+ user.getUserProfile().getReceivingAddress().getPhoneNum();
			String downRow = user.getUserProfile().getReceivingAddress().getReceivingAddress() + " "
					+ user.getUserProfile().getReceivingAddress().getRoomNum();
			tvName.setText(upRow);
			tvAddress.setText(downRow);
		}
	}

	/**
	 * Rebuilds one row per cart entry and computes both totals; null or empty input returns early
	 * and leaves the previous rows and totals untouched.
	 */
	protected void updateOrder(List<CartNum> goods) {
		if (goods == null || goods.size() <= 0)
			return;

		// Clearing rows and resetting both totals keeps repeated calls from doubling the list or
		// the sum.
		llList.removeAllViews();
		totalMoeny = 0;
		mtotalMoeny = 0;
		for (int i = 0; i < goods.size(); i++) {
			CartNum cartNum = goods.get(i);
			Goods g = cartNum.getGoods();
			View v = mInflater.inflate(R.layout.view_myorder_item_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvOriginPrice = (TextView) v.findViewById(R.id.tvOriginPrice);
			tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
			TextView tvNum = (TextView) v.findViewById(R.id.tvNum);

			Env.setPicIcon(iv, g.getIcon());
			tvName.setText(g.getName());

			// The original price is divided as a float, so 1999 is shown as ￥19.99 under a
			// strike-through.
			final String tempStr = getString(R.string.order_org_price, "￥" + g.getPrice().getOriginalPrice()
					/ (float) 100);
			tvOriginPrice.setText(tempStr);
			String tmpStr = g.getPrice().getLevelShowString();
			// A null level label becomes "" so the word null is not prepended to the price.
			if (TextUtils.isEmpty(tmpStr))
				tmpStr = "";
			String priceTip = tmpStr + "￥" + g.getPrice().getFinalPrice() / (float) 100;

			tvPrice.setText(priceTip);
			tvNum.setText("x" + cartNum.getNum());
			llList.addView(v);
			// Accumulates in undivided units: final price 1250 × 2 plus 300 × 1 gives 2800.
			totalMoeny += g.getPrice().getFinalPrice() * cartNum.getNum();
			final EditText etOrderRemarks = (EditText) v.findViewById(R.id.etOrderRemarks);
			// The tag carries the Goods object so the watcher writes each edit into that object's
			// remark, which checkout later sends as "extra".
			etOrderRemarks.setTag(g);
			etOrderRemarks.setText(g.getOrderRemark());
			etOrderRemarks.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Goods tGood = (Goods) etOrderRemarks.getTag();
					tGood.setOrderRemark(s.toString());
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});
		}
		// The undivided sum (2800) is kept for the server, and the displayed total becomes 28.0.
		mtotalMoeny = totalMoeny;
		totalMoeny = totalMoeny / 100;
		tvTotal.setText("合计:" + totalMoeny);

	}

	/**
	 * Asynchronous; network errors are toasted and other errors are ignored, leaving the pay
	 * button in its previous state.
	 */
	public void getWallet() {
		Biz.getWallet(this, new Biz.Listener() {

			public void onSuccess(JSONObject s) {
				Wallet wallet = JSON.parseObject(s.toString(), Wallet.class);
				updateWallet(wallet);
			}

			public void onNetWorkError(String error) {
				ToastUtils.showShortTost(ConfirmOrder.this, error);
			}

			public void onError(String error) {
			}
		}, null);
	}

	/**
	 * Compares the balance divided by 100 with the displayed total: a balance of 2500 gives 25.0,
	 * which is less than 28.0, so the recharge prompts appear and pay is disabled.
	 */
	protected void updateWallet(Wallet wallet) {
		if (wallet != null) {
			float myBalance = wallet.getBalance() / (float) 100;
			tvBalance.setText(getString(R.string.accoutmeney) + myBalance);
			if (myBalance < totalMoeny) {
				tvBalance1.setVisibility(View.VISIBLE);
				tvBalance1.setText(getString(R.string.moneyno));
				tvBalance2.setVisibility(View.VISIBLE);
				btnPay.setEnabled(false);
			} else {
				tvBalance1.setVisibility(View.GONE);
				tvBalance2.setVisibility(View.GONE);

				btnPay.setEnabled(true);
			}
			// The card line is shown only for a card with a positive id; otherwise the view keeps
			// whatever visibility it already had.
			if (wallet.getCard() != null && wallet.getCard().getId() > 0) {
				wallet.getCard().getMoney();
				tvCardTitle.setVisibility(View.VISIBLE);
				String str = getString(R.string.confirm_pay_cardtitle, wallet.getCard().getName(), wallet.getCard()
						.getMoney().getBanlance());
				tvCardTitle.setText(str);
			}
		} else {
			tvCardTitle.setVisibility(View.INVISIBLE);
			btnPay.setEnabled(false);
		}
	}

	/**
	 * The address row opens MyAddress, the pay button starts pay(), and any other id is passed to
	 * the base activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llAddress:
			startActivity(new Intent(ConfirmOrder.this, MyAddress.class));
			break;
		case R.id.btnPay:
			pay();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Runs checkAddress, then checks the address again and rejects a room number made only of
	 * whitespace, which checkAddress lets through. A user without a payment password is sent to
	 * PayPassword (act 0, request 0x1008), and onActivityResult calls pay() again when that
	 * returns OK.
	 */
	private void pay() {
		if (!checkAddress())
			return;
		User user = Config.getInstance(this).getUser();
		Address addr = user.getUserProfile().getReceivingAddress();
		if (null == addr || TextUtils.isEmpty(addr.getReceivingAddress())) {
			showTost(R.string.editaddress);
		} else {
			if (TextUtils.isEmpty(addr.getRoomNum())) {
				showTost(R.string.err_input_address2);
			} else {
				if (TextUtils.isEmpty(addr.getRoomNum().trim())) {
					showTost(R.string.err_input_address2);
				} else {
					if (!user.isHadPayPassword()) {
						Intent intent = new Intent(this, PayPassword.class);
						intent.putExtra("act", 0);
						startActivityForResult(intent, 0x1008);
					} else {
						checkout();
					}
				}
			}
		}
	}

	/**
	 * Reusing an existing order number prevents a second order being created when payment is
	 * retried.
	 */
	private void checkout() {
		if (orderno != null) {
			showDialog(orderno);
			return;
		}
		JSONArray commodityString = new JSONArray();
		// The loop condition also guards against a null list, in which case an empty array is
		// sent.
		for (int i = 0; goods != null && i < goods.size(); i++) {
			CartNum cartNum = goods.get(i);
			int gid = cartNum.getGoods().getId();
			int num = cartNum.getNum();
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("id", gid);
				jobj.put("num", num);
				jobj.put("extra", cartNum.getGoods() != null ? cartNum.getGoods().getOrderRemark() : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			commodityString.put(jobj);
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("commodityString", commodityString.toString());
		// The total sent is the undivided sum, passed through Utils.formatTo0, both as
		// clientComputeTotal and as extra.
		params.put("clientComputeTotal", Utils.formatTo0(mtotalMoeny));
		params.put("extra", Utils.formatTo0(mtotalMoeny));
		Biz.createOrder(this, new Biz.Listener() {

			public void onSuccess(JSONObject s) {
				orderno = JSON.parseObject(s.toString(), OrderNo.class);
				if (orderno != null) {
					// The ordered goods leave the stored cart as soon as the order exists, before
					// payment is attempted.
					delSbmitCrtGoods();
					showDialog(orderno);
				}
			}

			public void onNetWorkError(String error) {
				ToastUtils.showShortTost(ConfirmOrder.this, error);
			}

			public void onError(String error) {
			}
		}, params);
	}

	/**
	 * Loads the persisted cart, deletes each ordered goods id, and saves the cart back.
	 */
	private void delSbmitCrtGoods() {
		if (goods != null) {
			Cart cart = new Cart();
			cart.load(this);
			for (CartNum cn : goods) {
				cart.delByID(cn.getGoods().getId());
			}
			cart.save(this);
		}
	}

	/**
	 * The dialog cannot be dismissed from outside. OK pays with the entered password, cancel asks
	 * whether to abandon, and forgot opens FindPayPassword; the amount is set after show().
	 */
	private void showDialog(final OrderNo order) {
		final CustomDialog customDialog = new CustomDialog(this, R.style.ppw_mystyle, R.layout.ppw_customdialog);
		CustomDialog.InputDialogListener mInputDialogListener = new CustomDialog.InputDialogListener() {
			public void onOK(String password) {
				// 回调出来的值
				pay(password, order);
			}

			public void onCancel() {
				NormalDialogStyleOne();
			}

			public void onForgent() {
				startFindPassword();
			}
		};
		customDialog.setListener(mInputDialogListener);
		// 把点击dialog布局以外的区域事件取消
		customDialog.setCancelable(false);
		customDialog.show();
		customDialog.setMoney(totalMoeny);
	}

	/**
	 * The first button only dismisses, leaving the user on this screen; the second opens the order
	 * page and closes this activity.
	 */
	protected void NormalDialogStyleOne() {
		final GNormalDialog dialog = new GNormalDialog(this);
		dialog.content(getResources().getString(R.string.surepay_cannel)).show();
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				startOrderPage();
				dialog.dismiss();
			}
		});
	}

	public void finshMy() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Unless the activity was opened with from == 1, MyOrder is opened before finishing.
	 */
	public void startOrderPage() {
		if (from != 1) {
			startActivity(new Intent(ConfirmOrder.this, MyOrder.class));
		}
		finshMy();
	}

	public void startFindPassword() {
		Intent intent = new Intent(ConfirmOrder.this, FindPayPassword.class);
		startActivity(intent);
	}

	/**
	 * The password is sent only as its MD5 hash, with the order id as orderString; the success
	 * handling is posted to mHandler rather than run inside the callback.
	 */
	protected void pay(final String password, final OrderNo order) {
		if (order != null) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("orderString", order.getId());
			params.put("password", Md5Util.md5(password));
			params.put("clientComputeTotal", Utils.formatTo0(mtotalMoeny));
			Biz.pay(this, new Biz.Listener() {

				public void onSuccess(JSONObject s) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							orderSuccess(order);
						}
					});

				}

				public void onNetWorkError(String error) {
					ToastUtils.showShortTost(ConfirmOrder.this, error);
				}

				public void onError(String error) {
				}
			}, params);
		}
	}

	private void orderSuccess(OrderNo orderno) {
		// The total is stored in undivided units on the order that is handed to OrderSuccess.
		orderno.setTotalPrice(mtotalMoeny);
		Intent intent = new Intent(this, OrderSuccess.class);
		intent.putExtra("orderno", orderno);
		startActivity(intent);
		finish();
	}

	/**
	 * Only OK results act. 0x1008 (password set) retries pay(); 0x1005 (recharge) refreshes the
	 * wallet and, if there is still no payment password, opens PayPassword under 0x1008.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x1008) {
				pay();
			}
			if (requestCode == 0x1005) {
				getWallet();
				User user = Config.getInstance(this).getUser();
				if (!user.isHadPayPassword()) {
					data = new Intent(this, PayPassword.class);
					data.putExtra("act", 0);
					startActivityForResult(data, 0x1008);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks a missing user, name, phone, address and room in that order, stopping at the first
	 * failure with its own message. The phone is read from the user, not from the address.
	 */
	private boolean checkAddress() {
		User user = Config.getInstance(this).getUser();
		if (user == null) {
			showTostShort(R.string.rec_address1);
			return false;
		}
		String name = user.getUserProfile().getReceivingAddress().getName();
		if (TextUtils.isEmpty(name)) {
			showTostShort(R.string.rec_address2);
			return false;
		}
		String phone = user.getPhone();
		if (TextUtils.isEmpty(phone)) {
			showTostShort(R.string.rec_address3);
			return false;
		}

		String recAddredd = user.getUserProfile().getReceivingAddress().getReceivingAddress();
		if (TextUtils.isEmpty(recAddredd)) {
			showTostShort(R.string.rec_address4);
			return false;
		}

		String edlAddress = user.getUserProfile().getReceivingAddress().getRoomNum();
		if (TextUtils.isEmpty(edlAddress)) {
			showTostShort(R.string.rec_address5);
			return false;
		}

		return true;
	}

	
	/**
	 * Displayed total after division by 100, compared with the balance; mtotalMoeny holds the
	 * undivided sum sent to the server.
	 */
	private float totalMoeny=0;
	private  float mtotalMoeny = 0;

}
