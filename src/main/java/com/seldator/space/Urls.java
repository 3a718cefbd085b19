/*
 * Builds every server address as one string constant when the class loads. server() reads the base
 * from a system property, falls back to the loopback default and adds a missing slash. STORAGE,
 * alipay_for and each endpoint field then append their own name to that base. Only isVideo can
 * change afterwards, and the addresses do not follow a property set later.
 */
package com.seldator.space;

/**
 * 服务器接口地址
 * 
 * Every endpoint is the server base followed by the endpoint's own name, e.g.
 * "http://127.0.0.1:8080/" + "login". The base is read once, when this class loads, from the
 * system property "seldator.server"; a base without a trailing slash gets one.
 */
public class Urls {

	/** Name of the one setting that points the app at its server. */
	private static final String SERVER_PROPERTY = "seldator.server";

	/**
	 * Used both when the property is unset and when it is set but blank. It already ends in a
	 * slash, so server() returns it unchanged.
	 */
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

	/**
	 * Must stay above every field that reads SERVER. Static fields initialize in text order, so a
	 * field moved above this line would see null and become "nulllogin" instead of a real address.
	 */
	public static final String SERVER = server();

	/**
	 * The image store (UpYun's part, served by the same server): a file is uploaded to STORAGE +
	 * bucket and shown from STORAGE + bucket + "/" + the url that the upload answers.
	 */
	public static final String STORAGE = SERVER + "upyun/";

	/** Splash shows the welcome video (WelcomeVideoPlayer) instead of the Welcome pages. */
	public static boolean isVideo = false;

	/** Alipay's asynchronous notify address for wallet charges (Charge). */
	public static final String alipay_for = SERVER + "alipay_for";

