/*
 * Builds intents that open the photo viewer screens, and one that opens a URL in another app.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seldator.space.activity.PhotoShow;
import com.seldator.space.activity.PhotoShow1;

import java.util.ArrayList;

/**
 * activity跳转工具类
 */
public class StartActivityUtils {

    /**
     * 图片预览
     *
     * @param context
     * @param photoindex 预览第几张图片
     */
    public static void startPhotoPreviewActivity(Context context,int photoindex,ArrayList<String> imglist){
        Intent intent = new Intent(context, PhotoShow.class);
        // SINGLE_TOP reuses the viewer if it is already at the top of the task. The start index
        // goes in "photonum" and the image list in "imglist".
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("photonum",photoindex);
        intent.putExtra("imglist",imglist);
        context.startActivity(intent);
    }
    
    /**
     * Same extras plus "ismutil"; it is started for a result, so the calling activity gets reqcode
     * back in onActivityResult.
     */
    public static void startPhotoPreviewActivity1(Activity context,int reqcode,int photoindex,ArrayList<String> imglist, boolean ismutil){
        Intent intent = new Intent(context, PhotoShow1.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("photonum",photoindex);
        intent.putExtra("imglist",imglist);
        intent.putExtra("ismutil", ismutil);
        context.startActivityForResult(intent,reqcode);
    }
    //用外部应用打开下载链接
    public static void startExternalDowmLoad(Activity context ,String packageUrl){
        // A null or empty URL returns without starting anything.
        if (TextUtils.isEmpty(packageUrl)) {
            return;
        }
        Intent intent=new Intent();
        // A VIEW intent on the parsed URI lets the system choose an app by the URI's scheme.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(packageUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }
}
