/*
 * Sends the app's server requests and turns each reply into Listener callbacks. Each public
 * wrapper passes its caller's parameter table and a fixed Urls constant into one of the newTask
 * overloads. Those overloads check connectivity through hasNetwork, add an accessToken entry and
 * start an MAsyncTask. Transport outcomes go to processCanceled, processError or
 * processErrorNumal. Replies are sorted by processJSON on their code field: success hands the data
 * object on, session codes clear the stored token and open Login, and other codes show a dialog.
 * hasNetwork reads and clears the static GApp.isWifiTip flag, so its mobile-data notice appears
 * once while the flag stays cleared.
 */
package com.seldator.space;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.seldator.space.activity.Login;
import com.seldator.space.utils.IAsyncTask;
import com.seldator.space.utils.MAsyncTask;
import com.seldator.space.utils.WriteLog;
import com.seldator.space.view.NormalDialog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * @Title: Biz.java
 * @Package com.seldator.space
 * @Description: 数据请求
 */

public class Biz {
	/**
	 * 数据请求的接口，提供给 Activity 调用
	 */
	public interface Listener {
		/**
		 * Receives the reply's data field, or null when that field is missing or is not a JSON
		 * object. Exceptions thrown from here are caught by processJSON and reported again through
		 * onError.
		 */
		public void onSuccess(JSONObject json);

		/**
		 * Called on cancels, transport failures, unknown server codes and parse errors. With no
		 * network it gets an empty string just before onNetWorkError. Server codes 104, 105 and
		 * 106 reach neither this nor onSuccess.
		 */
		public void onError(String msg);

		/**
		 * Only fires from the connectivity check in newTask, always right after onError(""), so a
		 * listener that handles both sees two calls for one failed request.
		 */
		public void onNetWorkError(String msg);

	}

