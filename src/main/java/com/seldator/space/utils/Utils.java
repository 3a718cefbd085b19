/*
 * Gathers helpers the app shares: date, money and size formatting, Base64 and URL parameter
 * handling, share and QR-code links, QR bitmap rendering and saving, advert filtering with its
 * banner view, and navigation. Navigation has two entry points that meet in jumpToPage. One is a
 * Recommendation's type and paramId. The other is a URL, which ParseWebUrlToJump first tries as an
 * app link via jumpByAppLink before opening WebLoadUrlActiviy. Share links get id and an app_data
 * value that encodes the same type and id, and jumpByAppLink decodes that value back into a
 * jumpToPage call.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.seldator.space.Urls;
import com.seldator.space.activity.WebLoadUrlActiviy;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.Welfare;
import com.seldator.space.view.ImageCycleView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 * 
 * Money: the server sends amounts in fen (cents); convertMoneyForFloat and converMoney turn them
 * into yuan. Times: the server sends epoch seconds; a value below 100000000000 is taken as seconds,
 * a larger one as milliseconds.
 * 
 * App links: a Recommendation (banner, home row, deep link) names its screen by type, see the
 * TYPE_* constants. A web link names a screen by its "_type" query parameter (with "_id" and
 * "channelid"), the same parameters PostsManager reads; a link carrying "app_data" (Base64 JSON
 * {type, paramId, name, url}, as NashShare reads it) opens the screen that JSON names.
 */
public class Utils {

	/** Recommendation types (Recommendation.getType()). */
	private static final String TYPE_USER = "1";
	private static final String TYPE_CHANNEL = "2";
	private static final String TYPE_MESSAGE = "3";
	private static final String TYPE_URL = "4";
	private static final String TYPE_GOODS = "5";
	private static final String TYPE_GOODS_LIST = "6";
	private static final String TYPE_REDENV_MESSAGE = "7";
	private static final String TYPE_POSTS_MESSAGE = "8";

	/** bannelType of a text advert (it carries a Font); any other value is a picture advert. */
	private static final int BANNEL_TYPE_TEXT = 2;

	/** Share pages are built on the app's server; a share link the server gave wins. */
	public static final String SHARE_BASE = Urls.SERVER + "share";

	/** Request code of the posts link browser (PostsLinkMessage reads its result). */
	private static final int REQUEST_POSTS_URL = 32776;

