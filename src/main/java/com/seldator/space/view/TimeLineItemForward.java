/*
 * Displays one forwarded message in a timeline as a custom LinearLayout that inflates its own
 * child layout when constructed. setUserMessageInfo binds a RetweetMessage to the avatar, name,
 * time, content, channel, counters, like button and image area. It then hands off to addImages,
 * which builds either a grid of thumbnails or, via setImage, a single image sized after it loads.
 * isTimeLineDetail must be set before binding because the image layout reads it then; SuperMsgID
 * is read only when the content is clicked. A like is applied to the UI at once and reverted if
 * the server reports an error.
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
 * The row reads its data from the RetweetMessage passed to setUserMessageInfo and keeps a
 * reference to it in info; the current user is fetched once, in init.
 */
public class TimeLineItemForward extends LinearLayout {
    private ImageView ivAvatar;
    private ImageView cardImg;// 会员等级
    private TextView tvName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvSendMessage;
    private TextView tvMore;
    private TextView tvAddress;
    private TextView tvChannelName;
    private LinearLayout llImages;
    private TextView tvComments;
    private TextView tvLikes;
    private User user;
    private RetweetMessage info;
    private Context context;
    /**
     * Message type values compared with getMessageType: type 1 gets rich text, a click-through to
     * the detail screen and an image grid; type 2 gets plain content and no images.
     */
    public static final int TIMELINE_MSG = 1;
    public static final int TIMELINE_REDENV = 2;
    /**
     * A value of 1 switches the image grid to larger tiles and shows a lone image at its loaded
     * size; any other value uses the compact grid. It is read during setUserMessageInfo, so set it
     * first.
     */
    private int isTimeLineDetail =0;
    private TextView readNum;
    private TextView starNum;
    private TextView ishot;
    private TextView tvForward;
    /**
     * Public handle to the rotating money icon, assigned only when addRedPacketsImages inflates
     * its red-envelope view.
     */
    public ImageView myRotate;

    /**
     * Callback type accepted as the second argument of setUserMessageInfo.
     */
    public interface onUpdate {
        void onUpdateNum();
    }

    public TimeLineItemForward(Context context) {
        super(context);
        init(context);
    }

