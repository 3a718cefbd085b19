/*
 * Turns a deep-link launch into a Recommendation. init checks that the activity was opened with a
 * VIEW intent, takes the app_data query parameter from its URI, Base64-decodes it through Utils,
 * parses the JSON and hands the mapped object to the listener. A wrong action, a missing parameter
 * and any exception thrown along the way each end in onFailed with a message. onStop clears the
 * intent's URI, so a later init on the same activity reports a failure instead of delivering the
 * same data again.
 */
package com.seldator.space.mysdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seldator.space.bean.Recommendation;
import com.seldator.space.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NashShare {
	/**
	 * 
	 * init():通过deeplink打开app解析
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void init(Activity activity, NSInappDataListener listener) {
		try {
			// 在intent里拿到的消息
			Intent mIntent = activity.getIntent();
			// 检查action是否是ACTION_VIEW
			String action = mIntent.getAction();
			// Only ACTION_VIEW launches carry deep-link data; any other action goes straight to
			// onFailed.
			if (Intent.ACTION_VIEW.equals(action)) {
				// 取出由intent传过来的包含json字符串的uri
				Uri uri = mIntent.getData();
				// A missing URI and an empty app_data parameter both report the same message.
				if (uri == null || TextUtils.isEmpty(uri.getQueryParameter("app_data"))) {
					if (null != listener) {
						listener.onFailed("Intent.getData() == null");
					}
				} else {
					String name = uri.getQueryParameter("app_data");
					// Base64的解码过程
					String decodeStr = Utils.decodeToStringOfBase64(name);
						// Malformed JSON throws JSONException here, and the outer catch turns it
						// into onFailed.
						JSONObject param = new JSONObject(new String(decodeStr)
								.toString());
						// 解析json并回调结果
						if (null != listener) {
							// parserJson can return null, and in that case the listener receives
							// null through this callback rather than a call to onFailed.
							listener.onInappDataReturned(parserJson(param));
						}
				}
			} else {
				if (null != listener) {
					listener.onFailed("mIntent.getAction() != Intent.ACTION_VIEW");
				}
			}
		} catch (Exception e) {
			// Catches everything from decoding, parsing and the listener's own success callback,
			// so an exception thrown inside onInappDataReturned also reaches onFailed.
			if (null != listener) {
				listener.onFailed(e.toString());
			}
		}
	}

	/**
	 * 
	 * onStop():清空intent中的uri，避免init()重复解析
	 * 
	 * @param activity
	 */
	public static void onStop(Activity activity) {
		Intent mIntent = activity.getIntent();
		// 检查action是否是ACTION_VIEW
		String action = mIntent.getAction();
		// Data is cleared only for VIEW intents; afterwards init finds a null URI and reports a
		// failure.
		if (Intent.ACTION_VIEW.equals(action)) {
			mIntent.setData(null);
		}
	}

	/**
	 * 
	 * parserJson():解析json
	 * 
	 * @param params
	 * @return rec 返回带有信息的实体类
	 * @throws JSONException
	 */
	private static Recommendation parserJson(JSONObject params)
			throws JSONException {
		// type and paramId are required, because getString and getInt throw JSONException when a
		// key is missing; name and url are optional. Returns null when type is empty or paramId is
		// not positive, e.g. {"type":"a","paramId":0}.
		if (params != null) {
			Recommendation rec = new Recommendation();
			String type = params.getString("type");
			rec.setType(type);
			final int paramId = params.getInt("paramId");
			rec.setParamId(paramId);
			if (params.has("name")) {
				final String name = params.getString("name");
				rec.setName(name);
			}
			if (params.has("url")) {
				final String url = params.getString("url");
				rec.setUrl(url);
			}
			// 判断解析出来的rec是否成功
			if (TextUtils.isEmpty(rec.getType())
					|| rec.getParamId() <= 0) {
				return null;
			} else {
				return rec;
			}
		} else {
			return null;
		}

	}

	/**
	 * 
	 * parserJson1():解析json（类型固定为100，参数取自para）
	 * 
	 * @param params
	 * @return rec 返回带有信息的实体类
	 * @throws JSONException
	 */
	private static Recommendation parserJson1(JSONObject params)
			throws JSONException {
		// Variant for payloads keyed "para". type is always "100", so null comes only from a
		// non-positive para or a null object.
		if (params != null) {
			Recommendation rec = new Recommendation();
			// 创建解析出来的类型
			String type = "100";
			rec.setType(type);
			final int paramId = params.getInt("para");
			rec.setParamId(paramId);
			if (params.has("name")) {
				final String name = params.getString("name");
				rec.setName(name);
			}
			if (params.has("url")) {
				final String url = params.getString("url");
				rec.setUrl(url);
			}
			// 判断解析出来的rec是否成功
			if (TextUtils.isEmpty(rec.getType())
					|| rec.getParamId() <= 0) {
				return null;
			} else {
				return rec;
			}
		} else {
			return null;
		}

	}
}
