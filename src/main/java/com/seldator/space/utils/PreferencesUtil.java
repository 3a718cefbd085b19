/*
 * Stores the app's small settings and caches. Login choices, the avatar address, the offline-read
 * and refresh-time strings and a version string each sit under a fixed key in SharedPreferences.
 * Chat user records sit in their own store, keyed by account. UI cache strings sit in a third
 * store, stamped with the app version code that wrote them. Most getters open the named store with
 * MODE_PRIVATE and read one key with a default; the setters put one value and commit
 * synchronously. The post list is kept outside preferences, serialized as one ArrayList to a file
 * in the app's internal files directory.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldator.space.bean.IMUser;
import com.seldator.space.bean.Posts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PreferencesUtil {
	
	/**
	 * Store name shared by the login, avatar, offline-read and refresh-time keys; the version,
	 * chat-user and UI-cache entries live in other stores.
	 */
	private static final String MAIN_SHARE			= "miandb"; // 数据库的名称 
	
	private static final String PSWD_SAVE_FLAG		= "pawd_save_flag";// 密码的名称
	
	private static final String USER_PHOTO			= "user_photo_url";// 用户头像地址
	
	private static final String PSWD_SAVE_HEAD		= "pawd_save_head";// 获取是否保存头像

	private static final String OFF_LINE_SAVE_READ	= "off_line_read"; // 是否开启离线阅读功能
	
	private static final String LATEST_TIME			= "latest_time"; // 最新刷新时间
	
	/**
	 * Serves both as the store name and as the only key read or written inside that store.
	 */
	private static final String GUIDE_FLAG			= "isFirstIn";  // 是否是第一次安装版本的版本标记
	
	/**
	 * Store name for chat users; inside it each key is an IM account and each value is a
	 * comma-separated record.
	 */
	private static final String CHART_USER			= "charuser";  // 聊天的用户的内容
	
	private static final String CHART_NAME			= "charname";  // 聊天的昵称
	
	private static final String CHART_ICON			= "charicon";  // 聊天的头像
	
	/**
	 * Store name for UI caches; each cache key flag has a companion int key flag + "vcode" holding
	 * the version code at write time.
	 */
	private static final String UI_DATA_CACHE		= "uidatacache";  // 首页的信息

	/**
	 * 登录界面是否勾选记住密码
	 * @param cxt
	 * @return
	 */
	public static Boolean getSavePswd(Context cxt){
		SharedPreferences mainShare	= null;
		Boolean selectFlag			= false;

		mainShare = cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		// An unset flag reads as true, so remember-password counts as checked until a choice is
		// saved.
		selectFlag	= mainShare.getBoolean(PreferencesUtil.PSWD_SAVE_FLAG, true);

		return selectFlag;
	}

	/**
	 * 保存用户的选择
	 * @param cxt
	 * @param flag
	 */
	public static void setSavePswd(Context cxt,Boolean flag){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putBoolean(PreferencesUtil.PSWD_SAVE_FLAG, flag);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取用户头像地址
	 * @param cxt
	 * @return
	 */
	public static String getSaveUserPhoto(Context cxt){
		SharedPreferences mainShare	= null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		selectFlag	= mainShare.getString(PreferencesUtil.USER_PHOTO, "");
		
		return selectFlag;
	}

	/**
	 * 保存用户头像地址
	 * @param cxt
	 * @param photoUrl
	 */
	public static void setSaveUserPhoto(Context cxt,String photoUrl){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString(PreferencesUtil.USER_PHOTO, photoUrl);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 登录界面是否勾选记住头像
	 * @param cxt
	 * @return
	 */
	public static Boolean getSaveHead(Context cxt){
		SharedPreferences mainShare = null;
		Boolean selectFlag			= false;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		// Like the password flag, this defaults to true until a choice has been saved.
		selectFlag	= mainShare.getBoolean(PreferencesUtil.PSWD_SAVE_HEAD, true);
		
		return selectFlag;
	}
	
	/**
	 * 保存头像的选择
	 * @param cxt
	 * @param flag
	 */
	public static void setSaveHead(Context cxt,Boolean flag){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putBoolean(PreferencesUtil.PSWD_SAVE_HEAD, flag);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取离线阅读标记
	 * @param cxt
	 * @return
	 */
	public static String getSaveOffLineRead(Context cxt){
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		// Kept as a string, not a boolean; an empty string means the flag has never been stored.
		selectFlag	= mainShare.getString(PreferencesUtil.OFF_LINE_SAVE_READ, "");
		
		return selectFlag;
	}
	
	/**
	 * 保存离线阅读标记
	 * @param cxt
	 * @param flag
	 */
	public static void setSaveOffLineRead(Context cxt,String flag){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString(PreferencesUtil.OFF_LINE_SAVE_READ, flag);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取最新刷新时间
	 * @param cxt
	 * @return
	 */
	public static String getLatesTime(Context cxt){
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		selectFlag	= mainShare.getString(PreferencesUtil.LATEST_TIME, "");
		
		return selectFlag;
	}
	
	
	/**
	 * 更新刷新时间
	 * @param cxt
	 * @param latestTime
	 */
	public static void setLatesTime(Context cxt,String latestTime){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.MAIN_SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString(PreferencesUtil.LATEST_TIME, latestTime);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取版本
	 * @param cxt
	 * @return
	 */
	public static String getVersionFlag(Context cxt){
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.GUIDE_FLAG, Context.MODE_PRIVATE);
		// An empty result means setVersionFlag has not stored anything yet.
		selectFlag	= mainShare.getString(PreferencesUtil.GUIDE_FLAG, "");
		
		return selectFlag;
	}
	
	
	/**
	 * 升级版本
	 * @param cxt
	 * @param version
	 */
	public static void setVersionFlag(Context cxt,String version){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.GUIDE_FLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString(PreferencesUtil.GUIDE_FLAG, version);
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取用户的信息
	 * @param cxt
	 * @return
	 */
	public static IMUser getChatUser(Context cxt,String accourt){
		IMUser user = null;
		// A null or empty account returns null without opening the store.
		if(TextUtils.isEmpty(accourt)){
			return user;
		}
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.CHART_USER, Context.MODE_PRIVATE);
		selectFlag	= mainShare.getString(accourt, "");
		if(TextUtils.isEmpty(selectFlag)){
			return user;
		}
		// Fields are taken positionally as id, IM account, nickname and photo. For example,
		// "12,acc,Bob,p.png" gives userId 12. Fewer than four fields leaves user null, and a
		// non-numeric first field makes parseInt throw NumberFormatException to the caller.
		String[] names = selectFlag.split(",");
		if(names != null && names.length > 3){
			user = new IMUser();
			user.setUserId(Integer.parseInt(names[0]));
			user.setImAccount(names[1]);
			user.setNickname(names[2]);
			user.setPhoto(names[3]);
		}
		
		return user;
	}
	
	
	/**
	 * 添加用户的信息
	 * @param cxt
	 * @param user
	 */
	public static void setChatUser(Context cxt,IMUser user){
		if(user == null){
			return ;
		}
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.CHART_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		// The value is whatever IMUser.toString returns, keyed by IM account, and getChatUser
		// reads it back by splitting on commas, so both must agree on field order. Saving the same
		// account again overwrites the earlier record.
		editor.putString(user.getImAccount(), user.toString());
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 获取首页收据更新数据的缓存
	 * @param cxt
	 * @return
	 */
	public static String getUICache(Context cxt,String flag){
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.UI_DATA_CACHE, Context.MODE_PRIVATE);
		// Version code saved alongside the cache; it is 0 if this flag was never written.
		int vcode = mainShare.getInt(flag + "vcode", 0);
		int versionCode = Utils.getAppVersionCode(cxt);
		// After an app update the codes differ, so the cache is first replaced by an empty string
		// and restamped with the new code. For example, stored 5 and current 6 returns "", and the
		// next call finds 6 and reads normally.
		if(versionCode != vcode){
			setUICache(cxt, flag, "");
		}
		selectFlag	= mainShare.getString(flag, "");
		
		return selectFlag;
	}
	
	
	/**
	 * 添加首页的缓存数据
	 * @param cxt
	 * @param flag
	 * @param value
	 */
	public static void setUICache(Context cxt,String flag,String value){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.UI_DATA_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString(flag, value);
		// The stamp lets getUICache discard caches written by a different app version.
		editor.putInt(flag + "vcode", Utils.getAppVersionCode(cxt));
		//适时commit即可
		editor.commit();
	}
	
	/**
	 * 标题缓存
	 * @param cxt
	 * @return
	 */
	public static String getPostTitleCache(Context cxt){
		SharedPreferences mainShare = null;
		String selectFlag			= "";
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.UI_DATA_CACHE, Context.MODE_PRIVATE);
		// Shares the UI cache store but has no version stamp, so this title cache is not cleared
		// by an app update.
		selectFlag	= mainShare.getString("posttitle", "");
		return selectFlag;
	}
	
	
	/**
	 * 标题主页缓存
	 * @param cxt
	 * @param str
	 */
	public static void setPostTitleCache(Context cxt,String str){
		SharedPreferences mainShare = null;
		
		mainShare	= cxt.getSharedPreferences(PreferencesUtil.UI_DATA_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mainShare.edit();//取得编辑器
		editor.putString("posttitle", str);
		//适时commit即可
		editor.commit();
	}
	
	/**
    * 读取缓存的帖子列表
    *
    * @param cxt
    */
	public static ArrayList<Posts>  loadPostsCache(final Context cxt) {
		ArrayList<Posts> arrPosts = null;
		FileInputStream fis = null;
	    try {
	    	File dir = cxt.getFilesDir();
	    	// Same file name that savePostsCache writes; the two must stay in step.
	    	File f = new File(dir,"nashappposts.dat");
	        fis = new FileInputStream(f.getAbsoluteFile());
	        ObjectInputStream in = new ObjectInputStream(fis);
	        // Unchecked cast: whatever object was serialized to the file is returned as a list of
	        // Posts.
	        arrPosts = (ArrayList<Posts>) in.readObject();
	        in.close();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        // On success the stream was already closed through the ObjectInputStream; this covers
	        // the failure path.
	        RandomFile.closeQuietly(fis);
	    }
	    return arrPosts;
	}
	
	/**
    * 将帖子列表另存
    *
    * @param cxt
    * @param list
    */
	public static boolean savePostsCache(final Context cxt,ArrayList<Posts> list) {
		boolean flag = false;
		FileOutputStream fos = null;
	    try {
	        File dir = cxt.getFilesDir();
	        File f = new File(dir,"nashappposts.dat");
	        if(!dir.exists()){
	        	f.createNewFile();
	        }
	        // Opening the stream truncates the earlier file, so it holds only the latest list,
	        // written as a single object.
	        fos = new FileOutputStream(f.getAbsoluteFile());
	        ObjectOutputStream out = new ObjectOutputStream(fos);
	        out.writeObject(list);
	        out.close();
	        // True only after the whole list is written and the stream is closed; any exception
	        // leaves false.
	        flag = true;
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        RandomFile.closeQuietly(fos);
	    }
	    return flag;
	}
}
