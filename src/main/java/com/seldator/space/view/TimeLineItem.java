/*
 * Binds one timeline entry into a card built from the item_spaceinfo layout: creator avatar,
 * member card, read count, name, time, type-specific content, channel link, comment and like
 * counts, hot marker, images and a nested forwarded message. Callers use the public
 * setUserMessageInfo(info), which delegates to the two-argument overload with a null listener.
 * That overload stores the message in the info field first, because addForwardUI, reached later
 * through addImages, reads its id. A like tap updates the shown count and icon at once, then calls
 * Biz.getLike and reverts them in onError.
 */
package com.seldator.space.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.DetailPostsMessage;
import com.seldator.space.activity.PhotoShow;
import com.seldator.space.activity.SingleUserInfo;
import com.seldator.space.bean.CreateUserInfo;
import com.seldator.space.bean.RedEnvListStyle;
import com.seldator.space.bean.RedEnvUserMessageInfo;
import com.seldator.space.bean.RetweetMessage;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserMessageInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RichText;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Child views are looked up once in init, so each bind only changes text, visibility, tags and
 * listeners; anything a later bind does not set keeps the value from an earlier bind.
 */
public class TimeLineItem extends LinearLayout {

    private Context mContext;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvSendMessage;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvMore;
    private TextView tvAddress;
    private TextView tvChannelName;
    private LinearLayout llImages;
    private LinearLayout llForwards;
    private TextView tvComments;
    private TextView tvLikes;
    private TextView ishot;
    private TextView readNum;
    private ImageView cardImg;
    /**
     * Signed-in user read from Config when the card is built; isMyself compares message creators
     * against it.
     */
    private User user;
    private TextView starNum;
    private TextView contentFix;
    private TextView tvTitle;
    private TextView tvTitleFix;

    /**
     * Points at the rotating icon from the most recent red envelope bind and is replaced each time
     * addRedPacketsImages builds one.
     */
    public ImageView myRotate;
    public RelativeLayout rlUnMsg; //不支持的消息
    /**
     * Message currently bound; addForwardUI passes its id to the nested forward view.
     */
    private UserMessageInfo info;

    /**
     * Type codes compared with getMessageType to choose the content layout, the ChatHelper call
     * and the image builder; any other value takes the unsupported branch.
     */
    public static final int TIMELINE_MSG = 1;
    public static final int TIMELINE_REDENV = 2;
    public static final int TIMELINE_POSTS = 3;

    /**
     * Each constructor calls init, so the card is ready whether created in code or inflated from
     * XML.
     */
    public TimeLineItem(Context context) {
        super(context);
        init(context);
    }