	/**
	 * Epoch seconds stay below this until far in the future, while epoch milliseconds passed it in
	 * the early 1970s, so one comparison tells them apart.
	 */
	private static final long SECONDS_LIMIT = 100000000000L;

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives (int)
		// 5.0 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	private static long toMillis(long time) {
		// Example: 1500000000 is below the limit and becomes 1500000000000 ms; 1500000000000 is
		// returned as it is.
		return time < SECONDS_LIMIT ? time * 1000L : time;
	}

	/**
	 * 时间显示：刚刚、N分钟前、N小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd
	 * 
	 * @param time
	 *            epoch seconds
	 */
	public static String timeString(long time) {
		long ms = toMillis(time);
		long now = System.currentTimeMillis();
		long diff = now - ms;
		// A time in the future gives a negative diff and also shows as 刚刚.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(ms);
		if (c.get(Calendar.YEAR) == t.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
			// Reached only when the time falls on today's calendar date but at least an hour ago:
			// 3h20m earlier gives 3小时前.
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		int year = c.get(Calendar.YEAR);
		// The year is saved before c moves back one day, so the later same-year test still
		// compares with this year, even on January 1.
		c.add(Calendar.DAY_OF_YEAR, -1);
		if (c.get(Calendar.YEAR) == t.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format(ms, "HH:mm");
		}
		if (year == t.get(Calendar.YEAR)) {
			return format(ms, "MM-dd HH:mm");
		}
		return format(ms, "yyyy-MM-dd");
	}

	private static String format(long ms, String pattern) {
		// A new SimpleDateFormat is made on each call, so callers on different threads share no
		// formatter.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	/**
	 * 保留两位小数
	 */
	public static String fromatTo2(double value) {
		// Locale.US keeps '.' as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * 不保留小数（四舍五入）
	 */
	public static String formatTo0(double value) {
		// %.0f rounds half up: 2.5 gives "3".
		return String.format(Locale.US, "%.0f", value);
	}

	/**
	 * 分转元，两位小数，例如 1999 -> "19.99"
	 */
	public static String converMoney(double cents) {
		return fromatTo2(cents / 100d);
	}

	/**
	 * 分转元
	 */
	public static float convertMoneyForFloat(double cents) {
		return (float) (cents / 100d);
	}

	/**
	 * 按格式显示时间
	 * 
	 * @param time
	 *            epoch seconds or milliseconds
	 */
	public static String converDataString1(long time, String pattern) {
		return format(toMillis(time), pattern);
	}

	/**
	 * 刷新时间显示，MM-dd HH:mm
	 * 
	 * @param time
	 *            milliseconds
	 */
	public static String converDataString2(long time) {
		// Because of toMillis this also accepts epoch seconds.
		return format(toMillis(time), "MM-dd HH:mm");
	}

	/**
	 * 日期和时间，以空格分开："yyyy-MM-dd HH:mm"
	 */
	public static String converDataString3(long time) {
		// Zero or a negative time yields an empty string instead of a 1970 date.
		if (time <= 0) {
			return "";
		}
		return format(toMillis(time), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 文件大小显示
	 */
	public static String sizeString(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024L * 1024) {
			// Example: 1536 bytes gives "1.5KB"; the float division keeps one decimal.
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
		}
		return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
	}

	/**
	 * 当前版本号，取不到时为0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Base64解码为UTF-8字符串（标准或URL安全的字母表）
	 */
	public static String decodeToStringOfBase64(String str) {
		if (str == null) {
			return null;
		}
		// Spaces are turned back into '+', because form decoding of a query turns '+' into a
		// space. The URL-safe alphabet is chosen only when '-' or '_' appears.
		String s = str.trim().replace(' ', '+');
		int flags = Base64.DEFAULT;
		if (s.indexOf('-') >= 0 || s.indexOf('_') >= 0) {
			flags = Base64.URL_SAFE;
		}
		// Base64.decode throws IllegalArgumentException on bad input; jumpByAppLink catches it.
		byte[] bytes = Base64.decode(s, flags);
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	private static String encodeToBase64(String str) {
		try {
			// NO_WRAP keeps the result on one line so it fits in a single query parameter.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
		}
	}

	private static String encode(String value) {
		try {
			// Escapes characters such as '+', '/' and '=' in Base64 values so they survive as one
			// query value.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Adds key=value to the url's query; a key the url already holds is left as it is.
	 */
	private static String appendParam(String url, String key, String value) {
		if (TextUtils.isEmpty(key) || value == null) {
			return url;
		}
		String fragment = "";
		// The fragment is cut off and put back after the new parameter, since anything after '#'
		// is not part of the query.
		int hash = url.indexOf('#');
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		int q = url.indexOf('?');
		if (q >= 0) {
			// A leading '&' lets the first key match the same way as later ones: "id=3" becomes
			// "&id=3", which contains "&id=".
			String query = "&" + url.substring(q + 1);
			if (query.contains("&" + key + "=")) {
				return url + fragment;
			}
		}
		StringBuilder sb = new StringBuilder(url);
		if (q < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		sb.append(key).append('=').append(encode(value));
		return sb.append(fragment).toString();
	}

	/**
	 * Base64 JSON {type, paramId[, name]} as NashShare and Splash read the app_data parameter.
	 */
	private static String appData(String type, int paramId, String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("paramId", paramId);
			// name is written only when given; shareUrl passes none.
			if (!TextUtils.isEmpty(name)) {
				json.put("name", name);
			}
		} catch (Exception e) {
		}
		return encodeToBase64(json.toString());
	}

	private static String shareUrl(String url, String path, String type, int id) {
		// A blank url or the text "null" falls back to SHARE_BASE/path. id goes in before
		// app_data, and either one is skipped if the url already holds it.
		String base = TextUtils.isEmpty(url) || "null".equals(url) ? SHARE_BASE + "/" + path : url;
		base = appendParam(base, "id", String.valueOf(id));
		return appendParam(base, "app_data", appData(type, id, null));
	}

	/** 分享动态的链接 */
	public static String shareForTimeMessage(String url, int id) {
		return shareUrl(url, "message", TYPE_MESSAGE, id);
	}

	/** 分享帖子的链接 */
	public static String shareForPostTimeMessage(String url, int id) {
		return shareUrl(url, "posts", TYPE_POSTS_MESSAGE, id);
	}

	/** 分享红包动态的链接 */
	public static String shareForRedEnvTimeMessage(String url, int id) {
		return shareUrl(url, "redenvelope", TYPE_REDENV_MESSAGE, id);
	}

	/** 分享商品分类的链接 */
	public static String shareForGoodsList(String url, int id) {
		return shareUrl(url, "goodslist", TYPE_GOODS_LIST, id);
	}

	/** 分享商品的链接 */
	public static String shareForGoodsDetail(String url, int id) {
		return shareUrl(url, "goods", TYPE_GOODS, id);
	}

	/** 分享下载/打开应用的链接（邀请） */
	public static String shareForStartApk(String url) {
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			return SHARE_BASE + "/app";
		}
		return url;
	}

	/**
	 * 二维码内容：链接加上 _type=param（扫码时据此识别），app不为空时加上 app=app
	 */
	public static String encodeScanCodeUrl(String url, String param, String app) {
		// appendParam leaves a _type or app the url already has untouched.
		String ret = TextUtils.isEmpty(url) ? SHARE_BASE + "/app" : url;
		ret = appendParam(ret, "_type", param);
		if (!TextUtils.isEmpty(app)) {
			ret = appendParam(ret, "app", app);
		}
		return ret;
	}

	/**
	 * 生成二维码，400x400
	 */
	public static Bitmap qr_code(String content, BarcodeFormat format) throws WriterException {
		return qr_code(content, 400, 400, format);
	}

	/**
	 * 生成二维码
	 */
	public static Bitmap qr_code(String content, int width, int height, BarcodeFormat format)
			throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// MARGIN 1 keeps the quiet zone around the code narrow.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are sized from the matrix, not from the requested width and height, and filled in
		// row-major order.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 保存图片为 dir/name.png，返回路径；保存失败返回""
	 */
	public static String saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		if (bitmap == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
			return "";
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return "";
		}
		// A name already ending in ".png" is not extended: "code" and "code.png" both give
		// code.png.
		File file = new File(folder, name.endsWith(".png") ? name : name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		boolean ok;
		try {
			// A failed compress gives ""; an IOException from opening, flushing or closing goes to
			// the caller.
			ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return ok ? file.getAbsolutePath() : "";
	}

	/**
	 * 通知相册刷新
	 */
	public static void notifyAlbumRefresh(Context context, File file) {
		if (context == null || file == null) {
			return;
		}
		// The application context is passed because the scan runs asynchronously after this
		// returns.
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[] { file.getAbsolutePath() }, null, null);
	}

	/**
	 * 有图片的广告
	 */
	public static List<Recommendation> filterPicForAdver(List<Recommendation> list) {
		List<Recommendation> ret = new ArrayList<Recommendation>();
		if (list == null) {
			return ret;
		}
		for (Recommendation r : list) {
			// Picture adverts need a background and must not count as text; a Recommendation with
			// neither Font nor background lands in neither list.
			if (r != null && !isTextAdver(r) && !TextUtils.isEmpty(r.getBackground())) {
				ret.add(r);
			}
		}
		return ret;
	}

	/**
	 * 文字广告（带Font）
	 */
	public static List<Recommendation> filterTxtForAdver(List<Recommendation> list) {
		List<Recommendation> ret = new ArrayList<Recommendation>();
		if (list == null) {
			return ret;
		}
		for (Recommendation r : list) {
			if (r != null && isTextAdver(r)) {
				ret.add(r);
			}
		}
		return ret;
	}

	private static boolean isTextAdver(Recommendation r) {
		// A Font is required. With it, either bannelType 2 or a missing background makes a text
		// advert, so a Font plus a background with another bannelType is a picture advert.
		return r.getFont() != null
				&& (r.getBannelType() == BANNEL_TYPE_TEXT || TextUtils.isEmpty(r.getBackground()));
	}

	/**
	 * 广告条：图片轮播，点击打开对应页面。oldView 是之前这里生成的广告条时重用它。
	 */
	public static View createAdverView(Context context, View oldView, List<Recommendation> list) {
		AdverView view = oldView instanceof AdverView ? (AdverView) oldView : new AdverView(context);
		final List<Recommendation> items = list == null ? new ArrayList<Recommendation>()
				: new ArrayList<Recommendation>(list);
		ArrayList<String> urls = new ArrayList<String>();
		for (Recommendation r : items) {
			urls.add(r.getBackground());
		}
		view.setImageResources(urls, new ImageCycleView.ImageCycleViewListener() {
			@Override
			public void displayImage(String imageURL, ImageView imageView) {
				Env.setAdverIcon(imageView, imageURL);
			}

			@Override
			public void onImageClick(int position, View imageView) {
				// The click uses the image view's own context, so the page opens from wherever the
				// banner is shown.
				openCustomActivity(imageView.getContext(), items.get(position));
			}
		});
		view.pushImageCycle();
		return view;
	}

	/**
	 * 打开推荐项对应的页面
	 */
	public static void openCustomActivity(Context context, Recommendation recommendation) {
		if (context == null || recommendation == null) {
			return;
		}
		// The Recommendation's name becomes the browser title or the goods list name.
		jumpToPage(context, recommendation.getType(), recommendation.getParamId(),
				recommendation.getUrl(), recommendation.getName());
	}

	/**
	 * 按类型打开页面（见 TYPE_*）；没有对应类型但有链接时打开链接
	 */
	public static void jumpToPage(Context context, String type, int paramId, String url, String name) {
		if (context == null) {
			return;
		}
		String t = type == null ? "" : type.trim();
		// TYPE_URL, or a url with no usable id, opens the url with the post-link button shown; an
		// id of zero or less with no url does nothing.
		if (TYPE_URL.equals(t) || (paramId <= 0 && !TextUtils.isEmpty(url))) {
			if (!TextUtils.isEmpty(url)) {
				openUrl(context, url, name == null ? "" : name, true);
			}
			return;
		}
		if (paramId <= 0) {
			return;
		}
		// Example: type "5" with paramId 12 opens goods detail 12; an unknown type such as "9"
		// opens url if one is given.
		if (TYPE_USER.equals(t)) {
			PostsManager.openSingleUserDetail(context, paramId);
		} else if (TYPE_CHANNEL.equals(t)) {
			PostsManager.openChannelSpaceInfo(context, paramId);
		} else if (TYPE_MESSAGE.equals(t)) {
			PostsManager.openTimelineDetail(context, paramId);
		} else if (TYPE_GOODS.equals(t)) {
			PostsManager.openGoodsDetail(context, paramId);
		} else if (TYPE_GOODS_LIST.equals(t)) {
			// The goods list screen takes a Welfare, so one is built from the id and name.
			Welfare welfare = new Welfare();
			welfare.setId(paramId);
			welfare.setName(name == null ? "" : name);
			PostsManager.openWelfareList(context, welfare);
		} else if (TYPE_REDENV_MESSAGE.equals(t)) {
			PostsManager.openRedEnvelopeDetail(context, paramId);
		} else if (TYPE_POSTS_MESSAGE.equals(t)) {
			PostsManager.openPostsDetail(context, paramId);
		} else if (!TextUtils.isEmpty(url)) {
			openUrl(context, url, name == null ? "" : name, true);
		}
	}

	/**
	 * 打开链接（应用内链接打开对应页面，其余在应用内浏览器打开）
	 */
	public static void openUrl(Context context, String url) {
		openUrl(context, url, "", false);
	}

	public static void openUrl(Context context, String url, String title) {
		openUrl(context, url, title, false);
	}

	/**
	 * @param isshow
	 *            whether the browser shows its "post this link" button
	 */
	public static void openUrl(Context context, String url, String title, boolean isshow) {
		// openWeb is true, so a link that is not an app link always opens in the in-app browser.
		ParseWebUrlToJump(context, url, title, isshow, true);
	}

	/**
	 * 为发帖打开链接：浏览器返回后 PostsLinkMessage 按 REQUEST_POSTS_URL 读取结果
	 */
	public static void openUrlForPosts(Context context, String url, String title) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		String link = url.trim();
		if (!PostsManager.isContainHttpValid(link)) {
			link = "http://" + link;
		}
		Intent intent = webIntent(context, link, title, true);
		// Only an Activity can receive a result; from another context the browser opens without
		// one.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_POSTS_URL);
		} else {
			context.startActivity(intent);
		}
	}

	private static Intent webIntent(Context context, String url, String title, boolean isshow) {
		Intent intent = new Intent(context, WebLoadUrlActiviy.class);
		intent.putExtra("URL", url);
		intent.putExtra("text", title == null ? "" : title);
		intent.putExtra("isshow", isshow);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * 解析链接，是应用内页面时直接打开。
	 * 
	 * @param title
	 *            title for the page (browser title, name of a goods list)
	 * @param isshow
	 *            passed to the browser when it opens the link
	 * @param openWeb
	 *            open any other link in the in-app browser
	 * @return true when a screen was opened for the link
	 */
	public static boolean ParseWebUrlToJump(Context context, String url, String title,
			boolean isshow, boolean openWeb) {
		if (context == null || TextUtils.isEmpty(url)) {
			return false;
		}
		// App links take priority over the browser: a link with _type=posts and _id=9 opens posts
		// detail 9.
		if (jumpByAppLink(context, url, title)) {
			return true;
		}
		if (openWeb) {
			context.startActivity(webIntent(context, url, title, isshow));
			return true;
		}
		return false;
	}

	private static int intParam(String url, String key) {
		try {
			// A missing or non-numeric parameter, such as "abc", gives 0.
			return Integer.parseInt(PostsManager.getMyUriParameter(url, key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The Recommendation type (TYPE_*) of a screen that an app link's "_type" names with an id. */
	private static String linkType(String action) {
		if ("commodity".equalsIgnoreCase(action)) {
			return TYPE_GOODS;
		} else if ("commodityType".equalsIgnoreCase(action)) {
			return TYPE_GOODS_LIST;
		} else if ("message".equalsIgnoreCase(action) || "timeline".equalsIgnoreCase(action)) {
			return TYPE_MESSAGE;
		} else if ("posts".equalsIgnoreCase(action)) {
			return TYPE_POSTS_MESSAGE;
		} else if ("redEnvelope".equalsIgnoreCase(action)) {
			return TYPE_REDENV_MESSAGE;
		} else if ("user".equalsIgnoreCase(action)) {
			return TYPE_USER;
		} else if ("channel".equalsIgnoreCase(action)) {
			return TYPE_CHANNEL;
		}
		// Returns null for actions that name no id-based screen, including the fixed screens that
		// jumpByAppLink handles first.
		return null;
	}

	private static boolean jumpByAppLink(Context context, String url, String title) {
		String action = PostsManager.getMyUriParameter(url, "_type");
		int id = intParam(url, "_id");
		int channelid = intParam(url, "channelid");
		// Screens that need no id are tried first; the send screens receive channelid as given,
		// which may be 0.
		if ("recommendHome".equalsIgnoreCase(action)) {
			PostsManager.openRecommendHome(context);
			return true;
		} else if ("channelList".equalsIgnoreCase(action)) {
			PostsManager.openChannelHome(context);
			return true;
		} else if ("newestHome".equalsIgnoreCase(action)) {
			PostsManager.openNewestHome(context);
			return true;
		} else if ("welfareHome".equalsIgnoreCase(action)) {
			PostsManager.openWelfareHome(context);
			return true;
		} else if ("sendTimeLine".equalsIgnoreCase(action)) {
			PostsManager.openSendTimeLine(context, channelid);
			return true;
		} else if ("sendPosts".equalsIgnoreCase(action)) {
			PostsManager.openSendPosts(context, channelid);
			return true;
		} else if ("sendRedEnvelope".equalsIgnoreCase(action)) {
			PostsManager.openSendRedEnvelope(context, channelid);
			return true;
		}
		String screen = linkType(action);
		// A channel link may name its channel by channelid instead of _id.
		int screenId = TYPE_CHANNEL.equals(screen) && id <= 0 ? channelid : id;
		if (screen != null && screenId > 0) {
			// url is passed as null, so jumpToPage can only open a screen and never loops back
			// into openUrl.
			jumpToPage(context, screen, screenId, null, title);
			return true;
		}
		String appData = PostsManager.getMyUriParameter(url, "app_data");
		if (!TextUtils.isEmpty(appData)) {
			try {
				JSONObject json = new JSONObject(decodeToStringOfBase64(appData));
				String type = json.optString("type", "").trim();
				int paramId = json.optInt("paramId", 0);
				// type must be one digit from 1 to 8 other than TYPE_URL, with a positive paramId:
				// {"type":"5","paramId":12} opens goods 12.
				if (!TextUtils.isEmpty(type) && type.matches("[1-8]") && paramId > 0
						&& !TYPE_URL.equals(type)) {
					jumpToPage(context, type, paramId, null, json.optString("name", ""));
					return true;
				}
			} catch (Exception e) {
			}
		}
		// Reached when neither _type nor app_data names a screen; the caller then decides whether
		// to open the browser.
		return false;
	}

	/**
	 * 广告条：宽高比3:1的 ImageCycleView。It stands still on the page the user swipes to.
	 */
	static class AdverView extends ImageCycleView {
		AdverView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A zero width, which an unspecified measure spec can carry, falls back to the screen
			// width.
			if (width == 0) {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			// Height is a third of the width: 1080 gives 360, and both are passed on as EXACTLY.
			int height = width / 3;
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
