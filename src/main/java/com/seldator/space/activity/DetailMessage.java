/*
 * Shows one message in full and lets the user act on it. refresh() loads the message named by the
 * msgid extra, keeps it in timeline and redraws every view from it through setDetailMessageInto
 * and addComments. Pinning, unpinning, commenting and deleting a comment all call refresh() again
 * on success, while deleting the message ends the screen through myFinsh, which hands back
 * updateType and the counts kept by initOperArg. replyCommentIdId decides whether a comment goes
 * to the message or answers another comment, and 0 means the message. The keyboardonshow and
 * showSmile flags, kept current by a layout listener, decide when the soft keyboard or the
 * two-page emoji panel is shown.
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
import com.seldator.space.bean.FullMessage;
import com.seldator.space.bean.MessageInfo;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.RetweetMessage;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Env;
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

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DetailMessage extends GActivity {

	/**
	 * llImages holds the picture widget of the message, and mCommentMessage holds the comment
	 * rows, which addComments clears and rebuilds after every refresh.
	 */
	private LinearLayout llImages, mCommentMessage;
	/**
	 * The view that screenShot captures and sends to ScreenshotUtil together with the QR content.
	 */
	@InjectView(value = R.id.cutTop1)
	private LinearLayout cutDiv;
	private TextView tvContent, tvName, tvTime, tvAddress, tvComments,tvChannelName;
	private TextView isHot;
	private TextView readNum;
	private ImageView ivAvatar;
	private TextView tvSendMessage;

	/**
	 * Text box for new comments and replies; emoji cells insert their code into it and reply()
	 * reads it.
	 */
	private ImageEditText ietContent;
	@InjectView(value = R.id.ivSmiles)
	private ImageView ivSmiles;
	private ImageView page0;
	private ImageView page1;
	private ViewPager viewPager;
	/**
	 * The two emoji pages, each a GridView of 20 cells, returned by the pager adapter set up in
	 * initSmiles.
	 */
	private ArrayList<GridView> grids;
	private Smiles smile;
	private RelativeLayout rlSmiles;
	/**
	 * The message last parsed by refresh(); it stays null until the first successful load, and
	 * showpop does nothing until then.
	 */
	private FullMessage timeline;
	@InjectView(value = R.id.tvStar) 
	private TextView starNum;
	
	/**
	 * Id of the shown message, read from the optional "msgid" extra with 0 as the default; every
	 * message request sends it as "id".
	 */
	@InjectExtra(value = "msgid", optional = true)
	private int msgid = 0;
	@InjectView(value = R.id.llForwards)
	private LinearLayout llForwards;
	@InjectView(value = R.id.tvCard)
	private ImageView tvCardImg;
	@InjectView(value = R.id.llAdver)
	private LinearLayout llAdver;
	@InjectView(value = R.id.llAdverDiv)
	private LinearLayout llAdverDiv;
	
	
	/**
	 * Bar that is visible only while a reply to a comment is being written; tapping it drops the
	 * reply target.
	 */
	private RelativeLayout cancelReprt;
	private boolean isClick = false;

	/**
	 * Signed-in user, read once in onCreate; isMyself treats a null user as the author, and
	 * screenShot reads its invite url.
	 */
	private User user = null;

	private Context mContext = null;

	/**
	 * Last keyboard height measured by the layout listener in pixels; the 0 it starts at lets the
	 * first keyboard showing count as a new height.
	 */
	private int keyBoardHeight = 0;

	/**
	 * Window root view whose global layout changes drive the keyboard detection in initSmiles.
	 */
	private View root;

	// 是否显示表情输入框
	private boolean showSmile = false;

	/**
	 * Users who liked the message, in display order; when a like creates the list, the same object
	 * is also set on the MessageInfo, so both see later additions.
	 */
	private List<UserInfo> likeList;
	private TextView tvLikesUsers;

	/**
	 * True while the layout listener measures a keyboard, that is a window height difference above
	 * 100 px equal to keyBoardHeight.
	 */
	private boolean keyboardonshow = false;

	/**
	 * Request code used when AllCommentMember is started from the like list.
	 */
	private static final int ALL_MENBER = 1;

	@InjectView(value = R.id.imglikediv)
	private LinearLayout imglikediv;

	private ImageView imglike;

	// 为 false 时表情框使用固定高度
	protected boolean changeSmileHeight = false;

	// 回复的评论ID，默认0
	private int replyCommentIdId = 0;
	@InjectView(value = R.id.canclereprttext)
	private TextView canclereprttext;
	
	/**
	 * CommentCount, HadlikeCount and HadLike are copied from the message by initOperArg and
	 * returned by myFinsh as "comment", "like" and "islike".
	 */
	private int CommentCount = 0;
	private int HadlikeCount = 0;
	private boolean HadLike = false;
	/**
	 * Result kind for the calling screen: -1 before any message is loaded, 0 once one is, 1 after
	 * delete, 2 after pin, 3 after unpin.
	 */
	private int updateType = -1;
	/**
	 * The ad view from the previous load, passed back into Utils.createAdverView on each refresh.
	 */
	private View adverView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are looked up before initSmiles and refresh run, because their listeners and
		// the asynchronous load write to these fields.
		setContentView(R.layout.item_messageinfo1);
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
		imglike=(ImageView) findViewById(R.id.imglike);
		
		readNum =(TextView)findViewById(R.id.readNum);
		
		tvLikesUsers = (TextView) findViewById(R.id.tvLikesUsers);
		mCommentMessage = (LinearLayout) findViewById(R.id.ll_Comment);
		tvChannelName=(TextView)findViewById(R.id.tvChannelName);
		// This listener does nothing; setDetailMessageInto sets a working one when the message has
		// a channel id above 0.
		tvChannelName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		cancelReprt = (RelativeLayout) findViewById(R.id.canclereprt);

		// Drops the reply target the same way clearReport does, so the next comment goes to the
		// message itself.
		cancelReprt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ietContent.setText("");
				ietContent.setHint("");
				replyCommentIdId = 0;
				cancelReprt.setVisibility(View.GONE);
				canclereprttext.setText("");

			}
		});
		LinearLayout mAll = (LinearLayout) findViewById(R.id.ll_all);
		// A tap on the outer layout hides the soft keyboard.
		mAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		// ietContent has to be set before initSmiles, whose emoji cells write into it.
		ietContent = (ImageEditText) findViewById(R.id.ietContent);

		initSmiles();
		// The request is asynchronous; until it answers, timeline stays null and the views stay
		// empty.
		refresh();

	}

	/**
	 * 显示删除消息的对话框，没有理由
	 */
	protected void showDeleteDlg() {
		// Confirmation for the author deleting their own message; unlike the admin path, no reason
		// is asked for and a fixed resource string is sent.
		final NormalDialog nd = new NormalDialog(this);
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
	 * 显示举报消息的对话框
	 */
	protected void reportMessage(final String[] reason) {
		// Multi-choice dialog over the given reason strings. Only the onChoice(int[]) callback
		// acts, and the joined choice goes to the String overload of reportMessage, which makes
		// the request.
		ChoiceDialog cd = new ChoiceDialog(this,
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int[] checkeds) {
						// Nothing is sent unless at least one box is checked. The sent string
						// joins the checked entries of reason with commas.
						if (checkeds != null && checkeds.length >= 1) {
							StringBuffer sb = new StringBuffer();
							sb.append(reason[checkeds[0]]);
							for (int i = 1; i < checkeds.length; i++)
								sb.append(",").append(reason[checkeds[i]]);
							reportMessage(sb.toString());
						}
					}

					@Override
					public void onChoice(int check) {

					}
				});
		cd.setTitle(getString(R.string.plsreportwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * 显示删除消息的对话框
	 */
	protected void showDeleteDlg(final String[] reason) {
		// Reason dialog for deleting someone else's message. With reasons {a, b, c} and boxes 0
		// and 2 checked, deleteMessage receives "a,c"; with nothing checked, nothing is sent.
		ChoiceDialog cd = new ChoiceDialog(this,
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int[] checkeds) {
						if (checkeds != null && checkeds.length >= 1) {
							StringBuffer sb = new StringBuffer();
							sb.append(reason[checkeds[0]]);
							for (int i = 1; i < checkeds.length; i++)
								sb.append(",").append(reason[checkeds[i]]);
							deleteMessage(sb.toString());
						}
					}

					@Override
					public void onChoice(int check) {

					}
				});
		cd.setTitle(getString(R.string.plsdelwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * 删除评论
	 */
	protected void showDeleteCommentDlg(final String id) {
		// Asks for confirmation, then deletes comment id through deleteComment.
		final NormalDialog nd = new NormalDialog(this);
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
	 * 删除某条评论
	 */
	private void deleteComment(String id) {

		// On success the whole message is fetched again, so both the comment list and its count
		// come from the server; errors are ignored and the view is left as it was.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("commentId", "" + id);

		Biz.deleteMessageComment(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				refresh();

			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {
			}
		}, params);
	}

	/**
	 * 删除广播
	 */
	private void deleteMessage(String reason) {
		// Sends the message id and reason; on success updateType becomes 1 and myFinsh closes the
		// screen with that result.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("reason", reason);

		Biz.deleteMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				updateType=1;
				myFinsh();
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, params);
	}

	/**
	 * 举报消息
	 */
	private void reportMessage(String reason) {
		// The String overload makes the request; the String[] overload above only shows the choice
		// dialog that calls this one.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("reason", reason);

		Biz.reportMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				showTost(getString(R.string.finshreport));
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, params);
	}

	/**
	 * 置顶
	 */
	private void makeOnTop() {
		// updateType is set to 2 before refresh(), and initOperArg keeps it because it only
		// changes -1.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);

		Biz.setMessageHot(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {

				showTost(getString(R.string.topsuccess));
				updateType=2;
				refresh();
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, params);
	}

	/**
	 * 取消置顶
	 */
	private void makeOnCancelTop() {
		// Same flow as makeOnTop with a different request, and updateType becomes 3.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);

		Biz.setMessageCancelHot(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				showTost(getString(R.string.topcancelsuccess));
				updateType=3;
				refresh();
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, params);
	}

	/**
	 * Fetches the message by msgid and parses the whole JSON reply into a FullMessage with
	 * fastjson. A missing MessageInfo or an id of 0 or less is taken as a deleted message: a toast
	 * is shown and the screen closes with finish(), so no result is set. onError is silent; a
	 * network error shows its text.
	 */
	private void refresh() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);

		Biz.getMessageInfo(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				timeline = JSON.parseObject(jsonObj.toString(),
						FullMessage.class);
				if (timeline == null)
					return;
				
				// Only banners that Utils.filterPicForAdver keeps are shown, and the ad area is
				// hidden when none are left.
				List<Recommendation> tempList = timeline.getBannerList();
				List<Recommendation> recommList = Utils.filterPicForAdver(tempList); //过滤出有图片的广告

				//显示广告
				if (recommList != null && recommList.size() >0 ) {
					llAdverDiv.setVisibility(View.VISIBLE);
					llAdver.removeAllViews();
					adverView = Utils.createAdverView(mContext, adverView, recommList);
					llAdver.addView(adverView);
				}else
					llAdverDiv.setVisibility(View.GONE);
				
				MessageInfo msginfo = timeline.getMessageInfo();
				if (msginfo != null) {
					if (msginfo.getId() <= 0) {

						showTost(R.string.msgdel);
						finish();
					} else {
						// initOperArg runs first, so the counts are current before the views are
						// redrawn.
						initOperArg(timeline);
						setDetailMessageInto(timeline);
					}
				} else {
					showTost(R.string.msgdel);
					finish();
				}

			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {
				ToastUtils.showShortTost(DetailMessage.this, error);

			}
		}, params);
	}

	/**
	 * Copies the liked flag, comment count and like list size into the fields myFinsh returns. A
	 * null message leaves every field unchanged, and a null like list keeps the previous
	 * HadlikeCount.
	 */
	public void initOperArg(FullMessage fullMsg) {
		if(fullMsg!=null)
		{
			this.HadLike =fullMsg.isHadLike();
			MessageInfo msgItem = fullMsg.getMessageInfo();
			if(msgItem!=null)
			{
				this.CommentCount = msgItem.getCommentNum();
				if(msgItem.getLikeList()!=null)
				{
					this.HadlikeCount = msgItem.getLikeList().size();		
				}
			}
		// updateType moves from -1 to 0 only when a message was given; a delete, pin or unpin result is kept.
		if (this.updateType == -1)
			this.updateType=0;
		}
	}

	/**
	 * The back button returns a result through myFinsh; every other id is passed to GActivity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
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
			super.onClick(v);
		}

	}
	
	/**
	 * Always returns RESULT_OK with the four extras, even when no message was ever loaded, in
	 * which case updatetype is -1 and the counts are 0.
	 */
	private void myFinsh() {
		Intent intent = new Intent();
		intent.putExtra("updatetype", updateType);
		intent.putExtra("comment", CommentCount);
		intent.putExtra("like", HadlikeCount);
		intent.putExtra("islike", HadLike);
		setResult(RESULT_OK, intent);
		finish();		
	}

	/**
	 * 回复
	 */
	private void reply() {
		// Sends the typed text as a comment, or as a reply when replyCommentIdId is set. Empty
		// text only shows a toast. The emoji panel is hidden if it is open, otherwise the keyboard
		// is closed.
		String str = ietContent.getText().toString();
		if (str == null || str.length() == 0) {
			Toast.makeText(this, R.string.plsinputtext, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 表情框有显示的时候 点击回复的时候关闭表情键盘
		if (rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		} else {
			closeKeyboard();
		}

		// 发送回复内容
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("content", str);
		// 回复的评论ID参数
		params.put("replayCommentId", replyCommentIdId == 0 ? "0"
				: replyCommentIdId + "");

		Biz.setCommentMessage(this, new Biz.Listener() {

			// On success the input and reply state are cleared and the message is reloaded, which
			// redraws the comments.
			@Override
			public void onSuccess(JSONObject jsonObj) {
				ietContent.setText("");
				ietContent.setHint("");
				replyCommentIdId = 0;
				cancelReprt.setVisibility(View.GONE);
				canclereprttext.setText("");
				refresh();
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetWorkError(String error) {

			}
		}, params);
	}

	/**
	 * Compares user ids only; with no signed-in user every author counts as the current user.
	 */
	private boolean isMyself(UserInfo userInfo) {
		return user == null
				|| userInfo.getUserId() == user.getUserProfile().getUserId();
	}

	/**
	 * 显示 pop
	 */
	private void showpop() {
		// Bottom menu of message actions. Which buttons show depends on uid: the author, the
		// channel admin (getChannelAdminId) and ids in getAdminList, compared as strings.
		if (timeline == null)
			return;
		final Dialog dialog = new Dialog(DetailMessage.this,
				R.style.MessageDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(this);
		windowParams.x = 0;
		windowParams.y = wh[1];
		window.setAttributes(windowParams);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_detailmessage_pop, null);

		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		Button btnReport = (Button) root.findViewById(R.id.btnReport);
		Button btnDelete = (Button) root.findViewById(R.id.btnDelete);
		Button btnMakeTop = (Button) root.findViewById(R.id.btnMakeTop);
		Button btnMakeCancelTop = (Button) root
				.findViewById(R.id.btnMakeCancelTop);

		// The user id is read from Config again here instead of from the user field.
		final int uid = Config.getInstance(DetailMessage.this).getUser()
				.getUserProfile().getUserId();

		// Neither the author nor the channel admin can report the message.
		if (timeline.getUserInfo().getUserId() == uid
				|| timeline.getMessageInfo().getChannelAdminId() == uid) {
			btnReport.setVisibility(View.GONE);
		} else {
			btnReport.setVisibility(View.VISIBLE);
		}

		// Only the channel admin or a listed admin sees pinning, and only the button matching the
		// current isHot state: unpin for a hot message, pin otherwise.
		if (timeline.getMessageInfo().getChannelAdminId() == uid
				|| timeline.getAdminList()
						.contains(uid + "")) {
			if (timeline.getMessageInfo() != null
					&& timeline.getMessageInfo().isHot()) {
				btnMakeCancelTop.setVisibility(View.VISIBLE);
				btnMakeTop.setVisibility(View.GONE);
			} else {
				btnMakeCancelTop.setVisibility(View.GONE);
				btnMakeTop.setVisibility(View.VISIBLE);
			}

		} else {
			btnMakeTop.setVisibility(View.GONE);
			btnMakeCancelTop.setVisibility(View.GONE);
		}

		// Deleting is open to the author and to both kinds of admin.
		if (timeline.getUserInfo().getUserId() == uid
				|| timeline.getMessageInfo().getChannelAdminId() == uid
				|| timeline.getAdminList().contains(uid + "")) {

			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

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
				// The author confirms a plain delete; an admin has to pick reasons from
				// Const.DEL_REASON.
				if (timeline.getUserInfo().getUserId() == uid) {
					showDeleteDlg();
				} else {
					showDeleteDlg(Const.DEL_REASON);
				}
			}
		});
		// Each share button passes a platform name string to shareTo, then closes the menu if it
		// is still showing.
		root.findViewById(R.id.ivWeChat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareTo("Wechat");
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
		root.findViewById(R.id.ivWeChatMoments).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareTo("WechatMoments");
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
		root.findViewById(R.id.ivWeibo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareTo("SinaWeibo");
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
		root.findViewById(R.id.ivCutPhoto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						screenShot();
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});

	}

	/**
	 * 显示删除评论 pop
	 */
	private void showDelTimepop(final String id) {
		// Menu for one's own comment. Delete acts at once, without the confirmation step that
		// showDeleteCommentDlg adds.
		final Dialog dialog = new Dialog(DetailMessage.this,
				R.style.MessageDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(this);
		windowParams.x = 0;
		windowParams.y = wh[1];
		window.setAttributes(windowParams);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_detailmessage_repty_pop, null);

		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		Button btnDelete = (Button) root.findViewById(R.id.btnDelete);
		Button btnCancel = (Button) root.findViewById(R.id.btnCancel);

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
	 * 显示复制 pop
	 */
	private void showCopy() {
		// Menu shown on a long press of the message text. Here the btnDelete variable holds the
		// copy button and btnCancel holds the share button.
		final Dialog dialog = new Dialog(DetailMessage.this,
				R.style.MessageDialogCopy);
		View root = LayoutInflater.from(this).inflate(
				R.layout.view_detailmessage_copy_pop, null);

		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		Button btnDelete = (Button) root.findViewById(R.id.btnCopy);
		Button btnCancel = (Button) root.findViewById(R.id.btnShare);

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text as shown in tvContent, trimmed, using the android.text
				// ClipboardManager.
				cmb.setText(tvContent.getText().toString().trim());
				showTost(R.string.copy1success);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Share closes this menu and opens the full action menu from showpop.
				showpop();
			}
		});

	}

	/**
	 * ShareSDK is initialised on each call. The share text is the message content, the image is
	 * the author's photo, and the url comes from Utils.shareForTimeMessage applied to the share
	 * url and message id.
	 */
	private void shareTo(String platformTo) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.myshare));
		oks.setText(timeline.getMessageInfo().getContent());

		oks.setImageUrl(timeline.getUserInfo().getPhoto());

		String url = Utils.shareForTimeMessage(timeline.getMessageInfo()
				.getShareUrl(), timeline.getMessageInfo().getId());
		oks.setUrl(url);
		oks.setPlatform(platformTo);
		oks.setSilent(false);
		oks.show(this);
	}

	/**
	 * Returns {width, height} of the default display in pixels; the menus use index 1 as their
	 * window y.
	 */
	private int[] getDeviceWH(Context context) {
		int[] wh = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		wh[0] = w;
		wh[1] = h;

		return wh;
	}

	/**
	 * Redraws every part of the message from detailMessage, and sets the click listeners again on
	 * each refresh. Its like handler changes detailMessage directly, so likes count without a
	 * reload.
	 */
	private void setDetailMessageInto(final FullMessage detailMessage) {
		// avatar
		final UserInfo userInfo = detailMessage.getUserInfo();
		Env.setIconHead(ivAvatar, userInfo.getPhoto());
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(DetailMessage.this,
						SingleUserInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("userid", userInfo.getUserId());
				startActivity(intent);
			}
		});

		// name
		tvName.setText(userInfo.getShowName());

		final MessageInfo messageInfo = detailMessage.getMessageInfo();

		// content
		final String content = messageInfo.getContent();
		RichText.setTextAndHttp(this, content, tvContent);
		tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showCopy();
				return false;
			}
		});

		// 会员等级卡
		UserInfo userinfo = detailMessage.getUserInfo();
		if (userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())) {
			tvCardImg.setVisibility(View.VISIBLE);
			Env.setIconLevelMemberCard(tvCardImg, userinfo.getLevelShowUrl());
		} else
			tvCardImg.setVisibility(View.GONE);

		// hot
		if (messageInfo.isHot()) {
			isHot.setVisibility(View.VISIBLE);
		} else {
			isHot.setVisibility(View.GONE);
		}
		
		// A negative view count is shown as 0.
		String num = getString(R.string.readnum, (messageInfo.getViews()>=0?messageInfo.getViews():0)+"");
		readNum.setText(num);
		
		int commentNum = messageInfo.getCommentNum();
		// tvComments is set again further down, where a count of 0 or less leaves it empty.
		tvComments.setText(commentNum + getString(R.string.acomment));
		// Hidden on one's own message, and also when no user is signed in, because isMyself treats
		// that as the author.
		tvSendMessage.setVisibility(isMyself(detailMessage.getUserInfo()) ? View.GONE
				: View.VISIBLE);
		tvSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatHelper.sendTimeline(DetailMessage.this, detailMessage);
			}
		});

		// time
		tvTime.setText(Utils.timeString(detailMessage.getMessageInfo()
				.getCreateTime()));

		// address
		tvAddress.setText(detailMessage.getMessageInfo().getSpaceName());
		// images
		addImagesForLarge(llImages, detailMessage.getMessageInfo().getImg());

		// 转发
		addForwardUI(llForwards, detailMessage.getRetweet());

		if (detailMessage.getMessageInfo().getCommentNum() <= 0)
			tvComments.setText("");
		else
			tvComments.setText(""
					+ detailMessage.getMessageInfo().getCommentNum()
					+ getString(R.string.acomment));

		this.likeList = messageInfo.getLikeList();// 赞的用户

		if (detailMessage.isHadLike())
			imglike.setImageResource(R.drawable.ic_like_checked);
		else
			imglike.setImageResource(R.drawable.ic_like_unchecked);

		imglikediv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A like can only be added, never removed. The flag, icon, broadcast, like list
				// and counts change at once, before the request; only onError undoes them, and
				// onNetWorkError leaves the like in place.
				if (!detailMessage.isHadLike()) {

					detailMessage.setHadLike(true);
					// 发送顶消息 让广播页面更新
					sendBroadcast(new Intent("updateLikeNum"));

					if (detailMessage.isHadLike())
						imglike.setImageResource(R.drawable.ic_like_checked);
					else
						imglike.setImageResource(R.drawable.ic_like_unchecked);

					Profile imUser = Config.getInstance(DetailMessage.this)
							.getUser().getUserProfile();
					String imAccom = Config.getInstance(DetailMessage.this)
							.getUser().getToken().getImAccount();
					StringBuffer sb = new StringBuffer();
					final UserInfo uInfo = new UserInfo();
					uInfo.setUserId(imUser.getUserId());
					uInfo.setPhoto(imUser.getPhoto());
					uInfo.setImAccount(imAccom);
					// The local entry shows as name@company, and it is placed first in the list.
					uInfo.setShowName(imUser.getName()+"@"+imUser.getCompany());
					// When the message had no likes, a new list is created and set on the
					// MessageInfo, so initOperArg below counts it.
					if (DetailMessage.this.likeList == null) {
						DetailMessage.this.likeList = new ArrayList<UserInfo>();
						messageInfo.setLikeList(DetailMessage.this.likeList);
					}
					DetailMessage.this.likeList.add(0, uInfo);
					for (int i = 0; likeList != null && i < likeList.size(); i++) {
						sb.append(DetailMessage.this.likeList.get(i)
								.getShowName() + " ");
					}
					tvLikesUsers.setText(sb.toString());
					
					// Recomputes HadLike and HadlikeCount, so a result returned right away already
					// includes the new like.
					initOperArg(timeline);

					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("id", "" + messageInfo.getId());

					// The application context is passed here, not the activity.
					Biz.getLike(DetailMessage.this.getApplicationContext(),
							new Biz.Listener() {

								@Override
								public void onSuccess(JSONObject jsonObj) {

								}

								@Override
								public void onError(String error) {
									// On a server error the liked flag, the icon, the like list
									// and the counts are turned back.
									detailMessage.setHadLike(false);
									if (detailMessage.isHadLike())
										imglike.setImageResource(R.drawable.ic_like_checked);
									else
										imglike.setImageResource(R.drawable.ic_like_unchecked);
									revertLike(detailMessage, uInfo);
								}

								@Override
								public void onNetWorkError(String error) {

								}

							}, params);

				}
			}

		});
		 
		// Opens AllCommentMember with the current like list as a Serializable extra, under request
		// code ALL_MENBER.
		tvLikesUsers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(DetailMessage.this,
						AllCommentMember.class);
				Bundle b = new Bundle();
				b.putSerializable("likelist",
						(Serializable) DetailMessage.this.likeList);
				mIntent.putExtras(b);
				startActivityForResult(mIntent, ALL_MENBER);
			}
		});

		StringBuffer sb = new StringBuffer();
		for (int i = 0; likeList != null && i < likeList.size(); i++) {
			sb.append(likeList.get(i).getShowName() + " ");
		}
		tvLikesUsers.setText(sb.toString());
		final int channelid = detailMessage.getMessageInfo().getChannelId();
		String channelname = detailMessage.getMessageInfo().getChannelName();

		// A channel id of 0 or less shows the deleted-channel text and adds no listener. Otherwise
		// a tap opens ChannelSpaceInfo and closes this screen with finish(), which sets no result.
		if (channelid <= 0) {
			tvChannelName.setText(getString(R.string.channeldel));
		} else {
			String str = getString(R.string.modifyscuessa, channelname);
			tvChannelName.setText(str);
			tvChannelName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (channelid > 0) {
						Intent intent = new Intent(DetailMessage.this,
								ChannelSpaceInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("channelid", channelid);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(DetailMessage.this,
								R.string.channeldel, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// Comments are drawn last, after all other parts of the message.
		addComments(mCommentMessage, detailMessage.getCommentList());

	}

	public void onCannelRport(View v) {

	}

	/**
	 * Undoes a failed like: removes the uInfo entry that was added, redraws the name list and
	 * recounts through initOperArg.
	 */
	private void revertLike(FullMessage detailMessage, UserInfo uInfo) {
		if (likeList != null)
			likeList.remove(uInfo);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; likeList != null && i < likeList.size(); i++) {
			sb.append(likeList.get(i).getShowName() + " ");
		}
		tvLikesUsers.setText(sb.toString());
		initOperArg(detailMessage);
	}

	/**
	 * Rebuilds the comment area. An empty or null list shows a 200x200 px placeholder image and a
	 * text line. Otherwise one row is inflated per comment, and the CommentInfo is stored as a tag
	 * so the click handlers read it from the view.
	 */
	private void addComments(LinearLayout mCommentMessage,
			List<CommentInfo> commentList) {
		mCommentMessage.removeAllViews();

		if (commentList == null || commentList.size() <= 0) {

			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					200, 200);
			params.gravity = Gravity.CENTER_HORIZONTAL;

			ImageView img = new ImageView(this);
			img.setLayoutParams(params);

			img.setImageResource(R.drawable.ic_nash_cry);

			TextView tv = new TextView(this);
			tv.setText(R.string.commentno);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(Color.parseColor("#FF999999"));
			tv.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 20, 0, 20);

			tv.setLayoutParams(lp);

			mCommentMessage.addView(img);
			mCommentMessage.addView(tv);

			return;
		}

		for (int i = 0; i < commentList.size(); i++) {
			final CommentInfo commentInfo = commentList.get(i);
			final UserInfo mUserinfo = commentInfo.getUserinfo();
			LayoutInflater inflater = LayoutInflater.from(this);

			View inflate = inflater.inflate(R.layout.item_other_comment, null);

			TextView tvContent = (TextView) inflate
					.findViewById(R.id.tvContent);
			TextView tvName = (TextView) inflate.findViewById(R.id.tvName);
			TextView tvTime = (TextView) inflate.findViewById(R.id.tvTime);

			ImageView ivAvatar = (ImageView) inflate
					.findViewById(R.id.ivAvatar);
			tvContent.setTag(commentInfo);
			inflate.setTag(commentInfo);

			// A tap on one's own comment clears any reply and offers deletion; a tap on another
			// user's comment makes it the reply target, sets the hints and opens the keyboard.
			// tvContent below repeats the same handler.
			inflate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentInfo itemComment = (CommentInfo) v.getTag();
					if (itemComment == null || itemComment.getUserinfo() == null)
						return;

					int uid = Config.getInstance(DetailMessage.this).getUser()
							.getUserProfile().getUserId();

					if (uid == itemComment.getUserinfo().getUserId()) {
						clearReport();
						showDelTimepop(itemComment.getCommentId() + "");
					} else {
						String name = itemComment.getUserinfo().getShowName();
						String hit = getString(R.string.reptcomment, name);
						ietContent.setHint(hit);
						replyCommentIdId = itemComment.getCommentId();
						cancelReprt.setVisibility(View.VISIBLE);
						String chit = getString(R.string.c1reptcomment, name);
						canclereprttext.setText(chit);
						openKeyboard(v);
					}

				}
			});
			tvTime.setText(Utils.timeString(commentInfo.getCreateTime()));
			Env.setIconHead(ivAvatar, mUserinfo.getPhoto());
			ivAvatar.setTag(commentInfo);
			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentInfo itemComment = (CommentInfo) v.getTag();

					Intent intent = new Intent(DetailMessage.this,
							SingleUserInfo.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("userid", itemComment.getUserinfo()
							.getUserId());
					startActivity(intent);
				}
			});

			tvName.setText(mUserinfo.getShowName());
			// A reply starts with a prefix naming the replied-to user; its length is passed so
			// RichText knows where the prefix ends and the content begins.
			if (commentInfo.isReplay()) {// 说明是回复的评论
				String str = getString(R.string.reply)
						+ commentInfo.getReplayUserShowName() + ":";
				RichText.setCommentText(DetailMessage.this, str.length(), str
						+ commentInfo.getContent(), tvContent);
			} else {
				RichText.setTextAndHttp(DetailMessage.this,
						commentInfo.getContent(), tvContent);
			}
			tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentInfo itemComment = (CommentInfo) v.getTag();
					if (itemComment == null || itemComment.getUserinfo() == null)
						return;

					int uid = Config.getInstance(DetailMessage.this).getUser()
							.getUserProfile().getUserId();

					if (uid == itemComment.getUserinfo().getUserId()) {
						clearReport();
						showDelTimepop(itemComment.getCommentId() + "");
					} else {
						String name = itemComment.getUserinfo().getShowName();
						String hit = getString(R.string.reptcomment, name);
						ietContent.setHint(hit);
						replyCommentIdId = itemComment.getCommentId();
						cancelReprt.setVisibility(View.VISIBLE);
						String chit = getString(R.string.c1reptcomment, name);
						canclereprttext.setText(chit);
						openKeyboard(v);
					}
				}
			});
			mCommentMessage.addView(inflate);
		}

	}

	/**
	 * Lays images out three per row at 106 dp square with 8 dp right and bottom margins. At
	 * density 2 that is 212 px cells with 16 px margins. Exactly one image goes through setImage
	 * at its natural proportions.
	 */
	private void addImages(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else {
			layout.setVisibility(View.VISIBLE);
		}

		final ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++)
			images.add(imgs.get(i));

		int pxWidth = 106;
		int bMargin = 8;
		int rMargin = 8;
		LinearLayout row = null;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = (int) (bMargin * Env.density);

		int width = (int) (pxWidth * Env.density);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				width, width);
		imgParams.rightMargin = (int) (rMargin * Env.density);

		if (images.size() == 1) {
			setImage(layout, images.get(0), images);
			return;
		}

		// A new row starts at each index divisible by 3, so 5 images give a row of 3 and a row of
		// 2.
		for (int i = 0; i < imgs.size(); i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, rowParams);
				ImageView img = getImage(images, i, true);
				row.addView(img, imgParams);
			} else {
				ImageView img = getImage(images, i, true);
				row.addView(img, imgParams);
			}
		}
	}

	/**
	 * All image layout here is done by TimeLineItemLargePicture; the container is hidden when
	 * there are no images.
	 */
	private void addImagesForLarge(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else {
			layout.setVisibility(View.VISIBLE);
		}

		TimeLineItemLargePicture largitem = new TimeLineItemLargePicture(
				mContext);
		largitem.setImagesData(imgs);
		layout.addView(largitem);

	}

	/**
	 * Builds one image cell. When cropping, a fixed suffix is added to the url before loading, and
	 * a tap opens the photo preview at this index of the full list.
	 */
	private ImageView getImage(final ArrayList<String> imgs,
			final int index, boolean isCrop) {
		ImageView img = new ImageView(this);
		img.setScaleType(isCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);

		Env.setPicIcon(img, imgs.get(index) + (isCrop ? "!s150" : ""));

		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartActivityUtils.startPhotoPreviewActivity(DetailMessage.this,
						index, imgs);
			}
		});
		return img;
	}
	
	/**
	 * The container is cleared first, so a forward shown by an earlier refresh goes away. A
	 * retweet is added only when it has a MessageInfo with an id above 0.
	 */
	private void addForwardUI(LinearLayout layout, RetweetMessage info){
		layout.removeAllViews();
		if (info == null || info.getMessageInfo() == null || info.getMessageInfo().getId() <= 0) {
			return;
		} 
		

		TimeLineItemForwardLarge item = new TimeLineItemForwardLarge(mContext);
		item.setIsTimeLineDetail(1);
		item.setUserMessageInfo(info);
		layout.addView(item);

		
	}

	/**
	 * Shows a placeholder while loading or after a failure. Once the bitmap arrives, it is sized
	 * against the width left after 20 dp of side padding.
	 */
	private void setImage(final LinearLayout layout, String url,
			final ArrayList<String> imgs) {
		final ImageView img = new ImageView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(img, params);

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setImageResource(R.drawable.def_pic_icon);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				img.setImageResource(R.drawable.def_pic_icon);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams imgOneParams = null;

				int iscreenWidth = Env.getScreenWidth(DetailMessage.this)
						- Utils.dip2px(DetailMessage.this, 20);// 减去父左右间距
				// A bitmap wider than half the available width is stretched to the full width with
				// its proportions kept; a narrower one keeps its own size. With 1020 px available,
				// 800x600 becomes 1020x765, while 400x300 stays 400x300.
				if (loadedImage.getWidth() > iscreenWidth / 2) {

					float iscale = ((float) iscreenWidth / (float) loadedImage
							.getWidth());
					int iheight = (int) (iscale * loadedImage.getHeight());
					imgOneParams = new LinearLayout.LayoutParams(iscreenWidth,
							iheight);

				} else {
					imgOneParams = new LinearLayout.LayoutParams(
							loadedImage.getWidth(), loadedImage.getHeight());
				}

				// The view is removed and added again so the new size takes effect.
				layout.removeView(img);
				img.setImageBitmap(loadedImage);
				layout.addView(img, imgOneParams);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Sets up the emoji panel and keyboard tracking. The emoji button toggles the panel. When the
	 * keyboard is up it only sets showSmile and closes the keyboard, and the layout listener then
	 * shows the panel once the keyboard is gone.
	 */
	private void initSmiles() {
		smile = new Smiles(this);
		rlSmiles = (RelativeLayout) findViewById(R.id.smiles);
		root = getRootView();
		
		ivSmiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示表情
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

		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);
						int screenHeight = root.getRootView().getHeight();
						// The height hidden by the keyboard is the root height minus the visible
						// frame, minus the system status bar height when that resource exists.
						// Anything above 100 px counts as a keyboard.
						int heightDiff = screenHeight - (r.bottom - r.top);

						int resourceId = getResources().getIdentifier(
								"status_bar_height", "dimen", "android");
						if (resourceId > 0) {

							heightDiff -= getResources()
									.getDimensionPixelSize(resourceId);
						}

						if (heightDiff > 100
								&& heightDiff != keyBoardHeight) {// 键盘高度变化

							// With changeSmileHeight false the panel gets a fixed 5*24*density +
							// 10*density*5 = 170*density px, for example 340 px at density 2. With
							// it true, the panel takes the previously stored keyBoardHeight.
							if (changeSmileHeight == false) {
								// 表情框使用固定高度
								keyBoardHeight = (int) (5.0f * 24 * Env.density
										+ 10 * Env.density * 5);
							}
							ViewGroup.LayoutParams lp = rlSmiles
									.getLayoutParams();
							lp.height = keyBoardHeight;
							rlSmiles.setLayoutParams(lp);
							rlSmiles.setVisibility(View.GONE);
							// The measured height is stored afterwards, so the check below sees
							// the keyboard as open on this same pass.
							keyBoardHeight = heightDiff;
						}

						if (heightDiff > 100
								&& heightDiff == keyBoardHeight) {
							System.out.println("键盘已弹出");
							keyboardonshow = true;
							rlSmiles.setVisibility(View.GONE);
						} else {
							System.out.println("键盘已关闭");
							keyboardonshow = false;
							// The panel appears once the keyboard has closed, but only if the
							// emoji button asked for it.
							if (showSmile)
								rlSmiles.setVisibility(View.VISIBLE);
						}
					}

				});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		grids = new ArrayList<GridView>();
		grids.add(getGridView(0));
		grids.add(getGridView(1));
		// Pager over the two prebuilt grids, which are added and removed as pages come and go.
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

	/**
	 * Builds emoji page number page from Const.SMILES rows page*20 to page*20+19, so page 1 shows
	 * rows 20 to 39. Column 0 is the code that a tap inserts into ietContent.
	 */
	private GridView getGridView(int page) {
		GridView grid = (GridView) mInflater.inflate(R.layout.hchat_gridview,
				null);
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			items.add(Const.SMILES[page * 20 + i][0]);
		}
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null)
					convertView = mInflater.inflate(
							R.layout.single_expression, null);

				// The picture is decoded from the bytes Smiles stores on every getView; a code
				// with no bytes leaves the cell as it is.
				byte[] bs = smile.getSmile(items.get(position));
				if (bs != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(bs, 0, bs.length);
					bm = Smiles.getNoScaleSmile(bm);
					((ImageView) convertView).setImageBitmap(bm);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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

	// 关闭键盘
	private void closeKeyboard() {
		// Exceptions are swallowed, so a call with no focused view, where getCurrentFocus()
		// returns null, does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive())
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	// 打开键盘
	private void openKeyboard(View inputFieldView) {
		// Focuses ietContent, whatever view is passed in, and forces the keyboard open.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ietContent.setFocusable(true);
		ietContent.requestFocus();
		if (imm != null)
			imm.showSoftInput(ietContent, InputMethodManager.SHOW_FORCED);

	}

	@Override
	public void onBackPressed() {

		// Back first closes an open emoji panel, then drops a reply target, and only after that
		// leaves with a result.
		if (!keyboardonshow && rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		} else if (replyCommentIdId != 0) {
			clearReport();// 清除评论
		} else {
			myFinsh();
			super.onBackPressed();
		}
	}
	
	/**
	 * Resets the reply target and clears the input text, hint and cancel bar.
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

			// 表情框显示，点击的是表情框那里，那么正常的dispatchTouchEvent方法分发给响应的控件，以便表情选择正常
			int detY = (int) (Env.screenHeight - ev.getY());
			if (showSmile && detY < rlSmiles.getHeight()) {
				return super.dispatchTouchEvent(ev);
			}

			// h is a 50 dp band at the bottom. With the keyboard up, a touch above keyboard height
			// plus h closes it and drops any reply. For example, at 1920 px with an 800 px
			// keyboard and h of 150 px, a touch at y 400 (detY 1520) does. With the keyboard down,
			// a touch above h drops the reply when the panel is hidden.
			int h = Utils.dip2px(getApplicationContext(), 50);

			if (keyboardonshow) {
				if (detY > keyBoardHeight + h) {
					closeKeyboard();
					if (replyCommentIdId != 0)
						clearReport();// 清除评论
				}
			} else {
				if (detY > h && !showSmile && replyCommentIdId != 0) {
					clearReport();// 清除评论
				}
			}
			// The event is always dispatched normally afterwards; these steps only change the
			// keyboard, panel and reply state.
			closeSmileKeyboard();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view takes close the keyboard.
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				closeKeyboard();
		} catch (Exception e) {

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the emoji panel only while no keyboard is measured, so the layout listener's own
	 * switching is left alone.
	 */
	private void closeSmileKeyboard() {
		if (rlSmiles != null && !keyboardonshow
				&& rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		}
	}

	/**
	 * Keeps the two page dots in step with the emoji pager; positions other than 0 and 1 change
	 * nothing.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				break;
			case 1:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));

				break;
			}
		}

	}

	/**
	 * Captures cutDiv with a QR code added, whose content comes from the user's invite share url
	 * through Utils.encodeScanCodeUrl. Any exception is swallowed, so a failed capture gives no
	 * message.
	 */
	private void screenShot() {
		int sendVisibility = tvSendMessage.getVisibility();
		try {
			// The button is hidden while the screenshot is taken. INVISIBLE keeps its space, so
			// the layout does not shift. finally restores it (GONE on one's own post) even if the
			// capture throws.
			tvSendMessage.setVisibility(View.INVISIBLE);
			String str = Utils.encodeScanCodeUrl(
					user.getInviteCodeShareUrl(), "invitecode", "");

			ScreenshotUtil.screenShotByViewAddQrCode(this, cutDiv, str);

		} catch (Exception e) {

		} finally {
			tvSendMessage.setVisibility(sendVisibility);
		}

	}

}
