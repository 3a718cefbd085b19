/*
 * Shows a bottom share dialog with three platform buttons and hands the chosen platform to
 * ShareSDK's OnekeyShare. showpop builds the dialog and sets the window's y position from
 * getDeviceWH's screen height. Each button dismisses the dialog, calls shareTo with a platform
 * name, then calls OnShareClick.onClick; cancelling the dialog calls onCancel. The callback may be
 * null and is checked at every use.
 */
package com.seldator.space.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.seldator.space.R;

public class ShareUtils {
	
	public static void showpop(final Context context,final int id,final String title,final String content,final String headurl,final String url,final OnShareClick oncllick){
        final Dialog dialog = new Dialog(context, R.style.MessageDialog);
        Window window = dialog.getWindow();
        // A new LayoutParams replaces the window's attributes; its y is the full screen height in
        // pixels.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        
        int[] wh = getDeviceWH(context);
        windowParams.x = 0;
        windowParams.y = wh[1];
        
        window.setAttributes(windowParams);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_detailredenv_pop, null);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog spans the full width and wraps its content vertically.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        TextView tvMessage = (TextView) root.findViewById(R.id.tvName);
        // The message is a fixed string resource; the title argument is not shown here.
        tvMessage.setText(R.string.share_dalg_title1);
        
        // Called on the back key or a touch outside the dialog, since both cancel paths are
        // enabled. The buttons' dismiss() calls do not trigger it.
        dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if(oncllick != null) oncllick.onCancel();
			}
		});
        
        dialog.show();
        
        root.findViewById(R.id.ivWeChat).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		// The platform strings passed to shareTo must match the names ShareSDK uses to
        		// look up platforms.
        		shareTo(context, "Wechat", id, title, content, headurl, url);
        		if(oncllick != null) oncllick.onClick();
        	}
        });
        
        root.findViewById(R.id.ivWeChatMoments).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		shareTo(context, "WechatMoments", id, title, content, headurl, url);
        		if(oncllick != null) oncllick.onClick();
        	}
        });
        
        root.findViewById(R.id.ivWeibo).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		shareTo(context, "SinaWeibo", id, title, content, headurl, url);
        		if(oncllick != null) oncllick.onClick();
        	}
        });
        
	}
	
	 /**
	  * Initializes ShareSDK on every call, then shares to the one platform given. setSilent(false)
	  * shows the share editor instead of sending directly.
	  */
	 public static void shareTo(Context context,String platform,int id,String title,String content,String headurl,String url) {
	        ShareSDK.initSDK(context);
	         OnekeyShare oks = new OnekeyShare();
	         //关闭sso授权
	         oks.disableSSOWhenAuthorize(); 
	         // 标题
	         oks.setTitle(title);
	         // 分享文本
	         oks.setText(content);
	         // 图片的网络地址
	         oks.setImageUrl(headurl);
	         // 分享链接
	         oks.setUrl(url);
	         oks.setPlatform(platform);
	         //是否直接分享（true则直接分享）
	         oks.setSilent(false);
	         oks.show(context);
	 }
	
	
	/**
	 * Callback for showpop: onClick runs after a platform button has started a share, and onCancel
	 * runs when the dialog is cancelled.
	 */
	public interface OnShareClick{
		  void onClick();
		  void onCancel();
	}
	
	/**
	 * 获取屏幕宽度和高度，单位为px
	 * @param context
	 * @return 宽高数组
	 */
	public static int[] getDeviceWH(Context context){
		// Index 0 holds the default display's width and index 1 its height, both in pixels.
		int[] wh = new int[2];
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		wh[0] = w;
		wh[1] = h;
		return wh;
	}
	

}