    public TimeLineItemForward(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineItemForward(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. Inflating with this as the root attaches the layout's
     * children directly to the row, so the findViewById lookups below resolve inside it.
     */
    private void init(Context context) {
        this.context = context;
        // The user is read once here, so isMyself compares authors against the user known when the
        // row was created, not at bind time.
        user = Config.getInstance(getContext()).getUser();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_spaceinfo_forward, this);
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
     * With no current user, every author counts as self, so the send-message button stays hidden.
     */
    private boolean isMyself(UserInfo cuser) {
        if (user == null || cuser.getUserId() == user.getUserProfile().getUserId())
            return true;
        else
            return false;
    }

    /**
     * Binds without an update listener.
     */
    public void setUserMessageInfo(RetweetMessage info) {
        setUserMessageInfo(info, null);
    }
    
    /**
     * Adds a ClickableSpan over exactly the range and flags of the given URLSpan; the URLSpan
     * itself is left in place.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan)
    {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan()
            {
                public void onClick(View view) {

                }
            };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML into spans, copies them into an editable builder, and overlays a
     * ClickableSpan on every URLSpan found across the whole text.
     */
    private CharSequence getClickableHtml(String html)
    {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder
            .getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls)
        {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }
    
    
    /**
     * Binding order matters only at the end: the image area is rebuilt last, after all text and
     * listeners are set. Views are reset on each call, so a recycled row shows no stale content,
     * channel or image state.
     */
    public void setUserMessageInfo(RetweetMessage info, onUpdate listenr) {
        this.info = info;
        final UserInfo userinfo = info.getUserInfo();
        final RetweetMessageInfo msgInfo = info.getMessageInfo();
        Env.setIconHead(ivAvatar, userinfo.getPhoto());
        if(userinfo!=null&&!TextUtils.isEmpty(userinfo.getLevelShowUrl())){
            cardImg.setVisibility(View.VISIBLE);
            Env.setIconLevelMemberCard(cardImg, userinfo.getLevelShowUrl());//加载会员卡信息
        }else{
            cardImg.setVisibility(View.GONE);
        }
        // Negative view counts are clamped, so -3 is displayed as 0 in the readnum string.
        CharSequence readNumStr = getContext().getString(R.string.readnum, "" + (msgInfo.getViews()<0?0:msgInfo.getViews()));
        readNum.setText(readNumStr);
        // SINGLE_TOP reuses the profile screen if it is already on top instead of stacking another
        // copy.
        ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleUserInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("userid", userinfo.getUserId());
                getContext().startActivity(intent);
            }
        });
        tvName.setText(userinfo.getShowName());
        tvForward.setText(userinfo.getShowName());
        // The send-message button is shown only for other people's posts.
        tvSendMessage.setVisibility(isMyself(userinfo) ? View.GONE : View.VISIBLE);
        tvSendMessage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        tvTime.setText(Utils.timeString(msgInfo.getCreateTime()));
        // Type 2 shows its plain content, or hides the view when the content is empty. Type 1
        // renders rich text with links. Any other type shows its content, or the "not supported"
        // string when the content is empty.
        if (msgInfo.getMessageType() == TIMELINE_REDENV) {
            // The listener is cleared because a recycled row may still hold the type 1 detail
            // listener.
            tvContent.setOnClickListener(null);
            if (TextUtils.isEmpty(msgInfo.getContent())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(msgInfo.getContent());
            }
        } else if(msgInfo.getMessageType() == TIMELINE_MSG) {
                tvContent.setVisibility(View.VISIBLE);
                RichText.setTextAndHttp(getContext(), msgInfo.getContent(), tvContent);
                tvContent.setTag(msgInfo);
                tvContent.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // SuperMsgID is read at click time, so it may be set after binding; zero
                        // or negative makes the click do nothing. The cast requires the row's
                        // context to be an Activity, and the host receives the result under
                        // request code 4112.
                        if(SuperMsgID > 0){
                            Intent intent = new Intent(getContext(), DetailMessage.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("msgid", SuperMsgID);
                            ((Activity) getContext()).startActivityForResult(intent, 4112);
                        }
                    }
                });
        }else{
            String str = getContext().getString(R.string.timeline_not_supported);
            if (!TextUtils.isEmpty(msgInfo.getContent()))
                str = msgInfo.getContent();
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(str);
        }
        // The "more" hint appears only when the server marked the content as cut.
        tvMore.setVisibility(msgInfo.isHadCut() ? View.VISIBLE : View.GONE);
        tvAddress.setText(msgInfo.getSpaceName());
        // The tags carry msgInfo so that the click listeners below read the message from the
        // clicked view rather than from the enclosing call.
        tvChannelName.setTag(msgInfo);
        tvLikes.setTag(msgInfo);
        
        // The channel is shown only when the name is non-blank and the id is positive; for
        // example, a name of "News" with id 0 stays hidden. trim() requires a non-null channel
        // name.
        if (!"".equals(msgInfo.getChannelName().trim())) {
            tvChannelName.setVisibility(View.VISIBLE);
            if(msgInfo.getChannelId() <=0 ){
                tvChannelName.setVisibility(View.GONE);
            }else {
                CharSequence str = getContext().getString(R.string.modifyscuessa, msgInfo.getChannelName());
                tvChannelName.setText(str);
                tvChannelName.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RetweetMessageInfo info = (RetweetMessageInfo) v.getTag();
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
        // Zero or negative comment counts show the "comment" label instead of a number, so 0 never
        // appears.
        if(msgInfo.getCommentNum() <=0){
            tvComments.setText(getContext().getString(R.string.comment));
        }else {
            tvComments.setText("" + msgInfo.getCommentNum());
        }
        tvComments.setClickable(false);
        // Bounds are set by hand because the onError path uses setCompoundDrawables, which draws
        // with the drawable's existing bounds and does not size it the way the WithIntrinsicBounds
        // variant does.
        final Drawable like_checked = getResources().getDrawable(R.drawable.ic_like_checked);
        final Drawable like_unchecked = getResources().getDrawable(R.drawable.ic_like_unchecked);
        like_checked.setBounds(0, 0, like_checked.getIntrinsicWidth(), like_checked.getIntrinsicHeight());
        like_unchecked.setBounds(0, 0, like_unchecked.getIntrinsicWidth(), like_unchecked.getIntrinsicHeight());
        tvLikes.setText("" + msgInfo.getLikeNum());
        tvLikes.setCompoundDrawablesWithIntrinsicBounds(msgInfo.isHadLike() ? like_checked : like_unchecked, null, null, null);
        tvLikes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A negative channel id means the channel is gone, so the click only swaps in the
                // channeldel text. An already-liked message ignores the click, because there is no
                // unlike. Otherwise the like is applied at once: 5 becomes 6 with the checked
                // icon.
                final UserMessageInfo info = (UserMessageInfo) v.getTag();
                if (info.getChannelId() <0) {
                    tvChannelName.setText(getContext().getString(R.string.channeldel));
                }else if (!info.isHadLike()) {
                        info.setHadLike(true);
                        info.setLikeNum(info.getLikeNum() + 1);
                        tvLikes.setText("" + info.getLikeNum());
                        tvLikes.setCompoundDrawablesWithIntrinsicBounds(info.isHadLike() ? like_checked : like_unchecked, null, null, null);
                        // The request sends only the message id under the key "id".
                        Hashtable<String, String> params = new Hashtable<String, String>();
                        params.put("id", "" + info.getId());
                        Biz.getLike(getContext(), new Biz.Listener() {

                            @Override
                            public void onSuccess(JSONObject json) {

                            }

                            @Override
                            public void onError(String msg) {
                                // A server error undoes the optimistic like, so 6 returns to 5
                                // with the unchecked icon.
                                info.setHadLike(false);
                                info.setLikeNum(info.getLikeNum() - 1);
                                tvLikes.setText("" + info.getLikeNum());
                                tvLikes.setCompoundDrawables(like_unchecked, null, null, null);
                            }

                            @Override
                            public void onNetWorkError(String msg) {
                                // A network failure only shows a toast; the optimistic count and
                                // icon stay as they are.
                                ToastUtils.showShortTost(getContext(), msg);

                            }
                        }, params);
                }
            }
        });
        // The hot badge follows the isHot flag on every bind.
        if (msgInfo.isHot())
            ishot.setVisibility(View.VISIBLE);
        else
            ishot.setVisibility(View.GONE);

        // Rebuilt last, and on every bind, so images from a previous message are removed.
        addImages(llImages, msgInfo);
        
    }
    
    /**
     * The layout is cleared first, and an empty or null list hides it. The URLs are copied into an
     * ArrayList because getImage hands that list to PhotoShow as an intent extra.
     */
    private void addMsgImages(LinearLayout layout, List<String> imgs){
        layout.removeAllViews();
        if(imgs==null||imgs.size()==0){
            layout.setVisibility(View.GONE);
            return;
        }else {
            layout.setVisibility(View.VISIBLE);
        }
        ArrayList<String> images = new ArrayList<String>();
        for(int i=0;i<imgs.size();i++){
            images.add(imgs.get(i));
        }
        // Tile size and margins are in dp and are converted with Env.density: compact 88dp tiles
        // with 6dp margins, detail 106dp with 8dp. At density 2, a compact tile is 176px square.
        int pxWidth = 88;
        int bMargin = 6;
        int rMargin = 6;
        if(isTimeLineDetail==1){
            pxWidth = 106;
            bMargin = 8;
            rMargin = 8;
        }
        LinearLayout layoutTmp = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) (bMargin * Env.density);
        
        int width = (int) (pxWidth * Env.density);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
        param.rightMargin = (int) (rMargin * Env.density);
        
        // a single image in the detail view is shown at full width
        if(images.size()==1){
            // Outside the detail view, a single image falls through to the grid as one small tile.
            if(isTimeLineDetail==1){
                setImage(layout, images.get(0));
                return;
            }
        }
        // three images per row
        for (int i = 0; i < imgs.size(); i++) {
            // Every index divisible by 3 opens a new horizontal row, so five images produce rows
            // of indices 0-2 and 3-4. Later indices reuse layoutTmp from the previous row start.
            if ((i%3) == 0) {
                layoutTmp = new LinearLayout(getContext());
                layoutTmp.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(layoutTmp, layoutParams);
                ImageView img = getImage(images, i);
                layoutTmp.addView(img, param);
            } else {
                ImageView img = getImage(images, i);
                layoutTmp.addView(img, param);
            }
        }
        
    }
    
    /**
     * Setting the tag to null invalidates any pending setImage token, so a late-loading image from
     * a previous binding is dropped. Only type 1 messages get images; other types leave the layout
     * empty without changing its visibility.
     */
    private void addImages(LinearLayout layout, RetweetMessageInfo info){
        layout.removeAllViews();
        layout.setTag(null);
        if(info==null||info.getImg()==null){
            return;
        }
        switch (info.getMessageType()) {
        case TIMELINE_MSG:
            addMsgImages(layout, info.getImg());
            break;
        default:
            break;
        }
    }
    
    /**
     * Inflates the red-envelope view into the layout and loads its background, with def_redenv as
     * the default. The money icon starts a rotation animation as soon as its load begins, and the
     * linear interpolator keeps the spin at a constant speed.
     */
    private void addRedPacketsImages(LinearLayout layout, RedEnvListStyle style){
        layout.removeAllViews();
        layout.setVisibility(View.VISIBLE);
        if(style!=null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.view_redpakg_item, layout);
            TextView et = (TextView) view.findViewById(R.id.redName);
            ImageView img = (ImageView) view.findViewById(R.id.redicon);
            ImageView myImg = (ImageView) view.findViewById(R.id.rotateicon);
            myRotate = myImg;
            Env.setIcon(img, style.getBg_img_url(),R.drawable.def_redenv);
            Env.setIcon(myImg, style.getMoney_img_url(),new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                  //设置动画
                    Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.img_self_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    view.startAnimation(operatingAnim);
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    
                    
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
        }
        
    }
    
    /**
     * The thumbnail loads the URL with "!s150" appended, while PhotoShow receives the unmodified
     * list and the tapped index. For example, tapping the third tile passes photonum 2.
     */
    private ImageView getImage(final ArrayList<String> imgs, final int i){
        ImageView img = new ImageView(getContext());  
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);      
        if(imgs!=null){
            String imgUrl = imgs.get(i);
            Env.setPicIcon(img, imgUrl + "!s150");      
        }
    
        img.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhotoShow.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("photonum", i);
                intent.putExtra("imglist", imgs);
                getContext().startActivity(intent);                   
            }
        });
        return img;
    }
    
    /**
     * Id of the message opened by clicking type 1 content; it stays 0 until setSuperMsgID is
     * called, which disables that click.
     */
    private int SuperMsgID =0;

    
    public int getIsTimeLineDetail() {
        return isTimeLineDetail;
    }

    public void setIsTimeLineDetail(int isTimeLineDetail) {
        this.isTimeLineDetail = isTimeLineDetail;
    }
    
    /**
     * A fresh token is stored on the layout, and the image is added only in onLoadingComplete. A
     * callback arriving after the layout was rebound (tag changed), or for a view that already has
     * a parent, is ignored, so stale or duplicate completions add nothing.
     */
    private void setImage(final LinearLayout layout,String url){
        final Object token = new Object();
        layout.setTag(token);
        ImageView img = new ImageView(context);
        Env.setIcon(img, url, R.drawable.def_pic_icon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (layout.getTag() != token || view.getParent() != null) {
                    return;
                }
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams imgOneParams = null;
                // The available width is the screen width minus 20dp; the cast requires context to
                // be an Activity.
                int iscreenWidth = Env.getScreenWidth((Activity) context) - Utils.dip2px((Activity) context, 20.0F);
                // images wider than half the screen are scaled to the screen width
                if (loadedImage.getWidth() > iscreenWidth / 2) {
                    float iscale = (((float) iscreenWidth) / (float) loadedImage.getWidth());
                    imgOneParams = new LinearLayout.LayoutParams(iscreenWidth, (int) (loadedImage.getHeight() * iscale));
                } else {
                    imgOneParams = new LinearLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
                }
                imgOneParams.bottomMargin = (int) (6 * Env.density);
                imgOneParams.rightMargin = (int) (6 * Env.density);
                // The view joins the layout only here, after it has loaded, so nothing shows while
                // loading or after a failure.
                layout.addView(view, imgOneParams);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public int getSuperMsgID() {
        return SuperMsgID;
    }

    public void setSuperMsgID(int superMsgID) {
        SuperMsgID = superMsgID;
    }
    
}