	/**
	 * Wrappers that pass only the table and URL use the four-argument newTask. There MAsyncTask is
	 * built with its one-argument constructor, setPost is never called, and any failure that is
	 * not a cancel shows a dialog.
	 */
	public static void getRegisteCode(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.GetRegisteCode);

	}

	public static void getForgotCode(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.getForgotCode);

	}

	public static void resetPassword(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.resetPassword);
	}

	public static void resetPayPasswordRequest(Context context,
			Listener listener, Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.resetPayPasswordRequest);
	}

	public static void register(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.register);
	}

	public static void registerCheckCode(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.registerCode);
	}

	public static void login(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.login);
	}

	/**
	 * Passing a single false selects the five-argument newTask, so setPost(false) is used with the
	 * progress indicator on and transport errors shown in a dialog.
	 */
	public static void getUserProfile(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getUserProfile);
	}

	public static void initUploadConfig(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.initUploadConfig);
	}

	public static void getUploadByFormSecret(Context context,
			Listener listener, Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.getUploadByFormSecret);
	}

	/**
	 * 获取所有兴趣标签
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getInterestTags(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getInterestTagList);
	}

	/**
	 * 
	 * 创建标签
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 * @param isInterest
	 */
	public static void createTag(Context context, Listener listener,
			Hashtable<String, String> params, boolean isInterest) {
		// isInterest only picks the endpoint; both tag kinds send the same parameters with the
		// same request options.
		newTask(context, listener, params, false,
				isInterest ? Urls.createInterestTag : Urls.createSkillTag);
	}

	/**
	 * 获取技能标签
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getSkillTags(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getSkillTagList);
	}

	/**
	 * 修改标签列表
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void updateTagList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.updateTagList);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void updateUserProfile(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.updateUserProfile);
	}

	/**
	 * 项目列表
	 */
	public static void getProjectList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getProjectList);
	}

	/**
	 * 社区首页
	 */
	public static void getCommunityIndex(Context context, Listener listener,
			Hashtable<String, String> params) {
		// The second boolean is isShowProgress. With true, this behaves like the five-argument
		// wrappers, and the value is written out explicitly.
		newTask(context, listener, params, false, true, Urls.getCommunityIndex);
	}

	/**
	 * 社区频道列表
	 */
	public static void getCommunitynList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true, Urls.getCommunitylist);
	}

	/**
	 * 频道列表
	 */
	public static void getChannelList(Context context, Listener listener,
			Hashtable<String, String> params) {
		// false for isShowProgress, so the list loads without the progress indicator, but
		// transport errors still show a dialog.
		newTask(context, listener, params, false, false, Urls.getChannelList);
	}

	/**
	 * 获取频道下帖子列表
	 */
	public static void getListByChannel(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, false, Urls.getListByChannel);
	}

	/**
	 * 创建频道
	 */
	public static void createChannel(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.createChannel);
	}

	/**
	 * 删除频道
	 */
	public static void deleteChannel(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.deleteChannel);
	}

	/** 
	 * 举报留言
	 */
	public static void reportMessage(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.reportMessage);
	}

	/**
	 * 举报频道
	 */
	public static void reportChannel(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.reportChannel);
	}

	/**
	 * 设置热门
	 */
	public static void setMessageHot(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.setMessageHot);
	}


	/**
	 * 取消热门
	 */
	public static void setMessageCancelHot(Context context,
			Listener listener, Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.setMessagCancelHot);
	}
	/**
	 * 用户加入的频道列表
	 */
	public static void getChannelMenList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.getChannelMenList);
	}
	/**
	 * 超管删除用户
	 */
	public static void deleteChannelMember(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, Urls.deleteChannelMember);
	}

	/**
	 * 首页
	 */
	public static void getTimelineList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, false, Urls.getTimelineList);
	}

	/**
	 * 首页收藏列表
	 */
	public static void getChannel(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, false, Urls.getChannel);
	}

	/**
	 * 发布一个消息
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void IssueMessage(Context context, Listener listener,
			Hashtable<String, String> params) {
		// Unlike most wrappers, this passes true, so setPost(true) is used together with the
		// progress indicator.
		newTask(context, listener, params, true, Urls.IssueMessage);
	}
	
	

	/**
	 * 获取个人留言列表
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getListByUser(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getListByUser);
	}

	/**
	 * 获取个人留言详情
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getMessageInfo(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getMessageInfo);
	}

	/**
	 * 删除留言
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void deleteMessage(Context context, Listener listener,
			Hashtable<String, String> params) {
		// Unlike deleteChannel, which uses the four-argument form, this passes false to setPost.
		newTask(context, listener, params, false, Urls.deleteMessage);
	}


	/**
	 * 删除频道评论
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void deleteMessageComment(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.deleteMessageComment);
	}

	/**
	 * 商城首页轮播
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getCommodityBase(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getCommodityBase);
	}

	/**
	 * 获取钱包余额
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getWallet(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getWallet);
	}
	
	public static void getCropList(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params,Urls.getCropList);
	}
	
	public static void updatePassword(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params,Urls.updatePassword);
	}
	/**
	 * 提交应用反馈
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void feedback(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params,Urls.feedback);
	}
	
	
	/**
	 * 检查更新
	 * 
	 * @param context
	 * @param listener
	 * @param params
	 * @param showprogress
	 */
	public static void getVersion(Context context, Listener listener,
			Hashtable<String, String> params,boolean showprogress) {
		// Passes true to setPost and lets the caller decide whether the progress indicator is
		// shown.
		newTask(context, listener, params, true,showprogress, Urls.getVersion);
	}
	
	/**
	 * 群组列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getCompanyList(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getCompanyList);
	}
	/**
	 * 创建或者加入群组
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void createCompany(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.createCompany);
	}

	/**
	 * 保存收货地址
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void saveAddress(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params,false,Urls.saveAddress);
	}
	
	/**
	 * 获取用户列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getUserList(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getUserList);
	}
	
	/**
	 * 获取商品列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getCommodityList(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getCommodityList);
	}
	
	/**
	 * 获取商品详情 
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getCommodity(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getCommodity);
	}
	/**
	 * 添加评论
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void setCommentMessage(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params,Urls.setCommentMessage);
	}	
	/**
	 * 获取点赞列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getLike(Context context,Listener listener, Hashtable<String, String> params){
		// setPost(true) combined with no progress indicator, a pairing no other wrapper here uses.
		newTask(context, listener, params, true, false, Urls.getLike);	
	}
	
	/**
	 * 取消 关注（个人苹果）
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void setDisAttention(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.setDisAttention);	
	}
	/**
	 * 隐藏频道
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void setPrivateChannel(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.setPrivateChannel);	
	}

	/**
	 * 公开频道
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void setPublicChannel(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.setPublicChannel);	
	}
	/**
	 * 修改频道名称
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void modifyChannelName(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.modifyChannelName);	
	}
	/**
	 * 创建订单
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void createOrder(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.createOrder);	
	}
	
	
	public static void getOrder(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.getOrder);	
	}
	
	
	public static void insertPayPassword(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener,params, Urls.insertPayPassword);	
	}
	
	public static void updatePayPassword(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, Urls.updatePayPassword);	
	}
	public static void resetPayPassword(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, Urls.resetPayPassword);	
	}
	public static void pay(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, Urls.pay);	
	}
	
	
	public static void getOrderList(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.getOrderList);	
	}
	
	public static void cancelOrder(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false,  Urls.cancelOrder);	
	}
	
	public static void getImPhoto(Context context,Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params,false, false, Urls.getImPhoto);	
	}
	/**
	 * 获取充值列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getListForRechange(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getListForRechange);
	}
	/**
	 * 获取明细列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getWalletList(Context context, Listener listener,
			Hashtable<String, String> params){
		newTask(context, listener, params,false, false,Urls.getWalletList);
	}
	
	
	/**
	 * 获取推荐内容列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getContentRecommendationList(Context context,
			Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getContentRecommendationList);
	}
	/**
	 * 获取推荐用户列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getUserRecommendation(Context context,
			Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false,Urls.getUserRecommendation);
	}
	/**
	 * 用户点赞
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void setLikeOtherSpace(Context context,
			Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params,Urls.setLikeOtherSpace);
	}
	/**
	 * 获取等级
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getGrade(Context context,
			Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.getGrade);
	}
	/**
	 * 获取留言图标列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getIconList(Context context,
			Listener listener, Hashtable<String, String> params){
		newTask(context, listener, params, false, Urls.getIconList);
	}
	/**
	 * 获取通知角标数量
	 */
	public static void getNoticeCount(Context context, Listener listener,
			Hashtable<String, String> params) {
		// The trailing false is isShowError, so transport failures skip the dialog and go to
		// processErrorNumal. A non-zero server code still shows a dialog, because processJSON does
		// not look at this flag.
		newTask(context, listener, params, false, false, Urls.getNoticeCount,false);
	}
	/**
	 * 获取通知列表
	 */
	public static void getNoticeList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, false, Urls.getNoticeList);
	}
	/**
	 * 获取推送通知位置
	 */
	public static void getSpaceLocationList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, false, Urls.getSpaceLocationList);
	}
	/**
	 * 首页收到到通知
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getSpaceLocationListByClient(Context context, Listener listener,
			Hashtable<String, String> params) {
		// Same quiet transport-error mode as getNoticeCount.
		newTask(context, listener, params, false, false, Urls.getSpaceLocationListByClient,false);
	}
	/**
	 * 红包包样式
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getRedEnvStyleList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true, Urls.getRedEnvStyleList);
	}

	/**
	 * 获取已发出红包列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getRedEnvSendList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false,true,  Urls.getRedEnvSendList);
	}

	/**
	 * 获取领取的列表
	 */
	public static void getRedEnvReciveList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true,Urls.getRedEnvReciveList);
	}	
	/**
	 * 领取红包
	 */
	public static void getRedEnvGrabItem(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true,Urls.getRedEnvGrabItem);
	}	
	/**
	 * 创建红包记录
	 */
	public static void getRedEnvCreateList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true,Urls.getRedEnvCreateList);
	}	
	/**
	 * 获取会员卡片规格列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getMemberCardSpec(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getMemberCardSpec);
	}	
	
	/**
	 * 获取会员亲亲卡和等级卡
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getMemberCardList(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, true, Urls.getMemberCardList);
	}
	/**
	 * 绑定或者激活会员卡
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void bindMemberCard(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false,true, Urls.bindMemberCard);
	}
	
	/*
	 * 分享
	 */
	public static void getShareInfo(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false,true, Urls.getShareInfo);
	}	

	/**
	 * 分支留言频道
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getPostsChild(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getPostsChildMessage);
	}
	/**
	 * 留言
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void createPosts(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.createPostsMessage);
	}
	/**
	 * 收藏列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getPostsFavorites(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getPostsFavoritesMessage);
	}
	/**
	 * 留言列表
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void getPostsMessage(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.getPostsMessage);
	}
	/**
	 * 留言评论，赞
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void createPostsChild(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.createPostsChildMessage);
	}
	/**
	 * 发布网页
	 * @param context
	 * @param listener
	 * @param params
	 */
	public static void createPostsUrl(Context context, Listener listener,
			Hashtable<String, String> params) {
		newTask(context, listener, params, false, Urls.createPostsChildUrl);
	}
	
	/** 上报推送信息，结果不回调给 listener */
	public static void updatePushInfo(final Context context, Listener listener, Hashtable<String, String> params){
		// Skips hasNetwork entirely, so no no-network callback or mobile-data toast comes from
		// this call.
		Config conf = Config.getInstance(context);
		// An expired token adds nothing here, unlike newTask, which substitutes a timestamp. If
		// params was null it then stays null and is passed on as null.
		if (!conf.tokenExpire()) {	
			if(params == null){
				params = new Hashtable<String, String>();
			}
			// Writes into the caller's table, replacing any accessToken already there.
			params.put("accessToken", conf.getUser().getToken().getAccessToken());
		}
		(new MAsyncTask(context,false).setPost(false)).run(new IAsyncTask() {
					
					// Both callbacks are empty, so even server codes 104 to 106 do not log the
					// user out through this request.
					@Override
					public void onSuccess(JSONObject json) {
						
						 
					}
					
					@Override
					public void onError(boolean canceled, String msg, JSONObject json) {
						
					

					}
			}, Urls.updatePushInfo, params);

	}
	
	/** isShowDialog 为 true 时以 POST 方式请求 */
	private static void newTask(final Context context,
			final Listener listener, Hashtable<String, String> params,
			boolean isShowDialog, String url) {
		// Fills isShowProgress with true, so every five-argument wrapper shows progress.
		newTask(context, listener, params, isShowDialog, true, url);
	}

	private static void newTask(final Context context,
			final Listener listener, Hashtable<String, String> params,
			boolean isShowDialog, boolean isShowProgress, String url) {
		// Defaults isShowError to true, which routes transport failures through processError and
		// its dialog.
		newTask(context, listener, params, isShowDialog, isShowProgress, url, true);
	}
	
	private static void newTask(final Context context,
			final Listener listener, Hashtable<String, String> params,
			boolean isShowDialog, boolean isShowProgress, String url, final boolean isShowError) {
		// With no connection nothing is sent and no token is added. A null listener makes that
		// failure completely silent.
		if (!hasNetwork(context)) {// 判断网络
			if (listener != null) {
				// onError receives an empty string first, and onNetWorkError then gets the
				// localized no-network text.
				listener.onError("");
				listener.onNetWorkError(context
						.getString(R.string.err_no_network));
			}
		} else {
			// A null table is replaced so the token can be added. A non-null table belongs to the
			// caller and is modified in place, so reusing it keeps the previous accessToken until
			// this step overwrites it.
			if (params == null) {
				params = new Hashtable<String, String>();
			}

			Config conf = Config.getInstance(context);
			// A still-valid stored token is sent. Hashtable refuses null values, so getAccessToken
			// must return a non-null string here.
			if (!conf.tokenExpire()) {
				params.put("accessToken", conf.getUser().getToken()
						.getAccessToken());
			} else {
				// An expired token is replaced by the millisecond clock written as a decimal
				// string. The accessToken key is therefore always present, holding a value that
				// changes on every call.
				params.put("accessToken", System.currentTimeMillis()+"");
			}
			(new MAsyncTask(context,isShowProgress).setPost(isShowDialog)).run(new IAsyncTask() {
						
						@Override
						public void onSuccess(JSONObject json) {
							processJSON(context, json, listener);
						}
						
						@Override
						public void onError(boolean canceled, String msg, JSONObject json) {
							// A canceled task never opens a dialog, whatever isShowError says.
							if (canceled) {
								processCanceled(context, listener, msg);
							} else {
									// Only transport errors consult isShowError. Error codes
									// inside a delivered reply are always handled by processJSON,
									// with a dialog.
									if(isShowError){
										processError(context, listener, msg);
									}else{
										processErrorNumal(context, listener, msg);
									}
								
							}

						}
					}, url, params);

		}
	}

	/**
	 * Same flow as the seven-argument overload, with three differences. It uses MAsyncTask's
	 * one-argument constructor, makes no setPost call and has no isShowError choice, so every
	 * failure that is not a cancel goes to processError.
	 */
	private static void newTask(final Context context,
			final Listener listener, Hashtable<String, String> params, String url) {
		if (!hasNetwork(context)) {// 判断网络
			if (listener != null) {
				listener.onError("");
				listener.onNetWorkError(context
						.getString(R.string.err_no_network));
			}
		} else {
			if (params == null) {
				params = new Hashtable<String, String>();
			}
			Config conf = Config.getInstance(context);
			if (!conf.tokenExpire()) {
				params.put("accessToken", conf.getUser().getToken()
						.getAccessToken());
			} else {
				params.put("accessToken",
						System.currentTimeMillis() + "");
			}
			
			(new MAsyncTask(context)).run(new IAsyncTask() {
				@Override
				public void onSuccess(JSONObject json) {
					processJSON(context, json, listener);
				}
				@Override
				public void onError(boolean canceled, String msg, JSONObject json) {
					if (canceled) {
						processCanceled(context, listener, msg);
					} else {
						processError(context, listener, msg);
					}

				}
			}, url, params);

		}
	}

	/**
	 * Does nothing when listener is null, not even logging. Otherwise the dialog opens before
	 * onError runs, and the log line appends the context's class name to the message.
	 */
	protected static void processError(Context context,
			final Listener listener, String msg) {
		if (listener != null) {
			new NormalDialog(context).setMessage(msg).show();
			listener.onError(msg);
			WriteLog.writeLogtoFile(context, "processError",msg+context.getClass().getName());
		}
	}
	
	/**
	 * Quiet variant with no dialog. The log line is written even when listener is null.
	 */
	protected static void processErrorNumal(Context context,
			final Listener listener, String msg) {
		if (listener != null) {
			listener.onError(msg);
		}
		WriteLog.writeLogtoFile(context, "processErrorNumal",msg+context.getClass().getName());
	}

	/**
	 * Cancels are logged to logcat and passed to onError only when a listener exists. There is no
	 * dialog and no file log.
	 */
	protected static void processCanceled(Context context,
			final Listener listener, String msg) {
		if (listener != null) {
			Log.e("processCanceled", msg);
			listener.onError(msg);
		}
	}

	/**
	 * Example: {"code":"0","data":{"id":1}} gives onSuccess({"id":1}). {"code":"105"} clears the
	 * token and opens Login. {"code":"7","message":""} shows the laoderror text in a dialog and
	 * passes it to onError.
	 */
	protected static void processJSON(Context context, JSONObject json,
			final Listener listener) {
		String message = "";
		boolean status = false;
		try {
			// optString turns non-string values into text, so a numeric 0 matches just like "0". A
			// missing code becomes the empty string and falls into the generic error branch.
			String code = json.optString("code", "");
			if ("0".equals(code)) {
				status = true;
			} else if ("104".equals(code)) {
				message = context.getString(R.string.msg1);
			} else if ("105".equals(code)) {
				message = context.getString(R.string.msg2);
			} else if ("106".equals(code)) {
				message = context.getString(R.string.msg3);
			} else {
				// message is still empty at this point, so it becomes the server's message field
				// or stays empty.
				message = message + json.optString("message", "");
				Log.i("", "遇到了错误，代码为：" + code + message + context.getClass().getName());
				// An empty or missing server message falls back to the laoderror text, so the
				// dialog and onError never get a blank string.
				if(TextUtils.isEmpty(message)){
					message=context.getString(R.string.laoderror);;
				}
				WriteLog.writeLogtoFile(context, "processJSON--->1",message+" -->json:"+json+"  --> status: "+status);
			}
			// With a null listener the reply is only logged; even the session-code logout is
			// skipped.
			if (listener != null) {
				if (status) {
					// A null fallback means null comes back only when data is absent. Data that is
					// present but not an object, such as an array or JSON null, passes this check,
					// and optJSONObject then yields null. So onSuccess can receive null either
					// way.
					if (json.optString("data", null) == null) {
						json = null;
						WriteLog.writeLogtoFile(context, "processJSON+listener + if (success):",message+" -->json:"+json+"  --> status: "+status);
					} else {
						json = json.optJSONObject("data");
					}
					// Any exception thrown by the listener here is caught below and becomes an
					// onError call carrying the laoderror text.
					listener.onSuccess(json);
				} else if ("104".equals(code) || "105".equals(code)
						|| "106".equals(code)) {
					// Other screens are closed, and the token is cleared and saved, before Login
					// starts. Neither onSuccess nor onError is called on this path.
					GApp.getInstance().closeall();
					Config conf = Config.getInstance(context);
					conf.clearToken();
					conf.saveConfig();
					context.startActivity(new Intent(context, Login.class));
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				} else {
					WriteLog.writeLogtoFile(context, "processJSON+listener+else (success) :",message+" -->json:"+json+"  --> status: "+status);
					// Server-side error codes always show a dialog before onError, whatever
					// isShowError was.
					new NormalDialog(context).setMessage(message).show();
					listener.onError(message);
				}
			}
		} catch (Exception e) {
			// Catches failures from parsing and from the listener callbacks alike, including a
			// null json, which makes the first optString throw. This path never shows a dialog.
			e.printStackTrace();
			Log.i("", e.toString() + "解析JSON出错\n" + context.getClass().getName());
			message = context.getString(R.string.laoderror);
			if (listener != null) {
				listener.onError(message);
			}
			WriteLog.writeLogtoFile(context, "processJSON+Exception",message+" -->json:"+json+" ===>"+context.getClass().getName());
		}
	}

	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean hasNetwork1(Context context) {
		// Stricter than hasNetwork because it looks only at the active network. It is true only
		// for connected Wi-Fi, or for a connected mobile network with subtype UMTS that is not
		// roaming.
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		boolean isHaveNetWork = false;
		// Background data switched off counts as no network, even when a connection exists.
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			isHaveNetWork = false;
		} else {
			int netType = info.getType();
			int netSubtype = info.getSubtype();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				isHaveNetWork = info.isConnected();
			} else {
				// Example: a connected mobile network reporting NETWORK_TYPE_LTE fails this test,
				// so the result is false.
				if (netType == ConnectivityManager.TYPE_MOBILE
						&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
						&& !mTelephony.isNetworkRoaming()) {
					isHaveNetWork = info.isConnected();
				} else {
					isHaveNetWork = false;
				}
			}
		}
		return isHaveNetWork;
	}

	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {
		// Returns true as soon as any network reports CONNECTED, even if it is not the active one.
		// A null manager, a null array or no connected entry gives false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// getAllNetworkInfo lists every network type the device reports, connected or not, so
			// the loop filters by state.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						NetworkInfo networkINfo = cm.getActiveNetworkInfo();
						// The notice shows at most once per time GApp.isWifiTip is set, because
						// the flag is cleared before the toast. Later calls stay quiet until other
						// code sets it true again.
						if (GApp.isWifiTip && networkINfo != null
								&& networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							GApp.isWifiTip = false;
							Toast.makeText(context, R.string.notwifi,
									Toast.LENGTH_LONG).show();
						}

						return true;
					}
				}
			}
		}
		return false;
	}
}
