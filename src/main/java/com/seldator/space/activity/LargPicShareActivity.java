/*
 * Signs a user in from a phone number and password, then opens either a guide screen or the main
 * screen. Both fields are checked locally before any request. Only an MD5 digest of the password
 * goes to Biz.login. A successful reply is parsed into a User, stored through Config and followed
 * by a chat login. The chat client is logged out when the screen is created, and a forgot-password
 * link hands off to Register. getUserInfo is a token-based variant that fetches the profile
 * instead of logging in.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a layout that holds a share-only view of an image, plus WeChat and WeChat Moments share
 * buttons.
 */
public class LargPicShareActivity extends GActivity {

    /**
     * Receives one ImageView per strip, added in top-to-bottom order, so the strips read as the
     * original picture.
     */
    private LinearLayout mPicShow;

    private User user = null;

    private String filePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_largepicshare);

        user = Config.getInstance(this).getUser();
        Config.getInstance(this).getUser();

        filePath = getIntent().getStringExtra("filepath");
        // Must run before getViewOfCutImage, because the load listener adds views to mPicShow,
        // which findViews assigns.
        findViews();
        getViewOfCutImage(mPicShow,"file://"+filePath);
    }

    private void findViews() {
        mPicShow = (LinearLayout) findViewById(R.id.picshow);

        findViewById(R.id.ivWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument is the ShareSDK platform name that OnekeyShare targets. Each
                // button differs only in that name.
                shareTo("Wechat", "aaa", "bbb",filePath);
            }
        });
        findViewById(R.id.ivWeChatMoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo("WechatMoments", "aaa", "bbb",filePath);
            }
        });
    }

    /**
     * Initializes ShareSDK on every call, then builds a fresh OnekeyShare with the text, the local
     * image path and a fixed platform. Nothing is kept between shares.
     */
    private void shareTo(String wechat, String title, String text,String filePath) {
        //1.初始化sdk
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //2.设置分享数据
        oks.setText(text);

        oks.setImagePath(filePath);//增加本地地址分享
        oks.setPlatform(wechat);
        oks.setSilent(false);
        //3.启动分享
        oks.show(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCreate:
                startActivityForResult(new Intent(this, CreateCompany.class), 0x1003);
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void getViewOfCutImage(final LinearLayout layout, String url){
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Passes false so the loaded bitmap is not recycled here. Each strip is derived
                // from it with Bitmap.createBitmap.
                List<Bitmap> bitmapList = cutBitmap(bitmap,false);
                if(bitmapList != null){
                    for(Bitmap path : bitmapList ){
                        ImageView img = getCutImage(path);
                        layout.addView(img);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * adjustViewBounds lets each view's height follow its strip's aspect ratio, so the stacked
     * strips keep the picture's proportions.
     */
    private ImageView getCutImage(Bitmap bitmap) {
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setAdjustViewBounds(true);
        img.setImageBitmap(bitmap);
        return img;
    }

    // Slices the bitmap vertically into strips of at most 1500 px height
    private List<Bitmap> cutBitmap(Bitmap bitmap,boolean isRecycle) {

        // Maximum strip height in pixels. Every strip except possibly the last has exactly this
        // height.
        int avg = 1500;

        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        if(bitmap == null || bitmap.isRecycled()){
            return bitmapList;
        }

        int height = bitmap.getHeight();
        int createNum = 0;
        // Ceiling division. A height of 3000 gives 2 strips, 3200 gives 3, and 0 gives none,
        // returning an empty list.
        if(height % avg == 0){
            createNum = height / avg;
        }else{
            createNum = height / avg + 1;
        }
        Bitmap resultBit = null;
        for(int i = 0; i < createNum; i++){
            // The last strip takes whatever height remains. For 3200 px that means starting at
            // y=3000 with a height of 200.
            if(i == createNum - 1){
                resultBit = Bitmap.createBitmap(bitmap, 0, i * avg, bitmap
                        .getWidth(), bitmap.getHeight() - i * avg);
            }else{
                resultBit = Bitmap.createBitmap(bitmap, 0, i * avg, bitmap
                        .getWidth(), avg);
            }
            bitmapList.add(resultBit);
        }

        // Only recycles when the caller asks. Calling code passes false, so the source stays
        // usable.
        if(!bitmap.isRecycled() && isRecycle){
            bitmap.recycle();
            bitmap = null;
        }

        return bitmapList;

    }


}