    public TimeLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated with this view as root and attached, so the returned view is this
     * card and the later lookups through findViewById search the same tree.
     */
    private void init(Context context) {
        user = Config.getInstance(getContext()).getUser();
        mContext = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_spaceinfo,
                this);
        ivAvatar = (ImageView) view.findViewById(R.id.ivIcon);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvSendMessage = (TextView) view.findViewById(R.id.tvSendMessage);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvMore = (TextView) view.findViewById(R.id.tvMore);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvChannelName = (TextView) view.findViewById(R.id.tvChannelName);
        llImages = (LinearLayout) view.findViewById(R.id.llImages);
        llForwards = (LinearLayout) view.findViewById(R.id.llForwards);
        tvComments = (TextView) view.findViewById(R.id.tvComments);
        tvLikes = (TextView) view.findViewById(R.id.tvLikes);
        ishot = (TextView) view.findViewById(R.id.ishot);
        readNum = (TextView) view.findViewById(R.id.tvReadNum);
        starNum = (TextView) view.findViewById(R.id.tvStar);
        cardImg = (ImageView) view.findViewById(R.id.tvCard);
        contentFix = (TextView) view.findViewById(R.id.tvContentFix);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitleFix = (TextView) findViewById(R.id.tvTitleFix);
        rlUnMsg = (RelativeLayout) findViewById(R.id.rlUnMsg);
    }

    /**
     * Returns true when no user is stored or the creator id equals the signed-in id; a true result
     * hides the send-message button.
     */
    private boolean isMyself(CreateUserInfo cuser) {
        return user == null || cuser.getUserId() == user.getUserProfile().getUserId();
    }

    /**
     * Public entry point; the listener argument is passed as null.
     */
    public void setUserMessageInfo(final RedEnvUserMessageInfo info) {
        setUserMessageInfo(info, null);
    }

    /**
     * Reads the start, end and flags of the URLSpan and adds a ClickableSpan over the same range
     * with the same flags. The URLSpan is not removed, so that range then carries both spans, and
     * the new span's onClick body is empty.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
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
     * Parses the HTML into a Spanned, copies it into a SpannableStringBuilder because spans can
     * only be added to a mutable copy, then gives every URLSpan found over the whole text a
     * ClickableSpan; for example two anchor tags yield two URLSpans and two added ClickableSpans.
     */
    private CharSequence getClickableHtml(String html) {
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
     * Main bind for a RedEnvUserMessageInfo: fills the header, picks the content layout by message
     * type, then the channel row, counts, like handling, hot marker and finally images and
     * forward.
     */
    public void setUserMessageInfo(final RedEnvUserMessageInfo info,
                                   final onUpdate listenr) {

        this.info = info;
        Env.setIconHead(ivAvatar, info.getCreateUserInfo().getPhoto());
        CreateUserInfo userinfo = info.getCreateUserInfo();
        // The member card is shown only when the creator exists and has a non-empty level URL;
        // otherwise it is hidden so a reused card does not keep an old badge.
        if (userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())) {
            cardImg.setVisibility(View.VISIBLE);
            Env.setIconLevelMemberCard(cardImg, userinfo.getLevelShowUrl());
        } else {
            cardImg.setVisibility(View.GONE);
        }

        // Negative view counts display as "0"; for example -1 gives "0" and 25 gives "25",
        // formatted into the readnum string.
        String num = getContext().getString(R.string.readnum, info.getViews() >= 0 ? info.getViews() + "" : "0");
        readNum.setText(num);
        // Tapping the avatar opens SingleUserInfo with the creator id under "userid"; SINGLE_TOP
        // reuses that activity if it is already on top.
        ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(),
                        SingleUserInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("userid", info.getCreateUserInfo()
                        .getUserId());
                getContext().startActivity(intent);
            }
        });

        tvName.setText(info.getCreateUserInfo().getShowName());
        tvSendMessage
                .setVisibility(isMyself(info.getCreateUserInfo()) ? View.GONE
                        : View.VISIBLE);
        // The tap is routed by message type to the matching ChatHelper method; an unknown type
        // makes the tap do nothing.
        tvSendMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info.getMessageType() == TIMELINE_REDENV) {
                    ChatHelper.sendRedEnvTimeline(getContext(), info);
                } else if (info.getMessageType() == TIMELINE_MSG) {
                    ChatHelper.sendTimeline(getContext(), info);
                } else if (info.getMessageType() == TIMELINE_POSTS) {
                    ChatHelper.sendPostline(getContext(),info);
                }
            }
        });
        tvTitle.getPaint().setFakeBoldText(true);
        tvTime.setText(Utils.timeString(info.getCreateTime()));
        // Hidden first so that only the fallback branch below shows the unsupported notice, even
        // on a card that showed it in an earlier bind.
        rlUnMsg.setVisibility(View.GONE);
        // Red envelope content is shown only when non-empty. Its click listener is removed and
        // clickability turned off, because the same TextView may still carry the detail-opening
        // listener from an earlier message or post bind.
        if (info.getMessageType() == TIMELINE_REDENV) {//赠礼
            if (TextUtils.isEmpty(info.getContent())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                RichText.setTextAndHttp(getContext(), info.getContent(), tvContent);
                tvContent.setOnClickListener(null);
                tvContent.setClickable(false);
            }
            contentFix.setVisibility(View.GONE);
            tvTitleFix.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);

        } else if (info.getMessageType() == TIMELINE_MSG) {//留言
            tvTitleFix.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            // For plain messages a fixed label is shown in contentFix, and the content gets three
            // full-width spaces (U+3000) prepended to indent its first line.
            contentFix.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            contentFix.setText(R.string.timeline_fix);
            contentFix.setTextColor(Color.parseColor("#ff9000"));
            contentFix.setBackgroundColor(Color.parseColor("#f4f4f4"));
            tvContent.setVisibility(View.VISIBLE);
            RichText.setTextAndHttp(getContext(), "\u3000\u3000\u3000" + info.getContent(), tvContent);
            // The message is stored as the view tag so the listener reads it from the clicked
            // view. The click opens DetailMessage with "msgid" through startActivityForResult with
            // request code 0x1010, so the surrounding Context has to be an Activity for the cast
            // to succeed.
            tvContent.setTag(info);
            tvContent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                    Intent intent = new Intent(getContext(),
                            DetailMessage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("msgid", info.getId());
                    ((Activity) getContext()).startActivityForResult(intent, 0x1010);
                }
            });
        } else if (info.getMessageType() == TIMELINE_POSTS) {//帖子
            // Posts show a labelled title, indented the same way with three full-width spaces, and
            // optional content; both the title and the content open DetailPostsMessage with the
            // post id.
            contentFix.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvTitleFix.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitleFix.setText(R.string.posts_fix);
            tvTitleFix.setTextColor(Color.parseColor("#00937d"));
            tvTitleFix.setBackgroundColor(Color.parseColor("#f4f4f4"));
            RichText.setTextAndHttp(getContext(), "\u3000\u3000\u3000" + info.getTitle(), tvTitle);
            // Empty post content hides tvContent, but its tag and listener are still set below.
            if(TextUtils.isEmpty(info.getContent())){
                tvContent.setVisibility(View.GONE);
            }else{
                tvContent.setVisibility(View.VISIBLE);
                RichText.setTextAndHttp(getContext(), info.getContent(), tvContent);
            }
            tvContent.setTag(info);
            tvContent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                    Intent intent = new Intent(getContext(),
                            DetailPostsMessage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("msgid", info.getId());
                    ((Activity) getContext()).startActivityForResult(intent, 0x1010);
                }
            });
            tvTitle.setTag(info);
            tvTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                    Intent intent = new Intent(getContext(),
                            DetailPostsMessage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("msgid", info.getId());
                    ((Activity) getContext()).startActivityForResult(intent, 0x1010);
                }
            });
        } else {//不支持的类型
            // Unsupported types hide every text block, show rlUnMsg and clear the cut flag so that
            // tvMore, set just after, stays hidden.
            contentFix.setVisibility(View.GONE);
            tvTitleFix.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            getContext().getString(R.string.timeline_not_supported);
            rlUnMsg.setVisibility(View.VISIBLE);
            info.setHadCut(false);
        }

        // The "more" hint is shown only for messages flagged as cut.
        tvMore.setVisibility(info.isHadCut() ? View.VISIBLE : View.GONE);
        tvAddress.setText(info.getSpaceName());
