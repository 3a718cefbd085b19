/*
 * Binds one forwarded message to a timeline row and wires its clicks. init inflates the layout
 * once and caches the child views, and setUserMessageInfo then fills them from a RetweetMessage:
 * avatar, names, read count, content by message type, channel label, comment and like counts, the
 * hot badge and images. Clicks open other activities through Intents. A like click updates the
 * count at once, then calls Biz.getLike and rolls back if the server reports an error.
 * isTimeLineDetail picks thumbnail sizes. SuperMsgID is read only when the content is tapped, so
 * it may be set before or after binding.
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
 * All three constructors call init, so the child views exist whichever one the layout inflater
 * uses.
 */
public class TimeLineItemForwardLarge extends LinearLayout {
	private ImageView ivAvatar;
	private TextView tvName;
	private TextView tvSendMessage;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvMore;
	private TextView tvAddress;
	private TextView tvChannelName;
	private LinearLayout llImages;
	private TextView tvComments;
	private TextView tvLikes;
	private TextView ishot;
	private TextView readNum;
	private TextView starNum;
	private ImageView cardImg;
	private TextView tvForward;
	/**
	 * The message most recently passed to setUserMessageInfo.
	 */
	private RetweetMessage info;
	/**
	 * The logged-in user, read once in init; when it is null, isMyself treats every author as the
	 * current user.
	 */
	private User user;
	private Context context;
	public final static int TIMELINE_MSG = 1;
	public final static int TIMELINE_REDENV = 2;
	/**
	 * 1 selects the detail sizes in addMsgImages (106 dp thumbnails, 8 dp margins, one image shown
	 * large); any other value uses 88 dp and 6 dp.
	 */
	private int isTimeLineDetail = 0;
	/**
	 * Id of the message opened when the content text is tapped; 0 or less makes that tap do
	 * nothing.
	 */
	private int SuperMsgID = 0;
	/**
	 * Set by addRedPacketsImages to the icon that spins while its image loads.
	 */
	public ImageView myRotate;

	public TimeLineItemForwardLarge(Context context) {
		super(context);
		init(context);
	}

	public TimeLineItemForwardLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeLineItemForwardLarge(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout is inflated with this view as the root, so its children attach directly to this
	 * LinearLayout and every findViewById below searches that layout.
	 */
	private void init(final Context context) {
		this.context = context;
		user = Config.getInstance(getContext()).getUser();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_spaceinfo_forward_large, this);
		ivAvatar = (ImageView) view.findViewById(R.id.ivIcon);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvSendMessage = (TextView) view.findViewById(R.id.tvSendMessage);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvMore = (TextView) view.findViewById(R.id.tvMore);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvChannelName = (TextView) view.findViewById(R.id.tvChannelName);
		llImages = (LinearLayout) view.findViewById(R.id.llImages);
		tvComments = (TextView) view.findViewById(R.id.tvComments);
		tvLikes = (TextView) view.findViewById(R.id.tvLikes);
		ishot = (TextView) view.findViewById(R.id.ishot);
		readNum = (TextView) view.findViewById(R.id.tvReadNum);
		starNum = (TextView) view.findViewById(R.id.tvStar);
		cardImg = (ImageView) view.findViewById(R.id.tvCard);
		tvForward = (TextView) view.findViewById(R.id.tvForward);
	}

	/**
	 * True when no user is logged in or the ids match. For example, a null user hides the
	 * send-message button for every row.
	 */
	private boolean isMyself(UserInfo cuser) {
		return user == null
				|| cuser.getUserId() == user.getUserProfile().getUserId();
	}

	public void setUserMessageInfo(RetweetMessage info) {
		setUserMessageInfo(info, null);
	}

