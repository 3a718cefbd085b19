/*
 * Shows the saved shopping cart as a list where the user can pick items, change quantities, delete
 * an entry by long-pressing it, and send the picked entries to checkout. The cart is loaded in
 * onResume and saved in onPause. The goods list is re-read from cart.getAllGoods() after each cart
 * change. The selection is a set of goods ids in goodsids, and calc turns it into the total and
 * the checkout button label. The select-all box and the row boxes keep each other in step through
 * a "from" tag on the select-all box.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.CartNum;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.Price;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.AddSubInput;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import roboguice.inject.InjectView;

public class ShoppingCar extends GActivity {
	private Cart cart = new Cart();
	private MyAdapter adapter;
	private List<CartNum> goods = new ArrayList<CartNum>();
	/**
	 * Used as a set of selected goods ids: every put stores the value 1, and only the keys are
	 * ever read.
	 */
	private Hashtable<Integer, Integer> goodsids = new Hashtable<Integer, Integer>();

	@InjectView(R.id.listview)
	private ListView listview;

	@InjectView(R.id.btnCheckout)
	private Button btnCheckout;

	@InjectView(R.id.cbSelectAll)
	private CheckBox cbSelectAll;

	@InjectView(R.id.tvTotal)
	private TextView tvTotal;

	@InjectView(R.id.textView1)
	private TextView noDataText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshopping);
		cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag is read before it is reset to "from1" below, so a "from" mark only
				// affects the one uncheck it was set for.
				String tag = (String) cbSelectAll.getTag();
				if (isChecked) {
					// Checking select-all rebuilds the set from scratch, so every id in the
					// current goods list ends up selected, whatever was picked before.
					goodsids.clear();
					for (int i = 0; i < goods.size(); i++) {
						CartNum cn = goods.get(i);
						goodsids.put(cn.getGoods().getId(), 1);
					}
				} else {
					// tag "from" marks an uncheck caused by an item checkbox; the selection is kept then
					if (!"from".equalsIgnoreCase(tag)) {
						goodsids.clear();
						for (int i = 0; i < goods.size(); i++) {
							CartNum cn = goods.get(i);
						}
					}
				}
				// Resetting the tag means a later uncheck by the user clears the selection again
				// instead of being treated as one caused by a row checkbox.
				cbSelectAll.setTag("from1");
				calc();
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods == null ? 0 : goods.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(R.layout.view_cart_item, null);
			}
			if (position > -1 && position < goods.size()) {
				CartNum cartnum = goods.get(position);
				view.setTag(cartnum);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				tvName.setText(cartnum.getGoods().getName());
				ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
				Env.setPicIcon(iv, cartnum.getGoods().getIcon());
				TextView tvOriginPrice = (TextView) view
						.findViewById(R.id.tvOriginPrice);
				tvOriginPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// Prices are stored in hundredths, so an original price of 1999 is shown as 19.99.
				String tempStr = getString(R.string.order_org_price, "￥"
						+ (cartnum.getGoods().getPrice().getOriginalPrice() / 100f));
				((TextView) view.findViewById(R.id.tvOriginPrice))
						.setText(tempStr);
				Goods g = cartnum.getGoods();
				Price price = g.getPrice();
				TextView tvStar = (TextView) view.findViewById(R.id.tvStar);
				if (price != null
						&& !TextUtils.isEmpty(price.getLevelShowString())) {
					tvStar.setText(price.getLevelShowString());
				}
				TextView mTvPrice = (TextView) view.findViewById(R.id.tvPrice);
				mTvPrice.setText("￥"
						+ (cartnum.getGoods().getPrice().getFinalPrice() / 100f));
				AddSubInput mAddSubInput = (AddSubInput) view
						.findViewById(R.id.asiNum);
				// The quantity view is bound to the row's entry by its tag, because recycled row
				// views are rebound to other positions.
				mAddSubInput.setNum(cartnum.getNum());
				mAddSubInput.setTag(cartnum);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				mAddSubInput
						.setOnNumChangeListener(new AddSubInput.OnNumChangeListener() {
							@Override
							public void onNumChange(View view, int num) {
								CartNum cartnum = (CartNum) view.getTag();
								int n = cartnum.getNum();
								// Only the direction of the change is used: a higher number adds
								// exactly one unit and anything else removes one, so each step is
								// a single unit.
								if (num > n) {
									cart.addWithoutOrder(cartnum.getGoods(), 1);
								} else {
									cart.mins(cartnum.getGoods());
								}
								// The list is fetched again after the cart changes so that rows
								// and totals reflect the cart's new counts.
								goods = cart.getAllGoods();
								adapter.notifyDataSetChanged();
								calc();
							}
						});

				CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cbCheck);
				// The tag is set before setChecked, so a listener left on a recycled box reads
				// this row's entry. Its checked state equals the set membership, so that add or
				// remove leaves the set as it is.
				mCheckBox.setTag(cartnum);
				mCheckBox.setChecked(goodsids.containsKey(cartnum.getGoods()
						.getId()));
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								CartNum cartnum = (CartNum) buttonView.getTag();
								if (isChecked
										&& !goodsids.containsKey(cartnum.getGoods()
												.getId())) {
									goodsids.put(cartnum.getGoods().getId(), 1);
								}
								if (!isChecked) {
									goodsids.remove(cartnum.getGoods().getId());
								}
								// When the last row is checked, checking select-all fires its
								// listener, which rebuilds the same full set. When a row is
								// unchecked, the "from" tag keeps the select-all uncheck from
								// clearing the other picks.
								if (!cbSelectAll.isChecked()
										&& goodsids.size() == goods.size()) {
									cbSelectAll.setChecked(true);
								} else if (cbSelectAll.isChecked()
										&& goodsids.size() != goods.size()) {
									cbSelectAll.setTag("from");
									cbSelectAll.setChecked(false);
								}
								calc();
							}

						});

				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						CartNum cartnum = (CartNum) v.getTag();
						NormalDialogStyleOne(ShoppingCar.this, cartnum
								.getGoods().getId());
						// Returning false leaves the long press unconsumed after the delete dialog
						// is shown.
						return false;
					}
				});
			}
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up cart changes made by other screens, for example after returning
		// from order confirmation.
		cart.load(this);
		goods = cart.getAllGoods();
		// Prunes selected ids whose goods are gone, so calc and checkout only see entries that
		// still exist.
		delGoodsids();
		adapter.notifyDataSetChanged();
		calc();
		if (cart.getNum() == 0) {
			findViewById(R.id.llNoData).setVisibility(View.VISIBLE);
			noDataText.setText(R.string.carno);
		} else {
			findViewById(R.id.llNoData).setVisibility(View.GONE);
			noDataText.setText(R.string.carno);
		}
	}

	private void calc() {
		float total = 0;
		int num = 0;
		for (int i = 0; i < goods.size(); i++) {
			CartNum cn = goods.get(i);
			if (goodsids.containsKey(cn.getGoods().getId())) {
				// Final price times quantity, in hundredths. For example, 1999 × 2 gives 3998,
				// which becomes 39.98 after the division below.
				total += cn.getGoods().getPrice().getFinalPrice() * cn.getNum();
				num += cn.getNum();
			}
		}
		total = total / 100f;
		// With nothing selected the total is hidden and checkout is disabled. Otherwise the button
		// shows the selected unit count, such as 3 for quantities 2 and 1.
		if (num > 0) {
			tvTotal.setVisibility(View.VISIBLE);
			tvTotal.setText(getString(R.string.order_amount)
					+ Utils.fromatTo2(total));
			btnCheckout.setText(getString(R.string.order_settlement) + "（"
					+ num + "）");
			btnCheckout.setEnabled(true);
		} else {
			tvTotal.setVisibility(View.INVISIBLE);
			btnCheckout.setText(getString(R.string.order_settlement));
			btnCheckout.setEnabled(false);

		}
		// The empty-cart panel depends on the cart's own count, not on the selection.
		if (cart.getNum() == 0) {
			findViewById(R.id.llNoData).setVisibility(View.VISIBLE);
			noDataText.setText(R.string.carno);
		} else {
			findViewById(R.id.llNoData).setVisibility(View.GONE);
			noDataText.setText(R.string.carno);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCheckout:
			checkout();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	private void delGoodsids() {
		// An empty goods list clears the whole selection. Otherwise only the ids with no matching
		// entry are dropped.
		if (goodsids != null && goodsids.size() > 0) {
			if (goods != null && goods.size() > 0) {
				List<Integer> list = new ArrayList<Integer>();
				Enumeration<Integer> keys = goodsids.keys();
				while (keys.hasMoreElements()) {
					int id = keys.nextElement();
					// getNum returns 0 both for a missing id and for an entry whose count is zero,
					// so both cases are pruned.
					if (getNum(id) == 0) {
						list.add(id);
					}
				}
				// Ids are gathered first and removed after the enumeration ends, so the table is
				// not changed while its keys are being walked.
				for (Integer goodsId : list) {
					goodsids.remove(goodsId);
				}
			} else {
				goodsids.clear();
			}
		}
	}

	/**
	 * Removes every selected id from the cart and empties the selection, without refreshing the
	 * list or totals.
	 */
	private void delSbmitCrtGoods() {
		if (goodsids != null) {
			Enumeration<Integer> keys = goodsids.keys();
			while (keys.hasMoreElements()) {
				int id = keys.nextElement();
				cart.delByID(id);
			}
			goodsids.clear();
		}
	}

	/**
	 * Same removal as delSbmitCrtGoods, followed by a refresh of the list, rows and totals.
	 */
	private void delSbmitOrderGoods() {
		if (goodsids != null) {
			Enumeration<Integer> keys = goodsids.keys();
			while (keys.hasMoreElements()) {
				int id = keys.nextElement();
				cart.delByID(id);
			}
			goodsids.clear();
			goods = cart.getAllGoods();
			adapter.notifyDataSetChanged();
			calc();
		}
	}

	private void checkout() {
		List<CartNum> objs = getSelectGoods();
		// Only opens order confirmation when at least one selected id still matches an entry in
		// the list.
		if (objs != null && objs.size() > 0) {
			confirmOrder();
		} else {
			showTost(R.string.cart_select_error);
		}
	}

	protected void confirmOrder() {
		Intent intent = new Intent(this, ConfirmOrder.class);
		intent.putExtra("from", 2);
		// The selected entries go to ConfirmOrder, with request code 0x1007 and the extra "from"
		// set to 2.
		intent.putExtra("goods", (Serializable)getSelectGoods());
		startActivityForResult(intent, 0x1007);

	}

	/**
	 * The order follows the Hashtable key enumeration, not the list order. An id with no matching
	 * entry contributes nothing.
	 */
	private List<CartNum> getSelectGoods() {
		List<CartNum> carts = new ArrayList<CartNum>();
		Enumeration<Integer> keys = goodsids.keys();
		while (keys.hasMoreElements()) {
			int id = keys.nextElement();
			for (CartNum item : goods) {
				if (item.getGoods().getId() == id) {
					carts.add(item);
				}
			}

		}
		return carts;
	}

	private int getNum(int id) {
		int num = 0;
		for (int i = 0; i < goods.size(); i++) {
			CartNum cn = goods.get(i);
			if (cn.getGoods().getId() == id) {
				num = cn.getNum();
				break;
			}
		}
		return num;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cart is saved on every pause, so quantity changes and deletions made here persist
		// once the screen is left.
		cart.save(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	 protected void NormalDialogStyleOne(Context mContext, final int id) {
	 final GNormalDialog dialog =new GNormalDialog(mContext);
	 dialog.content(
	 getResources().getString(R.string.deletesure))
	 .show();
	
	 // The first listener only closes the dialog. The second deletes the goods id passed in and
	 // then closes it.
	 dialog.setOnBtnClickL(
	 new OnBtnClickL() {
	 @Override
	 public void onBtnClick() {
	 dialog.dismiss();
	 }
	 },
	 new OnBtnClickL() {
	 @Override
	 public void onBtnClick() {
	 cart.delByID(id);
				goods = cart.getAllGoods();
				goodsids.remove(id);
				// The goods.size() > 0 check keeps an empty cart from turning select-all on when
				// both sizes are zero. Emptying the cart while select-all is on unchecks it with
				// the "from" tag, so the selection is left unchanged.
				if (!cbSelectAll.isChecked() && goods.size() > 0
						&& goodsids.size() == goods.size()) {
					cbSelectAll.setChecked(true);
				} else if (cbSelectAll.isChecked()
						&& (goods.size() == 0 || goodsids.size() != goods.size())) {
					cbSelectAll.setTag("from");
					cbSelectAll.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				calc();
	 dialog.dismiss();
	 }
	 });
	 }
	
	 /**
	  * Deletes every selected id from the cart and saves right away instead of waiting for
	  * onPause. The selection set is left as it is.
	  */
	 private void deleteBought() {
		Enumeration<Integer> keys = goodsids.keys();
		while (keys.hasMoreElements()) {
			int id = keys.nextElement();
			cart.delByID(id);
		}
		cart.save(this);
		goods = cart.getAllGoods();
		adapter.notifyDataSetChanged();

	}

}
