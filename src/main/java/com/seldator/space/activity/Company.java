/*
 * A searchable company picker that pages through Biz.getCompanyList 20 results at a time. Each
 * request after the first sends the id of the last company received as "lastId". Pulling down
 * resets paging, pulling up fetches the next page, the search key submits a keyword, and clearing
 * the box reloads the unfiltered list. Tapping a row returns that company as the "company" extra
 * with RESULT_OK, and a company made through CreateCompany is passed back to the caller the same
 * way.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.BCompany;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Company extends GActivity {

	@InjectView(R.id.etCompany)
	private TextView etCompany;
	@InjectView(R.id.listview)
	private PullToRefreshListView listview;

	private MyAdapter adapter;
	private ListView MyListview;
	private LinearLayout mllNoData;
	/**
	 * Rows shown by MyAdapter; the first page replaces this list and later pages append to it.
	 */
	private List<BCompany> items = new ArrayList<BCompany>();
	/**
	 * Collects every page fetched with an empty keyword, and is cleared when the search box
	 * becomes empty.
	 */
	private List<BCompany> tempitems = new ArrayList<BCompany>();
	/**
	 * 0 means the next request fetches the first page; otherwise it holds the id of the last
	 * company received.
	 */
	private int lastId = 0;
	/**
	 * Becomes true once a page comes back with fewer than 20 companies.
	 */
	private boolean finish = false;
	@InjectView(R.id.tvNoResult)
	private TextView tvNoResult;

	/**
	 * Keyword of the last request; a different keyword restarts paging.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		mllNoData = (LinearLayout) findViewById(R.id.llNoData);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull from the start resets paging, while a pull from the end keeps lastId so
				// the same keyword fetches the next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 下拉刷新
					lastId = 0;
					finish = false;
				}
				// 请求数据
				search(keyword);
			}

		});
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setShowIndicator(false);
		MyListview = listview.getRefreshableView();
		registerForContextMenu(MyListview);

		((TextView) mllNoData.findViewById(R.id.textView1))
				.setText(R.string.companysearchno);

		etCompany.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 3 is EditorInfo.IME_ACTION_SEARCH. Returning true consumes every editor action,
				// including ones that are ignored here.
				if (actionId == 3) {
					String key = etCompany.getText().toString().trim();
					if (!TextUtils.isEmpty(key)) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) etCompany
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						search(key);
					} else {
						showTost(R.string.hint_input_keyword);
					}
				}
				return true;
			}
		});

		etCompany.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An emptied box clears both lists, resets paging and reloads the full list from
				// page one.
				if (TextUtils.isEmpty(s)) {
					// 当输入框的内容为空时，重新请求全部公司
					if (tempitems != null) {
						items.clear();
						tempitems.clear();
						lastId = 0;
						finish = false;
						search();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		search();

	}

	protected void search() {
		search("");
	}

	/**
	 * The keyword is compared ignoring case, so switching from "abc" to "ABC" keeps the current
	 * paging, but the request still sends "ABC". An empty key sends no keyword parameter at all.
	 */
	protected void search(final String key) {
		if (!keyword.equalsIgnoreCase(key)) {
			lastId = 0;
			finish = false;
			keyword = key;
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (lastId > 0) {
			params.put("lastId", lastId + "");
		}
		params.put("num", 20 + "");
		if (!TextUtils.isEmpty(key))
			params.put("keyword", key);
		Biz.getCompanyList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				List<BCompany> rets = JSON.parseArray(json
						.optString("list", "[]"), BCompany.class);
				// Only unfiltered results are added to tempitems.
				if (TextUtils.isEmpty(key) && rets != null) {
					tempitems.addAll(rets);
				}
				if (rets != null) {
					// On the first page the parsed list itself becomes items. On later pages a
					// toast is shown: it uses the finish flag left by the previous page, so if the
					// previous page had 20 items and this one has 7, it shows the count 7; the
					// next pull-up then shows loadmore_last.
					if (lastId == 0) {
						items = rets;
					} else {
						String str = "";
						if (finish) {
							str = getString(R.string.loadmore_last);
						} else {
							if (rets.size() > 0) {
								str = getString(R.string.loadmore, rets.size()
										+ "");
							}
						}
						if (!TextUtils.isEmpty(str)) {
							showTost(str);
						}
						items.addAll(rets);
					}
					// The loop leaves lastId at the id of the final element, so for ids 41 to 60
					// it becomes 60. An empty page leaves lastId unchanged.
					for (int i = 0; i < rets.size(); i++) {
						lastId = rets.get(i).getId();
					}
					finish = rets.size() < 20;
				}
				listview.onRefreshComplete();
				adapter.notifyDataSetChanged();
				checkNoDataUI();
			}

			@Override
			public void onNetWorkError(String msg) {
				// A network error keeps the rows already shown and shows the message as a toast.
				listview.onRefreshComplete();
				ToastUtils.showShortTost(Company.this, msg);
			}

			@Override
			public void onError(String msg) {
				// A server error stops the spinner and updates the empty view, with no toast.
				listview.onRefreshComplete();
				checkNoDataUI();

			}
		}, params);
	}

	private void checkNoDataUI() {
		if (items != null && items.size() > 0) {
			mllNoData.setVisibility(View.GONE);
		} else {
			mllNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getItem returns the position and getItemId always returns 0; only getView reads items.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.view_company_item, null);
			}
			// The bounds check leaves a recycled view showing stale content if the position is out
			// of range.
			if (position > -1 && position < items.size()) {
				final BCompany company = items.get(position);
				((TextView) view.findViewById(R.id.tvName)).setText(company
						.getName());
				((TextView) view.findViewById(R.id.tvDescribe)).setText(company
						.getDescription());
				Env.setPicIcon((ImageView) view.findViewById(R.id.ivIcon),
						company.getIcon());
				// Because the listener is set again on every bind, a recycled row always returns
				// its current company.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("company", company);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCreate:
			Intent intent = new Intent(this, CreateCompany.class);
			// 0x1003 is the request code onActivityResult checks to forward a newly created
			// company.
			startActivityForResult(intent, 0x1003);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, but with no "company" extra, so a caller can only tell it
		// apart by that missing extra.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The creation screen's result intent is forwarded unchanged, and this picker then closes.
		if (resultCode == RESULT_OK && requestCode == 0x1003) {
			// 公司创建成功后的
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
