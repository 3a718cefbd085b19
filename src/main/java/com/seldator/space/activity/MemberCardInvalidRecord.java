/*
 * Shows a paged list of member cards requested with type "1". Each row gives the card's name,
 * number, background image, total amount, and its activation and invalidation date and time.
 * onCreate sets up pull-to-refresh in both directions and asks for the first page. Every refresh
 * goes through getMemberCardList, whose listener either replaces mMemberCardFull (when lastId is
 * 0) or appends to it, then redraws through MyAdapter and toggles the empty-state layout in
 * checkShowNoUI. lastId and finish carry paging state between requests, so a pull from the top
 * resets them before the request is sent.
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
public class MemberCardInvalidRecord extends GActivity {

	/**
	 * Inner ListView of the pull-to-refresh wrapper, taken in onCreate so it can be registered for
	 * context menus.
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
	 * Paging cursor holding the id of the last card received, or 0 to ask for the first page; a
	 * response that arrives while it is 0 replaces the list instead of extending it.
	 */
	private int lastId = 0;
	/**
	 * Set to true once a page returns fewer than 20 cards, and reset to false by a pull from the
	 * top.
	 */
	private boolean finish = false;

	private User user = null;
	/**
	 * Cards shown by MyAdapter, accumulated over pages; null until the first successful response.
	 */
	private MemberCardFull mMemberCardFull;

	private ImageCycleView mviewpager;
	/**
	 * Recommendations kept by Utils.filterPicForAdver, stored so that a carousel click position
	 * can be mapped back to its entry.
	 */
	private List<Recommendation> recommList;
	private List<Recommendation> recommendationList = new ArrayList<Recommendation>();

	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_bind_vlist);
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
					// A pull from the top restarts paging, so the next response replaces the list.
					// A pull from the end keeps lastId, so the request continues after the last
					// card shown.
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

		// First load runs with lastId 0, so its response becomes mMemberCardFull.
		getMemberCardList();
	}

	private void getMemberCardList() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The cursor is sent only once a page has produced an id, so the first request carries no
		// lastId.
		if (lastId > 0)
			params.put("lastId", lastId + "");
		// The page size of 20 must match the finish test in onSuccess, which treats any shorter
		// page as the last one.
		params.put("num", "20");
		// This screen asks for type "1"; MemberCardRecord sends the same request with "2".
		params.put("type", "1");

		Biz.getMemberCardList(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {

				MemberCardFull rets = JSON.parseObject(json.toString(),
						MemberCardFull.class);

				// The adapter is attached on the first response, whatever it holds, so the list
				// has no adapter until a request succeeds.
				if (mMyAdapter == null) {
					mMyAdapter = new MyAdapter();
					listview.setAdapter(mMyAdapter);
				}

				if (rets != null) {
					if (lastId == 0)
						mMemberCardFull = rets;
					else {
						// On later pages a toast reports the outcome. At this point finish still
						// holds the value from the previous page, so the last-page text shows once
						// an earlier page came back short; otherwise a page with cards reports its
						// count.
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

					// Leaves lastId at the id of the page's final card: a page ending with id 60
					// makes the next request send lastId=60. An empty page leaves the cursor
					// unchanged.
					for (int i = 0; i < rets.getList().size(); i++)
						lastId = rets.getList().get(i).getId();
					// For example, 12 cards set finish to true, while exactly 20 keep it false.
					finish = rets.getList().size() < 20;
				}
				mMyAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				checkShowNoUI();
			}

			@Override
			public void onError(String msg) {
				// A failure only stops the refresh animation and updates the empty-state view;
				// lastId and the list stay as they were, so the next pull asks for the same page
				// again.
				listview.onRefreshComplete();
				checkShowNoUI();
			}

			@Override
			public void onNetWorkError(String msg) {
				// Only the network-error path shows its message to the user.
				ToastUtils.showShortTost(MemberCardInvalidRecord.this, msg);
				listview.onRefreshComplete();
				checkShowNoUI();
			}
		}, params);
	}

	private void checkShowNoUI() {
		// The empty-state layout appears while no response is stored or the stored list is empty,
		// and is hidden as soon as it holds a card.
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
		// A click on btnInvalidCard is handled here without any action, so it never reaches
		// GActivity.onClick; every other view is passed on.
		case R.id.btnInvalidCard: {

			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	private void addAdverView() {
		// Fills the carousel with the background URLs of the filtered recommendations, in list
		// order; does nothing when the filter yields null or an empty list.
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
			// Positions outside recommList are ignored, so a click reported after the list changed
			// cannot index past its end.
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
		// Only RESULT_OK with request code 4099 is acted on: the returned data becomes this
		// screen's result and the screen closes. super is called in every case.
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
			// Zero rows until a response is stored, and also when the stored list is empty.
			int count = 0;
			if (mMemberCardFull != null && mMemberCardFull.getList().size() > 0) {
				count = mMemberCardFull.getList().size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the card; code that needs the card must index
			// mMemberCardFull's list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views looked up once. The ViewHolder is then kept in
			// the view's tag, so recycled rows skip findViewById.
			if (view == null) {
				view = mInflater.inflate(
						R.layout.activity_member_bind_vlist_item, null);
				holder = new ViewHolder();

				holder.imgCardBg = (ImageView) view
						.findViewById(R.id.imgCardBg);
				holder.tvCardName = (TextView) view
						.findViewById(R.id.tvCardName);
				holder.tvCardNum = (TextView) view
						.findViewById(R.id.tvCardNum);
				holder.tvCardMoney = (TextView) view
						.findViewById(R.id.tvCardMoney);
				holder.tvActiveTimeYear = (TextView) view
						.findViewById(R.id.tvActiveTimeYear);
				holder.tvActiveTimeHour = (TextView) view
						.findViewById(R.id.tvActiveTimeHour);
				holder.tvInvalidTimeYear = (TextView) view
						.findViewById(R.id.tvInvalidTimeYear);
				holder.tvInvalidTimeHour = (TextView) view
						.findViewById(R.id.tvInvalidTimeHour);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			List<MemberCard> items = mMemberCardFull.getList();
			final MemberCard item = items.get(position);

			holder.tvCardName.setText(item.getName());
			holder.tvCardNum.setText(item.getCardNo());
			// The formatted time is split at spaces: the first part goes to the Year view and the
			// second to the Hour view. An empty string, or one with no space, leaves both views as
			// they were, so a recycled row keeps its earlier text.
			String time = Utils.converDataString3(item.getActiveTime());
			if (!TextUtils.isEmpty(time)) {
				String[] arrs = time.split(" ");
				if (arrs != null && arrs.length > 1) {
					holder.tvActiveTimeYear.setText(arrs[0]);
					holder.tvActiveTimeHour.setText(arrs[1]);
				}
			}
			// The invalidation time is split the same way into its own pair of views.
			time = Utils.converDataString3(item.getInvalidTime());
			if (!TextUtils.isEmpty(time)) {
				String[] arrs = time.split(" ");
				if (arrs != null && arrs.length > 1) {
					holder.tvInvalidTimeYear.setText(arrs[0]); 
					holder.tvInvalidTimeHour.setText(arrs[1]);
				}
			}
			Env.setIconMemberCard(holder.imgCardBg, item.getBackgroundUrl(), 0,
					Utils.dip2px(mContext, 8));
			// The amount text is set when the card has a money object, and cleared otherwise.
			if (item.getMoney() != null) {
				holder.tvCardMoney.setText(Utils.formatTo0(item.getMoney()
						.getTotal()));
			} else {
				holder.tvCardMoney.setText("");
			}

			return view;
		}
	}

	/**
	 * Views of one row, looked up once in getView and stored as that row's tag.
	 */
	public class ViewHolder {
		ImageView imgCardBg;
		TextView tvCardName;
		TextView tvCardNum;
		TextView tvCardMoney;
		TextView tvActiveTimeYear;
		TextView tvActiveTimeHour;
		TextView tvInvalidTimeYear;
		TextView tvInvalidTimeHour;
		TextView tvConsumeMoney;
		TextView tvBalanceMoney;
	}
	
	/**
	 * Builds three in-memory cards with identical values and nothing fetched. Each card gets its
	 * own MemberMoney, whose total of 500000 equals cost 200000 plus balance 300000.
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
