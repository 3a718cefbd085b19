/*
 * Static helpers that turn a list of Posts into read-only child views inside a LinearLayout, open
 * the app's screens through intents, fetch channel data asynchronously and empty a temporary
 * folder. Rendering goes from addPostsChild through getChildView, which picks a builder by the
 * post's type; each builder adds its own view to the parent layout. Card click handlers either
 * call Utils.openUrl or the open* helpers in this class. The static defoptions field is shared
 * state: addPostsChild builds it on first use, and the image builder falls back to it when no
 * options are passed. The two Asyn* methods wrap Biz requests and report through the listener
 * interfaces declared here.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.R;
import com.seldator.space.activity.CategoryList;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.DetailMessage;
import com.seldator.space.activity.DetailMessageOfRedEnvelope;
import com.seldator.space.activity.DetailPostsMessage;
import com.seldator.space.activity.GoodsDetail;
import com.seldator.space.activity.IssueMessage;
import com.seldator.space.activity.IssuePostsMessage;
import com.seldator.space.activity.MainActivity;
import com.seldator.space.activity.RedEnvelopeActivity;
import com.seldator.space.activity.SingleUserInfo;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.bean.Posts;
import com.seldator.space.bean.Welfare;
import com.seldator.space.view.expend.GNormalDialog;
import com.seldator.space.view.expend.OnBtnClickL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PostsManager {
    /**
     * Image options shared by every caller; null until addPostsChild first runs with a non-empty
     * list, then reused for the life of the process.
     */
    public static DisplayImageOptions defoptions;

    /**
     * Callback for AsynChannelList: gets the parsed MyChannelInfo on success, and a plain onError
     * with no detail for both server and network failures.
     */
    public interface OnChannelLister {
        public void onSccuess(MyChannelInfo info);

        public void onError();
    }

    /**
     * Callback for AsynChannelInfo, with the same contract as OnChannelLister but carrying a
     * single ChannelInfo.
     */
    public interface OnChannelItemLister {
        public void onSccuess(ChannelInfo info);

        public void onError();
    }

    /**
     * Rebuilds the layout from the list in list order and hides the layout entirely when the list
     * is null or empty. A null options argument means use defoptions; isShow and isView are passed
     * through to the link-card builder.
     */
    public static void addPostsChild(Activity context, LinearLayout mPostsChildLayout, List<Posts> mChildPostsList, DisplayImageOptions options, boolean isShow, boolean isLine, boolean isView) {
        // Clearing first makes repeated calls replace the children instead of appending
        // duplicates; this also runs on the empty path, so an empty list leaves the layout both
        // empty and GONE.
        mPostsChildLayout.removeAllViews();
        if (mChildPostsList != null && mChildPostsList.size() != 0) {
            mPostsChildLayout.setVisibility(View.VISIBLE);
            // Built lazily, only once, and only on this non-empty path, so a later call with null
            // options can rely on it being set.
            if (defoptions == null) {
                defoptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).showStubImage(R.drawable.def_pic_icon)
                        .showImageForEmptyUri(R.drawable.def_pic_icon)
                        .showImageOnFail(R.drawable.def_pic_icon)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
            }
            if (options == null) {
                options = defoptions;
            }
            // The return value of getChildView is ignored because each builder has already added
            // its view to mPostsChildLayout.
            for (Posts item : mChildPostsList) {
                getChildView(context, item, mPostsChildLayout, options, isShow, isLine, isView);
            }
        } else {
            mPostsChildLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the view that was created and added, or null when arg is null or its type is not 1
     * to 4. In that case nothing is added to the layout.
     */
    public static View getChildView(final Activity context, Posts arg, LinearLayout mPostsChildLayout, DisplayImageOptions options, boolean isShow, boolean isLine, boolean isView) {
        View view = null;
        if (arg == null) {
            return view;
        }
        // Type 1 is a title, 2 is body text, 3 is an image from getSimg and 4 is a link card. Both
        // 1 and 2 take their text from getTitle.
        switch (arg.getType()) {
            case 1:
                view = crtateTitleEditTextView(context, arg, mPostsChildLayout);
                break;
            case 2:
                view = crtateContentEditTextView(context, arg, mPostsChildLayout);
                break;
            case 3:
                view = crtateContentImageTextView(context, arg, mPostsChildLayout, options, isLine);
                break;
            case 4:
                // Every stype branch makes the same call; the actual choice of card layout is made
                // inside createContentNoumalHttpView from the same stype.
                if ("commodity".equalsIgnoreCase(arg.getStype())) {
                    view = createContentNoumalHttpView(context, arg, mPostsChildLayout, isShow, isView);
                } else if ("commodityType".equalsIgnoreCase(arg.getStype())) {
                    view = createContentNoumalHttpView(context, arg, mPostsChildLayout, isShow, isView);
                } else if ("activity".equalsIgnoreCase(arg.getStype())) {
                    view = createContentNoumalHttpView(context, arg, mPostsChildLayout, isShow, isView);
                } else {
                    view = createContentNoumalHttpView(context, arg, mPostsChildLayout, isShow, isView);
                }
                break;
            default:
                break;
        }
        return view;
    }


    /**
     * Builds a bold 18sp title as a disabled EditText and appends it with an 8dp bottom margin.
     */
    public static EditText crtateTitleEditTextView(final Activity context, final Posts arg, LinearLayout mPostsChildLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        EditText etTitle = new EditText(context);
        etTitle.setBackgroundColor(Color.WHITE);
        etTitle.setTextColor(Color.parseColor("#36353a"));
        etTitle.setGravity(Gravity.LEFT);
        etTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        etTitle.getPaint().setFakeBoldText(true);
        etTitle.setLayoutParams(params);
        // Disabling the EditText turns it into a display only field: the user cannot focus or edit
        // the text.
        etTitle.setEnabled(false);
        etTitle.setPadding(0, 0, 0, 0);
        // A missing or empty title still adds the view, but marks it GONE so it takes no space.
        if (arg == null || TextUtils.isEmpty(arg.getTitle())) {
            etTitle.setVisibility(View.GONE);
        } else {
            etTitle.setText(arg.getTitle());
        }
        // These params, rather than the ones set on the view above, are the ones addView applies
        // to the child.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int bmrg = Utils.dip2px(context, 8f);
        param.setMargins(0, 0, 0, bmrg);
        mPostsChildLayout.addView(etTitle, param);
        return etTitle;
    }

    /**
     * Builds a 16sp body paragraph with extra line spacing as a disabled EditText, with the Posts
     * stored as its tag.
     */
    public static EditText crtateContentEditTextView(final Activity context, final Posts arg, LinearLayout mPostsChildLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        EditText edit = new EditText(context);
        int padding = Utils.dip2px(context, 5f);
        edit.setPadding(0, padding, 0, padding);
        edit.setBackgroundColor(Color.WHITE);
        edit.setTextColor(Color.parseColor("#333333"));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        edit.setGravity(Gravity.LEFT);
        edit.setLayoutParams(params);
        edit.setTag(arg);
        edit.setEnabled(false);
        edit.setLineSpacing(3f, 1.3f);
        // Unlike the title builder, empty text does not hide the view here; a blank paragraph with
        // 5dp padding and an 8dp margin is still added.
        if (arg == null || TextUtils.isEmpty(arg.getTitle())) {
        } else {
            edit.setText(arg.getTitle());
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int bmrg = Utils.dip2px(context, 8f);
        param.setMargins(0, 0, 0, bmrg);
        mPostsChildLayout.addView(edit, param);
        return edit;
    }


    /**
     * The ImageView is added before its bitmap loads, so it keeps its place among the siblings;
     * its final size is set later in setIcon's completion callback.
     */
    public static View crtateContentImageTextView(final Activity context, final Posts arg, LinearLayout mPostsChildLayout, DisplayImageOptions options, boolean isLine) {
        final ImageView img = new ImageView(context);
        // The parent layout is stored as the tag so the loader callback can get it back from the
        // view.
        img.setTag(mPostsChildLayout);
        mPostsChildLayout.addView(img);
        // Loads with the options argument, falling back to the shared defoptions when it is null.
        setIcon(context, img, arg.getSimg(), options != null ? options : defoptions);
        return img;
    }

    /**
     * Starts an asynchronous load through the ImageLoader singleton, which the app must already
     * have configured. When the load succeeds, the callback resizes the view so it fills the
     * available width while keeping the bitmap's aspect ratio.
     */
    public static void setIcon(final Activity context, ImageView icon, String url,
                               DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url,
                icon, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load only shows a toast. The view keeps whatever the options
                        // display for failures; with defoptions that is def_pic_icon.
                        Toast.makeText(context, R.string.add_pic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        ImageView img = (ImageView) view;
                        LinearLayout.LayoutParams imgOneParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        LinearLayout layout = (LinearLayout) img.getTag();
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The available width is the screen width minus 20dp. For example, with a
                        // width of 1020 px and a 510x300 bitmap, iscale is 2.0, so the view
                        // becomes 1020x600.
                        int iscreenWidth = Env.getScreenWidth(context) - Utils.dip2px(context, 20f);
                        float iscale = (float) iscreenWidth / (float) bitmap.getWidth();
                        // This replaces the params created just above, and the height is truncated
                        // to an int. FIT_XY then stretches the bitmap to exactly this box.
                        imgOneParams = new LinearLayout.LayoutParams(
                                iscreenWidth, (int) (bitmap.getHeight() * iscale));
                        img.setImageBitmap(bitmap);
                        int bmrg = Utils.dip2px(context, 8f);
                        imgOneParams.setMargins(0, 0, 0, bmrg);
                        img.setLayoutParams(imgOneParams);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Inflates one of four card layouts chosen by stype, fills it from the post, wires a click
     * handler and appends it with a 10dp bottom margin. isShow is forwarded to Utils.openUrl, and
     * isView only affects the generic card.
     */
    public static View createContentNoumalHttpView(final Activity context, final Posts arg, LinearLayout mPostsChildLayout, final boolean isShow, final boolean isView) {
        View view;
        LayoutInflater inflater = null;
        inflater = LayoutInflater.from(context);
        // equalsIgnoreCase on the literal is null-safe, so a null stype falls through to the
        // generic card in the last branch.
        if ("commodity".equalsIgnoreCase(arg.getStype())) {
            view = inflater.inflate(R.layout.item_posts_commodity_http, null);
            ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
            final TextView name = (TextView) view.findViewById(R.id.tvName);
            TextView total = (TextView) view.findViewById(R.id.tvSaleTotal);
            TextView price = (TextView) view.findViewById(R.id.tvMoney);
            TextView see = (TextView) view.findViewById(R.id.tvSee);
            name.setText(arg.getTitle());
            // The sale count goes into the sale_total format string as text.
            String str = context.getString(R.string.sale_total, arg.getCount() + "");
            total.setText(str + "");
            // The price is divided by 100 before formatting, so a stored 1999 becomes 19.99f for
            // Utils.fromatTo2.
            price.setText(Utils.fromatTo2(arg.getPrice() / 100f));
            view.setTag(arg);
            Env.setIcon(img, arg.getIcon(), R.drawable.comdiay_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Posts temp;
                    try {
                        // The handler reads the post back from the tag; a tag that is not a Posts,
                        // or a null one, throws, and the empty catch turns that click into a
                        // no-op.
                        temp = (Posts) v.getTag();
                        // A non-empty link takes precedence. The goods screen opens only when
                        // there is no link and the id is positive; otherwise the click does
                        // nothing.
                        if (!TextUtils.isEmpty(temp.getLink())) {
                            Utils.openUrl(context, temp.getLink());
                        } else if (temp.getId() > 0) {
                            openGoodsDetail(context, temp.getId());
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else if ("commodityType".equalsIgnoreCase(arg.getStype())) {
            view = inflater.inflate(R.layout.item_posts_commoditytype_http, null);
            ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
            final TextView name = (TextView) view.findViewById(R.id.tvName);
            TextView desc = (TextView) view.findViewById(R.id.tvDesc);
            TextView see = (TextView) view.findViewById(R.id.tvSee);
            name.setText(arg.getName());
            desc.setText(arg.getTitle() + "");
            view.setTag(arg);
            Env.setIcon(img, arg.getIcon(), R.drawable.comdiay_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Posts temp;
                    try {
                        temp = (Posts) v.getTag();
                        if (!TextUtils.isEmpty(temp.getLink())) {
                            Utils.openUrl(context, temp.getLink());
                        } else if (temp.getId() > 0) {
                            // Only the id and name are copied into the Welfare passed to the
                            // category list; no other fields are set.
                            Welfare welfare = new Welfare();
                            welfare.setId(temp.getId());
                            welfare.setName(temp.getName());
                            PostsManager.openWelfareList(context, welfare);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else if ("activity".equalsIgnoreCase(arg.getStype())) {
            view = inflater.inflate(R.layout.item_posts_activity_http, null);
            ImageView img = (ImageView) view.findViewById(R.id.ivIcon);
            final TextView name = (TextView) view.findViewById(R.id.tvName);
            TextView time = (TextView) view.findViewById(R.id.tvTime);
            TextView see = (TextView) view.findViewById(R.id.tvSee);
            name.setText(arg.getName());
            // The start time is formatted with HH, a 24-hour clock.
            String str = context.getString(R.string.activity_time, Utils.converDataString1(arg.getStartTime(), "yyyy-MM-dd HH:mm"));
            if (TextUtils.isEmpty(str)) {
                time.setText("");
            } else {
                time.setText(str);
            }
            // Unlike the commodity cards, this card stores the link string as its tag, not the
            // Posts, and the click handler casts it back to a String.
            view.setTag(arg.getLink());
            Env.setIcon(img, arg.getIcon(), R.drawable.activity_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String temp = "";
                    // A card with no link does nothing when clicked, because of the isEmpty check
                    // below.
                    temp = (String) v.getTag();
                    if (!TextUtils.isEmpty(temp)) {
                        Utils.openUrl(context, temp, "", isShow);
                    }
                }
            });
        } else {
            // Fallback card for any other stype, including null. Only the title is shown; the icon
            // view is not loaded in this branch.
            view = inflater.inflate(R.layout.item_posts_http, null);
            ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView name = (TextView) view.findViewById(R.id.tvName);
            TextView see = (TextView) view.findViewById(R.id.tvSee);
            name.setText(arg.getTitle());
            view.setTag(arg.getLink());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String temp = "";
                    temp = (String) v.getTag();
                    if (!TextUtils.isEmpty(temp)) {
                        // The card's behaviour depends on the _type query parameter. For example,
                        // with isView true, a link ending in ?_type=newestHome is ignored; with
                        // isView false, or with any other _type value, the link is passed to
                        // Utils.openUrl.
                        String actioin = getMyUriParameter(temp, "_type");
                        // links to the home tabs are ignored when already shown inside a view
                        if (isView && ("recommendHome".equalsIgnoreCase(actioin) || "channelList".equalsIgnoreCase(actioin) || "newestHome".equalsIgnoreCase(actioin) || "welfareHome".equalsIgnoreCase(actioin))) {
                        } else {
                            Utils.openUrl(context, temp, "", isShow);
                        }
                    }
                }
            });
        }
        // All four card kinds share this 10dp bottom margin, compared with 8dp for text and
        // images.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int bmrg = Utils.dip2px(context, 10f);
        param.setMargins(0, 0, 0, bmrg);
        mPostsChildLayout.addView(view, param);
        return view;
    }

    /**
     * Deletes everything under root, depth first, while leaving root itself in place. A null root
     * or one that is not a directory does nothing, and a null listFiles result ends the call
     * quietly.
     */
    public static void clearUpLoadTemp(File root) {
        if (root == null || !root.isDirectory()) return;
        File[] files = root.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied before the directory's own delete, because File.delete
                // fails on a directory that is not empty; that failure is returned as false, not
                // thrown.
                clearUpLoadTemp(f);
                try {
                    f.delete();
                } catch (Exception e) {
                }
            } else {
                if (f.exists()) {
                    clearUpLoadTemp(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing GoodsDetail in the task and finishes every
     * activity above it, instead of stacking a second copy. The item id goes in the "id" extra.
     */
    public static void openGoodsDetail(Context context, int id) {
        Intent intent = new Intent(context, GoodsDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }


    /**
     * putExtra with a Welfare object needs Welfare to be Serializable or Parcelable; no flags are
     * set, so each call stacks a new CategoryList.
     */
    public static void openWelfareList(Context context, Welfare welfare) {
        Intent intent = new Intent(context, CategoryList.class);
        intent.putExtra("welfare", welfare);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP delivers the intent to a DetailMessage that is already on top,
     * through onNewIntent, instead of creating a new one. The same pattern is used for the red
     * envelope, user and channel screens below.
     */
    public static void openTimelineDetail(Context context, int id) {
        Intent intent = new Intent(context, DetailMessage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("msgid", id);
        context.startActivity(intent);
    }

    /**
     * The extra key is "msgid", as in openTimelineDetail, but here CLEAR_TOP is used rather than
     * SINGLE_TOP.
     */
    public static void openPostsDetail(Context context, int id) {
        Intent intent = new Intent(context, DetailPostsMessage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("msgid", id);
        context.startActivity(intent);
    }

    public static void openRedEnvelopeDetail(Context context, int id) {
        Intent intent = new Intent(context, DetailMessageOfRedEnvelope.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("msgid", id);
        context.startActivity(intent);
    }

    public static void openSingleUserDetail(Context context, int id) {
        Intent intent = new Intent(context, SingleUserInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("userid", id);
        context.startActivity(intent);
    }

    public static void openChannelSpaceInfo(Context context, int id) {
        Intent intent = new Intent(context, ChannelSpaceInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("channelid", id);
        context.startActivity(intent);
    }

    /**
     * The three home openers below all pass defindex 0 and differ only in homefrgmindex (0, 1 and
     * 2); this one passes defindex 2 and no homefrgmindex.
     */
    public static void openWelfareHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("defindex", 2);
        context.startActivity(intent);
    }

    public static void openRecommendHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("defindex", 0);
        intent.putExtra("homefrgmindex", 0);
        context.startActivity(intent);
    }


    public static void openChannelHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("defindex", 0);
        intent.putExtra("homefrgmindex", 1);
        context.startActivity(intent);
    }

    public static void openNewestHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("defindex", 0);
        intent.putExtra("homefrgmindex", 2);
        context.startActivity(intent);
    }

    /**
     * This and the two openers below send the same extras (id, an empty name and from set to 1)
     * and differ only in the target activity.
     */
    public static void openSendTimeLine(Context context, int id) {
        Intent intent = new Intent(context, IssueMessage.class);
        intent.putExtra("id", id);
        intent.putExtra("name", "");
        intent.putExtra("from", 1);
        context.startActivity(intent);
    }

    public static void openSendPosts(Context context, int id) {
        Intent intent = new Intent(context, IssuePostsMessage.class);
        intent.putExtra("id", id);
        intent.putExtra("name", "");
        intent.putExtra("from", 1);
        context.startActivity(intent);
    }

    public static void openSendRedEnvelope(Context context, int id) {
        Intent intent = new Intent(context, RedEnvelopeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", "");
        intent.putExtra("from", 1);
        context.startActivity(intent);
    }

    public static boolean isContainHttpValid(String strLink) {
        Pattern pattern = Pattern.compile("(http://|https://){1}");
        Matcher matcher = pattern.matcher(strLink);
        return matcher.find();
    }

    public static String getMyUriParameter(String url, String key) {
        String temp = "";
        try {
            Uri uri = Uri.parse(url);
            // Uri.getQueryParameter throws on a non-hierarchical URI such as "mailto:x"; the catch
            // turns that case into "".
            temp = uri.getQueryParameter(key);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(temp)) {
            temp = "";
        }
        return temp;
    }

    /**
     * Opens the post editor preloaded with an existing post and its channel id as "id". Passing
     * the Posts as an extra requires it to be Serializable or Parcelable.
     */
    public static void startPostsActivity(Context conetxt, Posts posts) {
        Intent intent = new Intent(conetxt, IssuePostsMessage.class);
        intent.putExtra("id", posts.getChannelid());
        intent.putExtra("name", "");
        intent.putExtra("posts", posts);
        intent.putExtra("from", 1);
        conetxt.startActivity(intent);
    }

    /**
     * Shows a dialog with the timelintproct string whose only button closes it. The listener is
     * attached after show, which is acceptable because no click can arrive before the current UI
     * callback returns.
     */
    public static void NormalDialogAgreement(Context mContext) {
        final GNormalDialog dialog = new GNormalDialog(mContext);
        dialog.content(mContext.getResources().getString(R.string.timelintproct)).show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests the channel list with no parameters. Both onError and onNetWorkError collapse into
     * lister.onError, and a null lister is allowed and simply ignored.
     */
    public static void AsynChannelList(final Context context, final PostsManager.OnChannelLister lister) {
        Biz.getChannelList(context, new Biz.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                // The org.json object is turned back into text so fastjson can bind it to
                // MyChannelInfo by field name.
                MyChannelInfo myChannelInfo = JSON.parseObject(json.toString(), MyChannelInfo.class);
                if (lister != null) {
                    lister.onSccuess(myChannelInfo);
                }
            }

            @Override
            public void onError(String msg) {
                if (lister != null) {
                    lister.onError();
                }
            }

            @Override
            public void onNetWorkError(String msg) {
                if (lister != null) {
                    lister.onError();
                }
            }
        }, null);
    }

    /**
     * Fetches one channel by id and reports the parsed ChannelInfo or an error through the
     * listener, in the same way as AsynChannelList.
     */
    public static void AsynChannelInfo(final Context context, int channelid, final OnChannelItemLister lister) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The id is sent as a string form parameter; for example, channelid 42 becomes "42".
        params.put("id", "" + channelid);
        Biz.getChannel(context, new Biz.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                ChannelInfo info = JSON.parseObject(json.toString(), ChannelInfo.class);
                if (lister != null) {
                    lister.onSccuess(info);
                }
            }

            @Override
            public void onError(String msg) {
                if (lister != null) {
                    lister.onError();
                }
            }

            @Override
            public void onNetWorkError(String msg) {
                if (lister != null) {
                    lister.onError();
                }
            }
        }, params);
    }

}
