/*
 * Shows one timeline message that carries a red envelope, loaded by msgid. refresh() fetches it
 * through Biz.getRedEnvGrabItem and stores it in timeline; setDetailMessageInto then renders the
 * author, text, images, forwarded item, likes, channel and comments, after excuRedEnvInfo has
 * filled in the envelope result and the list of grabs. Commenting, deleting, pinning and liking go
 * through Biz requests, and most success handlers call refresh() to rebuild every view from a
 * fresh response. The counters and updateType kept in fields go back to the caller through myFinsh
 * as the activity result. A two-page smiley panel shares the bottom of the screen with the soft
 * keyboard, and a layout listener and the touch handlers coordinate the two through
 * keyboardonshow, showSmile and keyBoardHeight.
 */
package com.seldator.space.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.seldator.space.bean.FullRedEnvMessage;
import com.seldator.space.bean.MessageInfo;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.RedEnvGrabFull;
import com.seldator.space.bean.RedEnvGrad;
import com.seldator.space.bean.RedEnvStateExtend;
import com.seldator.space.bean.RetweetMessage;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RichText;
import com.seldator.space.utils.Smiles;
import com.seldator.space.utils.StartActivityUtils;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.ImageEditText;
import com.seldator.space.view.NormalDialog;
import com.seldator.space.view.TimeLineItemForward;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Its onClick override handles btnBack, ivMenu and btnReply itself and passes every other id to
 * GActivity.onClick.
 */
public class DetailMessageOfRedEnvelope extends GActivity {

	/**
	 * Shown when the current user got nothing. After excuRedEnvInfo runs, this panel and LLMoney
	 * are always set to opposite visibilities.
	 */
	@InjectView(R.id.LLEmpty)
	private RelativeLayout LLEmpty;
	@InjectView(R.id.LLMoney)
	private RelativeLayout LLMoney;

	@InjectView(R.id.canclereprttext)
	private TextView canclereprttext;

	/**
	 * Amount the current user grabbed, formatted by Utils.fromatTo2.
	 */
	@InjectView(R.id.redenvMoney)
	private TextView redenvMoney;

	@InjectView(R.id.redenvMoneyHit)
	private TextView redenvMoneyHit;

	@InjectView(R.id.redenvMoneyTxt)
	private TextView redenvMoneyTxt;

	/**
	 * Clicking it opens RedEnvRecord with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@InjectView(R.id.redenvMoneylistHit)
	private TextView redenvMoneylistHit;

	@InjectView(R.id.redenvEexpires)
	private ImageView redenvEexpires;

	@InjectView(R.id.redenvEmptyTxt)
	private TextView redenvEmptyTxt;

	@InjectView(R.id.tvWishContent)
	private TextView tvWishContent;

	/**
	 * Bar shown while a reply targets a specific comment. Clicking it drops that target, so the
	 * next reply is sent as a top-level comment.
	 */
	private RelativeLayout cancelReprt;
	private Smiles smile;
	@InjectView(R.id.ivSmiles)
	private ImageView ivSmiles;
	@InjectView(R.id.llAdver)
	private LinearLayout llAdver;
	private RelativeLayout rlSmiles;
	@InjectView(R.id.redenvmoneyicon)
	private ImageView redenvmoneyicon;

	private View root;

	private ViewPager viewPager;

	private ImageView page0;
	private ImageView page1;

	private ArrayList<GridView> grids;

	@InjectView(R.id.llMoneyList)
	private LinearLayout llMoneyList;

	/**
	 * Message id taken from the optional "msgid" extra. It stays 0 when the extra is absent. Every
	 * request here except the like request sends it as "id".
	 */
	@InjectExtra(value = "msgid", optional = true)
	private int msgid = 0;

	/**
	 * Last response parsed by refresh(). A new object replaces it on every successful load, and
	 * the share and like code read from it.
	 */
	private FullRedEnvMessage timeline;

	@InjectView(R.id.tvCard)
	private ImageView tvCardImg;
	@InjectView(R.id.redenvEmpty)
	private ImageView redenvEmpty; // 没抢到

	private Context mContext;

	private boolean isClick = false;

	/**
	 * Logged-in user read in onCreate. When it is null, isMyself treats every author as the
	 * current user.
	 */
	private User user = null;

	private TextView tvName, tvTime, tvContent, tvComments,
			tvLikesUsers, tvChannelName;
	private TextView isHot;
	private TextView readNum;
	private ImageView ivAvatar, imglike;

	/**
	 * Last keyboard height in pixels measured by the layout listener. dispatchTouchEvent also uses
	 * it as the height of the keyboard zone.
	 */
	private int keyBoardHeight = 0;

	/**
	 * Whether the smiley panel should be open. The layout listener makes the panel visible when
	 * the keyboard closes while this is true.
	 */
	private boolean showSmile = false;

	/**
	 * Set by the layout listener to true while the measured keyboard height matches
	 * keyBoardHeight, and to false otherwise.
	 */
	private boolean keyboardonshow = false;

	/**
	 * While false, the layout listener sizes the smiley panel with a fixed density-based height
	 * instead of a measured one.
	 */
	protected boolean changeSmileHeight = false;

	/**
	 * Id of the comment being replied to, sent as "replayCommentId". The value 0 means the reply
	 * goes to the message itself, and onBackPressed and the touch handlers use a nonzero value to
	 * decide whether to clear the target.
	 */
	private int replyCommentIdId = 0;

	private LinearLayout llImages;

	private TextView tvAddress;

	private LinearLayout mCommentMessage;

	@InjectView(R.id.tvStar)
	private TextView starNum;

	@InjectView(R.id.llForwards)
	private LinearLayout llForwards;

	private ImageEditText ietContent;

	@InjectView(R.id.imglikediv)
	private LinearLayout imglikediv;

	private TextView tvSendMessage;

	/**
	 * CommentCount, HadlikeCount and HadLike are filled by initOperArg and returned to the caller
	 * by myFinsh.
	 */
	private int CommentCount = 0;

