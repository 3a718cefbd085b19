/*
 * Holds process-wide device, screen and app details in static fields that init(Activity) fills and
 * that getUrlTail, the white-list check and the image helpers reuse. init should run first: it
 * sets density and screen size, the package version, the channel string read from the from.txt
 * asset, and the shared DisplayImageOptions that the two-argument and listener setIcon overloads
 * pass to ImageLoader. The remaining methods are standalone helpers for per-URL user agents,
 * device ids, package signature hashes, the soft keyboard, the clipboard and opening a URL in a
 * viewer app.
 */
package com.seldator.space.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldator.space.R;
import com.seldator.space.view.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Env
 */
public class Env {
	private static final String TAG = "ENV";
	public static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static final SimpleDateFormat YYYYMMDDHHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static final SimpleDateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			
	/**
	 * Placeholder density until init, getScreenWidth, getScreenHeight or getDensity stores the
	 * measured value.
	 */
	public static float density = 1f;
	public static float density1 = 0.6f;
	/**
	 * Both sides stay 1 until the display is measured; getUrlTail reports them in its screen
	 * parameter.
	 */
	public static int screenWidth = 1;
	public static int screenHeight = 1;
	public static final Hashtable<String, String> UA_LIST = new Hashtable<String, String>();
	/**
	 * Host suffixes checked by isWhiteList; init clears it and refills it with two entries.
	 */
	public static final Vector<String> WHITE_LIST = new Vector<String>();

	/**
	 * Channel tag sent as the from parameter of getUrlTail; init reads it from the from.txt asset
	 * and falls back to "1" when that read fails.
	 */
	private static String from = "1";

	/**
	 * These stay empty or zero until init runs.
	 */
	public static String imei = "";
	public static String deviceName = "";
	public static String sdkVersion = "";
	public static String releaseVersion = "";
	public static int versionCode = 0;
	public static String versionName = "";

	/**
	 * Should run before getUrlTail and the setIcon overloads that rely on the shared options
	 * field.
	 */
	public static final void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager pm = activity.getPackageManager();
		
		imei = tm.getDeviceId();
		deviceName = android.os.Build.MODEL;
		sdkVersion = android.os.Build.VERSION.SDK;
		releaseVersion = android.os.Build.VERSION.RELEASE;
		
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			pm.getApplicationInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if (WHITE_LIST != null) {
			// Clearing first keeps repeated init calls from adding duplicate entries.
			WHITE_LIST.clear();
			WHITE_LIST.add("partner-one.example");
			WHITE_LIST.add("partner-two.example");
		}
		
		try {
			AssetManager assetManager = activity.getAssets();
			InputStream in = assetManager.open("from.txt");
			// available() is taken as the whole asset length, and the raw bytes become the channel
			// string in the platform default charset.
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			from = new String(bytes);
		} catch (Exception e) {
			from = "1";
		} 
		