	public static final String GetRegisteCode = SERVER + "GetRegisteCode";
	public static final String IssueMessage = SERVER + "IssueMessage";
	public static final String bindMemberCard = SERVER + "bindMemberCard";
	public static final String cancelOrder = SERVER + "cancelOrder";
	public static final String createChannel = SERVER + "createChannel";
	public static final String createCompany = SERVER + "createCompany";
	public static final String createInterestTag = SERVER + "createInterestTag";
	public static final String createOrder = SERVER + "createOrder";
	public static final String createPostsChildMessage = SERVER + "createPostsChildMessage";
	public static final String createPostsChildUrl = SERVER + "createPostsChildUrl";
	public static final String createPostsMessage = SERVER + "createPostsMessage";
	public static final String createSkillTag = SERVER + "createSkillTag";
	public static final String deleteChannel = SERVER + "deleteChannel";
	public static final String deleteChannelMember = SERVER + "deleteChannelMember";
	public static final String deleteMessage = SERVER + "deleteMessage";
	public static final String deleteMessageComment = SERVER + "deleteMessageComment";
	public static final String feedback = SERVER + "feedback";
	public static final String getChannel = SERVER + "getChannel";
	public static final String getChannelList = SERVER + "getChannelList";
	public static final String getChannelMenList = SERVER + "getChannelMenList";
	public static final String getCommodity = SERVER + "getCommodity";
	public static final String getCommodityBase = SERVER + "getCommodityBase";
	public static final String getCommodityList = SERVER + "getCommodityList";
	public static final String getCommunityIndex = SERVER + "getCommunityIndex";
	public static final String getCommunitylist = SERVER + "getCommunitylist";
	public static final String getCompanyList = SERVER + "getCompanyList";
	public static final String getContentRecommendationList = SERVER + "getContentRecommendationList";
	public static final String getCropList = SERVER + "getCropList";
	public static final String getForgotCode = SERVER + "getForgotCode";
	public static final String getGrade = SERVER + "getGrade";
	public static final String getIconList = SERVER + "getIconList";
	public static final String getImPhoto = SERVER + "getImPhoto";
	public static final String getInterestTagList = SERVER + "getInterestTagList";
	public static final String getLike = SERVER + "getLike";
	/**
	 * These fields only hold addresses. Nothing in this class fixes the HTTP method or parameters;
	 * those come from the code that sends the request.
	 */
	public static final String getListByChannel = SERVER + "getListByChannel";
	public static final String getListByUser = SERVER + "getListByUser";
	public static final String getListForRechange = SERVER + "getListForRechange";
	public static final String getMemberCardList = SERVER + "getMemberCardList";
	public static final String getMemberCardSpec = SERVER + "getMemberCardSpec";
	public static final String getMessageInfo = SERVER + "getMessageInfo";
	public static final String getNoticeCount = SERVER + "getNoticeCount";
	public static final String getNoticeList = SERVER + "getNoticeList";
	public static final String getOrder = SERVER + "getOrder";
	public static final String getOrderList = SERVER + "getOrderList";
	public static final String getPostsChildMessage = SERVER + "getPostsChildMessage";
	public static final String getPostsFavoritesMessage = SERVER + "getPostsFavoritesMessage";
	public static final String getPostsMessage = SERVER + "getPostsMessage";
	public static final String getProjectList = SERVER + "getProjectList";
	public static final String getRedEnvCreateList = SERVER + "getRedEnvCreateList";
	public static final String getRedEnvGrabItem = SERVER + "getRedEnvGrabItem";
	public static final String getRedEnvReciveList = SERVER + "getRedEnvReciveList";
	public static final String getRedEnvSendList = SERVER + "getRedEnvSendList";
	public static final String getRedEnvStyleList = SERVER + "getRedEnvStyleList";
	public static final String getShareInfo = SERVER + "getShareInfo";
	public static final String getSkillTagList = SERVER + "getSkillTagList";
	public static final String getSpaceLocationList = SERVER + "getSpaceLocationList";
	public static final String getSpaceLocationListByClient = SERVER + "getSpaceLocationListByClient";
	public static final String getTimelineList = SERVER + "getTimelineList";
	public static final String getUploadByFormSecret = SERVER + "getUploadByFormSecret";
	public static final String getUserList = SERVER + "getUserList";
	public static final String getUserProfile = SERVER + "getUserProfile";
	public static final String getUserRecommendation = SERVER + "getUserRecommendation";
	public static final String getVersion = SERVER + "getVersion";
	public static final String getWallet = SERVER + "getWallet";
	public static final String getWalletList = SERVER + "getWalletList";
	/**
	 * Like every field here, this is a final String computed once. Pointing the app at another
	 * server means setting the property before this class is first touched.
	 */
	public static final String initUploadConfig = SERVER + "initUploadConfig";
	public static final String insertPayPassword = SERVER + "insertPayPassword";
	/**
	 * With a base property of "host/api" (no slash), server() makes it "host/api/", so this reads
	 * "host/api/login" rather than "host/apilogin".
	 */
	public static final String login = SERVER + "login";
	public static final String modifyChannelName = SERVER + "modifyChannelName";
	public static final String pay = SERVER + "pay";
	public static final String register = SERVER + "register";
	public static final String registerCode = SERVER + "registerCode";
	public static final String reportChannel = SERVER + "reportChannel";
	public static final String reportMessage = SERVER + "reportMessage";
	public static final String resetPassword = SERVER + "resetPassword";
	public static final String resetPayPassword = SERVER + "resetPayPassword";
	public static final String resetPayPasswordRequest = SERVER + "resetPayPasswordRequest";
	public static final String saveAddress = SERVER + "saveAddress";
	public static final String setCommentMessage = SERVER + "setCommentMessage";
	public static final String setDisAttention = SERVER + "setDisAttention";
	public static final String setLikeOtherSpace = SERVER + "setLikeOtherSpace";
	public static final String setMessagCancelHot = SERVER + "setMessagCancelHot";
	public static final String setMessageHot = SERVER + "setMessageHot";
	public static final String setPrivateChannel = SERVER + "setPrivateChannel";
	public static final String setPublicChannel = SERVER + "setPublicChannel";
	public static final String updatePassword = SERVER + "updatePassword";
	public static final String updatePayPassword = SERVER + "updatePayPassword";
	public static final String updatePushInfo = SERVER + "updatePushInfo";
	public static final String updateTagList = SERVER + "updateTagList";
	/**
	 * New endpoints follow the same pattern and belong below SERVER so the initialization order
	 * holds.
	 */
	public static final String updateUserProfile = SERVER + "updateUserProfile";

	/**
	 * Computes the base once for SERVER. It is called only from that field's initializer, so its
	 * result is fixed for the life of the class.
	 */
	private static String server() {
		// getProperty returns the default only when the property is unset. trim() strips spaces
		// around a set value, e.g. " host/ " becomes "host/".
		String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
		// A property set to an empty or all-space string trims to length 0 and falls back to the
		// default, rather than making every address a bare path like "login".
		if (base.length() == 0) {
			base = DEFAULT_SERVER;
		}
		// One slash is added, and only when it is missing, so "host/" stays as is and "host"
		// becomes "host/".
		if (!base.endsWith("/")) {
			base += "/";
		}
		// The result ends in "/" here, so every concatenation above yields the base, a slash, then
		// the name, with no missing separator.
		return base;
	}
}
