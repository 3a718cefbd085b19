package com.seldator.space;

import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 常量
 */
public class Const {

	/** Time format of the charge records, e.g. "2016-03-08 14:05": Env's shared formatter. */
	public static final SimpleDateFormat yyyymmddHHMM = Env.YYYYMMDDHHMM;

	private static final SimpleDateFormat UPLOAD_DAY = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

	private static final Random RANDOM = new Random();

	/**
	 * Private key (PKCS8, Base64) that signs Alipay orders. No key ships with the code: sign it with
	 * the merchant's own key.
	 */
	public static final String RSA_PRIVATE = "";

	/** 举报、删除原因，可多选 */
	public static final String[] DEL_REASON = { "色情低俗", "广告骚扰", "政治敏感", "谣言欺诈", "违法信息", "人身攻击", "其他原因" };

	/**
	 * 表情：[关键字, 图片名]，图片为 assets/smiles/&lt;图片名&gt;.png。文字中以 "[关键字]" 表示。
	 * The smiley panels show two pages of 20, so there are at least 40 rows.
	 */
	public static final String[][] SMILES = {
		{ "微笑", "smiley_0" }, { "撇嘴", "smiley_1" }, { "色", "smiley_2" }, { "发呆", "smiley_3" },
		{ "得意", "smiley_4" }, { "流泪", "smiley_5" }, { "害羞", "smiley_6" }, { "闭嘴", "smiley_7" },
		{ "睡", "smiley_8" }, { "大哭", "smiley_9" }, { "尴尬", "smiley_10" }, { "发怒", "smiley_11" },
		{ "调皮", "smiley_12" }, { "呲牙", "smiley_13" }, { "惊讶", "smiley_14" }, { "难过", "smiley_15" },
		{ "酷", "smiley_16" }, { "冷汗", "smiley_17" }, { "抓狂", "smiley_18" }, { "吐", "smiley_19" },
		{ "偷笑", "smiley_20" }, { "可爱", "smiley_21" }, { "白眼", "smiley_22" }, { "傲慢", "smiley_23" },
		{ "饥饿", "smiley_24" }, { "困", "smiley_25" }, { "惊恐", "smiley_26" }, { "流汗", "smiley_27" },
		{ "憨笑", "smiley_28" }, { "悠闲", "smiley_29" }, { "奋斗", "smiley_30" }, { "咒骂", "smiley_31" },
		{ "疑问", "smiley_32" }, { "嘘", "smiley_33" }, { "晕", "smiley_34" }, { "衰", "smiley_35" },
		{ "敲打", "smiley_36" }, { "再见", "smiley_37" }, { "擦汗", "smiley_38" }, { "鼓掌", "smiley_39" } };

	/**
	 * Save path (UpYun "save-key") of a file that user uploads:
	 * "/&lt;userId&gt;/yyyy/MM/dd/&lt;millis&gt;_&lt;random&gt;&lt;ext&gt;", e.g. "/12/2016/03/08/1457416800000_4821.jpg".
	 * ext includes its dot. Without a user profile the id part is 0.
	 */
	public static String getUploadPath(User user, String ext) {
		int userId = 0;
		if (user != null && user.getUserProfile() != null) {
			userId = user.getUserProfile().getUserId();
		}
		long now = System.currentTimeMillis();
		String day;
		synchronized (UPLOAD_DAY) {
			day = UPLOAD_DAY.format(new Date(now));
		}
		int rand = 1000 + RANDOM.nextInt(9000);
		return "/" + userId + "/" + day + "/" + now + "_" + rand + (ext == null ? "" : ext);
	}
}
