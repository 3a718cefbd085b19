/*
 * Lists member cards of type "2" page by page. Each row shows the card's name, number, background
 * image, activation time, and its total, spent and remaining amounts. A click on btnInvalidCard
 * opens MemberCardInvalidRecord. Pull-to-refresh and the first load both call getMemberCardList;
 * its callback either stores the response as mMemberCardFull or appends to it, depending on the
 * lastId cursor, then refreshes MyAdapter and the empty-state layout. A pull from the top must
 * clear lastId and finish before the request goes out, or the response would be appended.
 */
package com.seldator.space.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.MemberCard;
import com.seldator.space.bean.MemberCardFull;
import com.seldator.space.bean.MemberMoney;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ImageCycleView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 会员卡列表
 * 
 */
public class MemberCardRecord extends GActivity {

	/**
	 * List inside the pull-to-refresh wrapper, kept so it can be registered for context menus.
	 */
	private ListView MyListview;
	@InjectView(R.id.listview)
	private PullToRefreshListView listview;
	@InjectView(R.id.llNoData)
	private LinearLayout llNoData;
	@InjectView(R.id.textView1)
	private TextView tvNoData;

	private Context mContext;
	/**
	 * Id of the last card received, or 0 before any page; 0 also makes the next response replace
	 * mMemberCardFull instead of extending it.
	 */
	private int lastId = 0;
	/**
	 * True after a page came back with fewer than 20 cards; cleared by a pull from the top.
	 */
	private boolean finish = false;

	private User user = null;
	/**
	 * All cards loaded so far; MyAdapter reads rows from its list. Null until a request succeeds.
	 */
	private MemberCardFull mMemberCardFull;

