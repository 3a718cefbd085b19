/*
 * Shows one channel post with its author, structured content, likes and comments, and lets the
 * viewer comment or reply, like, share, screenshot, report, delete or pin it. refresh() fetches
 * the post by msgid through Biz and parses it into timeline, then initOperArg and
 * setDetailMessageInto fill the views. Comment, delete-comment and pin actions call refresh()
 * again on success. Reply state (replyCommentIdId, the input hint and the cancel bar) is shared by
 * the comment click handlers, reply(), clearReport() and the touch handling. A global layout
 * listener tracks the soft keyboard so the smiles panel and the keyboard take turns at the bottom,
 * and myFinsh() hands the update type, counts and like flag back to the opener as the activity
 * result.
 */
package com.seldator.space.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.CommentInfo;
import com.seldator.space.bean.DataType;
import com.seldator.space.bean.FullMessage;
import com.seldator.space.bean.MessageInfo;
import com.seldator.space.bean.Posts;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.RetweetMessage;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.RichText;
import com.seldator.space.utils.ScreenshotUtil;
import com.seldator.space.utils.Smiles;
import com.seldator.space.utils.StartActivityUtils;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.ImageEditText;
import com.seldator.space.view.NormalDialog;
import com.seldator.space.view.TimeLineItemForwardLarge;
import com.seldator.space.view.TimeLineItemLargePicture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DetailPostsMessage extends GActivity {
	@InjectView(R.id.tvCard)
	private ImageView tvCardImg;

	private LinearLayout mCommentMessage;
	private RelativeLayout cancelReprt;
	private ImageView imglike;
	private TextView tvSendMessage;
	private Context mContext;

	private static final int ALL_MENBER = 1;
	/**
	 * Post id read from the optional "msgid" extra; it stays 0 when the extra is absent and is
	 * sent as the id of every fetch, delete, report, pin and comment request.
	 */
	@InjectExtra(value = "msgid", optional = true)
	private int msgid = 0;
	private TextView tvName, tvTime, tvContent, tvAddress, tvComments, tvChannelName, isHot, tvLikesUsers, readNum;
	@InjectView(R.id.tvStar)
	private TextView starNum;
	private LinearLayout llImages;
	private boolean isClick = false;
	/**
	 * Logged-in user taken from Config in onCreate; isMyself treats a null value as the viewer
	 * owning the post, and screenShot reads its invite share URL.
	 */
	private User user = null;
	private Smiles smile;
	private RelativeLayout rlSmiles;
	private ImageEditText ietContent;
	@InjectView(R.id.ivSmiles)
	private ImageView ivSmiles;
	private ViewPager viewPager;
	private ImageView page0;
	private ImageView page1;
	private ArrayList<GridView> grids;
	/**
	 * Height in pixels of the last measured keyboard area; onGlobalLayout compares each new height
	 * difference with it to decide whether the keyboard is up.
	 */
	private int keyBoardHeight = 0;
	/**
	 * Set when the user asked for the smiles panel; while the keyboard is closing it tells
	 * onGlobalLayout to show the panel once the keyboard has gone.
	 */
	private boolean showSmile = false;
	/**
	 * True while onGlobalLayout sees the keyboard open; the smiles toggle, back handling and touch
	 * dispatch all branch on it.
	 */
	private boolean keyboardonshow = false;
	private View root;
	/**
	 * While false, onGlobalLayout recomputes the smiles panel height from the screen density each
	 * time the keyboard height changes.
	 */
	protected boolean changeSmileHeight = false;
	private ImageView ivAvatar;
	/**
	 * Last parsed response from refresh(); showpop returns early while it is null, and shareTo
	 * runs only from that popup.
	 */
	private FullMessage timeline;
	/**
	 * Id of the comment being replied to, or 0 when no comment was picked; reply() sends it as
	 * replayCommentId and clearReport resets it.
	 */
	private int replyCommentIdId = 0;
	@InjectView(R.id.cutTop1)
	private LinearLayout cutDiv;
	
	/**
	 * Comment count, like count and own-like flag copied from the post by initOperArg and adjusted
	 * by the like handler; myFinsh puts all three into the result intent.
	 */
	private int CommentCount =0;
	private int  HadlikeCount =0;
	private boolean HadLike =false;
	/**
	 * Like list shown in tvLikesUsers and passed to AllCommentMember; the like handler prepends to
	 * it and its error path removes the same entry again.
	 */
	private  List<UserInfo> likeList;
	
	/**
	 * -1 before the first load and 0 after the first successful load. 1 means deleted, 2 means set
	 * hot and 3 means hot cancelled. It is returned to the caller as "updatetype"; a reload keeps
	 * 2 or 3.
	 */
	private int updateType = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_posts_detail_messageinfo);
		mContext = this;
		user = Config.getInstance(this).getUser();

		ivAvatar = (ImageView) findViewById(R.id.ivIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSendMessage = (TextView) findViewById(R.id.tvSendMessage);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		llImages = (LinearLayout) findViewById(R.id.llImages);
		tvComments = (TextView) findViewById(R.id.tvComments);
		isHot = (TextView) findViewById(R.id.ishot);
		imglike = (ImageView) findViewById(R.id.imglike);
		readNum = (TextView) findViewById(R.id.readNum);
		tvLikesUsers = (TextView) findViewById(R.id.tvLikesUsers);
		mCommentMessage = (LinearLayout) findViewById(R.id.ll_Comment);
		tvChannelName = (TextView) findViewById(R.id.tvChannelName);
		// Placeholder click handler; setDetailMessageInto replaces it with one that opens the
		// channel when the channel id is positive.
		tvChannelName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		cancelReprt = (RelativeLayout) findViewById(R.id.canclereprt);
		// Leaves reply mode by clearing the input, the hint and the target comment id and hiding
		// the bar, the same steps clearReport performs.
		cancelReprt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ietContent.setText("");
				ietContent.setHint("");
				replyCommentIdId = 0;
				cancelReprt.setVisibility(View.GONE);
				canclereprttext.setText("");
			}
		});
		LinearLayout mAll = (LinearLayout) findViewById(R.id.ll_all);
		// A tap on the outer layout hides the soft keyboard using that view's window token.
		mAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		ietContent = (ImageEditText) findViewById(R.id.ietContent);
		// ietContent is looked up first because the smiles grid inserts into it, and initSmiles
		// runs before refresh() so the panel, keyboard listener and pager exist before any
		// response arrives.
		initSmiles();
		refresh();

	}

	/**
	 * Confirm dialog for the author deleting their own post; the reason sent is the fixed
	 * oncedeltimeline string, not a choice from a list.
	 */
	protected void showDeleteDlg() {
		NormalDialog nd = new NormalDialog(this);
		nd.setNoTitle(true);
		nd.setMessage(getString(R.string.deletesure));
		nd.setNegativeButton(getString(R.string.cancel1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		nd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		nd.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteMessage(getString(R.string.oncedeltimeline));
					}
				});
		nd.show();
	}

	/**
	 * Multi-choice dialog over reason; the chosen labels are joined with commas in the order of
	 * the selection array and sent by the String overload, e.g. reason {"A","B","C"} with choices
	 * {0,2} gives "A,C". A null or empty choice sends nothing.
	 */
	protected void reportMessage(final String[] reason) {
		ChoiceDialog cd = new ChoiceDialog(this,
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int choice) {
					}

					@Override
					public void onChoice(int[] choice) {
						if (choice != null && choice.length >= 1) {
							StringBuffer sb = new StringBuffer();
							sb.append(reason[choice[0]]);
							for (int i = 1; i < choice.length; i++) {
								sb.append(",").append(reason[choice[i]]);
							}
							reportMessage(sb.toString());
						}
					}
				});
		cd.setTitle(getString(R.string.plsreportwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * Same multi-choice flow as reportMessage(String[]), used when an admin deletes someone else's
	 * post; the joined reasons go to deleteMessage.
	 */
	protected void showDeleteDlg(final String[] reason) {
		ChoiceDialog cd = new ChoiceDialog(this,
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int choice) {
					}

					@Override
					public void onChoice(int[] choice) {
						if (choice != null && choice.length >= 1) {
							StringBuffer sb = new StringBuffer();
							sb.append(reason[choice[0]]);
							for (int i = 1; i < choice.length; i++) {
								sb.append(",").append(reason[choice[i]]);
							}
							deleteMessage(sb.toString());
						}
					}
				});
		cd.setTitle(getString(R.string.plsdelwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * Plain confirm dialog that deletes the comment with the given id when the positive button is
	 * pressed; cancel and back only dismiss it.
	 */
	protected void showDeleteCommentDlg(final String id) {
		NormalDialog nd = new NormalDialog(this);
		nd.setNoTitle(true);
		nd.setMessage(getString(R.string.deletesure));
		nd.setNegativeButton(getString(R.string.cancel1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		nd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		nd.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteComment(id);
					}
				});
		nd.show();
	}

	/**
	 * Deletes one comment by id and reloads the whole post on success so the list and counts
	 * follow the server; network and server errors are ignored.
	 */
	private void deleteComment(String id) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("commentId", ""+id);
		Biz.deleteMessageComment(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				refresh();
			}
			
			@Override
			public void onNetWorkError(String failMessage) {
				
			}
			
			@Override
			public void onError(String failMessage) {
				
			}
		}, params);
	}

	/**
	 * Deletes the post with the given reason; on success it sets updateType to 1 and closes
	 * through myFinsh so the opener receives that value.
	 */
	private void deleteMessage(final String reason) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", ""+msgid);
		params.put("reason", reason);
		Biz.deleteMessage(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				updateType = 1;
				myFinsh();
				
			}
			
			@Override
			public void onNetWorkError(String failMessage) {
				
			}
			
			@Override
			public void onError(String failMessage) {
				
			}
		}, params);
	}

	/**
	 * Sends the joined report reasons for this post and only shows a toast on success; the screen
	 * is not reloaded.
	 */
	private void reportMessage(String reason) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", ""+msgid);
		params.put("reason", reason);
		Biz.reportMessage(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.finshreport));
				
			}
			
			@Override
			public void onNetWorkError(String failMessage) {
				
			}
			
			@Override
			public void onError(String failMessage) {
				
			}
		}, params);
	}
	/**
	 * Marks the post hot; on success it sets updateType to 2 and reloads so the hot badge and the
	 * pin buttons in showpop follow the new state.
	 */
	private void makeOnTop(){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", ""+msgid);
		Biz.setMessageHot(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.topsuccess));
				updateType = 2;
				refresh();
			}
			
			@Override
			public void onNetWorkError(String failMessage) {
				
			}
			
			@Override
			public void onError(String failMessage) {
				
			}
		}, params);
	}
	/**
	 * Reverse of makeOnTop: updateType becomes 3 and the post is reloaded on success.
	 */
	private void makeOnCancelTop(){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", ""+msgid);
		Biz.setMessageCancelHot(this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.topcancelsuccess));
				updateType = 3;
				refresh();
			}
			
			@Override
			public void onNetWorkError(String failMessage) {
				
			}
			
			@Override
			public void onError(String failMessage) {
				
			}
		}, params);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Every reload replaces timeline and redraws all sections from the new response, including
		// the ad strip and the comment list.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", ""+msgid);
		Biz.getPostsMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// fastjson maps the whole response onto FullMessage; a null result leaves the
				// screen unchanged.
				timeline = JSON.parseObject(json.toString(), FullMessage.class);
				if (timeline != null ) {
					List<Recommendation> tempList = timeline.getBannerList();
					// Banners pass through Utils.filterPicForAdver; the ad strip is shown only
					// when at least one banner remains, and createAdverView receives the previous
					// adverView when building the new one.
					List<Recommendation> recommList = Utils.filterPicForAdver(tempList);
					if(recommList != null && recommList.size() > 0){
						llAdverDiv.setVisibility(View.VISIBLE);
						llAdver.removeAllViews();
						adverView = Utils.createAdverView(mContext,adverView, recommList);
						llAdver.addView(adverView);
					} else {
						llAdverDiv.setVisibility(View.GONE);
					}
					
					MessageInfo msginfo = timeline.getMessageInfo();
					if (msginfo != null) {
						// An id of 0 or below, or no message info at all, counts as a deleted
						// post: a toast and finish() directly, not myFinsh, so no result extras
						// are set.
						if (msginfo.getId() <= 0) {
							showTost(R.string.msgdel);
							finish();
						} else {
							// initOperArg runs before the views are filled so the values returned
							// by myFinsh follow the latest response.
							initOperArg(timeline);
							setDetailMessageInto(timeline);
						}
					} else {
						showTost(R.string.msgdel);
						finish();
					}
				}
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(DetailPostsMessage.this, msg);
			}

			@Override
			public void onError(String failMessage) {
			}
		}, params);
	}
	
	/**
	 * Copies the like flag, comment count and like count from the response into the fields
	 * returned by myFinsh; the like count keeps its previous value when the message has no like
	 * list, and a null argument changes nothing.
	 */
	public void initOperArg(FullMessage detailMessage){
		if(detailMessage != null){
			HadLike = detailMessage.isHadLike();
			MessageInfo msgItem = detailMessage.getMessageInfo();
			if(msgItem != null){
				CommentCount = msgItem.getCommentNum();
				if(msgItem.getLikeList() != null){
					HadlikeCount = msgItem.getLikeList().size();
				}
			}
			if (updateType == -1)
				updateType = 0;
		}
	}

	@InjectView(R.id.canclereprttext)
	private TextView canclereprttext;
	private View adverView = null;
	@InjectView(R.id.llAdver)
	private LinearLayout llAdver;
	@InjectView(R.id.llAdverDiv)
	private LinearLayout llAdverDiv;
	
	@InjectView(R.id.llForwards)
	private LinearLayout llForwards;
	@InjectView(R.id.imglikediv)
	private LinearLayout imglikediv;
	/**
	 * Handles the back button, the menu and the send button; other ids go to GActivity.onClick.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			myFinsh();
			break;
		case R.id.ivMenu:
			showpop();
			break;
		case R.id.btnReply:
			reply();
			break;
		default:
			super.onClick(view);
			break;
		}
	}
	/**
	 * Result handed to the opener: updatetype plus the comment, like and islike values kept by
	 * initOperArg and the like handler.
	 */
	private void myFinsh(){
		Intent intent = new Intent();
		intent.putExtra("updatetype", updateType);
		intent.putExtra("comment", CommentCount);
		intent.putExtra("like", HadlikeCount);
		intent.putExtra("islike", HadLike);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 评论
	 */
	private void reply() {
		String str = ietContent.getText().toString();
		// Empty input only shows a toast; text made of spaces is sent as typed.
		if (str == null || str.length() == 0) {
			Toast.makeText(this, R.string.plsinputtext, Toast.LENGTH_SHORT).show();
			return;
		}
		// Hides the smiles panel if it is open, otherwise the keyboard, before the request goes
		// out.
		if (rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		} else {
			closeKeyboard();
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("content", str);
		// "0" is sent when no comment was picked; any other value names the comment being
		// answered.
		params.put("replayCommentId",
				replyCommentIdId == 0 ? "0" : "" + replyCommentIdId);

		Biz.setCommentMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				ietContent.setText("");
				ietContent.setHint("");
				replyCommentIdId = 0;
				cancelReprt.setVisibility(View.GONE);
				canclereprttext.setText("");
				refresh();
			}

			@Override
			public void onNetWorkError(String failMessage) {
			}

			@Override
			public void onError(String failMessage) {
			}
		}, params);
	}

	/**
	 * True when the post author is the logged-in user, and also when no user is loaded.
	 */
	private boolean isMyself(UserInfo userInfo) {
		return user == null || userInfo.getUserId() == user.getUserProfile().getUserId();
	}


	/**
	 * 举报
	 */
	private void showpop() {
		if (timeline == null) return;
		final Dialog dialog = new Dialog(this, R.style.MessageDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// The window's y offset is set to the screen height from getDeviceWH, and the layout width
		// -1 below is MATCH_PARENT.
		int[] wh = getDeviceWH(DetailPostsMessage.this);
        windowParams.x = 0;
        windowParams.y = wh[1];
        window.setAttributes(windowParams);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_detailmessage_pop, null);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(-1, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
		Button btnReport = (Button) root.findViewById(R.id.btnReport);// 举报
		Button btnDelete = (Button) root.findViewById(R.id.btnDelete);// 删除
		Button btnMakeTop = (Button) root.findViewById(R.id.btnMakeTop);// 置顶
		Button btnMakeCancelTop = (Button) root.findViewById(R.id.btnMakeCancelTop);// 取消置顶
		
		// uid is the logged-in user id; the three visibility rules below compare it with the
		// author id, the channel admin id and the string entries of getAdminList.
		final int uid = Config.getInstance(this).getUser().getUserProfile().getUserId();
		// Report is hidden for the author and for the channel admin.
		if (timeline.getUserInfo().getUserId() == uid || timeline.getMessageInfo().getChannelAdminId() == uid ) {// 自己的说说
			btnReport.setVisibility(View.GONE);
		} else {
			btnReport.setVisibility(View.VISIBLE);
		}
		

		// Pin controls appear only for the channel admin or a listed admin, and just one of pin or
		// unpin shows, chosen by isHot.
		if (timeline.getMessageInfo().getChannelAdminId() == uid || timeline.getAdminList().contains(""+uid)) {
			if(timeline.getMessageInfo() != null && timeline.getMessageInfo().isHot()){
				btnMakeCancelTop.setVisibility(View.VISIBLE);
				btnMakeTop.setVisibility(View.GONE);
			} else{
				btnMakeCancelTop.setVisibility(View.GONE);
				btnMakeTop.setVisibility(View.VISIBLE);
			}
			
				} else{
					btnMakeTop.setVisibility(View.GONE);
					btnMakeCancelTop.setVisibility(View.GONE);
				}
		

		// Delete is offered to the author, the channel admin and listed admins.
		if (timeline.getUserInfo().getUserId() == uid
				|| timeline.getMessageInfo().getChannelAdminId() == uid  || timeline.getAdminList().contains(""+uid)) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

		// Report offers the same reason list, Const.DEL_REASON, that admins use for deletion.
		btnReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				reportMessage(Const.DEL_REASON);
			}
		});
		btnMakeTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				makeOnTop();
			}
		});
		btnMakeCancelTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				makeOnCancelTop();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The author deletes through a plain confirm; anyone else here is an admin and
				// must pick reasons from Const.DEL_REASON.
				if (timeline.getUserInfo().getUserId() == uid)
					showDeleteDlg();
				else
					showDeleteDlg(Const.DEL_REASON);
			}
		});
		
		// Each share target passes its platform name string to shareTo and then closes the popup
		// if it is still showing.
		root.findViewById(R.id.ivWeChat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTo("Wechat");
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
		});
		root.findViewById(R.id.ivWeChatMoments).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTo("WechatMoments");
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
		});
		root.findViewById(R.id.ivWeibo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTo("SinaWeibo");
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
			}
		});
		// Captures the post area through screenShot and closes the popup.
		root.findViewById(R.id.ivCutPhoto).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screenShot();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 删除评论
	 */
	private void showDelTimepop(final String id) {
		// Bottom popup for the viewer's own comment, built the same way as showpop; Delete removes
		// the comment by id with no further confirm and Cancel only closes.
		final Dialog dialog = new Dialog(this, R.style.MessageDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(DetailPostsMessage.this);
		
        windowParams.x = 0;
        windowParams.y = wh[1];
        window.setAttributes(windowParams);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_detailmessage_repty_pop, null);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(-1, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
		Button btnDelete = (Button) root.findViewById(R.id.btnDelete);// 删除
		Button btnCancel = (Button) root.findViewById(R.id.btnCancel);// 取消

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteComment(id);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Popup with copy and share; btnDelete and btnCancel hold the copy and share buttons. Copy
	 * puts the trimmed tvContent text on the clipboard and share reopens showpop.
	 */
	private void showCopy() {
		final Dialog dialog = new Dialog(this, R.style.MessageDialogCopy);
		View root = LayoutInflater.from(this).inflate(R.layout.view_detailmessage_copy_pop, null);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(-1, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
		Button btnDelete = (Button) root.findViewById(R.id.btnCopy);
		Button btnCancel = (Button) root.findViewById(R.id.btnShare);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(tvContent.getText().toString().trim());
				showTost(R.string.copy1success);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showpop();
			}
		});
	}
	
	private void shareTo(String platform){
		// ShareSDK is initialised on every call before the one-key share is configured and shown
		// for the given platform.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.myshare));
		List<DataType> list = timeline.getMessageInfo().getContentStruct();
		// Share text is the data of the first content item when the structured content is
		// non-empty, otherwise the plain content.
		oks.setText(list != null && list.size() > 0 ? list.get(0).getData() : timeline.getMessageInfo().getContent());

		// The image is the author's photo, and the link comes from Utils.shareForPostTimeMessage
		// with the post's share URL and id.
		oks.setImageUrl(timeline.getUserInfo().getPhoto());
		String url = Utils.shareForPostTimeMessage(timeline.getMessageInfo().getShareUrl(),timeline.getMessageInfo().getId());
		oks.setUrl(url);
		// 指定分享平台
		oks.setPlatform(platform);
		oks.setSilent(false);
		oks.show(this);
	}
	
	/**
	 * Returns {width, height} of the default display in pixels, e.g. {1080, 1920}; both popups use
	 * only the height.
	 */
	private int[] getDeviceWH(Context context) {
        int[] wh = new int[2];// wh数组记录宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;// 获得屏幕宽度
        int h = dm.heightPixels;// 屏幕高度
        wh[0] = w;
        wh[1] = h;
        return wh;
    }

	/**
	 * 填充时间线Item布局
	 * 
	 * @param detailMessage
	 */
	private void setDetailMessageInto(final FullMessage detailMessage) {
		final UserInfo userInfo = detailMessage.getUserInfo();
		Env.setIconHead(ivAvatar, userInfo.getPhoto());
		// Tapping the author avatar opens SingleUserInfo with the author id;
		// FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already on top.
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailPostsMessage.this,
						SingleUserInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("userid", userInfo.getUserId());
				startActivity(intent);
				
			}
		});
		tvName.setText(userInfo.getShowName());

		final MessageInfo messageInfo = detailMessage.getMessageInfo();

		// tvContent stays hidden; the post body is drawn by addPostsView into llImages.
		tvContent.setVisibility(View.GONE);
		UserInfo userinfo = detailMessage.getUserInfo();
		
		// The level card image appears only when the author has a non-empty level URL.
		if(userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())){
			tvCardImg.setVisibility(View.VISIBLE);
			Env.setIconLevelMemberCard(tvCardImg,userinfo.getLevelShowUrl());
		} else {
			tvCardImg.setVisibility(View.GONE);
		}

		if (messageInfo.isHot()) {
			isHot.setVisibility(View.VISIBLE);
		} else {
			isHot.setVisibility(View.GONE);
		}
		
		// Negative view counts are shown as 0.
		String num = getString(R.string.readnum, "" + (messageInfo.getViews() >= 0 ? messageInfo.getViews():0));
		readNum.setText(num);
		int commentNum = messageInfo.getCommentNum();
		// This text is replaced a few lines below, where a count of 0 or less becomes an empty
		// string.
		tvComments.setText(commentNum + getString(R.string.acomment));

		// The send-message button is hidden on the viewer's own post; otherwise it calls
		// ChatHelper.sendPostsline with this post.
		tvSendMessage.setVisibility(isMyself(detailMessage.getUserInfo()) ? View.GONE : View.VISIBLE);
		tvSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatHelper.sendPostsline(DetailPostsMessage.this,detailMessage);
			}
		});
		tvTime.setText(Utils.timeString(detailMessage.getMessageInfo().getCreateTime()));
		tvAddress.setText(detailMessage.getMessageInfo().getSpaceName());
		addPostsView(llImages, detailMessage.getMessageInfo().getContentStruct());
		// 回复数
		if (detailMessage.getMessageInfo().getCommentNum() <= 0) {
			tvComments.setText("");
		} else {
			tvComments.setText(detailMessage.getMessageInfo().getCommentNum() + getString(R.string.acomment));
		}

		// likeList is rebound on every fill, so each reload starts again from the server's list.
		likeList = messageInfo.getLikeList();
		if(detailMessage.isHadLike()){
			imglike.setImageResource(R.drawable.ic_like_checked);
		} else {
			imglike.setImageResource(R.drawable.ic_like_unchecked);
		}
		
		// Likes are one-way: a tap on an already liked post returns early, and the screen updates
		// before the request is sent.
		imglikediv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (detailMessage.isHadLike()) {
					return;
				}
				detailMessage.setHadLike(true);
				// An "updateLikeNum" broadcast goes out on each new like, before the server has
				// answered.
				sendBroadcast(new Intent("updateLikeNum"));
				if(detailMessage.isHadLike()){
					imglike.setImageResource(R.drawable.ic_like_checked);
				} else {
					imglike.setImageResource(R.drawable.ic_like_unchecked);
				}
				
				 // 点赞人数
				Profile imUser ;
				String imAccom;
				imUser = Config.getInstance(DetailPostsMessage.this).getUser().getUserProfile();
				imAccom = Config.getInstance(DetailPostsMessage.this).getUser().getToken().getImAccount();
				StringBuffer sb = new StringBuffer();
				final UserInfo uInfo = new UserInfo();
				uInfo.setUserId(imUser.getUserId());
				uInfo.setPhoto(imUser.getPhoto());
				uInfo.setImAccount(imAccom);
				// The new entry is shown as name@company from the logged-in profile.
				uInfo.setShowName(imUser.getName()+"@"+imUser.getCompany());
				
				// When messageInfo holds a like list, likeList is that same object. Prepending here
				// then also changes timeline, so initOperArg below counts the new entry: n likes become n+1.
				if (likeList == null) {
					likeList = new ArrayList<UserInfo>();
				}
				likeList.add(0, uInfo);
				for (int i = 0; likeList != null && i < likeList.size(); i++) {
					sb.append(likeList.get(i).getShowName()).append(" ");
				}
				tvLikesUsers.setText(sb.toString());

				// Recomputes the counts and HadLike returned by myFinsh. It also moves updateType
				// from -1 to 0.
				initOperArg(timeline);
				// Needed when the post had no like list: likeList is then a new list unknown to
				// timeline, initOperArg leaves HadlikeCount unchanged, and this line sets it from
				// the local list, e.g. from 0 to 1.
				HadlikeCount = likeList.size();

				Hashtable<String, String> params = new Hashtable<String, String>();
				// The request uses the id from messageInfo; the success and network callbacks keep
				// the liked state shown locally.
				params.put("id", "" + messageInfo.getId());
				Biz.getLike(DetailPostsMessage.this, new Biz.Listener() {

					@Override
					public void onSuccess(JSONObject json) {
					}

					@Override
					public void onNetWorkError(String failMessage) {
					}

					// onError undoes the local like: the icon, the prepended name and the counts.
					// Biz calls it before onNetWorkError too.
					@Override
					public void onError(String failMessage) {
						detailMessage.setHadLike(false);
						HadLike = false;
						if (likeList != null) {
							likeList.remove(uInfo);
							StringBuffer names = new StringBuffer();
							for (int i = 0; i < likeList.size(); i++) {
								names.append(likeList.get(i).getShowName()).append(" ");
							}
							tvLikesUsers.setText(names.toString());
							HadlikeCount = likeList.size();
						}
						if(detailMessage.isHadLike()){
							imglike.setImageResource(R.drawable.ic_like_checked);
						} else {
							imglike.setImageResource(R.drawable.ic_like_unchecked);
						}
					}
				}, params);
			}
		});
		// Tapping the names opens AllCommentMember with the current like list as a serializable
		// extra and request code ALL_MENBER.
		tvLikesUsers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent =new Intent(DetailPostsMessage.this,AllCommentMember.class);
				Bundle bundle =new Bundle();
				bundle.putSerializable("likelist", (Serializable)likeList);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, ALL_MENBER);
			}
		});
		// Names are joined, each followed by a space; a null list leaves the text empty.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; likeList != null && i < likeList.size(); i++) {
			sb.append(likeList.get(i).getShowName()).append(" ");
		}
		tvLikesUsers.setText(sb.toString());
		final int channelid = detailMessage.getMessageInfo().getChannelId();
		final String channelname = detailMessage.getMessageInfo().getChannelName();

		// A channel id of 0 or below shows the deleted-channel label and keeps the empty click
		// handler from onCreate.
		if (channelid <= 0) {
			tvChannelName.setText(getString(R.string.channeldel));
		} else {
			String str = getString(R.string.modifyscuessa, channelname);
			tvChannelName.setText(str);
			tvChannelName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (channelid > 0) {
						Intent intent = new Intent(DetailPostsMessage.this, ChannelSpaceInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("channelid", channelid);
						startActivity(intent);
						// finish() here, not myFinsh, so the opener gets no result extras from
						// this path.
						finish();
					} else {
						Toast.makeText(DetailPostsMessage.this, R.string.channeldel, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		// Comments are rebuilt last, from the response's comment list.
		addComments(mCommentMessage, detailMessage.getCommentList());
	}

	public void onCannelRport(View v) {
	}

	/**
	 * Rebuilds the comment list from scratch on each call. Each row and its text view carry the
	 * CommentInfo as a tag, which the click handlers read back; a null or empty list shows a
	 * placeholder image and text instead.
	 */
	private void addComments(LinearLayout mCommentMessage, List<CommentInfo> commentList) {
		mCommentMessage.removeAllViews();

		if (commentList != null && commentList.size() > 0) {
			for (int i = 0; i < commentList.size(); i++) {
				final CommentInfo commentInfo = commentList.get(i);

				final UserInfo mUserinfo = commentInfo.getUserinfo();

				LayoutInflater inflater = LayoutInflater.from(this);
				View inflate = inflater.inflate(R.layout.item_other_comment, null);

				final TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
				final TextView tvName = (TextView) inflate.findViewById(R.id.tvName);
				TextView tvTime = (TextView) inflate.findViewById(R.id.tvTime);
				final ImageView ivAvatar = (ImageView) inflate.findViewById(R.id.ivAvatar);

				tvContent.setTag(commentInfo);
				inflate.setTag(commentInfo);
				// Tapping a row on one's own comment clears reply mode and offers deletion; on
				// anyone else's it enters reply mode for that comment, setting the hint, the
				// target id and the cancel bar, and opens the keyboard.
				inflate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommentInfo item = (CommentInfo) v.getTag();
						if (item != null && item.getUserinfo() != null) {
							int uid = Config.getInstance(DetailPostsMessage.this).getUser().getUserProfile()
									.getUserId();
							if (uid == item.getUserinfo().getUserId()) {
								clearReport();
								showDelTimepop("" + item.getCommentId());
							} else {
								String name = item.getUserinfo().getShowName();
								String hit = getString(R.string.reptcomment, name);
								ietContent.setHint(hit);
								replyCommentIdId = item.getCommentId();
								cancelReprt.setVisibility(View.VISIBLE);
								String chit = getString(R.string.c1reptcomment, name);
								canclereprttext.setText(chit);
								openKeyboard(v);
							}
						}
					}
				});
				tvTime.setText(Utils.timeString(commentInfo.getCreateTime()));
				
				Env.setIconHead(ivAvatar, mUserinfo.getPhoto());
				ivAvatar.setTag(commentInfo);
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The avatar opens the commenter's profile, taking the user id from the
						// tag.
						CommentInfo item = (CommentInfo) v.getTag();
						Intent intent = new Intent(DetailPostsMessage.this, SingleUserInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("userid", item.getUserinfo().getUserId());
						startActivity(intent);
					}
				});
				tvName.setText(mUserinfo.getShowName());

				// A reply is drawn as the reply label, the target's name and a colon before the
				// text; the prefix length goes to RichText.setCommentText together with the full
				// string.
				if (commentInfo.isReplay()) {
					String str = getString(R.string.reply) + commentInfo.getReplayUserShowName() + ":";
					RichText.setCommentText(this, str.length(), str + commentInfo.getContent(), tvContent);
				} else {
					RichText.setTextAndHttp(this, commentInfo.getContent(), tvContent);
				}
				
				// The text view gets the same own-or-other handling as the row, reading the
				// CommentInfo from its own tag.
				tvContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommentInfo item = (CommentInfo) v.getTag();
						if (item != null && item.getUserinfo() != null) {
							int uid = Config.getInstance(DetailPostsMessage.this).getUser().getUserProfile()
									.getUserId();
							if (uid == item.getUserinfo().getUserId()) {
								clearReport();
								showDelTimepop("" + item.getCommentId());
							} else {
								String name = item.getUserinfo().getShowName();
								String hit = getString(R.string.reptcomment, name);
								ietContent.setHint(hit);
								replyCommentIdId = item.getCommentId();
								cancelReprt.setVisibility(View.VISIBLE);
								String chit = getString(R.string.c1reptcomment, name);
								canclereprttext.setText(chit);
								openKeyboard(v);
							}
						}
					}
				});
				mCommentMessage.addView(inflate);

			}

		} else {
			// Placeholder sizes are raw pixels: a 200 by 200 image, then grey 14sp text with 20 px
			// top and bottom margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			ImageView img = new ImageView(this);
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.ic_nash_cry);

			TextView tv = new TextView(this);
			tv.setText(R.string.commentno);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(Color.parseColor("#FF999999"));
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 20, 0, 20);
			tv.setLayoutParams(lp);
			mCommentMessage.addView(img);
			mCommentMessage.addView(tv);
		}
	}

	/**
	 * Lays out thumbnails three per row; a single image goes to setImage at full width instead.
	 * For 7 images, indices 0, 3 and 6 start new rows, giving rows of 3, 3 and 1.
	 */
	private void addImages(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else
			layout.setVisibility(View.VISIBLE);
		LinearLayout row = null;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++)
			images.add(imgs.get(i));

		// Sizes are dp values scaled by Env.density: 106 dp squares with 8 dp right and bottom
		// margins, e.g. 318 by 318 px at density 3.
		int pxWidth = 106;
		int bMargin = 8;
		int rMargin = 8;

		rowParams.bottomMargin = (int) (bMargin * Env.density);
		final int width = (int) (pxWidth * Env.density);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, width);
		imgParams.rightMargin = (int) (rMargin * Env.density);

		if (images.size() == 1) {
			setImage(layout, images.get(0), images);
			return;
		}

		for (int index = 0; index < imgs.size(); index++) {
			if (index % 3 == 0) /* 一行显示三个 */{
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, rowParams);
				ImageView img = getImage(images, index, true);
				row.addView(img, imgParams);
			} else {
				ImageView img = getImage(images, index, true);
				row.addView(img, imgParams);
			}
		}
	}

	/**
	 * 将图片展示成大图
	 * 
	 * @param layout
	 * @param imgs
	 */
	private void addImagesForLarge(LinearLayout layout, List<String> imgs) {
		// Hands the whole list to one TimeLineItemLargePicture; a null or empty list hides the
		// layout.
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else
			layout.setVisibility(View.VISIBLE);
		TimeLineItemLargePicture largitem = new TimeLineItemLargePicture(mContext);
		largitem.setImagesData(imgs);
		layout.addView(largitem);
	}

	/**
	 * 时间线信息展示
	 * 
	 * @param layout
	 * @param datas
	 */
	private void addPostsView(LinearLayout layout, List<DataType> datas) {
		layout.removeAllViews();
		if (datas == null || datas.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else
			layout.setVisibility(View.VISIBLE);
		// Converts each structured item to a Posts by its type, compared ignoring case: title
		// becomes type 1, content 2, img 3, and commodity, commodityType, activity and url type 4.
		// Items of any other type are dropped.
		List<Posts> data = new ArrayList<Posts>();
		for (DataType item : datas) {
			Posts posts = null;
			String type = item.getType();
			if ("title".equalsIgnoreCase(type)) { // 主题
				posts = new Posts();
				posts.setType(1);
				posts.setStype("title");
				posts.setTitle(item.getData());
			} else if ("content".equalsIgnoreCase(type)) { // 文本
				posts = new Posts();
				posts.setType(2);
				posts.setStype("content");
				posts.setTitle(item.getData());
			} else if ("commodity".equalsIgnoreCase(type)) { // 系统商品
				posts = new Posts();
				posts.setType(4);
				posts.setStype("commodity");
				JSONObject obj;
				// A missing field or bad JSON sets posts to null, so that item is skipped rather
				// than shown half filled.
				try {
					obj = new JSONObject(item.getData());
					int id = obj.getInt("commodityId");
					String icon = obj.getString("icon");
					String title = obj.getString("title");
					int price = obj.getInt("price");
					int buyNum = obj.getInt("buyNum");
					posts.setId(id);
					posts.setTitle(title);
					posts.setCount(buyNum);
					posts.setPrice(price);
					posts.setIcon(icon);
				} catch (Exception e) {
					posts = null;
				}

			} else if ("commodityType".equalsIgnoreCase(type)) { // 商品分类
				posts = new Posts();
				posts.setType(4);
				posts.setStype("commodityType");
				JSONObject obj;
				try {
					obj = new JSONObject(item.getData());
					int id = obj.getInt("typeId");
					String icon = obj.getString("icon");
					String name = obj.getString("name");
					String title = obj.getString("description");
					posts.setId(id);
					posts.setName(name);
					posts.setTitle(title);
					posts.setIcon(icon);
				} catch (Exception e) {
					posts = null;
				}

			} else if ("activity".equalsIgnoreCase(type)) { // 活动
				posts = new Posts();
				posts.setType(4);
				posts.setStype("activity");
				JSONObject obj;
				try {
					obj = new JSONObject(item.getData());
					int id = obj.getInt("id");
					String title = obj.getString("topic");
					String content = obj.getString("content");

					// The activity icon is the first entry of the optional img array, or an empty
					// string when the array is absent or empty.
					String icon = "";
					JSONArray icons = obj.optJSONArray("img");
					if (icons != null && icons.length() > 0) {
						icon = icons.getString(0);
					}

					long startTime = obj.getLong("startTime");
					long endTime = obj.getLong("endTime");
					String dealTime = obj.getString("dealTime");
					String addressString = obj.getString("addressString");
					String limitNum = obj.getString("limitNum");
					String link = obj.getString("webUrl");// webUrl:网页链接
					posts.setId(id);
					posts.setName(title);
					posts.setTitle(content);
					posts.setIcon(icon);
					posts.setStartTime(startTime);
					posts.setEndTime(endTime);

					posts.setDealTime(dealTime);
					posts.setLimitNum(limitNum);
					posts.setAddressString(addressString);
					posts.setLink(link);
				} catch (Exception e) {
					posts = null;
				}
			} else if ("img".equalsIgnoreCase(type)) { // 图片
				posts = new Posts();
				posts.setType(3);
				posts.setStype("img");
				posts.setSimg(item.getData());
			} else if ("url".equalsIgnoreCase(type)) { // 链接
				// url items get type 4 with id, title, link and icon; no stype is set for them.
				posts = new Posts();
				posts.setType(4);
				JSONObject obj;
				try {
					obj = new JSONObject(item.getData());
					int id = obj.getInt("id");
					String title = obj.getString("title");
					String turl = obj.getString("url");
					String timg = obj.getString("img");
					posts.setId(id);
					posts.setTitle(title);
					posts.setLink(turl);
					posts.setIcon(timg);
				} catch (Exception e) {
					posts = null;
				}
			}
			if (posts != null) {
				data.add(posts);
			}
		}
		// Rendering of the kept items is left to PostsManager.addPostsChild.
		PostsManager.addPostsChild(this, layout, data, options, true, false, false);
	}

	private ImageView getImage(final ArrayList<String> imgs, final int index, final boolean isCrop) {
		ImageView img = new ImageView(this);
		img.setScaleType(isCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
		// Cropped thumbnails load the URL with the "!s150" suffix and CENTER_CROP; otherwise the
		// plain URL is shown with FIT_XY. A tap opens the preview at this index over the whole
		// list.
		Env.setPicIcon(img, imgs.get(index) + (isCrop ? "!s150" : ""));
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivityUtils.startPhotoPreviewActivity(DetailPostsMessage.this, index, imgs);
			}
		});
		return img;
	}
	/**
	 * 转发内容
	 * @param layout
	 * @param info
	 */
	private void addForwardUI(LinearLayout layout,RetweetMessage info){
		 layout.removeAllViews();
		 // Missing forward data or a message id of 0 or below leaves the layout empty.
		 if(info==null||info.getMessageInfo()==null||info.getMessageInfo().getId()<=0){
			 return;
		 }
		 TimeLineItemForwardLarge item=new TimeLineItemForwardLarge(mContext);
		 item.setIsTimeLineDetail(1);
		 item.setUserMessageInfo(info);
		 layout.addView(item);
	}

	private void setImage(final LinearLayout layout, String url, final ArrayList<String> imgs) {
		final ImageView img = new ImageView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The view is added at once so its slot exists while the image loads; start and failure
		// show def_pic_icon.
		layout.addView(img, params);

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				img.setImageResource(R.drawable.def_pic_icon);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				img.setImageResource(R.drawable.def_pic_icon);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				LinearLayout.LayoutParams imgOneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// Available width is the screen width less 20 dp. Images wider than half of it are
				// scaled to the full width keeping their aspect ratio; narrower ones keep their
				// pixel size. E.g. a 1080 px screen at density 3 gives 1020; an 800 by 600 image
				// scales by 1.275 to 1020 by 765, while a 400 px wide image stays 400 wide.
				int iscreenWidth = Env.getScreenWidth(DetailPostsMessage.this) - Utils.dip2px(DetailPostsMessage.this, 20);
				if (loadedImage.getWidth() > iscreenWidth / 2) {
					// 图片大于半屏
					float iscale = (iscreenWidth * 1.0f) / loadedImage.getWidth();

					imgOneParams = new LinearLayout.LayoutParams(iscreenWidth, (int) (loadedImage.getHeight() * iscale));

				} else {
					imgOneParams = new LinearLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
				}
				// The view is removed and added back with the computed layout parameters.
				layout.removeView(img);
				img.setImageBitmap(loadedImage);
				layout.addView(img, imgOneParams);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	private void initSmiles() {
		smile = new Smiles(this);

		rlSmiles = (RelativeLayout) findViewById(R.id.smiles);
		root = getRootView();

		ivSmiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smiles button toggles the panel. With the keyboard up it only sets showSmile
				// and closes the keyboard, and onGlobalLayout shows the panel after the keyboard
				// has left.
				if (rlSmiles.getVisibility() == View.VISIBLE) {
					rlSmiles.setVisibility(View.GONE);
					showSmile = false;
				} else {
					if (keyboardonshow) {
						showSmile = true;
						closeKeyboard();
					} else {
						closeKeyboard();
						rlSmiles.setVisibility(View.VISIBLE);
						showSmile = true;
					}
				}
			}
		});
		
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{

			@Override
			public void onGlobalLayout() 
			{
				//r will be populated with the coordinates of your view that area still visible.
				Rect r = new Rect();
				
				root.getWindowVisibleDisplayFrame(r);

				int screenHeight = root.getRootView().getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int heightDiff = screenHeight - (r.bottom - r.top);
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if(resourceId>0)
				{
					heightDiff -= getResources().getDimensionPixelSize(resourceId);
				}
				
				// On a new keyboard height the panel height is set from the density as 170 dp (5
				// times 24 plus 10 times 5), e.g. 340 px at density 2, the panel is hidden, and
				// keyBoardHeight then takes the measured difference so the next check sees the
				// keyboard as open.
				if(heightDiff>100 && heightDiff != keyBoardHeight)
				{
					if(!changeSmileHeight)
					{
						keyBoardHeight = (int) (5 * Env.density * 24 + 10 * Env.density * 5);
					}
					
					ViewGroup.LayoutParams lp = rlSmiles.getLayoutParams();
					lp.height = keyBoardHeight;
					rlSmiles.setLayoutParams(lp);
					rlSmiles.setVisibility(View.GONE);

					keyBoardHeight = heightDiff;
				}
				// An open keyboard hides the panel; otherwise the panel comes back when showSmile
				// is set.
				if(heightDiff > 100 && heightDiff == keyBoardHeight){
					System.out.println("键盘已弹出");
					keyboardonshow = true;
					// 表情未显示
						rlSmiles.setVisibility(View.GONE);
				}
				else
				{
					System.out.println("键盘已关闭");
					keyboardonshow = false;
					if (showSmile)
						rlSmiles.setVisibility(View.VISIBLE);
				}
			}
		});

		// 加载表情图片
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);

		// Two pages of smiles; the adapter adds and removes the same GridView objects held in
		// grids rather than creating new ones.
		grids = new ArrayList<GridView>();
		grids.add(getGridView(0));
		grids.add(getGridView(1));
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Switches the two page dots; any page other than 0 or 1 leaves them as they are.
		 */
		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				break;
			}
		}
	}

	/**
	 * Each page holds 20 smiles taken from the first column of Const.SMILES rows page×20 to
	 * page×20+19, e.g. rows 20 to 39 for page 1.
	 */
	private GridView getGridView(final int page) {
		GridView grid = (GridView) mInflater.inflate(R.layout.hchat_gridview, null);

		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			items.add(Const.SMILES[page * 20 + i][0]);
		}
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.single_expression, null);
				}
				// When getSmile returns null, no bitmap is set on the cell.
				byte[] abytes = smile.getSmile(items.get(position));
				if (abytes != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(abytes, 0, abytes.length);
					bm = Smiles.getNoScaleSmile(bm);
					((ImageView) convertView).setImageBitmap(bm);
				}

				// The click listener is set on each bind because a reused cell may now stand for
				// another position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inserts the smile's key from the page list into ietContent.
						ietContent.insertImage(items.get(position));
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return items.size();
			}
		};
		grid.setAdapter(adapter);
		return grid;
	}

	/**
	 * getCurrentFocus() returns null when nothing has focus; that exception, like any other here,
	 * is caught and ignored, leaving the keyboard as it was.
	 */
	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	private void openKeyboard(View view) {
		// Focuses the input and forces the soft keyboard open.
		ietContent.setFocusable(true);
		ietContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(ietContent, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the smiles panel (only while the keyboard is hidden), then leaves
		// reply mode if a comment was targeted, and only then closes with the result from myFinsh.
		if (!keyboardonshow) {
			if (rlSmiles.getVisibility() == View.VISIBLE) {
				rlSmiles.setVisibility(View.GONE);
				showSmile = false;
			} else {
				if (replyCommentIdId != 0) {
					clearReport();
				} else {
					myFinsh();
					super.onBackPressed();
				}
			}
		} else {
			if (replyCommentIdId != 0) {
				clearReport();
			} else {
				myFinsh();
				super.onBackPressed();
			}
		}
	}

	/**
	 * Leaves reply mode: target id 0, empty input and hint, cancel bar hidden. It is used by back
	 * handling, touch handling and before the delete popup.
	 */
	public void clearReport() {
		replyCommentIdId = 0;
		ietContent.setText("");
		ietContent.setHint("");
		replyCommentIdId = 0;
		cancelReprt.setVisibility(View.GONE);
		canclereprttext.setText("");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// detY is the tap's distance from the bottom of the screen, using Env.screenHeight;
			// taps inside the open smiles panel pass straight through.
			int detY = (int) (Env.screenHeight - ev.getY());
			if (showSmile && detY < rlSmiles.getHeight()) {
				return super.dispatchTouchEvent(ev);
			}

			// h is 50 dp in pixels, e.g. 100 at density 2. With the keyboard up and keyBoardHeight
			// 600, a tap more than 700 px above the bottom closes it.
			int h = Utils.dip2px(getApplicationContext(), 50);
			if (keyboardonshow) {
				if (detY > keyBoardHeight + h) {
					closeKeyboard();
					// clearReport also empties the typed text. A tap above the input area
					// therefore drops a reply with its target; a comment to the post is kept.
					if (replyCommentIdId != 0)
						clearReport();
				}
			} else {
				// With the keyboard down, a tap above the bottom 50 dp drops reply mode unless the
				// smiles panel is in use.
				if (detY > h && !showSmile && replyCommentIdId != 0) {
					clearReport();
				}
			}
			// Each down event that reaches this point then closes the smiles panel if the keyboard
			// is hidden.
			closeSmileKeyboard();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down events that no child consumed close the keyboard; any exception is ignored.
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				closeKeyboard();
			}
		} catch (Exception e) {
		}

		return super.onTouchEvent(event);
	}

	private void closeSmileKeyboard() {
		// Acts only while the keyboard is hidden and the panel visible, and clears showSmile so
		// onGlobalLayout will not reopen it.
		if (rlSmiles != null && !keyboardonshow && rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		}
	}

	/**
	 * The send-message button is hidden during capture. The finally block restores it (GONE on
	 * one's own post) even if the capture throws.
	 */
	private void screenShot() {
		int sendVisibility = tvSendMessage.getVisibility();
		try {
			tvSendMessage.setVisibility(View.INVISIBLE);
			// The QR content comes from Utils.encodeScanCodeUrl applied to the user's invite share
			// URL, and ScreenshotUtil captures cutDiv with it; any failure is swallowed.
			String str = Utils.encodeScanCodeUrl(user.getInviteCodeShareUrl(), "invitecode", "");
			ScreenshotUtil.screenShotByViewAddQrCode(this, cutDiv, str);
		} catch (Exception e) {
		} finally {
			tvSendMessage.setVisibility(sendVisibility);
		}
	}
}