//		如果频道id 大于0 就是频道没有被删除
        tvChannelName.setTag(info);
        tvLikes.setTag(info);
        // The channel row is handled only when the channel name is not blank after trimming;
        // getShowChannelName then decides its visibility.
        if (!"".equals(info.getChannelName().trim())) {
            if (info.getShowChannelName())
                tvChannelName.setVisibility(View.VISIBLE);
            else
                tvChannelName.setVisibility(View.GONE);
            // A channel id of zero or below shows the deleted-channel text, and no listener is
            // attached in that case.
            if (info.getChannelId() <= 0) {
                tvChannelName.setText(getContext().getString(R.string.channeldel));
            } else {
                String str = getContext().getString(R.string.modifyscuessa, info.getChannelName());
                tvChannelName.setText(str);
                tvChannelName.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                        // The id is checked again from the tag at tap time before ChannelSpaceInfo
                        // is opened with "channelid".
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
        // A count of zero or below shows the generic comment label instead of a number; for
        // example 0 shows the label and 3 shows "3".
        if (info.getCommentNum() <= 0)
            tvComments.setText(getContext().getString(R.string.comment));
        else
            tvComments.setText("" + info.getCommentNum());
        tvComments.setClickable(false);
        // Fresh drawables are loaded on each bind. Their bounds are set to their intrinsic size
        // because onError uses setCompoundDrawables, which relies on bounds already set, unlike
        // the WithIntrinsicBounds variant used elsewhere.
        final Drawable like_checked = getResources().getDrawable(R.drawable.ic_like_checked);
        final Drawable like_unchecked = getResources().getDrawable(R.drawable.ic_like_unchecked);
        like_checked.setBounds(0, 0, like_checked.getIntrinsicWidth(), like_checked.getIntrinsicHeight());
        like_unchecked.setBounds(0, 0, like_unchecked.getIntrinsicWidth(), like_unchecked.getIntrinsicHeight());
        tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
        // Likes follow the same rule: zero or below shows the praise label, otherwise the number.
        if (info.getLikeNum() <= 0)
            tvLikes.setText(getContext().getString(R.string.praise));
        else
            tvLikes.setText("" + info.getLikeNum());
        // If the channel is deleted, a tap only rewrites the channel text, and a tap on an
        // already-liked message does nothing. Otherwise the like is applied locally first; for
        // example a count of 4 shows 5 with the checked icon, and onError returns it to 4 with the
        // unchecked icon. Starting from 0 gives "1", and a revert shows "0" rather than the praise
        // label.
        tvLikes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserMessageInfo info = (UserMessageInfo) v.getTag();
                if (info.getChannelId() <= 0) {
                    tvChannelName.setText(getContext().getString(R.string.channeldel));
                } else if (!info.isHadLike()) {
                    info.setHadLike(true);
                    info.setLikeNum(info.getLikeNum() + 1);
                    tvLikes.setText("" + info.getLikeNum());
                    tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
                    // The request carries only the message id, as a string under "id".
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("id", "" + info.getId());
                    Biz.getLike(getContext(), new Biz.Listener() {

                        @Override
                        public void onError(String error) {
                            info.setHadLike(false);
                            info.setLikeNum(info.getLikeNum() - 1);
                            tvLikes.setText("" + info.getLikeNum());
                            tvLikes.setCompoundDrawables(like_unchecked, null, null, null);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onNetWorkError(String error) {
                            // A network error shows a toast. onError("") has already rolled back
                            // the optimistic like and count.
                            ToastUtils.showShortTost(getContext(), error);
                        }
                    }, params);
                }
            }
        });
        // The hot marker is shown only when the message is flagged hot.
        if (info.isHot())
            ishot.setVisibility(View.VISIBLE);
        else
            ishot.setVisibility(View.GONE);
        // Runs last; it builds the images and the forwarded message, and the forward view reads
        // the info field set at the top of this method.
        addImages(llImages, info);
    }

    /**
     * Bind for a plain UserMessageInfo with no type branching. It always uses
     * ChatHelper.sendTimeline and DetailMessage, fills the content directly, builds images through
     * addMsgImages and creates no forward view.
     */
    private void setUserMessageInfo(final UserMessageInfo info,
                                    final onUpdate listenr) {

        this.info = info;
        Env.setIconHead(ivAvatar, info.getCreateUserInfo().getPhoto());
        CreateUserInfo userinfo = info.getCreateUserInfo();
        if (userinfo != null && !TextUtils.isEmpty(userinfo.getLevelShowUrl())) {
            cardImg.setVisibility(View.VISIBLE);
            Env.setIconLevelMemberCard(cardImg, userinfo.getLevelShowUrl());
        } else {
            cardImg.setVisibility(View.GONE);
        }

        String num = getContext().getString(R.string.readnum, info.getViews() >= 0 ? info.getViews() + "" : "0");
        readNum.setText(num);
        ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(),
                        SingleUserInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("userid", info.getCreateUserInfo()
                        .getUserId());
                getContext().startActivity(intent);
            }
        });

        tvName.setText(info.getCreateUserInfo().getShowName());
        tvSendMessage
                .setVisibility(isMyself(info.getCreateUserInfo()) ? View.GONE
                        : View.VISIBLE);
        tvSendMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatHelper.sendTimeline(getContext(), info);
            }
        });

        tvTime.setText(Utils.timeString(info.getCreateTime()));

        // The content is always shown without the label or indent used in the typed branches.
        RichText.setTextAndHttp(getContext(), info.getContent(), tvContent);
        tvContent.setTag(info);
        tvContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                Intent intent = new Intent(getContext(),
                        DetailMessage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("msgid", info.getId());
                ((Activity) getContext()).startActivityForResult(intent, 0x1010);
            }
        });
        tvMore.setVisibility(info.isHadCut() ? View.VISIBLE : View.GONE);
        tvAddress.setText(info.getSpaceName());