	private ImageCycleView mviewpager;
	/**
	 * Filtered recommendations shown in the carousel, shared with the click listener for position
	 * lookups.
	 */
	private List<Recommendation> recommList;
	private List<Recommendation> recommendationList = new ArrayList<Recommendation>();

	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_bind_list);
		mContext = this;
		mviewpager = (ImageCycleView) findViewById(R.id.circle_view_pager);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Pulling from the top sends no cursor, so the list is rebuilt from the first
					// page. Pulling from the end keeps the cursor, so the next page is appended.
					lastId = 0;
					finish = false;
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				}
				getMemberCardList();
			}
		});
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setShowIndicator(false);

		MyListview = listview.getRefreshableView();
		registerForContextMenu(MyListview);

		user = Config.getInstance(this).getUser();

		// Initial request with lastId 0, which fills the list from scratch.
		getMemberCardList();
	}

	private void getMemberCardList() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// With lastId 0 no cursor is sent; with, say, lastId 60 the server gets lastId=60.
		if (lastId > 0)
			params.put("lastId", lastId + "");
		// finish is computed against this same 20, so changing the page size means changing both
		// places.
		params.put("num", "20");
		// Same request as MemberCardInvalidRecord, which sends type "1" instead.
		params.put("type", "2");

		Biz.getMemberCardList(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {

				MemberCardFull rets = JSON.parseObject(json.toString(),
						MemberCardFull.class);

				// Created lazily on the first successful callback, even when parsing yields null.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					listview.setAdapter(mMyAdapter);
				}

				if (rets != null) {
					if (lastId == 0)
						mMemberCardFull = rets;
					else {
						// The toast uses finish as left by the previous page, before it is
						// recomputed below; a non-empty page that is not preceded by a short one
						// reports how many cards arrived.
						String str = "";
						if (finish)
							str = getString(R.string.loadmore_last);
						else if (rets.getList().size() > 0)
							str = getString(R.string.loadmore,
									rets.getList().size() + "");
						if (!TextUtils.isEmpty(str))
							showTost(str);

						mMemberCardFull.getList().addAll(rets.getList());
					}

					// After the loop lastId equals the id of the page's last card; an empty page
					// keeps the old cursor.
					for (int i = 0; i < rets.getList().size(); i++)
						lastId = rets.getList().get(i).getId();
					// A page of 20 keeps loading open; for example, 7 cards mark the end.
					finish = rets.getList().size() < 20;
				}
				mMyAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				checkShowNoUI();
			}

			@Override
			public void onError(String msg) {
				// Errors leave the cursor and the list as they were, so a retry asks for the same
				// page.
				listview.onRefreshComplete();
				checkShowNoUI();
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(MemberCardRecord.this, msg);
				listview.onRefreshComplete();
				checkShowNoUI();
			}
		}, params);
	}

	private void checkShowNoUI() {
		// Shows the empty-state layout when nothing is stored or the list has no cards, and hides
		// it otherwise.
		tvNoData.setText(R.string.nodata1);
		if (mMemberCardFull == null || mMemberCardFull.getList() == null
				|| mMemberCardFull.getList().size() <= 0) {
			llNoData.setVisibility(View.VISIBLE);
		} else {
			llNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInvalidCard: {
			// Opens the screen that lists cards of type "1"; every other click is passed to
			// GActivity.onClick.
			Intent intent = new Intent(this, MemberCardInvalidRecord.class);
			startActivity(intent);
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	private void addAdverView() {
		// Collects each filtered recommendation's background URL for the carousel; with a null or
		// empty filter result the carousel is left untouched.
		recommList = Utils.filterPicForAdver(recommendationList);

		if (recommList != null && recommList.size() > 0) {
			ArrayList<String> mImageUrl = new ArrayList<String>();
			for (int i = 0; i < recommList.size(); i++) {
				mImageUrl.add(recommList.get(i).getBackground());
			}

			mviewpager.setImageResources(mImageUrl, mAdCycleViewListener);
		}
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// The bounds check keeps a stale click position from reaching past recommList.
			if (recommList != null && position > -1
					&& position < recommList.size()) {
				Recommendation bean = recommList.get(position);

				Utils.openCustomActivity(mContext, bean);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Env.setAdverIcon(imageView, imageURL);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4099 with RESULT_OK hands the data back as this screen's result and closes
		// it; other results only reach super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 4099: {
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			// No rows before the first stored response or when its list is empty.
			if (mMemberCardFull != null && mMemberCardFull.getList().size() > 0) {
				count = mMemberCardFull.getList().size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Yields the position, not the MemberCard; the card has to be read from
			// mMemberCardFull's list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// All rows share id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Views of a new row are looked up once and kept in a ViewHolder on the row's tag;
			// recycled rows read them back from it.
			if (view == null) {
				view = mInflater.inflate(
						R.layout.activity_member_bind_list_item, null);
				holder = new ViewHolder();

				holder.imgCardBg = (ImageView) view
						.findViewById(R.id.imgCardBg);
				holder.tvCardName = (TextView) view
						.findViewById(R.id.tvCardName);
				holder.tvCardNum = (TextView) view
						.findViewById(R.id.tvCardNum);
				holder.tvCardMoney = (TextView) view
						.findViewById(R.id.tvCardMoney);
				holder.tvConsumeMoney = (TextView) view
						.findViewById(R.id.tvConsumeMoney);
				holder.tvBalanceMoney = (TextView) view
						.findViewById(R.id.tvBalanceMoney);
				holder.tvActivateTime = (TextView) view
						.findViewById(R.id.tvActivateTime);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			List<MemberCard> items = mMemberCardFull.getList();
			final MemberCard item = items.get(position);

			holder.tvCardName.setText(item.getName());
			holder.tvCardNum.setText(item.getCardNo());
			// Unlike the type "1" screen, the formatted activation time is shown whole, in a
			// single view.
			holder.tvActivateTime
					.setText(Utils.converDataString3(item.getActiveTime()));
			Env.setIconMemberCard(holder.imgCardBg, item.getBackgroundUrl(), 0,
					Utils.dip2px(mContext, 8));
			// The three amount views are filled only when money is present; otherwise they are
			// cleared.
			if (item.getMoney() != null) {
				holder.tvCardMoney.setText(Utils.formatTo0(item.getMoney()
						.getTotal()));
				holder.tvConsumeMoney.setText(Utils.fromatTo2(item.getMoney()
						.getCost()));
				holder.tvBalanceMoney.setText(Utils.fromatTo2(item.getMoney()
						.getBanlance()));
			} else {
				holder.tvCardMoney.setText("");
				holder.tvConsumeMoney.setText("");
				holder.tvBalanceMoney.setText("");
			}

			return view;
		}
	}

	/**
	 * Cached views of one list row, stored as the row's tag by getView.
	 */
	public class ViewHolder {
		ImageView imgCardBg;
		TextView tvCardName;
		TextView tvCardNum;
		TextView tvCardMoney;
		TextView tvConsumeMoney;
		TextView tvBalanceMoney;
		TextView tvActivateTime;
	}
	
	/**
	 * Builds three identical in-memory cards, each with its own MemberMoney, where total 500000
	 * equals cost 200000 plus balance 300000.
	 */
	public MemberCardFull testData()
	{
		MemberCardFull full = new MemberCardFull();
		List<MemberCard> list = new ArrayList<MemberCard>();
		full.setList(list);
		
		MemberCard item = new MemberCard();
		list.add(item);
		item.setId(10001);
		item.setName("企业黑卡");
		item.setCardNo("888-888-888");
		item.setActiveTime(System.currentTimeMillis());
		item.setInvalidTime(System.currentTimeMillis());
		
		MemberMoney money = new MemberMoney();
		item.setMoney(money);
		money.setTotal(500000);
		money.setCost(200000);
		money.setBanlance(300000);
		
		item = new MemberCard();
		list.add(item);
		item.setId(10001);
		item.setName("企业黑卡");
		item.setCardNo("888-888-888");
		item.setActiveTime(System.currentTimeMillis());
		item.setInvalidTime(System.currentTimeMillis());
		
		money = new MemberMoney();
		item.setMoney(money);
		money.setTotal(500000);
		money.setCost(200000);
		money.setBanlance(300000);
		
		item = new MemberCard();
		list.add(item);
		item.setId(10001);
		item.setName("企业黑卡");
		item.setCardNo("888-888-888");
		item.setActiveTime(System.currentTimeMillis());
		item.setInvalidTime(System.currentTimeMillis());
		
		money = new MemberMoney();
		item.setMoney(money);
		money.setTotal(500000);
		money.setCost(200000);
		money.setBanlance(300000);
		return full;
	}
}