	/**
	 * Lays a ClickableSpan over the same start, end and flags as the given URLSpan and leaves the
	 * URLSpan in place; the new span's onClick is empty.
	 */
	private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
		int start = clickableHtmlBuilder.getSpanStart(urlSpan);
		int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
		int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View view) {
			}
		};
		clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
	}

	/**
	 * Html.fromHtml gives an immutable Spanned, so it is copied into a SpannableStringBuilder
	 * before a span is added for each URLSpan.
	 */
	private CharSequence getClickableHtml(String html) {
		Spanned spannedHtml = Html.fromHtml(html);
		SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
		URLSpan[] urls = clickableHtmlBuilder.getSpans(0,spannedHtml.length(), URLSpan.class);
		for (final URLSpan span : urls) {
			setLinkClickable(clickableHtmlBuilder, span);
		}
		return clickableHtmlBuilder;
	}
	
	public void setUserMessageInfo(RetweetMessage info, onUpdate listenr) {
		this.info = info;
		final UserInfo userinfo = info.getUserInfo();
		final RetweetMessageInfo msgInfo = info.getMessageInfo();
		Env.setIconHead(ivAvatar, userinfo.getPhoto());
		if(userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())){
			cardImg.setVisibility(View.VISIBLE);
			 Env.setIconLevelMemberCard(cardImg, userinfo.getLevelShowUrl());
		}else{
			cardImg.setVisibility(View.GONE);
		}
		// A negative view count is clamped to 0, so views of -1 shows as "0" inside the readnum
		// format string.
		String num = getContext().getString(R.string.readnum,new StringBuilder(
				String.valueOf(msgInfo.getViews() >= 0 ? msgInfo.getViews() : 0)).toString());
		readNum.setText(num);
		// The listener captures userinfo from this bind, so a tap opens SingleUserInfo for this
		// row's author.
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),SingleUserInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("userid", userinfo.getUserId());
				getContext().startActivity(intent);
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
		// Content is handled per message type: red envelope shows plain text or hides the view, a
		// normal message gets rich text with a tap to detail, and any other type shows its content
		// or a placeholder.
		if (msgInfo.getMessageType() == TIMELINE_REDENV) {
			// redenv
			if (TextUtils.isEmpty(msgInfo.getContent())) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(msgInfo.getContent());
				// The listener is cleared so that a reused row that last showed a normal message
				// does not keep the tap to detail.
				tvContent.setOnClickListener(null);
			}

		} else if (msgInfo.getMessageType() == TIMELINE_MSG) {
			// msg
			tvContent.setVisibility(View.VISIBLE);
			RichText.setTextAndHttp(getContext(), msgInfo.getContent(),
					tvContent);
			tvContent.setTag(msgInfo);
			tvContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// SuperMsgID is read at tap time. The cast requires the context to be an
					// Activity, which receives the result under request code 4112.
					if(SuperMsgID>0){
						Intent intent = new Intent(getContext(),DetailMessage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("msgid", SuperMsgID);
						((Activity) getContext()).startActivityForResult(intent, 4112);
					}
				}
			});
		} else {
			// If the content is empty, the timeline_not_supported string is shown instead.
			String str = getContext().getString(
					R.string.timeline_not_supported);
			if(!TextUtils.isEmpty(msgInfo.getContent())){
				str = msgInfo.getContent();
			}
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(str);
		}
		// tvMore is visible only when the message reports its content as cut.
		tvMore.setVisibility(msgInfo.isHadCut() ? View.VISIBLE : View.GONE);
		tvAddress.setText(msgInfo.getSpaceName());
		// The click handlers read the message back from these tags, so each tap acts on the row's
		// current message.
		tvChannelName.setTag(msgInfo);
		tvLikes.setTag(msgInfo);

		// The channel label shows only when the name is not blank and the id is positive. For
		// example, name "News" with id 0 hides it.
		if (!"".equals(msgInfo.getChannelName().trim())) {
			tvChannelName.setVisibility(View.VISIBLE);
			if (msgInfo.getChannelId() <= 0) {
				tvChannelName.setVisibility(View.GONE);
			} else {
				String str = getContext().getString(
						R.string.modifyscuessa,
						msgInfo.getChannelName());
				tvChannelName.setText(str);
				tvChannelName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						RetweetMessageInfo info = (RetweetMessageInfo) v
								.getTag();
						// The id is checked again from the tag at tap time before ChannelSpaceInfo
						// is opened.
						if (info.getChannelId() > 0) {
							Intent intent = new Intent(getContext(),
									ChannelSpaceInfo.class);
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

		// A count of 0 or less shows the "comment" label instead of a number.
		if (msgInfo.getCommentNum() <= 0) {
			tvComments.setText(getContext().getString(R.string.comment));
		} else {
			tvComments.setText(msgInfo.getCommentNum() + "");
		}
		tvComments.setClickable(false);
		// Bounds are set by hand because setCompoundDrawables draws with each drawable's existing
		// bounds, while the WithIntrinsicBounds variant used on click sets them itself.
		final Drawable like_checked = getResources().getDrawable(
				R.drawable.ic_like_checked);
		final Drawable like_unchecked = getResources().getDrawable(
				R.drawable.ic_like_unchecked);
		like_checked.setBounds(0, 0, like_checked.getIntrinsicWidth(),
				like_checked.getIntrinsicHeight());
		like_unchecked.setBounds(0, 0, like_unchecked.getIntrinsicWidth(),
				like_unchecked.getIntrinsicHeight());
		tvLikes.setText(msgInfo.getLikeNum() + "");
		tvLikes.setCompoundDrawables(msgInfo.isHadLike() ? like_checked : like_unchecked, null, null, null);

		// A negative channel id means the channel was deleted, so the label is replaced and no
		// request is sent. An already-liked message ignores the tap. Otherwise the count rises at
		// once, for example 4 to 5, and onError puts it back to 4 with the unchecked icon.
		tvLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final UserMessageInfo info = (UserMessageInfo) v
						.getTag();
				if (info.getChannelId() < 0) {
					tvChannelName.setText(getContext().getString(
							R.string.channeldel));
					return;
				}
				if (!info.isHadLike()) {
					info.setHadLike(true);
					info.setLikeNum(info.getLikeNum() + 1);
					tvLikes.setText(info.getLikeNum() + "");
					tvLikes.setCompoundDrawablesWithIntrinsicBounds(
							info.isHadLike() ? like_checked
									: like_unchecked, null, null,
							null);

					Hashtable<String, String> params = new Hashtable<String, String>();
					// The request carries the message id as a string under "id".
					params.put("id", info.getId() + "");

					Biz.getLike(getContext(), new Biz.Listener() {
						@Override
						public void onSuccess(JSONObject json) {
							
						}

						@Override
						public void onError(String msg) {
							info.setHadLike(false);
							info.setLikeNum(info.getLikeNum() - 1);
							tvLikes.setText(info.getLikeNum()
									+ "");
							tvLikes.setCompoundDrawables(
									like_unchecked, null, null, null);
						}

						@Override
						public void onNetWorkError(String msg) {
							// A network error only shows a toast; the count already raised is
							// kept.
							ToastUtils.showShortTost(getContext(), msg);
						}
					}, params);
				}
			}
		});
		if (msgInfo.isHot()) {
			ishot.setVisibility(View.VISIBLE);
		} else {
			ishot.setVisibility(View.GONE);
		}
		// Images are filled last, after all text fields.
		addImages(llImages, msgInfo);
	}

	/**
	 * Builds a grid of square thumbnails, three per row, with sizes in dp scaled by Env.density.
	 * For example, five images make one row of three and one row of two.
	 */
	private void addMsgImages(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);

		// The list is copied into an ArrayList because getImage takes that type and puts it into
		// the PhotoShow intent.
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
			images.add(imgs.get(i));
		}
		int pxWidth = 88;
		int bMargin = 6;
		int rMargin = 6;
		if (isTimeLineDetail == 1) {
			pxWidth = 106;
			bMargin = 8;
			rMargin = 8;
		}

		LinearLayout row = null;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = (int) (bMargin * Env.density);

		int width = (int) (pxWidth * Env.density);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				width, width);
		imgParams.rightMargin = (int) (rMargin * Env.density);

		// In detail mode a single image skips the grid; setImage adds it later, once loading
		// completes.
		if (images.size() == 1 && isTimeLineDetail == 1) {
			setImage(layout, images.get(0));
			return;
		}
		for (int index = 0; index < imgs.size(); index++) {
			// Every index that is a multiple of three starts a new row; index 0 always does, so
			// row is never null in the else branch.
			if (index % 3 == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, rowParams);
				ImageView img = getImage(images, index);
				row.addView(img, imgParams);
			} else {
				ImageView img = getImage(images, index);
				row.addView(img, imgParams);
			}
		}
	}
	
	/**
	 * The whole list goes to one TimeLineItemLargePicture, which lays the images out itself.
	 */
	private void addImagesForLarge(LinearLayout layout, List<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		TimeLineItemLargePicture largitem = new TimeLineItemLargePicture(getContext());
		largitem.setImagesData(imgs);
		layout.addView(largitem);
	}

	/**
	 * Only normal messages get images. A null message or image list returns after clearing the
	 * layout but leaves its visibility as it was.
	 */
	private void addImages(LinearLayout layout, RetweetMessageInfo info) {
		layout.removeAllViews();
		if (info == null || info.getImg() == null)
			return;
		switch (info.getMessageType()) {
		case TIMELINE_MSG:
			addImagesForLarge(layout, info.getImg());
			break;
		}
	}

	/**
	 * Inflates the red-envelope item into the layout. A null style leaves the layout visible but
	 * empty. The money icon starts a rotation with a linear interpolator, so it turns at constant
	 * speed, as soon as its image begins loading.
	 */
	private void addRedPacketsImages(LinearLayout layout, RedEnvListStyle style) {
		layout.removeAllViews();
		layout.setVisibility(View.VISIBLE);
		if (style == null)
			return;
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_redpakg_item, layout);
		TextView view1 = (TextView) view.findViewById(R.id.redName);
		ImageView icon = (ImageView) view.findViewById(R.id.redicon);
		ImageView rotate = (ImageView) view.findViewById(R.id.rotateicon);
		myRotate = rotate;
		Env.setIcon(icon, style.getBg_img_url(),
				R.drawable.def_redenv);
		Env.setIcon(rotate, style.getMoney_img_url(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Animation operatingAnim = AnimationUtils.loadAnimation(
								getContext(), R.anim.img_self_rotate);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						view.startAnimation(operatingAnim);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	/**
	 * The thumbnail loads from the URL with "!s150" appended. A tap opens PhotoShow with this
	 * index and the original list, which has no suffix.
	 */
	private ImageView getImage(final ArrayList<String> imgs, final int index) {
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (imgs != null) {
			Env.setPicIcon(img, new StringBuilder(String.valueOf(imgs.get(index)))
					.append("!s150").toString());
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

	/**
	 * Callback type taken by the two-argument setUserMessageInfo.
	 */
	public interface onUpdate {
		public void onUpdateNum();
	}

	public int getIsTimeLineDetail() {
		return isTimeLineDetail;
	}

	public void setIsTimeLineDetail(int isTimeLineDetail) {
		this.isTimeLineDetail = isTimeLineDetail;
	}

	/**
	 * The ImageView is added to the layout only in onLoadingComplete, so a failed or cancelled
	 * load adds nothing. The width limit is the screen width minus 20 dp. For example, a 1080 px
	 * screen at density 3 gives 1020. An 800x600 bitmap is wider than 510, so it is scaled by
	 * 1.275 to 1020x765; a 400x300 bitmap keeps its own size.
	 */
	private void setImage(final LinearLayout layout, final String url) {
		final ImageView img = new ImageView(context);
		Env.setIcon(img, url, R.drawable.def_pic_icon,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						LinearLayout.LayoutParams imgOneParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
						// Both calls cast the context to Activity, so this view must be created
						// with an Activity context.
						int iscreenWidth = Env.getScreenWidth((Activity) context)
								- Utils.dip2px((Activity) context, 20.0F);
						if (loadedImage.getWidth() > iscreenWidth / 2) {
							float iscale = (float) iscreenWidth
									/ (float) loadedImage.getWidth();
							imgOneParams = new LinearLayout.LayoutParams(
									iscreenWidth,
									(int) (loadedImage.getHeight() * iscale));
						} else {
							imgOneParams = new LinearLayout.LayoutParams(
									loadedImage.getWidth(), loadedImage.getHeight());
						}
						imgOneParams.bottomMargin = (int) (Env.density * 6);
						imgOneParams.rightMargin = (int) (Env.density * 6);
						layout.addView(view, imgOneParams);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	public int getSuperMsgID() {
		return SuperMsgID;
	}

	/**
	 * Needs no rebind: the content tap reads this value when it happens.
	 */
	public void setSuperMsgID(int superMsgID) {
		SuperMsgID = superMsgID;
	}

}