		// Shared options: memory and disk caching, a gray color as the placeholder, empty-URI and
		// failure image, and exact scaling.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.color.textcolor_gray)
		.showImageForEmptyUri(R.color.textcolor_gray)
		.showImageOnFail(R.color.textcolor_gray)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	
	/**
	 * Re-measures the display and, as a side effect, refreshes density, screenWidth and
	 * screenHeight, which later getUrlTail calls use.
	 */
	public static final int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return screenWidth;
	}
	
	public static final int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return screenHeight;
	}
	
	/**
	 * Refreshes only density, leaving the stored screen size untouched.
	 */
	public static final float getDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		return density;
	}
	
	public static void setUa(String url, String ua) {
		if (url != null) {
			String test = url.toLowerCase();
			if (! test.startsWith("http://")) {
				test = "http://" + test;
			}
			if (ua != null && !"".equals(ua)) {
				UA_LIST.put(test, ua);
			} else {
				UA_LIST.remove(test);
			}
		}
	}
	
	public static String getUa(String url) {
		try {
			String test = url.toLowerCase();
			for (Enumeration<String> e = UA_LIST.keys();e.hasMoreElements();) {
				String cur = e.nextElement();
				if (test.startsWith(cur)) {
					return UA_LIST.get(cur);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * True when the url's host equals a listed entry or ends with "." plus that entry. For
	 * example, "m.shop.test" matches a listed "shop.test" but "myshop.test" does not. A null url
	 * or a host that can't be parsed gives false.
	 */
	public static boolean isWhiteList(String url) {
		boolean rv = false;
		if (url != null) {
			String host = getHost(url);
			if (host != null) {
				for (int i = 0;i < WHITE_LIST.size();i++) {
					String ss = WHITE_LIST.elementAt(i).toLowerCase(Locale.US);
					if (host.equals(ss) || host.endsWith("." + ss)) {
						return true;
					}
				}
			}
		}
		return rv;
	}
	
	private static String getHost(String url) {
		String test = url.trim();
		if (test.indexOf("://") < 0) {
			test = "http://" + test;
		}
		String host = Uri.parse(test).getHost();
		return host == null ? null : host.toLowerCase(Locale.US);
	}
	
	
	/**
	 * Builds a query tail of idtype, aid, from, vercode, ver, model and screen for appending to
	 * request URLs.
	 */
	public static final String getUrlTail(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager pm = context.getPackageManager();
		StringBuffer sb = new StringBuffer();
		// idtype 3 marks the telephony device id; 4 marks the Wi-Fi MAC fallback, which is used
		// when that id is empty.
		String idtype = "3";
		String aid = tm.getDeviceId();
		if (TextUtils.isEmpty(aid)) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			aid = wi.getMacAddress();
			idtype = "4";
			// Removes every occurrence of the first character that is not a letter, digit or
			// comma, then stops. "aa:bb:cc" becomes "aabbcc", but a second kind of separator would
			// remain.
			if (! TextUtils.isEmpty(aid)) {
				int length = aid.length();
				for (int i = 0;i < length;i++) {
					String ss = String.valueOf(aid.charAt(i));
					if (!match(ss)) {
						aid = aid.replace(ss, "");
						break;
					}
				}
			}
		}
		String vercode = "";
		String vername = "";
		String model = "[Android]" + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			vercode = pi.versionCode + "";
			vername = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		sb.append("idtype=").append(idtype)
		.append("&aid=").append(aid)
		.append("&from=").append(from)
		.append("&vercode=").append(versionCode);
		// Only ver and model are URL-encoded; if encoding throws, the tail goes on without the
		// remaining encoded parts.
		try {
			sb.append("&ver=").append(URLEncoder.encode(vername, "UTF-8"))
			.append("&model=").append(URLEncoder.encode(model, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Width, height and density from the static fields, e.g. "1080,1920,3.0" after init on
		// such a display.
		sb.append("&screen=").append(screenWidth + "," + screenHeight + "," + density);
		return sb.toString();
	}
	
	/**
	 * Tests one character against a single-character class; the commas inside the brackets make a
	 * comma count as a match too. A pattern error leaves the default of true.
	 */
	private static boolean match(String chars) {
		boolean rv = true;
		try {
			Pattern p = Pattern.compile("[a-z,A-Z,0-9]");
			Matcher m = p.matcher(chars);
			rv = m.matches();
		} catch (Exception e) {
		}
		return rv;
	}
	
	/**
	 * Concatenates the hex form of each signature of the named package and returns the MD5 of that
	 * string through Md5Util. Any failure, such as an unknown package, returns an empty string.
	 */
	public static final String getSignature(Context context, String pkgname) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					pkgname, PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			StringBuffer sb = new StringBuffer();
			for (Signature signature : signatures) {
				sb.append(signature.toCharsString());
			}
			String ss = sb.toString();
			return Md5Util.getMD5(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Parses the bytes as an X.509 certificate and prints its public key and serial number to
	 * standard output; only CertificateException is caught.
	 */
	public static final void parseSignature(byte[] signature) {
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = cert.getPublicKey().toString();
			String signNumber = cert.getSerialNumber().toString();
			System.out.println("pubKey:" + pubKey);
			System.out.println("signNumber:" + signNumber);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the MD5 from getSignature with the expected value. releaseSign must be non-null,
	 * and an unknown package yields "", which matches only an empty expected value.
	 */
	public static final boolean isReleased(Context context, String pkgname,
			String releaseSign) {
		String signature = getSignature(context, pkgname);
		System.out.println("signature = " + signature);
		return releaseSign.equals(signature);
	}
	
	/**
	 * With combom false, returns the cleaned MAC when one is present and otherwise the telephony
	 * id. With combom true, returns "mac,id", e.g. "aabbcc,123". The MAC is cleaned the same way
	 * as in getUrlTail.
	 */
	public static final String getDeviceID(Context context, boolean combom) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String mac = wi.getMacAddress();
		
		if (!TextUtils.isEmpty(mac)) {
			int length = mac.length();
			for (int i = 0; i < length; i++) {
				String ss = String.valueOf(mac.charAt(i));
				if (!match(ss)) {
					mac = mac.replace(ss, "");
					break;
				}
			}
		}
		// This local shadows the static imei field, which stays unchanged.
		String imei = "";
		if (combom || TextUtils.isEmpty(mac)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		if (!combom) {
			if (!TextUtils.isEmpty(mac)) {
				imei = mac;
			}
		} else {
			imei = mac + "," + imei;
		}
		return imei;
	}

	public static final String getDeviceID(Context context) {
		return getDeviceID(context, false);
	}
	
	/**
	 * peekDecorView returns null when the window has no decor view yet, and then nothing is
	 * hidden.
	 */
	public static final void closeSoftKeyboard(Activity activity) {
		View decorView = activity.getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
	
	/**
	 * The context is not used; each call returns a fresh random UUID.
	 */
	public static String UUID(Context context) {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Built by init and null until then.
	 */
	protected static DisplayImageOptions options;
	
	public static void setIcon(ImageView icon, String url) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			ImageLoader.getInstance().displayImage(url, icon, options, new AnimateFirstDisplayListener());
		}
	}
	
	/**
	 * Builds per-call options that use defaultRes as the placeholder, empty-URI and failure image.
	 */
	public static void setIcon(ImageView icon, String url, int defaultRes, ImageLoadingListener loadinglistener) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.showStubImage(defaultRes)
					.showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
			ImageLoader.getInstance().displayImage(url, icon, options, loadinglistener);
		}
	}
	
	public static void setIcon(ImageView icon, String url, ImageLoadingListener loadinglistener) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			ImageLoader.getInstance().displayImage(url, icon, options, loadinglistener);
		}
	}
	
	public static void setIcon(ImageView icon, String url, int stubRes, int emptyRest, int failRes, int rounded) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(stubRes)
		.showImageForEmptyUri(emptyRest)
		.showImageOnFail(failRes)
		.displayer(new RoundedBitmapDisplayer(rounded))
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		ImageLoader.getInstance().displayImage(url, icon, options,new AnimateFirstDisplayListener());
	}
	
	/**
	 * Uses one resource for all three states and a radius of 0.
	 */
	public static void setIcon(ImageView icon, String url, int defaultRes) {
		setIcon(icon, url, defaultRes, defaultRes, defaultRes, 0);
	}
	
	public static void setAdverIcon(ImageView icon, String url) {
		setAdverIcon(icon, url, 0);
	}
	
	/**
	 * Uses the advert placeholder drawable for all three states.
	 */
	public static void setAdverIcon(ImageView icon, String url, int rounded) {
		setIcon(icon, url, R.drawable.def_adver, R.drawable.def_adver, R.drawable.def_adver, rounded);
	}
	
	public static void setPicIcon(ImageView icon, String url) {
		setPicIcon(icon, url, 0);
	}
	
	/**
	 * Uses the picture placeholder drawable for all three states.
	 */
	public static void setPicIcon(ImageView icon, String url, int rounded) {
		setIcon(icon, url, R.drawable.def_pic_icon, R.drawable.def_pic_icon, R.drawable.def_pic_icon, rounded);
	}
	
	public static void setIcon(ImageView icon, String url, int defaultRes, int rounded) {
		setIcon(icon, 
				url, 
				defaultRes, 
				defaultRes, 
				defaultRes, 
				rounded);
	}
	
	/**头像**/
	public static void setIconHead(ImageView icon, String url) {
		setIconHead(icon, url, 0);
	}
	
	public static void setIconHead(ImageView icon, String url, int rounded) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			setIcon(icon, url, R.drawable.def_head_icon, R.drawable.def_head_icon, R.drawable.def_head_icon, rounded);
		}
	}
	
	public static void setIconChannel(ImageView icon, String url, int rounded) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			// Delegates to setPicIcon, so channel icons get the picture placeholder.
			setPicIcon(icon, url, rounded);
		}
	}
	
	public static void setIconChannel(ImageView icon, String url) {
		if (url != null && url.toLowerCase().startsWith("http://")) {
			setIconChannel(icon, url, 0);
		}
	}
	
	/**   会员卡    **/
	public static void setIconMemberCard(ImageView icon, String url, int defaultRes, int round) {
		// A non-positive defaultRes falls back to the member card drawable.
		if (url != null && url.toLowerCase().startsWith("http://")) {			
			setIcon(icon, url, defaultRes <= 0 ? R.drawable.def_member_card : defaultRes, round);
		}
	}
	
	public static void setIconLevelMemberCard(ImageView icon, String url) {
		if (url != null && url.toLowerCase().startsWith("http://")) {			
			// Passes 0 as the resource for every state and 0 as the radius.
			setIcon(icon, url, 0, 0);
		}
	}
	
	/** 复制文本   ***/
	public static void copyText(Context context, String msg) {
		try {
			if (msg == null) {
				// A null message is copied as an empty string.
				msg = "";
			}
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// ClipData is used above API 11; older platforms use setText.
			if (Build.VERSION.SDK_INT > 11) {
				ClipData clip = ClipData.newPlainText("", msg);
				cmb.setPrimaryClip(clip);
			} else {
				cmb.setText(msg);
			}
			// Reached only on success; any exception is swallowed with no toast.
			Toast.makeText(context, R.string.copyscuess, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts an implicit VIEW intent. If no app handles the URI, startActivity throws, and this
	 * method does not catch it.
	 */
	public static final void openUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}
}
