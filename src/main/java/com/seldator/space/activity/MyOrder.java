/*
 * Shows the user's orders in a pull-to-refresh list, loading them 20 at a time from the server
 * with the last loaded order string as a paging cursor. Pulling from the top resets the cursor and
 * replaces the list, and pulling from the bottom appends the next page. Each row offers actions
 * that depend on the order state: cancel and pay, contact service, or buy again. Cancel updates
 * the row in place, while pay and buy-again build cart entries and open ConfirmOrder. A successful
 * return from ConfirmOrder reloads the first page.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.CartNum;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.OrderInfo;
import com.seldator.space.bean.OrderNo;
import com.seldator.space.bean.Price;
import com.seldator.space.bean.SimpleGoods;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class MyOrder extends GActivity {

	@InjectView(R.id.listview)
	private PullToRefreshListView listview;

	@InjectView(R.id.llNoData)
	private LinearLayout mllNoData;

	/**
	 * Backing list for the adapter; a first-page load replaces it and later pages are appended to
	 * it.
	 */
	private List<OrderInfo> orders = new ArrayList<OrderInfo>();

	private MyAdapter adapter;

	/**
	 * Filled only by reOrder; when it is set, getSelectGoods copies its level string into each
	 * goods price.
	 */
	private Wallet userInfo;

	/**
	 * Paging cursor holding the order string of the last loaded order; empty means the next
	 * request fetches the first page and replaces the list.
	 */
	private String lastOrder = "";

	/**
	 * True once a response held fewer than 20 orders, which marks the end of the data.
	 */
	private boolean finish = false;

	private ListView MyListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);

		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull from the top clears the cursor so the request below reloads from the
				// start; a pull from the bottom keeps the cursor and fetches the next page.
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					clearRefresh();
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {

				}
				refresh();
			}
		});
		// BOTH turns on pull-from-top (reload) and pull-from-bottom (load more).
		listview.setMode(Mode.BOTH);
		listview.setShowIndicator(false);
		MyListview = listview.getRefreshableView();

		registerForContextMenu(MyListview);
		refresh();
	}

	/**
	 * Requests one page of up to 20 orders, sending lastId only once a cursor exists. Every
	 * callback calls onRefreshComplete so the pull indicator stops spinning, even on error.
	 */
	private void refresh() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "1");
		if (!"".equalsIgnoreCase(lastOrder)) {
			params.put("lastId", lastOrder);
		}
		params.put("num", "" + 20);
		Biz.getOrderList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {

				List<OrderInfo> rets = JSON.parseArray(
						json.optString("list", "[]"), OrderInfo.class);
				if (rets != null) {
					// With no cursor this is a fresh load, so the page replaces the list;
					// otherwise a toast reports the load-more result and the page is appended.
					if ("".equalsIgnoreCase(lastOrder)) {
						orders = rets;
					} else {
						String str = "";
						// finish still holds the previous response's value here, because it is
						// only updated further down.
						if (finish)
							str = getString(R.string.loadmore_last);
						else if (rets.size() > 0)
							str = getString(R.string.loadmore, "" + rets.size());

						if (!TextUtils.isEmpty(str))
							showTost(str);

						orders.addAll(rets);

					}

					// Leaves the cursor at the last order of this page; an empty page leaves it
					// unchanged.
					for (int i = 0; i < rets.size(); i++)

						lastOrder = rets.get(i).getOrderString();

					// For example, 20 results keep paging open, while 7 mark the end.
					finish = rets.size() < 20;
				}

				adapter.notifyDataSetChanged();
				checkData();

				listview.onRefreshComplete();

			}

			@Override
			public void onError(String info) {

				listview.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(String msg) {

				listview.onRefreshComplete();
				ToastUtils.showShortTost(MyOrder.this, msg);
			}
		}, params);
	}

	/**
	 * Must be called before refresh to restart from the first page; otherwise the next request
	 * appends after the old cursor.
	 */
	private void clearRefresh() {
		lastOrder = "";
		finish = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The checkout button does nothing here; every other id goes to GActivity's handler.
		case R.id.btnCheckout:

			break;

		default:
			super.onClick(v);

			break;
		}
	}

	/**
	 * Shows the empty-state layout when no orders are loaded and hides it otherwise.
	 */
	private void checkData() {

		if (orders != null && orders.size() > 0)
			mllNoData.setVisibility(View.GONE);
		else
			mllNoData.setVisibility(View.VISIBLE);
	}

	private void cancelOrder(final String orderString) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("orderString", orderString);
		// Only a successful server response changes the local row; onError leaves the order and
		// the list untouched.
		Biz.cancelOrder(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {

				excCancelOrder(orderString);

				showTost(R.string.cancel_order_scuess);
			}

			@Override
			public void onError(String info) {

			}

			@Override
			public void onNetWorkError(String msg) {

				ToastUtils.showShortTost(MyOrder.this, msg);
			}
		}, params);

	}

	/**
	 * Marks the first order whose string matches (ignoring case) as state 3, which getView shows
	 * as closed with only the buy-again button, then redraws the list.
	 */
	private void excCancelOrder(String orderid) {

		if (!TextUtils.isEmpty(orderid) || orders != null) {

			for (OrderInfo item : orders) {

				if (orderid.equalsIgnoreCase(item.getOrderString())) {

					item.setState(3);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return orders == null ? 0 : orders.size();
		}

		/**
		 * Returns the position itself, not the OrderInfo; rows read from orders directly.
		 */
		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int poistion, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.view_myorder_item, null);
			}
			if (poistion > -1 && poistion < orders.size()) {

				final OrderInfo order = orders.get(poistion);
				((TextView) view.findViewById(R.id.tvOrderNo)).setText("订单号:"
						+ order.getOrderString());

				// State 1 is unpaid (cancel and pay), 2 is success (contact service), 3 is closed
				// (buy again). Every state sets all four buttons because the row view may be
				// reused from another order. States other than 1 to 3 change none of these views.
				switch (order.getState()) {
				case 1:
					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setText("未付款");

					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setTextColor(getResources().getColor(
									R.color.textcolor_money));
					view.findViewById(R.id.btnCancelOrder).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.btnPay).setVisibility(View.VISIBLE);
					view.findViewById(R.id.btnRequireService).setVisibility(
							View.GONE);
					view.findViewById(R.id.btnRebought).setVisibility(
							View.GONE);

					break;
				case 2:
					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setText("交易成功");

					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setTextColor(getResources().getColor(
									R.color.textcolor_link));
					view.findViewById(R.id.btnCancelOrder).setVisibility(
							View.GONE);
					view.findViewById(R.id.btnPay).setVisibility(View.GONE);
					view.findViewById(R.id.btnRequireService).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.btnRebought).setVisibility(
							View.GONE);

					break;

				case 3:
					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setText("交易关闭");

					((TextView) view.findViewById(R.id.tvOrderStatus))
							.setTextColor(getResources().getColor(
									R.color.textcolor_hint));
					view.findViewById(R.id.btnCancelOrder).setVisibility(
							View.GONE);
					view.findViewById(R.id.btnPay).setVisibility(View.GONE);
					view.findViewById(R.id.btnRequireService).setVisibility(
							View.GONE);
					view.findViewById(R.id.btnRebought).setVisibility(
							View.VISIBLE);
					break;
				}

				// Listeners are set again on every bind so that, on a reused view, each button
				// captures the order now at this position.
				view.findViewById(R.id.btnCancelOrder).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								cancelOrder(order.getOrderString());

							}
						});
				view.findViewById(R.id.btnPay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								OrderNo no = new OrderNo();
								no.setId(order.getOrderString());
								no.setTotalPrice(order.getTotalPrice());
								no.setCreateTime(order.getCreateTime());

								confirmOrder(no, order);

							}
						});
				view.findViewById(R.id.btnRequireService).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								// An IM user id of 0 gets a customer-service toast; any other id
								// gets a chat message with this order number.
								if (order.getImAccountInfo().getUserId() == 0) {
									showTost(R.string.customerservice);
								} else {

									String str = getString(R.string.ordernotip,
											order.getOrderString());
									ChatHelper.sendTxtMesg(MyOrder.this, str,
											order.getImAccountInfo());
								}

							}
						});

				view.findViewById(R.id.btnRebought).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								reOrder(order);

							}
						});

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.llGoodsList);

				addGoods(layout, order.getList());

				((TextView) view.findViewById(R.id.tvPayPrice)).setText("￥"
						+ order.getTotalPrice() / 100);
			}
			return view;
		}

		/**
		 * Fills the row's goods container with one child view per goods item. Clearing it first
		 * stops a reused row from keeping the previous order's goods.
		 */
		private void addGoods(LinearLayout layout, List<SimpleGoods> list) {

			layout.removeAllViews();
			for (int i = 0; list != null && i < list.size(); i++) {

				SimpleGoods sg = list.get(i);
				View view = mInflater.inflate(R.layout.view_myorder_item_item,
						null);

				Env.setPicIcon(((ImageView) view.findViewById(R.id.ivIcon)),
						sg.getIcon());

				((TextView) view.findViewById(R.id.tvName)).setText(sg
						.getName());
				((TextView) view.findViewById(R.id.tvPrice)).setText("￥"
						+ (float) sg.getPrice().getFinalPrice() / 100);

				((TextView) view.findViewById(R.id.tvNum)).setText("x"
						+ sg.getNum());

				View line = view.findViewById(R.id.line);
				View line3 = view.findViewById(R.id.line3);
				View line2 = view.findViewById(R.id.line2);

				line2.setVisibility(View.GONE);

				line.setVisibility(View.GONE);

				// Shows the separator under every item except the last; with 3 items, only the
				// first two get it.
				if (i != list.size() - 1) {

					line3.setVisibility(View.VISIBLE);
				}
				// The remark is shown read-only and multi-line, with no hint text.
				EditText etOrderRemarks = (EditText) view
						.findViewById(R.id.etOrderRemarks);
				etOrderRemarks.setEnabled(false);
				etOrderRemarks.setSingleLine(false);
				etOrderRemarks.setHint("");
				etOrderRemarks.setText(sg.getExtraString());

				LinearLayout llOrderRemarks = (LinearLayout) view
						.findViewById(R.id.llOrderRemarks);

				layout.addView(view);
			}

		}
	}

	/**
	 * Turns the order's goods into CartNum entries for ConfirmOrder. isPay decides whether each
	 * item's remark is copied into the goods. Every entry gets the order's single photo and IM
	 * account.
	 */
	private List<CartNum> getSelectGoods(OrderInfo order, boolean isPay) {

		List<CartNum> carts = new ArrayList<CartNum>();
		List<SimpleGoods> list = order.getList();
		for (int i = 0; list != null && i < list.size(); i++) {

			SimpleGoods item = list.get(i);
			CartNum cartnum = new CartNum();
			cartnum.setNum(item.getNum());
			Goods goods = new Goods();
			goods.setId(item.getCommunityId());
			goods.setName(item.getName());
			goods.setIcon(item.getIcon());
			if (isPay) {

				goods.setOrderRemark(item.getExtraString());

			}

			Price tempPrice = item.getPrice();
			// userInfo is null until reOrder has loaded it, and then the price keeps whatever
			// level string it already had.
			if (tempPrice != null && userInfo != null) {

				tempPrice.setLevelShowString(userInfo.getLevelShowString());
			}
			goods.setPrice(tempPrice);

			List<String> photo = new ArrayList<String>();
			photo.add(order.getPhoto());

			goods.setPhoto(photo);
			goods.setIm(order.getImAccount());

			cartnum.setGoods(goods);

			carts.add(cartnum);
		}
		return carts;
	}

	/**
	 * Loads the full order and the user's wallet info before opening ConfirmOrder. On success the
	 * order is passed on without an OrderNo, so ConfirmOrder opens as a new purchase of the same
	 * goods.
	 */
	private void reOrder(OrderInfo order) {

		Hashtable<String, String> params = new Hashtable<>();

		params.put("orderString", order.getOrderString());

		Biz.getOrder(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				OrderInfo zorder = JSON.parseObject(
						json.optString("orderInfo", "{}"), OrderInfo.class);
				// Stored before confirmOrder runs, so getSelectGoods can apply this user's level
				// string to the prices.
				userInfo = JSON.parseObject(json.optString("userInfo", "{}"),
						Wallet.class);
				if (zorder != null)
					confirmOrder(zorder);

			}

			@Override
			public void onError(String info) {

			}

			@Override
			public void onNetWorkError(String msg) {

				ToastUtils.showShortTost(MyOrder.this, msg);

			}
		}, params);
	}

	/**
	 * Pays an existing order: passes its number, total and creation time plus the goods with their
	 * remarks. The request code 0x1007 is what onActivityResult checks.
	 */
	protected void confirmOrder(OrderNo no, OrderInfo order) {
		Intent it = new Intent(this, ConfirmOrder.class);
		it.putExtra("orderno", no);
		it.putExtra("from", 1);

		List<CartNum> list = getSelectGoods(order, true);
		it.putExtra("goods", (Serializable) list);
		startActivityForResult(it, 0x1007);

	}

	/**
	 * Buy-again variant: it sends no order number and leaves out the remarks.
	 */
	protected void confirmOrder(OrderInfo order) {

		Intent it = new Intent(this, ConfirmOrder.class);
		it.putExtra("from", 1);

		List<CartNum> list = getSelectGoods(order, false);
		it.putExtra("goods", (Serializable) list);
		startActivityForResult(it, 0x1007);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful ConfirmOrder result reloads; the cursor is reset first so the
		// refreshed first page replaces the stale list.
		if (resultCode == RESULT_OK && requestCode == 0x1007) {

			clearRefresh();
			refresh();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