	private int HadlikeCount = 0;

	private boolean HadLike = false;

	/**
	 * Result code for the caller. It is -1 until a message loads, and initOperArg sets it to 0 on
	 * every loaded message; delete sets 1, pin sets 2 and unpin sets 3 before the follow-up
	 * action.
	 */
	private int updateType = -1;

	/**
	 * Likers shown in tvLikesUsers. The like handler inserts the current user at index 0, and its
	 * error handler removes that entry again.
	 */
	private List<UserInfo> likeList;

	/**
	 * Confirmation dialog for deleting the message. Only the positive button calls deleteMessage,
	 * with the fixed reason string oncedeltimeline; cancel and back just dismiss.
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
		nd.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteMessage(getString(R.string.oncedeltimeline));

			}
		});
		nd.show();
	}

	/**
	 * Multi-choice dialog for reporting the message. The chosen entries of reason are joined with
	 * commas and passed to the String overload.
	 */
	protected void reportMessage(final String[] reason) {
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoice(int[] choices) {
				// An empty or null selection sends nothing. For reason {"a","b","c"} and choices
				// {0,2}, the loop builds "a,c".
				if (choices != null && choices.length >= 1) {
					StringBuffer sb = new StringBuffer();
					sb.append(reason[choices[0]]);
					for (int i = 1; i < choices.length; i++) {
						sb.append(",").append(reason[choices[i]]);
					}
					reportMessage(sb.toString());
				}
			}

			@Override
			public void onChoice(int choice) {

			}
		});
		cd.setTitle(getString(R.string.plsreportwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * Same comma-joining multi-choice flow as reportMessage, but the result becomes the reason
	 * passed to deleteMessage.
	 */
	protected void showDeleteDlg(final String[] reason) {
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoice(int[] choices) {
				if (choices != null && choices.length >= 1) {
					StringBuffer sb = new StringBuffer();
					sb.append(reason[choices[0]]);
					for (int i = 1; i < choices.length; i++) {
						sb.append(",").append(reason[choices[i]]);
					}
					deleteMessage(sb.toString());
				}
			}

			@Override
			public void onChoice(int choice) {

			}
		});
		cd.setTitle(getString(R.string.plsdelwhy));
		cd.setMultiChoice(true, reason);
		cd.show();
	}

	/**
	 * Asks for confirmation before deleting the comment with the given id. Only the positive
	 * button sends the request.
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
		nd.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteComment(id);
			}
		});
		nd.show();
	}

	private void deleteComment(String id) {
		// Sends the comment id. On success the whole message is reloaded, so the comment list and
		// counts come from the server. Errors are silent.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("commentId", "" + id);
		Biz.deleteMessageComment(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				refresh();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	// 删除动态
	private void deleteMessage(String con) {
		// Sends the message id and the reason text. On success updateType becomes 1 and myFinsh
		// closes the screen, so the caller receives the deletion in the result.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("reason", con);
		Biz.deleteMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				updateType = 1;
				myFinsh();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	// 举报动态
	private void reportMessage(String con) {
		// Sends the message id and the joined reasons. Success only shows a toast, and no state
		// here changes.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("reason", con);
		Biz.reportMessage(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.finshreport));
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	// 置顶动态
	private void makeOnTop() {
		// Pins the message. On success it shows a toast, sets updateType to 2 and reloads, and the
		// reload's initOperArg sets updateType to 0 again once it succeeds.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		Biz.setMessageHot(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.topsuccess));
				updateType = 2;
				refresh();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	// 取消置顶动态
	private void makeOnCancelTop() {
		// Unpins the message, following the same sequence as makeOnTop but with updateType 3.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		Biz.setMessageCancelHot(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				showTost(getString(R.string.topcancelsuccess));
				updateType = 3;
				refresh();
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	/**
	 * Loads the message and drives all rendering. The steps are: update the banner, reject deleted
	 * messages, reset the counters through initOperArg, then render through setDetailMessageInto.
	 */
	private void refresh() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		Biz.getRedEnvGrabItem(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// fastjson maps the response JSON text onto FullRedEnvMessage. A null result
				// leaves every view as it was.
				timeline = JSON.parseObject(json.toString(),
						FullRedEnvMessage.class);
				if (timeline != null) {
					List<Recommendation> tempList = timeline
							.getBannerList();
					List<Recommendation> recommList = Utils
							.filterPicForAdver(tempList);
					// adverView is passed back into createAdverView on each load. When the
					// filtered banner list is empty, llAdver is left untouched, so an earlier
					// advert stays on screen.
					if (recommList != null && recommList.size() > 0) {
						llAdver.removeAllViews();
						adverView = Utils.createAdverView(mContext, adverView,
								recommList);
						llAdver.addView(adverView);
					}
					MessageInfo msginfo = timeline.getMessageInfo();
					if (msginfo != null) {
						// A missing MessageInfo or an id of 0 or less counts as a deleted message:
						// a toast is shown and the activity finishes without a result intent.
						if (msginfo.getId() <= 0) {
							showTost(R.string.msgdel);
							finish();
						} else {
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
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(DetailMessageOfRedEnvelope.this, msg);

			}
		}, params);
	}

	/**
	 * Copies the like flag, comment count and like count from the loaded message into the result
	 * fields. HadlikeCount keeps its previous value when the like list is null. updateType is
	 * reset to 0 whenever the argument is not null.
	 */
	public void initOperArg(FullRedEnvMessage detailMessage) {
		if (detailMessage != null) {
			HadLike = detailMessage.isHadLike();
			MessageInfo msgItem = detailMessage.getMessageInfo();
			if (msgItem != null) {
				CommentCount = msgItem.getCommentNum();
				if (msgItem.getLikeList() != null) {
					HadlikeCount = msgItem.getLikeList().size();
				}
			}
			updateType = 0;
		}
	}

	/**
	 * Arguments to SoundPool.play in playReceiveAudio: stream priority 1, loop 0 (play once) and
	 * rate 1.0 (normal speed).
	 */
	private int priority = 1;
	private int loop = 0;
	private float rate = 1.0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_messageinfo_redenv);
		mContext = this;
		try {
			// The pool allows up to 256 simultaneous streams on STREAM_MUSIC. Each asset
			// descriptor is closed right after load has read from it. If an asset cannot be
			// opened, the sample ids not yet assigned keep their default 0 and onCreate continues.
			soundPool = new SoundPool(256, AudioManager.STREAM_MUSIC, 0);
			AssetFileDescriptor dingDescriptor = getAssets().openFd("ding.wav");
			wavDing = soundPool.load(dingDescriptor, 1);
			dingDescriptor.close();
			AssetFileDescriptor dangDescriptor = getAssets().openFd("duang.wav");
			wavDang = soundPool.load(dangDescriptor, 1);
			dangDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
		tvChannelName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		cancelReprt = (RelativeLayout) findViewById(R.id.canclereprt);
		// Drops the reply target and clears the input so the next send is a top-level comment.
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

		redenvMoneylistHit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailMessageOfRedEnvelope.this,
						RedEnvRecord.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		LinearLayout mAll = (LinearLayout) findViewById(R.id.ll_all);
		// A tap on the main container hides the soft keyboard for that view's window.
		mAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		ietContent = (ImageEditText) findViewById(R.id.ietContent);

		// initSmiles assigns rlSmiles, which reply(), onBackPressed and the touch handlers
		// dereference, so it must run in onCreate before any of them can be reached.
		initSmiles();

		// Starts the first load. Until it returns, the views show only their layout defaults.
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			myFinsh();
			break;
		case R.id.ivMenu:
			// shareTitle is set in excuRedEnvInfo and shareUrl in setDetailMessageInto, so the
			// share menu opens only after a message has rendered with at least one of them.
			if (!TextUtils.isEmpty(shareUrl) || !TextUtils.isEmpty(shareTitle)) {
				showpop(shareTitle, shareContent, shareUrl);
			}
			break;
		case R.id.btnReply:
			reply();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Returns updateType, comment count, like count and like flag as RESULT_OK extras, then
	 * finishes.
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

	private void reply() {
		// Empty input shows a toast and sends nothing. Otherwise the smiley panel is hidden if it
		// is open; if not, the keyboard is closed before the request goes out.
		String str = ietContent.getText().toString();
		if (str == null || str.length() == 0) {
			Toast.makeText(this, R.string.plsinputtext, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		} else {
			closeKeyboard();
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("id", "" + msgid);
		params.put("content", str);
		// The target comment id is sent, with 0 marking a comment on the message itself.
		params.put("replayCommentId", replyCommentIdId == 0 ? "0" : ""
				+ replyCommentIdId);
		Biz.setCommentMessage(this, new Biz.Listener() {

			// On success the input and reply target are cleared and refresh() reloads, so the new
			// comment appears from the server data.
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
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {

			}
		}, params);
	}

	/**
	 * True when no user is logged in or the ids match. It decides whether the send-message button
	 * is hidden.
	 */
	private boolean isMyself(UserInfo userInfo) {
		return user == null
				|| userInfo.getUserId() == user.getUserProfile().getUserId();
	}

	private void showpop(final String title, final String content, final String url) {
		// Bottom share sheet. The window y offset is the screen height from getDeviceWH. Each
		// platform button dismisses the dialog, then calls shareTo with its platform name, the
		// given title, content and url, and one fixed image URL.
		final Dialog dialog = new Dialog(this, R.style.MessageDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		int[] wh = getDeviceWH(this);
		windowParams.x = 0;
		windowParams.y = wh[1];
		window.setAttributes(windowParams);
		final LinearLayout root = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_detailredenv_pop, null);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView title1 = (TextView) root.findViewById(R.id.tvName);
		title1.setText(R.string.share_dalg_title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

			}
		});
		dialog.show();
		root.findViewById(R.id.ivWeChat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						shareTo("Wechat", title,content,"http://assets.example/server/hongbao/share/hongbao_default_share.jpg", url);
					}
				});
		root.findViewById(R.id.ivWeChatMoments).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						shareTo("WechatMoments", title,content,"http://assets.example/server/hongbao/share/hongbao_default_share.jpg",url);
					}
				});
		root.findViewById(R.id.ivWeibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareTo("SinaWeibo", title,content,"http://assets.example/server/hongbao/share/hongbao_default_share.jpg",url);
			}
		});
	}

	/**
	 * Builds a OnekeyShare request for a single named platform with SSO disabled. The link comes
	 * from Utils.shareForRedEnvTimeMessage applied to the url and the message id.
	 */
	private void shareTo(String name, String title, String content, String headurl, String url) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		oks.setTitle(title);
		oks.setText(content);
		oks.setImageUrl(headurl);

		// timeline is set here, because the menu that leads to this call opens only after a loaded
		// message filled the share fields.
		String sUrl = Utils.shareForRedEnvTimeMessage(url,
				timeline.getMessageInfo().getId());

		oks.setUrl(sUrl);
		oks.setPlatform(name);
		
		// 启动分享GUI
		oks.setSilent(false);//允许弹出编辑分享页面
		oks.show(this);
	}


	/**
	 * Bottom sheet for the user's own comment. Its delete button calls deleteComment directly,
	 * with no second confirmation.
	 */
	private void showDelTimepop(final String id) {
		final Dialog dialog = new Dialog(this, R.style.MessageDialog);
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
	 * Long-press dialog for the message text. btnCopy puts the trimmed text of tvContent on the
	 * clipboard and shows a toast; the other button only dismisses.
	 */
	private void showCopy() {
		final Dialog dialog = new Dialog(this, R.style.MessageDialogCopy);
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
				cmb.setText(tvContent.getText().toString().trim());
				showTost(R.string.copy1success);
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
	 * Shares with the message content, the author photo and the message's own share URL. It reads
	 * timeline, so it needs a loaded message.
	 */
	private void shareTo(String name) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		oks.setTitle(getString(R.string.myshare));
		oks.setText(timeline.getMessageInfo().getContent());
		oks.setImageUrl(timeline.getUserInfo().getPhoto());
		oks.setUrl(timeline.getMessageInfo().getShareUrl());
		oks.setPlatform(name);
		
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(this);
	}

	/**
	 * 获得屏幕宽度和高度
	 */
	private int[] getDeviceWH(Context context) {
		// Index 0 is the width and index 1 the height, both in pixels from the default display's
		// metrics.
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
	 * Filled while a message renders. Until then they are null, which keeps the share menu closed.
	 */
	private String  shareTitle, shareContent, shareUrl;

	private View adverView = null;

	/**
	 * Renders the envelope section first, then the author, body, badges, counters, images,
	 * forwarded item, likes, channel and comments. Every listener here is attached again on each
	 * refresh and replaces the previous one.
	 */
	private void setDetailMessageInto(final FullRedEnvMessage detailMessage) {
		excuRedEnvInfo(detailMessage);

		final UserInfo userInfo = detailMessage.getUserInfo();
		Env.setIconHead(ivAvatar, userInfo.getPhoto());
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailMessageOfRedEnvelope.this,
						SingleUserInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("userid", userInfo.getUserId());
				startActivity(intent);
			}
		});
		tvName.setText(userInfo.getShowName());
		final MessageInfo messageInfo = detailMessage.getMessageInfo();
		shareUrl = messageInfo.getShareUrl();
		final String content = messageInfo.getContent();
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setVisibility(View.VISIBLE);
			RichText.setTextAndHttp(this, content, tvContent);
			// Returning false reports the long press as not consumed.
			tvContent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showCopy();
					return false;
				}
			});
		}
		UserInfo userinfo = detailMessage.getUserInfo();
		// The level card appears only when the author has a non-empty level image URL.
		if (userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())) {
			tvCardImg.setVisibility(View.VISIBLE);
			Env.setIconLevelMemberCard(tvCardImg, userinfo.getLevelShowUrl());
		} else {
			tvCardImg.setVisibility(View.GONE);
		}

		if (messageInfo.isHot()) {
			isHot.setVisibility(View.VISIBLE);
		} else {
			isHot.setVisibility(View.GONE);
		}
		// Negative view counts are shown as 0. For example, -1 produces the readnum string with
		// "0".
		int views = messageInfo.getViews() >= 0 ? messageInfo.getViews() : 0;
		String num = getString(R.string.readnum, new StringBuilder().append(
				views).toString());
		readNum.setText(num);
		int commentNum = messageInfo.getCommentNum();
		tvComments.setText(new StringBuilder().append(commentNum)
				.append(getString(R.string.acomment)).toString());
		// The button for sending the message into a chat is hidden on the user's own messages.
		tvSendMessage.setVisibility(isMyself(detailMessage.getUserInfo()) ? View.GONE
				: View.VISIBLE);
		tvSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatHelper.sendRedEnvTimeline1(
						DetailMessageOfRedEnvelope.this, detailMessage);
			}
		});
		tvTime.setText(Utils.timeString(detailMessage.getMessageInfo()
				.getCreateTime()));
		tvAddress.setText(detailMessage.getMessageInfo().getSpaceName());

		addImages(llImages, detailMessage.getMessageInfo().getImg());
		addForwardUI(llForwards, detailMessage.getRetweet());

		// This replaces the comment label set above. A count of 0 or less gives an empty label; 3
		// gives "3" followed by the acomment string.
		if (detailMessage.getMessageInfo().getCommentNum() <= 0) {
			tvComments.setText("");
		} else {
			tvComments.setText(detailMessage.getMessageInfo().getCommentNum()
					+ getString(R.string.acomment));

		}
		likeList = messageInfo.getLikeList();
		if (detailMessage.isHadLike()) {
			imglike.setImageResource(R.drawable.ic_like_checked);
		} else {
			imglike.setImageResource(R.drawable.ic_like_unchecked);
		}
		// A like can only be added; taps on a message that is already liked are ignored. The flag,
		// the icon and the broadcast change before the request is sent. onError restores the flag,
		// the icon, the likers and the counts.
		imglikediv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!detailMessage.isHadLike()) {
					detailMessage.setHadLike(true);
					sendBroadcast(new Intent("updateLikeNum"));
					if (detailMessage.isHadLike()) {
						imglike.setImageResource(R.drawable.ic_like_checked);
					} else {
						imglike.setImageResource(R.drawable.ic_like_unchecked);
					}
					// Builds a UserInfo for the current user from the stored profile and IM token.
					// Its show name is the profile name, "@", and the company.
					Profile imUser = Config.getInstance(
							DetailMessageOfRedEnvelope.this).getUser()
							.getUserProfile();
					String imAccom = Config.getInstance(
							DetailMessageOfRedEnvelope.this).getUser()
							.getToken().getImAccount();
					StringBuffer sb;
					sb = new StringBuffer();
					final UserInfo uInfo = new UserInfo();
					uInfo.setUserId(imUser.getUserId());
					uInfo.setPhoto(imUser.getPhoto());
					uInfo.setImAccount(imAccom);
					uInfo.setShowName(imUser.getName() + "@"
							+ imUser.getCompany());
					// a message without likes may have no list yet
					if (likeList == null) {
						likeList = new ArrayList<UserInfo>();
					}
					// The new liker goes first, and the names are joined with trailing spaces; [A,
					// B] becomes "A B ".
					likeList.add(0, uInfo);
					for (int i = 0; likeList != null && i < likeList.size(); i++) {
						sb.append(likeList.get(i).getShowName()).append(" ");
					}
					tvLikesUsers.setText(sb.toString());
					// initOperArg re-reads the flag and counts from timeline, then HadlikeCount is
					// overwritten with the size of the updated likeList, so the activity result
					// carries the new count.
					initOperArg(timeline);
					HadlikeCount = likeList.size();
					Hashtable<String, String> params = new Hashtable<String, String>();
					// The id comes from the rendered MessageInfo rather than msgid.
					params.put("id", "" + messageInfo.getId());

					Biz.getLike(
							DetailMessageOfRedEnvelope.this.getApplicationContext(),
							new Biz.Listener() {
								@Override
								public void onSuccess(JSONObject json) {
								}

								@Override
								public void onError(String msg) {
									// Reverts the flag, the icon, the liker text and the counts by
									// removing the inserted entry. A network error only shows a
									// toast, so the like stays displayed.
									detailMessage.setHadLike(false);
									if (detailMessage.isHadLike()) {
										imglike.setImageResource(R.drawable.ic_like_checked);
									} else {
										imglike.setImageResource(R.drawable.ic_like_unchecked);
									}
									likeList.remove(uInfo);
									StringBuffer names = new StringBuffer();
									for (int i = 0; i < likeList.size(); i++) {
										names.append(likeList.get(i).getShowName()).append(" ");
									}
									tvLikesUsers.setText(names.toString());
									initOperArg(timeline);
									HadlikeCount = likeList.size();
								}

								@Override
								public void onNetWorkError(String msg) {
									ToastUtils.showShortTost(DetailMessageOfRedEnvelope.this, msg);
								}
							}, params);
				}
			}
		});

		tvLikesUsers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AllCommentMember with the current likers as a Serializable extra, using
				// request code ALL_MENBER.
				Intent mIntent = new Intent(
						DetailMessageOfRedEnvelope.this
								,
						AllCommentMember.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("likelist", (Serializable) likeList);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, ALL_MENBER);
			}
		});
		StringBuffer sb = new StringBuffer();
		// Same space-joined list of names as the like handler produces, built from the freshly
		// loaded likeList.
		for (int i = 0; likeList != null && i < likeList.size(); i++) {
			sb.append(likeList.get(i).getShowName()).append(" ");
		}
		tvLikesUsers.setText(sb.toString());

		final int channelid = detailMessage.getMessageInfo().getChannelId();
		String channelname = detailMessage.getMessageInfo().getChannelName();
		// A channel id of 0 or less shows the channeldel label, and no channel listener is
		// attached in that case.
		if (channelid <= 0) {
			tvChannelName.setText(getString(R.string.channeldel));
		} else {
			String str = getString(R.string.modifyscuessa,
					new Object[] { channelname });
			tvChannelName.setText(str);
			tvChannelName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (channelid > 0) {
						Intent intent = new Intent(
								DetailMessageOfRedEnvelope.this,
								ChannelSpaceInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("channelid", channelid);
						startActivity(intent);
						// Finishing here bypasses myFinsh, so no result intent is set when the
						// user leaves through the channel link.
						finish();
					} else {
						Toast.makeText(DetailMessageOfRedEnvelope.this,
								R.string.channeldel, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		addComments(mCommentMessage, detailMessage.getCommentList());

	}

	public void onCannelRport(View v) {

	}

	/**
	 * @param info
	 *            转发的信息实体
	 */
	private void addForwardUI(LinearLayout layout, RetweetMessage info) {
		// The container is always cleared first. Nothing is added when the forward, its message or
		// a positive id is missing.
		layout.removeAllViews();
		if (info == null || info.getMessageInfo() == null
				|| info.getMessageInfo().getId() <= 0) {
			return;
		}
		TimeLineItemForward item = new TimeLineItemForward(mContext);
		item.setIsTimeLineDetail(1);
		item.setUserMessageInfo(info);
		layout.addView(item);
	}

	private void excuRedEnvInfo(FullRedEnvMessage detailMessage) {
		FullRedEnvMessage redInfo = detailMessage;

		// Without envelope data this returns early, and the envelope views and share fields keep
		// whatever an earlier render set.
		if (redInfo == null || redInfo.getHongbao() == null) {
			return;
		}
		RedEnvGrabFull redGrab = redInfo.getHongbao();
		RedEnvStateExtend state = redGrab.getState();
		
		if (state != null) {
			// The share title and the tip use the total money. The tip also shows received count
			// against total count, for example 3 of 10.
			shareTitle = getString(R.string.share_title, Utils.fromatTo2(state.getTotalMoney()));
			
			String tipstr = getString(R.string.redenv_money_finsh_tip,
					new StringBuilder().append(state.getTotalReceiveNum())
							.toString(), new StringBuilder().append(
							state.getTotalNum()).toString(),
					Utils.fromatTo2(state.getTotalMoney()));
			redenvMoneyHit.setText(tipstr);
			redenvMoneyHit.setVisibility(View.VISIBLE);
		} else {
			redenvMoneyHit.setVisibility(View.INVISIBLE);
		}
		String content = redGrab.getContent();
		// An empty wish leaves both the wish text and shareContent as they were.
		if (!TextUtils.isEmpty(content)) {
			tvWishContent.setText(content);
			shareContent = content;
		}

		// 紅包
		if (redGrab.isCurrentUserHadGet()) {
			// The ding sound plays only when the server marks this grab as the first.
			if (redGrab.isFirst()) {
				playReceiveAudio();
			}
			LLEmpty.setVisibility(View.INVISIBLE);
			LLMoney.setVisibility(View.VISIBLE);
			redenvEmpty.setVisibility(View.INVISIBLE);
			redenvMoneyTxt.setVisibility(View.VISIBLE);
			redenvMoney.setText(Utils.fromatTo2(redGrab
					.getCurrentUserGetMoney()));
			redenvMoneyUnit.setVisibility(View.VISIBLE);
		} else {
			LLEmpty.setVisibility(View.VISIBLE);
			LLMoney.setVisibility(View.INVISIBLE);
			if (redGrab.isExpire()) {
				redenvEmpty.setVisibility(View.INVISIBLE);
				redenvEexpires.setVisibility(View.VISIBLE);
				redenvEmptyTxt.setVisibility(View.INVISIBLE);
				playEmptyAudio();
			} else {
				if (redGrab.isEmpty()) {
					redenvEmpty.setVisibility(View.VISIBLE);
					redenvEexpires.setVisibility(View.INVISIBLE);
					redenvEmptyTxt.setVisibility(View.VISIBLE);
					playEmptyAudio();
				} else {
					redenvEmpty.setVisibility(View.INVISIBLE);
					redenvEexpires.setVisibility(View.VISIBLE);
					redenvEmptyTxt.setVisibility(View.INVISIBLE);
				}
			}
		}
		addEnvList(llMoneyList, redGrab);
	}

	/**
	 * Loads the redenv_item_anim_scuess animation resource anew on each call.
	 */
	public static Animation createItemClickAnimation(Context context) {
		return AnimationUtils.loadAnimation(context,
				R.anim.redenv_item_anim_scuess);
	}

	@InjectView(R.id.redenvMoneyUnit)
	private TextView redenvMoneyUnit;

	/**
	 * The parameter shadows the comment container field of the same name; the caller passes
	 * llMoneyList. The method adds one inflated row per grab record after clearing the container.
	 */
	private void addEnvList(LinearLayout mCommentMessage,
			RedEnvGrabFull redGrab) {

		mCommentMessage.removeAllViews();
		List<RedEnvGrad> gradList = redGrab.getGetList();
		if (gradList != null && gradList.size() > 0) {
			for (int i = 0; i < gradList.size(); i++) {
				RedEnvGrad item = gradList.get(i);
				LayoutInflater inflater = LayoutInflater.from(this);
				View inflate = inflater.inflate(R.layout.item_other_redenv,
						null);
				TextView tvPrefix = (TextView) inflate
						.findViewById(R.id.tvPrefix);
				TextView tvName = (TextView) inflate.findViewById(R.id.tvName);
				TextView tvMoney = (TextView) inflate
						.findViewById(R.id.tvMoney);
				TextView tvTime = (TextView) inflate.findViewById(R.id.tvTime);
				TextView tvBest = (TextView) inflate.findViewById(R.id.tvBest);
				ImageView tvBestImg = (ImageView) inflate
						.findViewById(R.id.isbestimg);

				ImageView ivAvatar = (ImageView) inflate
						.findViewById(R.id.ivAvatar);
				// Each row shows the envelope's prefix name, the grabber's nickname and time, and
				// the amount plus the unit string. The best grab gets both the best label and the
				// best image.
				tvPrefix.setText(redGrab.getFixName());
				tvName.setText(item.getNickname());
				tvTime.setText(Utils.timeString(item.getGrabTime()));

				String px = getString(R.string.redenv_inputmoneyunit);
				tvMoney.setText(new StringBuilder().append(
						Utils.fromatTo2(item.getMoney())).append(px)
						.toString());
				if (item.isIs_best()) {
					tvBest.setVisibility(View.VISIBLE);
					tvBestImg.setVisibility(View.VISIBLE);
				} else {
					tvBest.setVisibility(View.INVISIBLE);
					tvBestImg.setVisibility(View.INVISIBLE);
				}

				Env.setIconHead(ivAvatar, item.getPhoto());
				ivAvatar.setTag(item);
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				});
				mCommentMessage.addView(inflate);

			}
		}
	}

	/**
	 * Rebuilds the comment list from scratch. Each row and its content text carry the CommentInfo
	 * as their tag, which the click handlers read back.
	 */
	private void addComments(LinearLayout mCommentMessage,
			List<CommentInfo> commentList) {
		mCommentMessage.removeAllViews();
		if (commentList != null && commentList.size() > 0) {
			for (int i = 0; i < commentList.size(); i++) {
				CommentInfo commentInfo = commentList.get(i);

				final UserInfo mUserinfo = commentInfo.getUserinfo();
				LayoutInflater inflater = LayoutInflater.from(this);
				View inflate = inflater.inflate(R.layout.item_other_comment,
						null);
				TextView tvContent = (TextView) inflate
						.findViewById(R.id.tvContent);
				TextView tvName = (TextView) inflate.findViewById(R.id.tvName);
				TextView tvTime = (TextView) inflate.findViewById(R.id.tvTime);
				ImageView ivAvatar = (ImageView) inflate
						.findViewById(R.id.ivAvatar);

				tvContent.setTag(commentInfo);
				inflate.setTag(commentInfo);
				// Tapping a comment you wrote clears any reply target and offers deletion. Tapping
				// someone else's comment makes it the reply target, sets the hint and bar text,
				// and opens the keyboard.
				inflate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						CommentInfo item = (CommentInfo) view.getTag();
						if (item != null && item.getUserinfo() != null) {
							int uid = Config
									.getInstance(
											DetailMessageOfRedEnvelope.this)
									.getUser().getUserProfile().getUserId();

							if (uid == item.getUserinfo().getUserId()) {
								clearReport();
								showDelTimepop(new StringBuilder().append(
										item.getCommentId()).toString());
							} else {
								String name = item.getUserinfo().getShowName();

								String hit = getString(R.string.reptcomment,
										name);
								ietContent.setHint(hit);
								replyCommentIdId = item.getCommentId();
								cancelReprt.setVisibility(View.VISIBLE);
								String chit = getString(
										R.string.c1reptcomment, name);

								canclereprttext.setText(chit);
								openKeyboard(view);
							}
						}
					}
				});

				tvTime.setText(Utils.timeString(commentInfo.getCreateTime()));
				Env.setIconHead(ivAvatar, mUserinfo.getPhoto());
				ivAvatar.setTag(commentInfo);
				// Opens the profile of the comment's author, taken from the CommentInfo tag.
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CommentInfo item = (CommentInfo) view.getTag();

						Intent userIntent = new Intent(
								DetailMessageOfRedEnvelope.this,
								SingleUserInfo.class);
						userIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						userIntent.putExtra("userid",
								item.getUserinfo().getUserId());
						startActivity(userIntent);
					}
				});
				tvName.setText(mUserinfo.getShowName());
				if (commentInfo.isReplay()) {
					// The reply prefix length tells RichText where the comment body starts. With a
					// 2-character reply label and the name "Bob", the prefix is 6 characters long
					// and 6 is passed.
					String str = new StringBuilder()
							.append(getString(R.string.reply))
							.append(commentInfo.getReplayUserShowName())
							.append(":").toString();
					RichText.setCommentText(
							this,
							(str.length()),
							new StringBuilder().append(str)
									.append(commentInfo.getContent())
									.toString(), tvContent);
				} else {
					RichText.setTextAndHttp(this,
							commentInfo.getContent(), tvContent);
				}

				// Same behaviour as the row click, so taps on the text and on the rest of the row
				// act alike.
				tvContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CommentInfo item = (CommentInfo) view.getTag();
						if (item != null && item.getUserinfo() != null) {
							int uid = Config
									.getInstance(
											DetailMessageOfRedEnvelope.this)
									.getUser().getUserProfile().getUserId();

							if (uid == item.getUserinfo().getUserId()) {
								clearReport();
								showDelTimepop(new StringBuilder().append(
										item.getCommentId()).toString());
							} else {
								String name = item.getUserinfo().getShowName();

								String hit = getString(R.string.reptcomment,
										name);
								ietContent.setHint(hit);
								replyCommentIdId = item.getCommentId();
								cancelReprt.setVisibility(View.VISIBLE);
								String chit = getString(
										R.string.c1reptcomment, name);

								canclereprttext.setText(chit);
								openKeyboard(view);
							}
						}
					}
				});

				mCommentMessage.addView(inflate);
			}
		} else {
			// The empty-list placeholder uses raw pixel sizes (200 by 200 image, 20 px vertical
			// margins), while the text size is 14 dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					200, 200);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			ImageView img = new ImageView(this);
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.ic_nash_cry);
			TextView tv = new TextView(this);
			tv.setText(R.string.commentno);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(Color.parseColor("#FF999999"));
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 20, 0, 20);
			tv.setLayoutParams(lp);
			mCommentMessage.addView(img);
			mCommentMessage.addView(tv);
		}
	}

	/**
	 * A single image goes through setImage and is sized from its bitmap. Two or more form rows of
	 * three 105 dp squares with a 12 dp right margin and a 10 dp gap below each row. For 5 images,
	 * rows start at indexes 0 and 3, giving rows of 3 and 2.
	 */
	private void addImages(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		final ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
			images.add(imgs.get(i));
		}

		LinearLayout row = null;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = (int) (10 * Env.density);

		ImageView img;
		int width = (int) (105 * Env.density);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				width, width);
		imgParams.rightMargin = (int) (12 * Env.density);

		if (images.size() == 1) {
			setImage(layout, images.get(0));
		}

		else {
			for (int i = 0; i < imgs.size(); i++) {
				if (i % 3 == 0) {
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(row, rowParams);
					img = getImage(images, i, true);
					row.addView(img, imgParams);
				} else {
					img = getImage(images, i, true);
					row.addView(img, imgParams);
				}
			}
		}
	}

	/**
	 * The crop variant appends "!s150" to the URL and uses CENTER_CROP. The click opens the
	 * preview at this index with the list of URLs without that suffix.
	 */
	private ImageView getImage(final ArrayList<String> imgs, final int index,
			boolean isCrop) {
		ImageView img = new ImageView(this);
		img.setScaleType(isCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
		Env.setPicIcon(img, imgs.get(index) + (isCrop ? "!s150" : ""));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivityUtils.startPhotoPreviewActivity(
						DetailMessageOfRedEnvelope.this, index, imgs);
			}
		});
		return img;
	}

	/**
	 * The view is added to the layout only when loading completes, so a failed load adds nothing.
	 */
	private void setImage(final LinearLayout layout, String url) {
		final ImageView img = new ImageView(this);
		Env.setIcon(img, url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				LinearLayout.LayoutParams imgOneParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView img = (ImageView) view;
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// Available width is the screen width minus 20 dp. Images wider than half of it
				// are scaled to the full width, keeping their aspect ratio. Otherwise they keep
				// their natural size. With 1040 px available, an 800x600 image becomes 1040x780,
				// and a 400x300 image stays 400x300.
				int iscreenWidth = Env.getScreenWidth(DetailMessageOfRedEnvelope.this)
						- Utils.dip2px(DetailMessageOfRedEnvelope.this, 20);
				if (loadedImage.getWidth() > iscreenWidth / 2) {
					final float iscale = (float) iscreenWidth
							/ loadedImage.getWidth();// 缩放比例
					imgOneParams = new LinearLayout.LayoutParams(iscreenWidth,
							(int) (loadedImage.getHeight() * iscale));
				} else {
					imgOneParams = new LinearLayout.LayoutParams(
							loadedImage.getWidth(), loadedImage.getHeight());
				}

				layout.addView(img, imgOneParams);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Request code used when opening the liker list.
	 */
	private static final int ALL_MENBER = 1;

	private void initSmiles() {
		smile = new Smiles(this);
		rlSmiles = (RelativeLayout) findViewById(R.id.smiles);
		root = getRootView();
		// Three cases. An open panel closes. With the keyboard up, showSmile is set and the
		// keyboard is closed, and the layout listener then shows the panel once the keyboard is
		// gone. Otherwise the panel opens at once.
		ivSmiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rlSmiles.getVisibility() == View.VISIBLE) {
					rlSmiles.setVisibility(View.GONE);
					showSmile = false;
				} else if (keyboardonshow) {
					showSmile = true;
					closeKeyboard();
				} else {
					closeKeyboard();
					rlSmiles.setVisibility(View.VISIBLE);
					showSmile = true;
				}
			}
		});

		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);
						int screenHeight = root.getRootView().getHeight(); // 获取屏幕高度
						// Keyboard height is the root view height minus the visible frame height,
						// minus the status bar. For example, root 1920, visible frame 1000 and
						// status bar 72 give 848.
						int heightDiff = screenHeight - (r.bottom - r.top); // 获取软键盘高度
						int resourceId = getResources().getIdentifier(
								"status_bar_height", "dimen", "android");
						if (resourceId > 0) {
							// 获取状态栏高度
							heightDiff -= getResources()
									.getDimensionPixelSize(resourceId);
						}
						// Differences of 100 px or less count as no keyboard. On a new height, the
						// panel height is set from keyBoardHeight and the panel is hidden; only
						// then is keyBoardHeight updated to the measured value.
						if (heightDiff > 100
								&& heightDiff != keyBoardHeight) {
							if (!changeSmileHeight) {
								// The fixed height is 170 times the density (5*24 + 10*5). At
								// density 3 it is 510 px, and it is applied to the panel just
								// below before keyBoardHeight takes the measured value.
								keyBoardHeight = (int) (Env.density * 5 * 24 + 10
										* Env.density * 5);
							}
							ViewGroup.LayoutParams lp = rlSmiles
									.getLayoutParams();
							lp.height = keyBoardHeight;
							rlSmiles.setLayoutParams(lp);
							rlSmiles.setVisibility(View.GONE);
							keyBoardHeight = heightDiff;
						}
						// Right after a new height is recorded, this check matches it, so the
						// keyboard counts as shown on that same pass.
						if (heightDiff > 100
								&& heightDiff == keyBoardHeight) { // 大小超过100时，一般为显示虚拟键盘事件
							System.out.println("键盘已弹出");
							keyboardonshow = true;
							rlSmiles.setVisibility(View.GONE);
						} else {
							System.out.println("键盘已关闭");
							keyboardonshow = false;
							if (showSmile) {
								rlSmiles.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		grids = new ArrayList<GridView>();
		grids.add(getGridView(0));
		grids.add(getGridView(1));

		// Pages are the two fixed GridView instances in grids. Instantiating and destroying a page
		// only attaches or detaches that same view, so pages are never rebuilt.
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
	 * Switches the two indicator dots. Page numbers other than 0 and 1 leave them unchanged.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int page) {
			switch (page) {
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
	 * Each page shows 20 smiley codes from column 0 of Const.SMILES, starting at page*20; page 1
	 * covers rows 20 to 39. Tapping a cell inserts that code into ietContent.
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
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.single_expression,
							null);
				}

				// The bitmap is decoded from the stored bytes each time a cell is bound. When
				// getSmile returns null, no bitmap is set on the cell.
				byte[] temp = smile.getSmile(items.get(position));
				if (temp != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(temp, 0,
							temp.length);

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

	private void closeKeyboard() {
		// Any exception, for example when no view has focus, is swallowed, so calling this is
		// harmless when no keyboard is open.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Focuses the input box and asks for the keyboard on it.
	 */
	private void openKeyboard(View view) {
		ietContent.setFocusable(true);
		ietContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(ietContent, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// Back has three levels: it first closes an open smiley panel while the keyboard is
		// hidden, then drops a pending reply target, and only then returns the result through
		// myFinsh.
		if (!keyboardonshow && rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		} else if (replyCommentIdId != 0) {
			clearReport();
		} else {
			myFinsh();
			super.onBackPressed();
		}
	}

	/**
	 * Drops the reply target and resets the input text, hint and the reply bar.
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
			// detY is the distance from the touch point to the bottom of the screen. Touches
			// inside the open smiley panel pass through without closing anything.
			int detY = (int) (Env.screenHeight - ev.getY());
			if (showSmile && detY < rlSmiles.getHeight()) {

				return super.dispatchTouchEvent(ev);
			}
			// h is 50 dp, the band above the keyboard or screen bottom that still counts as the
			// input area. At density 3 it is 150 px.
			int h = Utils.dip2px(getApplicationContext(), 50);

			if (keyboardonshow) {
				// With an 800 px keyboard and h of 150, only touches more than 950 px above the
				// bottom close the keyboard and drop any reply target.
				if (detY > keyBoardHeight + h) {
					closeKeyboard();
					if (replyCommentIdId != 0)
						clearReport();
				}
			} else {
				if (detY > h && !showSmile && replyCommentIdId != 0) {
					clearReport();
				}
			}
			// The panel is closed on every down event outside it while the keyboard is hidden, and
			// the event is always dispatched normally afterwards.
			closeSmileKeyboard();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Down events that reach the activity itself close the keyboard; failures are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				closeKeyboard();
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}

	private void closeSmileKeyboard() {

		// Does nothing before initSmiles has run or while the keyboard is shown.
		if (rlSmiles == null)
			return;
		if (keyboardonshow)
			return;
		if (rlSmiles.getVisibility() == View.VISIBLE) {
			rlSmiles.setVisibility(View.GONE);
			showSmile = false;
		}

	}

	@InjectView(R.id.redenvMoneyAmina)
	private TextView redenvMoneyAmina;

	/**
	 * Created in onCreate and released and set to null in onDestroy.
	 */
	private SoundPool soundPool;

	/**
	 * Sample ids returned by SoundPool.load for the two wav assets.
	 */
	private int wavDing;
	private int wavDang;

	private void playReceiveAudio() {
		try {
			// Plays at full volume on both channels. If onDestroy has already released and cleared
			// the pool, the resulting exception is swallowed.
			soundPool.play(wavDing, 1, 1, priority, loop, rate);
		} catch (Exception e) {
		}
	}

	private void playEmptyAudio() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing and setting the pool to null frees the loaded samples and leaves later play
		// calls to the exception handler.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
