/*
 * Shows the recharge amounts fetched from the server as checkable tags, lets the user pick one and
 * pays for it through the Alipay SDK. onCreate requests the amount list and, at the same time,
 * starts a background PayTask account check whose outcome lands in supportAlipay and is signalled
 * through mHandler. The charge button goes through getOrderNo, which asks the server for an order
 * for the selected item, then pay, which builds and RSA-signs the order string and runs
 * PayTask.pay on a worker thread. Both worker threads report back through mHandler, which shows
 * the outcome and, on success, finishes with RESULT_OK.
 */
package com.seldator.space.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.seldator.space.Biz;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.Urls;
import com.seldator.space.bean.ChargeItem;
import com.seldator.space.bean.OrderNo;
import com.seldator.space.thirdparty.alipay.PayResult;
import com.seldator.space.thirdparty.alipay.SignUtils;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Charge extends GActivity {


	@InjectView(R.id.flContainer)
	private FlowLayout flContainer;
	@InjectView(R.id.tvHint)
	private TextView tvHint;
	@InjectView(R.id.tvTop)
	private TextView tvTop;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the result string from the pay thread, and
	 * SDK_CHECK_FLAG signals that the account check has finished.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * The checked amount tag, or null until the user taps one; its view tag holds the ChargeItem
	 * whose id and amount are used for the order and the payment.
	 */
	private CheckedTextView selected = null;
	/**
	 * Written by the check thread; it stays false until that thread finishes, so a tap on charge
	 * before then shows the not-installed toast.
	 */
	private boolean supportAlipay = false;

	/**
	 * Created on the main thread, so the worker threads post here to touch the UI and to finish
	 * the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay, which PayResult splits into
				// status and result.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				System.out.println(resultInfo);
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Charge.this, "支付成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the launching screen that the recharge completed.
					setResult(RESULT_OK);
					finish();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Charge.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(Charge.this,  R.string.noinstallalipay, Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(Charge.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG:
				// Only the negative outcome is reported; a successful check shows nothing.
				if(!supportAlipay){
					showTost(R.string.noinstallalipay);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		// The response carries userInfo text for the header and a list array of amounts; no
		// parameter table is passed.
		Biz.getListForRechange(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				String userinfo = json.optString("userInfo", "");
				tvTop.setText(userinfo);
				// A missing list falls back to "[]", so the parsed list is empty and no tags are
				// added.
				List<ChargeItem> items = JSON.parseArray(json.optString("list", "[]"), ChargeItem.class);
				addItems(items);
			}
			
			@Override
			public void onError(String msgCode) {
				
			}
			
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(Charge.this, msg);
			}
		}, null);
		// The account check runs alongside the list request, and neither waits for the other.
		checkAlipay();
	}

	protected void addItems(List<ChargeItem> items) {
		for (int i = 0; items != null && i < items.size(); i++) {
			addItem(items.get(i));
		}
	}

	private void addItem(final ChargeItem tag) {
		// Inflated without a parent, so the margin layout params are set by hand below.
		final CheckedTextView tv = (CheckedTextView) mInflater.inflate(R.layout.view_tag, null);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins are 10dp converted to pixels; at density 2.0 each one is 20px.
		lp.rightMargin = (int) (10 * Env.density);
		lp.topMargin = (int) (10 * Env.density);
		tv.setLayoutParams(lp);
		// Amounts are stored in hundredths and shown as a float; num 5000 is shown as "50.0".
		tv.setText("" + tag.getNum() / 100.0f);
		// The ChargeItem travels with the view, so getOrderNo and pay can read it back from
		// selected.
		tv.setTag(tag);
		flContainer.addView(tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckedTextView tv = (CheckedTextView) v;
				// Keeps the choice single: the previous tag is unchecked and recoloured before the
				// tapped one is checked.
				if (selected != null) {
					selected.setChecked(false);
					selected.setTextColor(getResources().getColor(R.color.textcolor));
				}
				tv.setChecked(true);
				tv.setTextColor(getResources().getColor(R.color.white));
				selected = tv;
				tvHint.setText("选中充值面额" + (tag.getNum() / 100.0f) + "，充值后为" + tag.getAffect() + "星会员");
			}
		});
		flContainer.requestLayout();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCharge:
			getOrderNo();
			break;
		case R.id.btnDetail:
			startActivity(new Intent(this, ChargeDetail.class));
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * The checks run in order, account support first and then a selection; an order is requested
	 * only when both pass.
	 */
	private void getOrderNo() {
		if(!supportAlipay){
			showTost(R.string.noinstallalipay);
		} else if (selected == null) {
			showTost(R.string.selectpaymenty);
		} else {
			// The order body is a one-element JSON array {id, num: 1}, one unit of the chosen
			// item, sent as commodityString.
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			try {
				json.put("id", ((ChargeItem) selected.getTag()).getId());
				json.put("num", 1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			array.put(json);
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("commodityString", array.toString());
			// clientComputeTotal is the amount still in hundredths, formatted by Utils.formatTo0.
			params.put("clientComputeTotal", Utils.formatTo0(((ChargeItem) selected.getTag()).getNum()));
			Biz.createOrder(Charge.this, new Biz.Listener() {

				@Override
				public void onSuccess(JSONObject json) {
					// The whole response object is mapped onto OrderNo, whose id becomes
					// out_trade_no in getOrderInfo.
					OrderNo no = JSON.parseObject(json.toString(), OrderNo.class);
					pay(no);
				}

				@Override
				public void onNetWorkError(String msg) {
					ToastUtils.showShortTost(Charge.this, msg);
				}

				@Override
				public void onError(String msgCode) {

				}
			}, params);
		}
	}

	/**
	 * Reads selected again, so the tag that is checked when the order response arrives is the one
	 * that gets charged.
	 */
	private void pay(OrderNo no) {
		// The body reuses the tag text; total_fee is num divided by 100, so 5000 becomes "50.0".
		String orderInfo = getOrderInfo("充值", "充值" + selected.getText().toString().trim(), "" + ((ChargeItem) selected.getTag()).getNum() / 100.0f, no);
		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded before it is appended, so reserved characters in it
			// cannot break the key-value string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// Final layout: the signed fields, then &sign="…", then &sign_type="RSA"; the signature
		// covers only orderInfo.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();


		// PayTask.pay blocks until the payment flow ends, so it runs on a worker thread and its
		// result returns through mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(Charge.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Joins key="value" pairs with &, wrapping every value in double quotes; the string returned
	 * here is exactly what sign receives.
	 */
	public String getOrderInfo(String subject, String body, String price, OrderNo no) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + no.getId() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Urls.alipay_for + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * Signs with the RSA private key held in Const.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, Const.RSA_PRIVATE);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	
	private void checkAlipay(){
		Runnable checkRunnable = new Runnable() {
        	
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(Charge.this);
                // 调用查询接口，获取查询结果
                supportAlipay = payTask.checkAccountIfExist();
                // Sent only after supportAlipay has been assigned, so the handler reads the
                // checked value.
                mHandler.sendEmptyMessage(SDK_CHECK_FLAG);
            }
        };
        
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }
}
