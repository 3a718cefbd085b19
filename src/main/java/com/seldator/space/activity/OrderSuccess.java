/*
 * Confirmation screen that shows the order id and the total price divided by 100, both from the
 * "orderno" extra, along with a fixed payment-method line. It then offers two ways out: back to
 * MainActivity, or on to the order list. Without the extra, it shows an error toast and closes.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.GApp;
import com.seldator.space.R;
import com.seldator.space.bean.OrderNo;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class OrderSuccess extends GActivity
{
	@InjectView(R.id.btnOrder)
	private Button btnOrder;
	@InjectView(R.id.btnBuy)
	private Button btnBuy;
	@InjectView(R.id.tvOrderNo)
	private TextView tvOrderNo;
	@InjectView(R.id.tvPayMoney)
	private TextView tvPayMoney;
	@InjectView(R.id.tvPayMethod)
	private TextView tvPayMethod;
	
	@InjectExtra(value="orderno" ,optional=true)
	private OrderNo orderno = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);

		// The else branch is needed because finish() does not stop onCreate; reading orderno here
		// would fail.
		if (orderno == null)
		{
			showTost(R.string.err_invalid_order_no);
			finish();
		}
		else
		{
			tvOrderNo.setText("您的订单号：" + orderno.getId());
			tvPayMoney.setText("支付金额：" + (orderno.getTotalPrice() / 100) + "元");
			tvPayMethod.setText("支付方式：余额");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBuy:
			GApp.getInstance().closeall();
			Intent intent = new Intent(this, MainActivity.class);
			// MainActivity is opened on the fragment at index 2.
			intent.putExtra("defindex", 2);// 选择MainActivity显示哪个fragment
			startActivity(intent);
			break;
		case R.id.btnOrder:
			// This screen finishes before the order list opens, so going back from MyOrder does
			// not return here.
			finish();
			Intent order = new Intent(this, MyOrder.class);
			startActivity(order);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
