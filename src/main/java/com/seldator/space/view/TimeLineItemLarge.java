/*
 * Renders one retweeted timeline entry as a LinearLayout whose children come from an inflated
 * layout resource. Every constructor runs init, which caches the child views and the logged-in
 * user from Config. setUserMessageInfo then copies author, counts, time, content, channel and like
 * state from a RetweetMessage into those views and attaches click handlers that open other
 * activities. Images for ordinary posts are handed to a TimeLineItemLargePicture child. A like tap
 * updates the count on screen first and rolls it back if the server call reports an error.
 */
package com.seldator.space.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.PhotoShow;
import com.seldator.space.activity.SingleUserInfo;
import com.seldator.space.bean.RedEnvListStyle;
import com.seldator.space.bean.RetweetMessage;
import com.seldator.space.bean.RetweetMessageInfo;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.bean.UserMessageInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RichText;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance is bound to one message at a time through setUserMessageInfo, which can be called
 * again to rebind the same view to another message.
 */
public class TimeLineItemLarge extends LinearLayout {

	private ImageView ivAvatar; //头像
	private ImageView cardImg;	//会员卡
	private TextView tvName;//用户名
	private TextView tvSendMessage;//发消息
	private TextView tvTime;//时间
	private TextView tvContent;//内容
	private TextView tvMore;//全文
	private TextView tvComments;//回复
	private TextView tvForward;//转发
	private TextView tvLikes;//赞
	private TextView tvAddress;//版块名
	private TextView ishot;
	private TextView tvChannelName;//频道名
	private TextView readNum;//阅读数
	private TextView starNum;

	private LinearLayout llImages;//图片包含
	private Context context;
	private User user;

	/**
	 * 包含的消息内容类型*/
	public static final int TIMELINE_MSG = 1;
	/**
	 * Compared against getMessageType() while binding; any other value shows the not-supported
	 * text and gets no images.
	 */
	public static final int TIMELINE_REDENV = 2;
	
	private RetweetMessage info;

	public TimeLineItemLarge(Context context) {
		super(context);
		init(context);
	}
	
