/*
 * Shows the signed-in user's profile page (avatar, name, tags, space, company, job and wallet
 * balance), and each tappable row opens another screen. On view creation it reads the user from
 * Config, draws it, then asks the server through Biz for the profile and the wallet, redrawing
 * when each reply arrives. Edits to job, space, company or avatar change the shared user object in
 * place and post UPDATE_INFO to mHandler, which uploads the whole profile through updateUserInfo.
 * Results of launched screens come back through onActivityResult keyed by request code. A receiver
 * registered from onStart to onStop redraws the profile when a space-change broadcast arrives.
 */
package com.seldator.space.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.Company;
import com.seldator.space.activity.InviteFriends;
import com.seldator.space.activity.Members;
import com.seldator.space.activity.MyOrder;
import com.seldator.space.activity.Setup;
import com.seldator.space.activity.SingleUserInfo;
import com.seldator.space.activity.Space;
import com.seldator.space.activity.Stars;
import com.seldator.space.activity.Tags;
import com.seldator.space.activity.WalletActivity;
import com.seldator.space.bean.BCompany;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.Tag;
import com.seldator.space.bean.User;
import com.seldator.space.bean.Wallet;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ImageTools;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.InputDialog;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class Me extends BaseFragment {
	
	/**
	 * Message code handled by mHandler; each one posted triggers one full profile upload.
	 */
	protected static final int UPDATE_INFO = 65537;
	
	private ImageView ivHeader;
	private TextView tvName;
	private TextView tvMoney;
	private TextView tvStar;
	private TextView tvSpaceName;
	private TextView tvCrop;
	private TextView tvDuty;
	private TextView tvMembers;
	private ImageView rocketImage;
	private LinearLayout llTags;
	
	private GNormalDialog selectCompanyDialog;
	
	/**
	 * Taken from Config in onCreateView and changed in place by the edit handlers; while null,
	 * initUserInfo and getUserInfo do nothing.
	 */
	private User user;
	
	/**
	 * Null until the first getWallet reply arrives, and passed as an extra to WalletActivity and
	 * Stars, so a tap before then sends null.
	 */
	private Wallet wallet;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * upload runs as a later message on that thread rather than inside the caller.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_INFO://用户信息被更新后，立即提交到服务器
				updateUserInfo();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	public static Me newInstance() {
		return new Me();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		llTags = (LinearLayout) view.findViewById(R.id.llTags);
		ivHeader = (ImageView)view.findViewById(R.id.ivHeader);
		tvName = (TextView)view.findViewById(R.id.tvName);
		tvMoney = (TextView)view.findViewById(R.id.tvMoney);
		tvStar = (TextView)view.findViewById(R.id.tvStar);
		rocketImage=(ImageView)view.findViewById(R.id.tvMoneyImage);
		tvSpaceName = (TextView)view.findViewById(R.id.tvSpaceName);
		tvCrop = (TextView)view.findViewById(R.id.tvCrop);
		tvDuty = (TextView)view.findViewById(R.id.tvDuty);
		tvMembers = (TextView)view.findViewById(R.id.tvMembers);
		view.findViewById(R.id.llWallet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WalletActivity.class);
				intent.putExtra("wallet", wallet);
				// Request code 4101; a RESULT_OK reply only reloads the wallet from the server.
				startActivityForResult(intent, 4100+1);
			}
		});
		view.findViewById(R.id.llSetup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),Setup.class));
			}
		});
		
		view.findViewById(R.id.llMember).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),Stars.class);
				intent.putExtra("wallet", wallet);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.llInvite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),InviteFriends.class));
			}
		});
		view.findViewById(R.id.llMyOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),MyOrder.class));
			}
		});
		view.findViewById(R.id.ivAddTag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Tags.class));
			}
		});
		
		view.findViewById(R.id.ivHeader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this screen returns RESULT_OK, the profile fields that user holds at that
				// moment are uploaded.
				startActivityForResult(new Intent(getActivity(),com.seldator.space.activity.Me.class), HEAD_ICON_CHANGE);
			}
		});
		
		view.findViewById(R.id.ivMe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SingleUserInfo.class);
				// CLEAR_TOP makes an existing SingleUserInfo in the task come to the front and
				// drops the activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("userid", user.getUserProfile().getUserId());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.llSpace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 4097 expects a "space" extra holding an SSpace.
				startActivityForResult(new Intent(getActivity(),Space.class),4096+1);
			}
		});
		view.findViewById(R.id.llCompany).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityForCompany();
			}
		});
		view.findViewById(R.id.llDuty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InputDialog(getActivity(), new InputDialog.EnterListener() {
					@Override
					public void onEnter(String name) {
						// Only non-empty input is taken, so the job cannot be cleared from this
						// dialog; the edit lands on the shared profile before the upload is
						// queued.
						if(!"".equals(name) ){
							user.getUserProfile().setJob(name);
							mHandler.sendEmptyMessage(UPDATE_INFO);
						}
					}
					@Override
					public void onCancel() {
					}
				}).setNoTitle(true).setDefault(user.getUserProfile().getJob()).show();
			}
		});
		view.findViewById(R.id.llMembers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 4099 returns a "company" extra like 4098, but gives no new prompt
				// when none is chosen.
				startActivityForResult(new Intent(getActivity(),Members.class),4099);
			}
		});
		
		// user must be set before initUserInfo and refresh, because both read it; the wallet
		// request does not use it.
		getWallet();
		user = Config.getInstance(getActivity()).getUser();
		initUserInfo();
		refresh();
		return view;
	}

	private void wallerAnim(){
	    // The animation drawable must be set as background before getBackground can be cast to
	    // AnimationDrawable and started.
	    rocketImage.setBackgroundResource(R.drawable.anim_wallet_icon);
	    AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
	    rocketAnimation.start();

	}
	
	/**
	 * Public entry point that re-fetches the profile from the server; the redraw happens in the
	 * reply.
	 */
	public void refresh(){
		getUserInfo();
	}
	
	/**
	 * Prompts only when a profile exists and its company is null or empty.
	 */
	public void checkUserProfiel(){
		if(user.getUserProfile()!=null && TextUtils.isEmpty(user.getUserProfile().getCompany())){
			showCompanyDialog(getActivity());
		}
	}
	protected void showCompanyDialog(Context mContext) {
		// Any prompt still showing is closed first, so repeated redraws leave at most one company
		// dialog open.
		if(selectCompanyDialog!=null && selectCompanyDialog.isShowing()){
			selectCompanyDialog.dismiss();
			selectCompanyDialog = null;
		}
		selectCompanyDialog = new GNormalDialog(mContext);
		selectCompanyDialog.content(getResources()
						.getString(R.string.fitcompanyname)).show();
		// The first listener passed only closes the dialog; the second also opens the company
		// picker with request code 4098.
		selectCompanyDialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				selectCompanyDialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				selectCompanyDialog.dismiss();
				openActivityForCompany();
			}
		});
	}
	
	private void openActivityForCompany(){
		startActivityForResult(new Intent(getActivity(),Company.class),4098);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// onStop unregisters and nulls the receiver, so each start creates and registers a fresh
		// one and none is registered twice.
		if(mSpaceChanageNotify==null)
			mSpaceChanageNotify = new SpaceChanageNotify();
		// Senders must use exactly this action string for the redraw to happen.
		getActivity().registerReceiver(mSpaceChanageNotify, new IntentFilter("sapce_change_nofiy"));
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mSpaceChanageNotify!=null){
			getActivity().unregisterReceiver(mSpaceChanageNotify);
			mSpaceChanageNotify= null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUserInfo(){
		if(user!=null){
		    // The avatar loads asynchronously and is cropped round only when a bitmap arrives; on
		    // failure or cancel the previous image stays.
		    final String avatar = user.getUserProfile().getPhoto();
		    ImageLoader.getInstance().loadImage(avatar, new ImageLoadingListener() {
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				public void onLoadingComplete(String arg0, View arg1, Bitmap img) {
					if (img!=null) {
						Bitmap bm = ImageTools.toCroppedRoundBitmap(img);
						ivHeader.setImageBitmap(bm);
					}
				}
				
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
		        
		    tvName.setText(user.getUserProfile().getName()+"");
		    
		    // Rows are cleared before rebuilding so repeated redraws do not stack duplicate tag
		    // rows.
		    llTags.removeAllViews();
		    List<Tag> tags = user.getTagList();
		    addTags(tags);
		  
			// Only an exactly empty space or job falls back to the hint; the company check uses
			// TextUtils.isEmpty, so there null also counts as missing.
			if(!"".equals(user.getUserProfile().getSpace())){
				tvSpaceName.setText(user.getUserProfile().getSpace());
			}else{
				tvSpaceName.setText(R.string.hint_input_space);
			}
			
			if(!"".equals(user.getUserProfile().getJob())){
				tvDuty.setText(user.getUserProfile().getJob());
			}else{
				tvDuty.setText(R.string.hint_input_duty);
			}
			
			if(!TextUtils.isEmpty(user.getUserProfile().getCompany())){
				tvCrop.setText(user.getUserProfile().getCompany());
			}else{
				tvCrop.setText(R.string.hint_input_crop);
				// Each redraw with no company opens the prompt again; checkUserProfiel closes an
				// open one first.
				checkUserProfiel();
			}
		}
	}
	
	private void getUserInfo(){
		if(user!=null){
			// The id is captured here and written onto the parsed profile before that profile
			// replaces the cached one.
			final int userid =  user.getUserProfile().getUserId();
			Hashtable<String,String> params = new Hashtable<String, String>();
			params.put("userId", ""+userid);
			Biz.getUserProfile(getActivity(), new Biz.Listener() {
				@Override
				public void onSuccess(JSONObject json) {
					User him = JSON.parseObject(json.toString(), User.class);
					Config conf = Config.getInstance(getActivity());
					him.getUserProfile().setUserId(userid);
					// Only the profile is replaced; the tag list keeps its cached value, and
					// saveConfig is called so Config can store the change.
					user.setUserProfile(him.getUserProfile());
					conf.saveConfig();
					initUserInfo();
				}
				@Override
				public void onError(String msg) {
				}
				@Override
				public void onNetWorkError(String msg) {
				}
			}, params);
		}
	}
	
	protected void updateUserInfo(){
		// All six profile fields are sent on every update, not just the edited one; numeric ids
		// and sex are turned into strings with ""+.
		Hashtable<String,String> params = new Hashtable<String, String>();
		params.put("photo", user.getUserProfile().getPhoto());
		params.put("name", user.getUserProfile().getName());
		params.put("sex", ""+user.getUserProfile().getSex());
		params.put("spaceId", ""+user.getUserProfile().getSpaceId());
		params.put("companyId", ""+user.getUserProfile().getCompanyId());
		params.put("jobName", user.getUserProfile().getJob());
		Biz.updateUserProfile(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				Config conf = Config.getInstance(getActivity());
				// This local user hides the field; the profile is read from Config's user, set
				// back on it, stored and saved before the redraw.
				User user = conf.getUser();
				user.setUserProfile(user.getUserProfile());
				conf.setUser(user);
				conf.saveConfig();
				initUserInfo();
			}
			@Override
			public void onError(String msg) {
				// A server-side rejection shows a dialog, while a network failure only shows a
				// short toast with the message.
				showDlg(R.string.err_update_info);
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(getActivity(), msg);
			}
		}, params);
	}
	
	/**
	 * Request code for the avatar screen, checked in onActivityResult.
	 */
	private static final int HEAD_ICON_CHANGE = 0X7001;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 用户活动界面后续操作
	 * 设置页面是否有返回，即是否更新界面
	 * 修改设置成功后返回设置结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are acted on, so a cancelled screen changes nothing; super is
		// still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4100+1) {
				getWallet();
			}else if(requestCode == 4096+1){
				// A result with no extras is treated like one with no space chosen, and nothing is
				// uploaded.
				SSpace space  = intent.getExtras()==null?null:(SSpace) intent.getExtras().get("space");
				if(space!=null){
					user.getUserProfile().setSpace(space.getSpaceName());
					user.getUserProfile().setSpaceId(space.getSpaceId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}
			}else if(requestCode==4098){
				BCompany company = intent.getExtras()==null?null:(BCompany) intent.getExtras().get("company");
				if(company!=null){
					user.getUserProfile().setCompany(company.getName());
					user.getUserProfile().setCompanyId(company.getId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}else {
					// No company came back, so the prompt is shown again if the profile still
					// lacks one.
					checkUserProfiel();
				}
			}else if(requestCode==4099){
				BCompany company = intent.getExtras()==null?null:(BCompany) intent.getExtras().get("company");
				if(company!=null){
					user.getUserProfile().setCompany(company.getName());
					user.getUserProfile().setCompanyId(company.getId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}
			}else if(requestCode==HEAD_ICON_CHANGE){
				mHandler.sendEmptyMessage(UPDATE_INFO);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void getWallet(){
		// Params are null; success replaces wallet and redraws it, server errors are ignored, and
		// network errors show a toast.
		Biz.getWallet(getActivity(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				wallet = JSON.parseObject(json.toString(), Wallet.class);
				updateWallet();
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(getActivity(), msg);
			}
		}, null);
	}
	
	private void updateWallet(){
		if(wallet!=null){
			// The balance is divided by 100 as a float, so 1234 shows as "12.34" and 1200 as
			// "12.0".
			tvMoney.setText(wallet.getBalance()/100f+"");
			// The level text is replaced only when non-empty; otherwise the previous text stays.
			if(!TextUtils.isEmpty(wallet.getLevelShowString()))
				tvStar.setText(wallet.getLevelShowString());
		}
	}
	
	// Tags are laid out five per row; each row after the first gets a top margin
	private void addTags(List<Tag> tags){
		// Holds the current row; each row is one view_tag_5 layout with five slots, tv1 to tv5.
		LinearLayout tagsview = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// 5 dp converted to pixels, e.g. density 2.0 gives a 10 px gap above every row after the
		// first.
		params.topMargin =(int)(5*Env.density);
		for(int index=0;index < tags.size();index++){
			
			// For seven tags: index 0 starts row one and fills tv1, indexes 1 to 4 fill tv2 to
			// tv5, index 5 starts row two and index 6 fills its tv2. An empty list adds no rows.
			if(index%5==0){
				tagsview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_tag_5, null);
				TextView tvTag = (TextView) tagsview.findViewById(R.id.tv1);
				tvTag.setText(tags.get(index).getName());
				// index/5 is the row number, so only row 0 is added without the top margin.
				if(index/5!=0){
					llTags.addView(tagsview,params);
				}else{
					llTags.addView(tagsview);
				}
			}else if(index%5==1){
				TextView tvTag = (TextView) tagsview.findViewById(R.id.tv2);
				tvTag.setText(tags.get(index).getName());
				// Slots tv2 to tv5 are made visible explicitly, while tv1 keeps whatever
				// visibility the layout gives it.
				tvTag.setVisibility(View.VISIBLE);
			}else if(index%5==2){
				TextView tvTag = (TextView) tagsview.findViewById(R.id.tv3);
				tvTag.setText(tags.get(index).getName());
				tvTag.setVisibility(View.VISIBLE);
			}else if(index%5==3){
				TextView tvTag = (TextView) tagsview.findViewById(R.id.tv4);
				tvTag.setText(tags.get(index).getName());
				tvTag.setVisibility(View.VISIBLE);
			}else if(index%5==4){
				TextView tvTag = (TextView) tagsview.findViewById(R.id.tv5);
				tvTag.setText(tags.get(index).getName());
				tvTag.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public class SpaceChanageNotify extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from the in-memory user only; no server request is made.
			initUserInfo();
			// Removing the sticky broadcast stops it from being delivered again when onStart
			// registers a new receiver.
			context.removeStickyBroadcast(intent);
		}
		
	}
	/**
	 * Non-null only between onStart and onStop.
	 */
	private SpaceChanageNotify mSpaceChanageNotify;
	
}
