/*
 * Shows a pull-to-refresh list of the users in the "likeList" of a user profile, for the user id
 * passed in the launching intent. initData reads the id and the title texts from the intent
 * extras. initLayout then wires the list's refresh and load-more callbacks to refresh() and calls
 * start(). refresh() requests the profile through Biz.getUserProfile, parses likeList into Praise
 * beans, stores them in items and has MyAdapter redraw through the main-thread Handler. The
 * adapter and the refresh callbacks share items, lastId and finish.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Praise;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.RefreshListView;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 喜欢列表
 */
public class PraiseListActivity extends GActivity {
	@InjectView(R.id.tvTitle)
	private TextView tvTitle;
	@InjectView(R.id.tvTitleNum)
	private TextView tvTitleNum;

	private RefreshListView refreshListView;

	private MyAdapter adapter;

	/**
	 * Paging marker: 0 means the next response replaces items, and any other value means it is
	 * appended; in this class it is only ever assigned 0.
	 */
	private int lastId = 0;// 上一次的id
	private List<Praise> items;// 数据
	/**
	 * While true, load-more skips the request and only closes the loading indicator;
	 * pull-to-refresh clears it again.
	 */
	private boolean finish = false;// 是否加载完了
	/**
	 * Created during construction on the UI thread, so runnables posted to it run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private int userId;// 用户id
	private String title = "";// 那个人的喜欢
	private String title1 = "";// 数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise);
		// initData must run before initLayout, because initLayout starts the list and refresh()
		// then reads userId.
		initData();
		initLayout();
	}

	/**************************************************
	 * @方法意义:初始化数据
	 **************************************************/
	private void initData() {
		String title = "";
		// Without extras, userId stays 0 and the title text stays empty; getInt also returns 0
		// when the "userId" key is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");

			title = bundle.getString("title");
			title1 = bundle.getString("title1");

		}
		tvTitle.setText(title);

	}

	/**************************************************
	 * @方法意义:初始化布局
	 **************************************************/
	private void initLayout() {
		refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from the first page, so the response replaces items
				// instead of being appended to them.
				lastId = 0; // 刷新
				finish = false;
				refresh();
			}

			@Override
			public void onLoadMoring() {
				if (!finish) {
					refresh();
				} else {
					refreshListView.onRefreshFinish();
				}

			}
		});

		adapter = new MyAdapter();
		refreshListView.setAdapter(adapter);
		refreshListView.start();

	}

	/**************************************************
	 * @方法意义:刷新
	 **************************************************/
	private void refresh() {
		// Only a negative id is rejected; 0, the value when no id was passed, still goes to the
		// server.
		if (userId < 0) {
			refreshListView.onRefreshFinish();
			showTost(R.string.nodata);
			return;
		}

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", "" + userId);
		// 用户详情
		Biz.getUserProfile(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// A response without a likeList field parses as the empty array "[]", so rets is
				// an empty list rather than null.
				List<Praise> rets = JSON.parseArray(
						json.optString("likeList", "[]"), Praise.class);
				refreshListView.onRefreshFinish();
				if (rets != null) {
					// With lastId at 0, a response of 5 likes makes items exactly those 5; with
					// any other value they would be added after the existing rows.
					if (lastId == 0)// 首页
					{
						items = rets;
					} else {
						items.addAll(rets);
					}
					// The adapter update and the count text go through mHandler so that they run
					// on the main thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							tvTitleNum.setText(title1);
						}
					});

				}
			}

			@Override
			public void onError(String err) {
				refreshListView.onRefreshFinish();
			}

			// A network failure shows its message but does not call onRefreshFinish.
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(PraiseListActivity.this, msg);
			}
		}, params);

	}

	/**************************************************
	 * @类意义:adapter
	 **************************************************/
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first successful response items is null, and the list shows no rows.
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
			final HolderView holder;
			if (convertView == null) {
				view = LayoutInflater.from(
						PraiseListActivity.this.getApplicationContext())
						.inflate(R.layout.item_praise, null);
				holder = new HolderView();

				holder.imgIcon = (ImageView) view.findViewById(R.id.ivIcon);
				holder.txtName = (TextView) view.findViewById(R.id.tvName);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			// Rows are recycled through the HolderView tag, so the icon and name are set on every
			// call to replace the content of the row that was shown before.
			Praise item = items.get(position);
			Env.setIconHead(holder.imgIcon, item.getPhoto());
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			holder.txtName.setText(item.getShowName());
			return view;
		}

	}

	/**
	 * Keeps a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class HolderView {
		ImageView imgIcon;
		TextView txtName;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for this request code restarts the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4112:
				refreshListView.start();
				break;
			default:
				break;
			}
		}
		// The superclass still receives every result, including failed results and codes not
		// handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
