/*
 * Lists the user's wallet transactions in a pull-to-refresh list with load-more, paging with a
 * lastId cursor. A refresh resets the cursor and the finish flag and fetches the first page;
 * load-more fetches the next page unless the previous page came back short. Each response either
 * replaces or extends items, moves lastId to the last row's id, toggles the empty-state view and
 * redraws through MyAdapter.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChargeDetailItem;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.RefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ChargeDetail extends GActivity {

	@InjectView(R.id.listview)
	private RefreshListView listview;
	private List<ChargeDetailItem> items = new ArrayList<ChargeDetailItem>();
	private MyAdapter adapter;
	@InjectView(R.id.llNoData)
	private LinearLayout mllNoData;
	/**
	 * Cursor holding the id of the last loaded row; 0 means the first page, and then the lastId
	 * parameter is left out.
	 */
	private int lastId = 0;
	/**
	 * Set when a page returns fewer than 20 rows; it stops further load-more requests until a
	 * refresh clears it.
	 */
	private boolean finish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_detail);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				lastId = 0;
				finish = false;
				loadMore();
			}

			@Override
			public void onLoadMoring() {
				if(!finish) loadMore();
				else {
					listview.onRefreshFinish();
				}
			}
		});
		listview.start();
	}

	private void loadMore() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (lastId > 0)
			params.put("lastId", "" + lastId);
		params.put("num", "20");
		Biz.getWalletList(ChargeDetail.this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				List<ChargeDetailItem> rets = JSON.parseArray(json.optString("list", "[]"), ChargeDetailItem.class);
				if (rets != null) {
					// lastId 0 marks a first page, so the list is replaced rather than appended
					// to.
					if(lastId == 0){
						items = rets;
					} else {
						items.addAll(rets);
					}
					// Leaves lastId at the last row's id; rows with ids 40 down to 21 leave 21. An
					// empty page leaves it unchanged.
					for (int i = 0; i < rets.size(); i++) {
						lastId = rets.get(i).getId();
					}
					checkData();
					// A full page of 20 may have more behind it; 0 to 19 rows mark the end.
					finish = rets.size() < 20;
					adapter.notifyDataSetChanged();
					listview.onRefreshFinish();
				}
			}

			@Override
			public void onError(String msgCode) {
				listview.onRefreshFinish();
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(ChargeDetail.this, msg);
			}
		}, params);
	}

	private void checkData() {
		if (items == null || items.size() <= 0) {
			mllNoData.setVisibility(View.VISIBLE);
		} else {
			mllNoData.setVisibility(View.GONE);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself rather than the row, and getItemId returns 0 for
			// every row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_chargedetail_item, null);
			}
			// createTime is in seconds and is multiplied by 1000 for Date; balance and money are
			// in hundredths and divided by 100.
			if (position > -1 && position < items.size()) {
				ChargeDetailItem cdi = items.get(position);
				String poz = cdi.isPositive() ? "+":"-";
				((TextView) convertView.findViewById(R.id.tvName)).setText(cdi.getShowContent());
				((TextView) convertView.findViewById(R.id.tvCreateTime)).setText(Const.yyyymmddHHMM.format(new Date(cdi.getCreateTime() * 1000l)));// 时间
				((TextView) convertView.findViewById(R.id.tvBalance)).setText(getString(R.string.balance_money) + (cdi.getBalance() / 100.0f) + getString(R.string.redenv_inputmoneyunit)); // 余额
				((TextView) convertView.findViewById(R.id.tvMoney)).setText(poz + (cdi.getMoney() / 100.0f) + getString(R.string.redenv_inputmoneyunit)); // 金额
			}
			return convertView;
		}

	}
}