//		如果频道id 大于0 就是频道没有被删除
        tvChannelName.setTag(info);
        tvLikes.setTag(info);
        if (!"".equals(info.getChannelName().trim())) {
            if (info.getShowChannelName())
                tvChannelName.setVisibility(View.VISIBLE);
            else
                tvChannelName.setVisibility(View.GONE);
            if (info.getChannelId() <= 0) {
                tvChannelName.setText(getContext().getString(R.string.channeldel));
            } else {
                String str = getContext().getString(R.string.modifyscuessa, info.getChannelName());
                tvChannelName.setText(str);
                tvChannelName.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RedEnvUserMessageInfo info = (RedEnvUserMessageInfo) v.getTag();
                        if (info.getChannelId() > 0) {
                            Intent intent = new Intent(getContext(),
                                    ChannelSpaceInfo.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("channelid", info.getChannelId());
                            getContext().startActivity(intent);
                        } else {
                            // Reached only if the tagged channel id is zero or below at tap time;
                            // a short toast shows the deleted-channel text.
                            Toast.makeText(getContext(), R.string.channeldel, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            tvChannelName.setVisibility(View.GONE);
        }
        addMsgImages(llImages, info.getImg());
        if (info.getCommentNum() <= 0)
            tvComments.setText(getContext().getString(R.string.comment));
        else
            tvComments.setText("" + info.getCommentNum());
        tvComments.setClickable(false);
        final Drawable like_checked = getResources().getDrawable(R.drawable.ic_like_checked);
        final Drawable like_unchecked = getResources().getDrawable(R.drawable.ic_like_unchecked);
        like_checked.setBounds(0, 0, like_checked.getIntrinsicWidth(), like_checked.getIntrinsicHeight());
        like_unchecked.setBounds(0, 0, like_unchecked.getIntrinsicWidth(), like_unchecked.getIntrinsicHeight());
        tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
        if (info.getLikeNum() <= 0)
            tvLikes.setText(getContext().getString(R.string.praise));
        else
            tvLikes.setText("" + info.getLikeNum());
        tvLikes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserMessageInfo info = (UserMessageInfo) v.getTag();
                if (info.getChannelId() <= 0) {
                    tvChannelName.setText(getContext().getString(R.string.channeldel));
                } else if (!info.isHadLike()) {
                    info.setHadLike(true);
                    info.setLikeNum(info.getLikeNum() + 1);
                    tvLikes.setText("" + info.getLikeNum());
                    tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("id", "" + info.getId());
                    Biz.getLike(getContext(), new Biz.Listener() {

                        @Override
                        public void onError(String error) {
                            info.setHadLike(false);
                            info.setLikeNum(info.getLikeNum() - 1);
                            tvLikes.setText("" + info.getLikeNum());
                            tvLikes.setCompoundDrawables(like_unchecked, null, null, null);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onNetWorkError(String error) {
                            ToastUtils.showShortTost(getContext(), error);
                        }
                    }, params);
                }
            }
        });
        if (info.isHot())
            ishot.setVisibility(View.VISIBLE);
        else
            ishot.setVisibility(View.GONE);
    }

    /**
     * Clears the container and hides it when the list is null or empty. Otherwise it lays the
     * images out in horizontal rows of three square thumbnails.
     */
    private void addMsgImages(LinearLayout layout, List<String> imgs) {
        layout.removeAllViews();
        if (imgs == null || imgs.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // The URLs are copied into an ArrayList, which getImage passes to PhotoShow as a
        // Serializable intent extra.
        final ArrayList<String> images = new ArrayList<String>();
        for (int i = 0; i < imgs.size(); i++) {
            images.add(imgs.get(i));
        }

        // three thumbnails per row
        LinearLayout line = null;
        LayoutParams pL = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sizes are scaled by Env.density; with 2.0, the 88 thumbnail edge becomes 176 pixels and
        // each 8 margin becomes 16.
        pL.bottomMargin = (int) (8 * Env.density);
        int width = (int) (88 * Env.density);
        LayoutParams pi = new LayoutParams(width, width);
        pi.rightMargin = (int) (8 * Env.density);
        for (int i = 0; i < imgs.size(); i++) {
            // A new row starts at every index divisible by three, so seven images make rows at 0,
            // 3 and 6 holding 3, 3 and 1. Index 0 always creates a row first, so line is set
            // before the else branch uses it.
            if (i % 3 == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(line, pL);
                ImageView imgTemp = getImage(images, i);
                line.addView(imgTemp, pi);
            } else {
                ImageView imgTemp = getImage(images, i);
                line.addView(imgTemp, pi);
            }
        }
    }

    /**
     * Callback type taken by both setUserMessageInfo overloads, with a single onUpdateNum method.
     */
    public interface onUpdate {
        public void onUpdateNum();
    }

    /**
     * Clears both the image and forward containers before rebuilding. A null message or a null
     * image list returns right away, so in that case neither red envelope art nor a forwarded
     * message is built, and the containers' visibility is left unchanged.
     */
    private void addImages(LinearLayout layout, RedEnvUserMessageInfo info) {
        layout.removeAllViews();
        llForwards.removeAllViews();
        if (info == null || info.getImg() == null)
            return;
        // Messages and posts get thumbnails and red envelopes get the envelope art; all three also
        // get the forward view, and other types get nothing.
        switch (info.getMessageType()) {
            case TIMELINE_MSG:
                addMsgImages(layout, info.getImg());
                addForwardUI(llForwards, info.getRetweet());
                break;
            case TIMELINE_REDENV:
                addRedPacketsImages(layout, info.getHongbaoStyle());
                addForwardUI(llForwards, info.getRetweet());
                break;
            case TIMELINE_POSTS:
                addMsgImages(layout, info.getImg());
                addForwardUI(llForwards, info.getRetweet());
                break;
            default:
                break;
        }
    }

    /**
     * Always makes the container visible, even when no style is given, so a null style leaves it
     * empty but shown. With a style, it inflates the envelope item attached to the container and
     * loads the background with a default drawable.
     */
    private void addRedPacketsImages(LinearLayout layout, RedEnvListStyle style) {
        layout.removeAllViews();
        layout.setVisibility(View.VISIBLE);
        if (style != null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_redpakg_item, layout);
            TextView redName = (TextView) view.findViewById(R.id.redName);
            ImageView icon = (ImageView) view.findViewById(R.id.redicon);
            ImageView rotate = (ImageView) view.findViewById(R.id.rotateicon);
            this.myRotate = rotate;
            Env.setIcon(icon, style.getBg_img_url(), R.drawable.def_redenv);
            // The rotation animation starts when loading of the money image begins; the linear
            // interpolator keeps the speed constant. The other loading callbacks do nothing.
            Env.setIcon(rotate, style.getMoney_img_url(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                    Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.img_self_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    view.startAnimation(operatingAnim);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * A forwarded message is shown only when the retweet holds a message with a positive id. The
     * nested TimeLineItemForward receives this card's message id as its parent id before it is
     * bound.
     */
    private void addForwardUI(LinearLayout layout, RetweetMessage retweetinfo) {
        layout.removeAllViews();
        if (retweetinfo != null && retweetinfo.getMessageInfo() != null && retweetinfo.getMessageInfo().getId() > 0) {
            TimeLineItemForward item = new TimeLineItemForward(mContext);
            item.setSuperMsgID(info.getId());
            item.setUserMessageInfo(retweetinfo);
            layout.addView(item);
        }
    }

    /**
     * Builds one center-cropped thumbnail, loading the URL with a fixed suffix appended. If
     * loading throws, the ImageLoader memory cache is cleared and the view stays empty.
     */
    private ImageView getImage(final ArrayList<String> imgs, final int index) {
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imgs != null) {
            try {
                Env.setPicIcon(img, imgs.get(index) + "!s150");
            } catch (Exception e) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }

        // A tap opens PhotoShow with this thumbnail's index and the full URL list, so the viewer
        // can start at the tapped image.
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
}