	public TimeLineItemLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	} 

	public TimeLineItemLarge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	} 

	/**
	 * Inflating with this as root attaches the layout as children, so the lookups below search
	 * this view's own subtree. The user is read only here, so a later login or logout is not
	 * reflected until a new item is created.
	 */
	private void init(Context context) {
		this.context = context;
		user = Config.getInstance(getContext()).getUser();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_spaceinfo_forward_large, this);
		ivAvatar = (ImageView)view.findViewById(R.id.ivIcon);
		tvName = (TextView)view.findViewById(R.id.tvName);
		tvSendMessage = (TextView)view.findViewById(R.id.tvSendMessage);
		tvTime = (TextView)view.findViewById(R.id.tvTime);
		tvContent = (TextView)view.findViewById(R.id.tvContent);
		tvMore = (TextView)view.findViewById(R.id.tvMore);
		tvAddress = (TextView)view.findViewById(R.id.tvAddress);
		tvChannelName = (TextView)view.findViewById(R.id.tvChannelName);
		llImages = (LinearLayout)view.findViewById(R.id.llImages);
		tvComments = (TextView)view.findViewById(R.id.tvComments);
		tvLikes = (TextView)view.findViewById(R.id.tvLikes);
		ishot = (TextView)view.findViewById(R.id.ishot);
		
		readNum = (TextView)view.findViewById(R.id.tvReadNum);
		starNum = (TextView)view.findViewById(R.id.tvStar);
		cardImg = (ImageView)view.findViewById(R.id.tvCard);
		tvForward = (TextView)view.findViewById(R.id.tvForward);
	}

	/**
	 * Also returns true when nobody is logged in, so the send-message button is hidden for
	 * anonymous viewers as well as on the viewer's own posts.
	 */
	private boolean isMyself(UserInfo cuser) {
		//未登录或发布者就是当前用户
		return user == null
				||
				cuser.getUserId() == user.getUserProfile().getUserId();
	}

	public void setUserMessageInfo(final RetweetMessage info) {
		setUserMessageInfo(info, null);
	}


	/**
	 * Adds a ClickableSpan over exactly the start, end and flags of the given URLSpan; the URLSpan
	 * itself stays in the builder.
	 */
	private void setLinkClickable(final SpannableStringBuilder tp,
			URLSpan urlSpan) {
		int start = tp.getSpanStart(urlSpan);
		int end = tp.getSpanEnd(urlSpan);
		int flags = tp.getSpanFlags(urlSpan);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}
		};
		tp.setSpan(clickableSpan, start, end, flags);
	}

	/**
	 * Parses the HTML, then covers every URLSpan found across the whole text with a clickable span
	 * of identical bounds and returns the builder.
	 */
	private CharSequence getClickableHtml( String html) {
		Spanned spannedHtml = Html.fromHtml(html);
		SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
				spannedHtml);
		URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
				URLSpan.class);
		for (final URLSpan span : urls) {
			setLinkClickable(clickableHtmlBuilder, span);
		}
		return clickableHtmlBuilder;
	}
	
	/**
	 * Image layout mode: 0 keeps the default 88dp thumbnails, 1 switches to 106dp thumbnails with
	 * 8dp margins and shows a lone image at its natural size, and any other value behaves like 0.
	 */
	private int isTimeLineDetail = 0;
	
	/**
	 * Id of the parent message; the content click opens the detail screen only when it is
	 * positive, so with the default 0 a tap on the text does nothing.
	 */
	private int SuperMsgID = 0;    
	
	/**
	 * Every branch below sets visibility explicitly in both directions, so a view rebound to
	 * another message shows no leftover state from the previous one.
	 */
	public void setUserMessageInfo(final RetweetMessage info, onUpdate listenr) {
			this.info = info;
			final UserInfo userinfo = info.getUserInfo();
			final RetweetMessageInfo msgInfo = info.getMessageInfo();
			Env.setIconHead(ivAvatar, userinfo.getPhoto());
			if( userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())){
				cardImg.setVisibility(View.VISIBLE);
				Env.setIconLevelMemberCard(cardImg, userinfo.getLevelShowUrl());
			}else{
				cardImg.setVisibility(View.GONE);
			}
			//阅读数
			String num = getContext().getString(R.string.readnum,(msgInfo.getViews() >= 0 ? msgInfo.getViews() : 0) +"");
			readNum.setText(num);		
			ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), SingleUserInfo.class);
					// SINGLE_TOP reuses the profile screen if it is already on top instead of
					// stacking another copy.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("userid", userinfo.getUserId());
					getContext().startActivity(i);
				}
			});
			tvName.setText(userinfo.getShowName());
			tvForward.setText(userinfo.getShowName());
			tvSendMessage.setVisibility(isMyself(userinfo) ? View.GONE
					: View.VISIBLE);
			tvSendMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			tvTime.setText(Utils.timeString(msgInfo.getCreateTime()));
			
			// /////////消息 协议为2时如果没有内容则隐藏
			if(msgInfo.getMessageType() == TIMELINE_REDENV){
				
				// Red-envelope messages with no content hide the text view rather than leaving a
				// blank line.
				if(msgInfo.getContent() == null || TextUtils.isEmpty(msgInfo.getContent())){
					tvContent.setVisibility(View.GONE);
				} else {
					tvContent.setVisibility(View.VISIBLE);
					tvContent.setText(msgInfo.getContent());
				}
			}
			// ////////发帖消息
			else if (msgInfo.getMessageType() == TIMELINE_MSG) {

				tvContent.setVisibility(View.VISIBLE);
				// Ordinary posts go through RichText.setTextAndHttp instead of plain setText, and
				// the message is kept as the view tag.
				RichText.setTextAndHttp(getContext(), msgInfo.getContent(), tvContent);
				tvContent.setTag(msgInfo);
				tvContent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// SuperMsgID is read at click time, so a value set after binding still
						// applies; request code 4112 lets the hosting Activity recognise the
						// result, and the cast requires the context to be an Activity.
						if (SuperMsgID > 0) {
							Intent intent = new Intent(getContext(), DetailMessage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("msgid", SuperMsgID);
							((Activity) getContext()).startActivityForResult(intent, 4112);
						}
					}
				});
			} else {
				// Unknown message types show the server's content when present, otherwise the
				// localized not-supported string.
				String str = getContext().getString(R.string.timeline_not_supported);
				if (!TextUtils.isEmpty(msgInfo.getContent())) {
					str = msgInfo.getContent();
				}
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(str);
			}

			// The full-text marker appears only when the message reports its content as cut.
			tvMore.setVisibility(msgInfo.isHadCut() ? View.VISIBLE : View.GONE);

			
			tvAddress.setText(msgInfo.getSpaceName());
			// The message rides on the view tags so the click handlers read it from the clicked
			// view rather than from variables captured at bind time.
			tvChannelName.setTag(msgInfo);
			tvLikes.setTag(msgInfo);
            
			// The channel label needs both a non-blank name and a positive channel id; a blank
			// name, or an id of 0 or less, hides it.
			if (!"".equals(msgInfo.getChannelName().trim())) {
				tvChannelName.setVisibility(View.VISIBLE);
				
				
				if (msgInfo.getChannelId() <= 0) {
					tvChannelName.setVisibility(View.GONE);
				} else {
					
					String str = getContext().getString(
							R.string.modifyscuessa, msgInfo.getChannelName());
					tvChannelName.setText(str);
					
					tvChannelName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							RetweetMessageInfo info = (RetweetMessageInfo) v.getTag();
							// The id is checked again at click time against the tagged message,
							// not the value seen while binding.
							if (info.getChannelId() > 0) {
								Intent intent = new Intent(getContext(), ChannelSpaceInfo.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("channelid", info.getChannelId());
								getContext().startActivity(intent);
							}

						}
					});
				}
			} else {
				tvChannelName.setVisibility(View.GONE);
			}

			// Counts of zero or less show the word label instead of a number, e.g. 0 shows the
			// comment string while 5 shows "5".
			if (msgInfo.getCommentNum() <= 0) {
				tvComments.setText(getContext().getString(R.string.comment));
			} else {
				tvComments.setText("" + msgInfo.getCommentNum());
			}
			// The comment count is display only; this view handles no tap on it.
			tvComments.setClickable(false);

			final Drawable like_checked = getResources().getDrawable(R.drawable.ic_like_checked);
			final Drawable like_unchecked = getResources().getDrawable(
					R.drawable.ic_like_unchecked);
			// setCompoundDrawables uses the drawable's current bounds, so both icons get their
			// intrinsic size here before first use.
			like_checked.setBounds(0, 0, like_checked.getIntrinsicWidth(),
					like_checked.getIntrinsicHeight());
			like_unchecked.setBounds(0, 0, like_unchecked.getIntrinsicWidth(),
					like_unchecked.getIntrinsicHeight());
			tvLikes.setText(msgInfo.getLikeNum() + "");
			tvLikes.setCompoundDrawables(msgInfo.isHadLike() ? like_checked : like_unchecked, null, null, null);
			
			tvLikes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final UserMessageInfo info = (UserMessageInfo) v.getTag();
					
					// A negative channel id sends no like; the tap only writes the channeldel
					// string into the channel label.
					if (info.getChannelId() < 0) {
						tvChannelName.setText(getContext().getString(
								R.string.channeldel));
					}  else {
						
						// Likes only go one way here: a message already liked ignores the tap. The
						// screen is updated before the request, e.g. 7 likes shows 8 at once.
						if (!info.isHadLike()) {
							info.setHadLike(true);
							info.setLikeNum(info.getLikeNum()+1);
							tvLikes.setText(info.getLikeNum()+"");
							tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
							
							final Hashtable<String, String> params = new Hashtable<String, String>();
							// The request carries only the message id, as a string under the key
							// id.
							params.put("id", info.getId() + "");
							Biz.getLike(getContext(), new Biz.Listener() {

								@Override
								public void onSuccess(JSONObject json) {
								}

								@Override
								public void onError(String msg) {
									//点赞失败，恢复本地状态
									info.setHadLike(false);
									// Reverts the optimistic change, e.g. 8 back to 7, and
									// restores the unchecked icon using the bounds set during
									// binding.
									info.setLikeNum(info.getLikeNum()-1);
									tvLikes.setText(info.getLikeNum()+"");
									tvLikes.setCompoundDrawables(like_unchecked, null, null, null);
								}

								@Override
								public void onNetWorkError(String msg) {
									// Only a toast here; onError("") has already undone the local
									// like and the incremented count.
									ToastUtils.showShortTost(getContext(),msg);
								}
							}, params );
						}
					}
				}
			});

			// The hot marker is shown or hidden on every bind, so a reused view never keeps it
			// from a previous message.
			if (msgInfo.isHot()) {
				ishot.setVisibility(View.VISIBLE);
			} else {
				ishot.setVisibility(View.GONE);
			}
		// Images come last; only TIMELINE_MSG messages get any, all other types leave the
		// container emptied.
		addImages(llImages, msgInfo);
	}

	/**
	 * Lays out thumbnails in rows of three: a new horizontal row starts at indices 0, 3, 6 and so
	 * on, so 7 images make rows of 3, 3 and 1. Sizes are dp multiplied by Env.density, e.g. 88dp
	 * at density 2.0 gives 176px squares with 12px right margins.
	 */
	private void addMsgImages(LinearLayout layout, List<String> imgs){

		layout.removeAllViews();

		if (imgs != null && imgs.size() != 0) {
			layout.setVisibility(View.VISIBLE);

			// Copied into an ArrayList because getImage and the PhotoShow intent extra take that
			// type.
			ArrayList<String> images = new ArrayList<String>();

			for (int i = 0; i < imgs.size(); i++) {
				images.add(imgs.get(i));
			}
			final int wid = 88, maginright = 6, maginBottom = 6;

			int pxWidth = wid;
			int bMargin = maginBottom;
			int rMargin = maginright;

			if (isTimeLineDetail != 0) {
				if (isTimeLineDetail == 1) {
					pxWidth = 106;
					bMargin = 8;
					rMargin = 8;
					}
				}

			LinearLayout ll = null;

			LinearLayout.LayoutParams llpl = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llpl.bottomMargin = (int) (bMargin * Env.density);

			LinearLayout.LayoutParams llp = new LayoutParams(
					(int) (pxWidth * Env.density),
					(int) (pxWidth * Env.density));
			llp.rightMargin = (int) (rMargin * Env.density);

			// In detail mode a single image skips the grid and is sized by setImage once it has
			// loaded.
			if (images.size() == 1 && isTimeLineDetail == 1) {
				setImage(layout, images.get(0));
				return;
			}

			for (int i = 0; i < imgs.size(); i++) {

				if (i % 3 == 0) {
					ll = new LinearLayout(getContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);

					layout.addView(ll, llpl);
					ImageView img = getImage(images, i);
					ll.addView(img, llp);

				} else {
					ImageView img = getImage(images, i);
					ll.addView(img, llp);
				}

				}

		} else {
			layout.setVisibility(View.GONE);
			return;
			}
	}
	
	/**
	 * Replaces any previous content with one TimeLineItemLargePicture holding the whole list; a
	 * null or empty list hides the container.
	 */
	private void addImagesForLarge(LinearLayout layout,
			List<String> imgs) {
		layout.removeAllViews();

		if (imgs != null && imgs.size() != 0) {
			layout.setVisibility(View.VISIBLE);

			TimeLineItemLargePicture largitem = new TimeLineItemLargePicture(getContext());
			largitem.setImagesData(imgs);

			layout.addView(largitem);
			
		} else {
			layout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Clearing first means a rebind never keeps the old images, even when the early return below
	 * is taken.
	 */
	private void addImages(LinearLayout layout, final RetweetMessageInfo info) {
		layout.removeAllViews();
		if( info == null || info.getImg() == null ){
			return;
		}
		switch (info.getMessageType()) {
		case TIMELINE_MSG:
			addImagesForLarge(layout, info.getImg());
			break;

		default:
			break;
		}

	}
	public ImageView myRotate;
	/**
	 * Inflates the red-envelope card into the layout and keeps its coin image in myRotate. The
	 * spin animation starts as soon as loading begins, with a linear interpolator so it turns at
	 * constant speed.
	 */
	private void addRedPacketsImages(LinearLayout layout, RedEnvListStyle style) {
		layout.removeAllViews();
		layout.setVisibility(View.VISIBLE);
		
		if(style != null){
			View view = LayoutInflater.from(getContext()).inflate(R.layout.view_redpakg_item, layout);
			TextView redName = (TextView) view.findViewById(R.id.redName);
			ImageView icon = (ImageView) view.findViewById(R.id.redicon);
			ImageView rotate = (ImageView) view.findViewById(R.id.rotateicon);
			myRotate = rotate;
			Env.setIcon(icon, style.getBg_img_url(), R.drawable.def_redenv);
			
			Env.setIcon(rotate, style.getMoney_img_url(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
					Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.img_self_rotate);  
					LinearInterpolator lin = new LinearInterpolator();  
					operatingAnim.setInterpolator(lin);
					view.startAnimation(operatingAnim);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {	}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) { }
				});
		}
	}
	
	
	
	/**
	 * The thumbnail loads the URL with !s150 appended, while a tap passes the unsuffixed list and
	 * the tapped index to PhotoShow.
	 */
	private ImageView getImage(final ArrayList<String> imgs, final int index) {

		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (imgs != null) {
			Env.setPicIcon(img, imgs.get(index) + "!s150");
		}
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoShow.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("photonum", index);
				intent.putExtra("imglist", imgs);
				getContext().startActivity(intent);
			}
		});

		return img;
	}
	

	public int getIsTimeLineDetail() {
		return isTimeLineDetail;
	}

	public void setIsTimeLineDetail(int isTimeLineDetail) {
		this.isTimeLineDetail = isTimeLineDetail;
	}
	
	/**
	 * The view is added to the layout only in onLoadingComplete, so nothing appears if loading
	 * fails or is cancelled.
	 */
	private void setImage(final LinearLayout layout, String url){
		
		ImageView img = new ImageView(context);
		Env.setIcon(img, url, R.drawable.def_pic_icon,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {

						LinearLayout.LayoutParams imgOneParams = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						
						((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
						
						// Available width is the screen width minus 20dp; a bitmap wider than half
						// of it is scaled to the full width with its aspect kept, e.g. 1040px
						// available and an 800x600 bitmap gives 1040x780, while a 400x300 bitmap
						// stays 400x300.
						int iscreenWidth = Env.getScreenWidth((Activity) context) - Utils.dip2px((Activity) context, 20);

						if( loadedImage.getWidth() > iscreenWidth/2 ){
							
							float iscale = ((float) iscreenWidth /(float) loadedImage.getWidth());
							imgOneParams = new LinearLayout.LayoutParams(
									iscreenWidth,(int) (loadedImage.getHeight()* iscale));
						}
						else{
							imgOneParams = new LinearLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
						}
						

						imgOneParams.bottomMargin = (int)(6*Env.density);
						imgOneParams.rightMargin = (int)(6*Env.density);
						
						layout.addView(view, imgOneParams);
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

					}
				});
	}

	/**
	 * 获取当前转发所在的父ID
	 * @return
	 */
	public int getSuperMsgID() {
		return SuperMsgID;
	}

	/**
	 * 设置当前转发所在的父ID
	 */
	public void setSuperMsgID( int superMsgID) {
		SuperMsgID = superMsgID;
	}

	/**
	 * 更新点赞数回调
	 */
	public interface onUpdate {
		void onUpdateNum();
	};
	
}
