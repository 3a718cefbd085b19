/*
 * Shows a pull-to-refresh list of goods for one welfare category passed in as an intent extra,
 * loaded through Biz.getCommodityList keyed by the welfare id. Each successful response can
 * rebuild a banner header, retitle the screen from the returned commodity type and store a share
 * URL. It then replaces or extends the goods list and redraws MyAdapter. The cart is loaded on
 * create and resume and saved on pause. Tapping a row's add button adds that item through a
 * fade-out/fade-in animation, updates the badge on the cart icon and flies a ball image to it.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Cart;
import com.seldator.space.bean.CommodityType;
import com.seldator.space.bean.Goods;
import com.seldator.space.bean.Price;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.WarningInfo;
import com.seldator.space.bean.Welfare;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ShareUtils;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ShopCartAni;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class CategoryList extends GActivity{

	/**
	 * Optional extra. When it is null, onCreate sets only the layout, and onResume skips its work
	 * because adapter and badge were never created.
	 */
	@InjectExtra(optional=true,value="welfare") private Welfare welfare = null;
	
	@InjectView(R.id.tvTitle)	private TextView tvTitle;
	
	@InjectView(R.id.ivCart)private ImageView ivCart;
	
	@InjectView(R.id.listview) private PullToRefreshListView listview;
	
	private MyAdapter adapter;
	
	private Context mContext;
	
	/**
	 * Paging marker. refresh clears goods before appending only while this is 0, and a pull from
	 * the start resets it to 0.
	 */
	private int lastId = 0;
	
	private String shareIcon;
	private String shareUrl;

	private boolean finish = false;
	
	/**
	 * Banner header currently attached to the list. It is kept so it can be removed before a new
	 * one is added, which stops repeated refreshes from stacking headers.
	 */
	private View adverView = null;
	
	private RelativeLayout rlAddCard;
	
	/**
	 * Backing data for MyAdapter; row positions index straight into this list.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	
	/**
	 * Shared by the badge and every row's add button; filled by load and written back by save,
	 * both using this activity as context.
	 */
	private Cart cart = new Cart();
	
	private ShopCartAni shopCartAni;	
	private ShopCartAni.Listener shopCartAniListener = new ShopCartAni.Listener() {
		@Override
		public void onStart() {}
		@Override
		public void onRepeat() {}
		@Override
		public void onEnd() {}
	};
	
	private BadgeView badge ;
	
	/**
	 * Set from the latest response that carries commodityType; the share branch of onClick needs
	 * it to be non-null.
	 */
	private CommodityType mCommodityType;
			
	@Override
	protected void onCreate(Bundle bundle) {		
		super.onCreate(bundle);
		setContentView(R.layout.activity_category_list);	
		
		mContext = this;
		if(welfare != null){	
			// The cart is loaded before the badge is created, so the first badge text shows the
			// saved count.
			cart.load(this);
			shopCartAni = new ShopCartAni(this);
			badge = new BadgeView(this);
			badge.setTargetView(ivCart);
			badge.setText(cart.getNumString());
			tvTitle.setText(welfare.getName());
			
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// Pulling from the top resets paging so that refresh replaces the list.
					// Pulling from the end leaves lastId unchanged.
					if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						lastId = 0;
						finish = false;
					} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

					}
					refresh();
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(
					AdapterView<?> arg0,View view, int position, long arg3) {
						// The tag is the goods id that getView sets on each bound row; an id of 0
						// or below shows a load-error toast instead of opening details.
						int id = (Integer)view.getTag();
						
						if(id > 0)
							openDetail(id);
						else
							showTost(R.string.loaddataerror);
				}
			});
			// BOTH allows pull-down and pull-up, and either one runs the refresh listener above.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setShowIndicator(false);
			final ListView actualListView = listview.getRefreshableView();
			registerForContextMenu(actualListView);

			rlAddCard= (RelativeLayout)findViewById(R.id.rlAddCard);

			rlAddCard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
	        // Hides the add-to-cart area while the list is touched or flung, and shows it again
	        // once scrolling goes idle.
	        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
	            @Override  
	            public void onScrollStateChanged(AbsListView view, int scrollState) {  
	            	switch (scrollState){
	            	case SCROLL_STATE_FLING:
	            		rlAddCard.setVisibility(View.INVISIBLE);
	            		break;
            		case SCROLL_STATE_IDLE:
            			rlAddCard.setVisibility(View.VISIBLE);
            			break;
        			case SCROLL_STATE_TOUCH_SCROLL:
        				rlAddCard.setVisibility(View.INVISIBLE);
        				break;
	            	}
	            }  
	              
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem,  
	                    int visibleItemCount, int totalItemCount) {  
	            	 Log.e("dddd",  "onScrollStateChanged" );
	            }  
	        });  

			adapter = new MyAdapter();
			listview.setAdapter(adapter);			
			refresh();
		}
	}
	
	private void refresh(){
		Hashtable<String,String> params = new Hashtable<String,String>();
		// The id is sent as a decimal string, for example welfare id 12 becomes "12".
		params.put("typeId",welfare.getId() + "");
		Biz.getCommodityList(this,new Biz.Listener(){
			@Override
			public void onSuccess(JSONObject json) {
				// When "list" is absent, rets can come back null, and the goods list is then left
				// as it was.
				List<Goods> rets = JSON.parseArray(json.optString("list",null),Goods.class);
				
				if (json.has("bannerList")) {
					List<Recommendation> tempList = JSON.parseArray(json.optString("bannerList",""),Recommendation.class);
					List<Recommendation> recommList = Utils.filterPicForAdver(tempList);
					// Only a non-empty filtered banner list replaces the header; otherwise any
					// existing header stays.
					if(recommList != null && recommList.size() > 0){
						if(adverView != null){
							listview.getRefreshableView().removeHeaderView(adverView);
						}
						// The previous header view is passed in as well as the new data.
						adverView = Utils.createAdverView(mContext, adverView, recommList);
						adverView.setPadding(0, 0, 0, Utils.dip2px(mContext, 4));
						listview.getRefreshableView().addHeaderView(adverView);
					}
				}
				
				if (json.has("commodityType")) {
					mCommodityType = JSON.parseObject(json.optString("commodityType"),CommodityType.class);
					
					if(mCommodityType != null && !TextUtils.isEmpty(mCommodityType.getName()))
						tvTitle.setText(mCommodityType.getName());
				}
				
				if (json.has("shareUrl")) {
					shareUrl = json.optString("shareUrl");
				}
				
				// Example: with lastId 0 and 10 returned goods, the list is cleared and then holds
				// exactly those 10.
				if(rets != null){
					if(lastId == 0){
						goods.clear();						
					}
					goods.addAll(rets);
				}
				
				adapter.notifyDataSetChanged();
				// Ends the pull indicator after the data is shown; onError does only this and
				// keeps the current rows.
				listview.onRefreshComplete();
			}

			@Override
			public void onError(String errormsg) {
				listview.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(String errormsg) {
				// Network failures show the message as a short toast.
				ToastUtils.showShortTost(CategoryList.this,errormsg);
			}
			
		},params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(welfare != null){
			// The cart is reloaded on resume to pick up counts saved by other screens, and the
			// rows are redrawn.
			refBadge();
			adapter.notifyDataSetChanged();
		}
	}
	
	private void refBadge(){
		cart.load(this);
		// Count and text both come from the freshly loaded cart, so the badge matches what is
		// stored.
		badge.setBadgeCount(cart.getNum());
		badge.setText(cart.getNumString());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on pause so the next load, here or on another screen, sees items added on this
		// page.
		cart.save(this);
	}
	

	class MyAdapter extends BaseAdapter{

		public MyAdapter(){
		}
		
		@Override
		public int getCount() {
			return goods == null ? 0 : goods.size();
		}		

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Goods, and getItemId is always 0;
			// callers must read goods by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView==null)
				convertView = mInflater.inflate(R.layout.view_category_item, null);
			
			// A position outside goods returns the view unchanged.
			if(position > -1 && position < goods.size()){
				final Goods g = goods.get(position);
				Price price = g.getPrice();

				TextView tvStar = (TextView) convertView.findViewById(R.id.tvStar);
				if (price != null && !TextUtils.isEmpty(price.getLevelShowString())) {
					tvStar.setText(price.getLevelShowString());
				}
				ImageView tvCard = (ImageView)convertView.findViewById(R.id.tvCard);
				RelativeLayout rlCardType = (RelativeLayout)convertView.findViewById(R.id.rlCardType);
				if (price != null && !TextUtils.isEmpty(price.getLevelShowUrl())) {
					rlCardType.setVisibility(View.VISIBLE);
					Env.setIconLevelMemberCard(tvCard, price.getLevelShowUrl());
				}else{
					rlCardType.setVisibility(View.GONE);
				}
				((TextView)convertView.findViewById(R.id.tvPrice)).setText(price == null ? "" : "￥"+Utils.converMoney(price.getFinalPrice()));
				((TextView)convertView.findViewById(R.id.tvUnit)).setText("/"+g.getUnit());
				TextView tvOriginPrice = (TextView)convertView.findViewById(R.id.tvOriginPrice);
				// The strike-through flag marks the original price as superseded.
				tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView)convertView.findViewById(R.id.tvOriginPrice)).setText(price == null ? "" : "￥"+Utils.converMoney(price.getOriginalPrice()));
				((TextView)convertView.findViewById(R.id.tvDescribe)).setText(g.getKeyword());
				((TextView)convertView.findViewById(R.id.tvName)).setText(g.getName());
				TextView tvStork = (TextView)convertView.findViewById(R.id.tvStock);
				WarningInfo warninfo = g.getShowWarningInfo();
				if(warninfo != null && warninfo.isShowWarning()) {
					tvStork.setVisibility(View.VISIBLE);
					tvStork.setText(warninfo.getShowString());
					try {
						// The background comes from parsing bgUrl as a color string; any parse
						// failure falls back to a fixed orange.
						int bgcolor = Color.parseColor(warninfo.getBgUrl());
						tvStork.setBackgroundColor(bgcolor);
					} catch (Exception e) {
						tvStork.setBackgroundColor(Color.parseColor("#fa9000"));
					}
				}
				else {
					tvStork.setVisibility(View.GONE);
				}
				
				final RelativeLayout addShopingBtn = (RelativeLayout)convertView.findViewById(R.id.addShopingBtn);
				final TextView addShopingCount = (TextView)convertView.findViewById(R.id.addShopingCount);
				
				cart.getNum(g);
				// The button is reset to the add icon with the count hidden on every bind, because
				// convertView may have been used by another row.
				addShopingBtn.setBackgroundResource(R.drawable.icon_categor_add);
				addShopingCount.setVisibility(View.INVISIBLE);					
				// The tag carries the Goods, so the click handler reads the item bound to this row
				// at click time.
				addShopingBtn.setTag(g);
				addShopingBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Goods				item	= (Goods)v.getTag();
						// Click sequence: the out animation starts, switches to the plus icon and
						// adds the item. When out ends, the in animation starts and resets the
						// button to the add icon with the count hidden.
						final Animation	in		= AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_in);
						in.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								addShopingBtn.setBackgroundResource(R.drawable.icon_categor_add);
								addShopingCount.setVisibility(View.INVISIBLE);		
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
						Animation out = AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_out);
						out.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								addShopingBtn.setBackgroundResource(R.drawable.icon_categor_plus);
								addShopingCount.setVisibility(View.VISIBLE);							
								// The item is added when the out animation starts, so each click
								// adds one unit; the count label then shows this item's total.
								cart.add(item);
								addShopingCount.setText(cart.getNum(item) + "");
								badge.setBadgeCount(cart.getNum());
								badge.setText(cart.getNumString());
								ImageView ball = new ImageView(CategoryList.this); 		
								ball.setImageResource(R.drawable.ic_ball);						
								// A new ball image per click is animated from the row's button to
								// the cart icon.
								shopCartAni.start(ball, addShopingBtn, ivCart,shopCartAniListener);	
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								addShopingBtn.startAnimation(in);
							}
						});
						addShopingBtn.startAnimation(out);
											
					}
				});
							
				ImageView imgView = (ImageView)convertView.findViewById(R.id.ivImages);
				Env.setAdverIcon(imgView, g.getBackgroundImg());
				// Read back by the list's item click listener to choose which detail page to open.
				convertView.setTag(g.getId());
				}
			return convertView;
		}	
	}
	
	protected void openDetail(int id) {
		Intent intent = new Intent(this, GoodsDetail.class);
		// With CLEAR_TOP, an existing GoodsDetail in the task is brought forward and the
		// activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id",id);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ivShare:
			{
				// Sharing needs the shareUrl and category from the last successful refresh;
				// without them only a toast is shown.
				if(TextUtils.isEmpty(shareUrl) || mCommodityType == null)	{
					showTost(R.string.noshareurl);
					return;
				}
					
				String headicon = mCommodityType.getIcon();
				if(TextUtils.isEmpty(headicon))
					headicon = "http://images.example/server/hongbao/share/hongbao_default_share.jpg";
				
				// The share link combines the stored shareUrl with this category's welfare id.
				String surl = Utils.shareForGoodsList(shareUrl, welfare.getId());
				ShareUtils.showpop(mContext, mCommodityType.getTypeId(), mCommodityType.getName(),mCommodityType.getDescription(), headicon, surl, new ShareUtils.OnShareClick() {						
					@Override
					public void onClick() {
					}
					
					@Override
					public void onCancel() {
					}
				});
				
			}
			break;
			case R.id.ivCart: {
					startActivity(new Intent(this,ShoppingCar.class));
			}
			break;
			default:
				// Any other view id is handled by GActivity.
				super.onClick(v);
				break;
		}
		
	}

}
