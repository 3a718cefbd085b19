/*
 * Turns a JSON response string into a list of UserMessageInfo beans, each of which can carry a
 * nested CreateUserInfo for its author. The one static method reads the top-level "list" array and
 * builds one bean per element, copying only the keys that are present. It adds the bean to the
 * result, and a bad element is either skipped or ends the parse. It keeps no state between calls.
 */
package com.seldator.space.view.expend;

import android.text.TextUtils;

import com.seldator.space.bean.CreateUserInfo;
import com.seldator.space.bean.UserMessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserHome {
	/**
	 * Returns null only when mResult is null or empty. Otherwise it returns a list, which may be
	 * empty. For example, "" gives null, while "{}", "{\"list\":[]}" and text that is not a JSON
	 * object all give an empty list.
	 */
	public static List<UserMessageInfo> getParserUserMessageInfoList(
			String mResult) {
		List<UserMessageInfo> userMessageInfos = null;
		if (!TextUtils.isEmpty(mResult)) {
			userMessageInfos = new ArrayList<UserMessageInfo>();
			try {
				JSONObject json = new JSONObject(mResult);
				// When the "list" key is missing, the method returns the empty list created above,
				// not null.
				if (json.has("list")) {
					JSONArray JSONUserMessageInfo = json.getJSONArray("list");
					int JSONSize = JSONUserMessageInfo.length();
					if (JSONUserMessageInfo == null || JSONSize <= 0) {
						return userMessageInfos;
					}
					for (int i = 0; i < JSONSize; i++) {
						// This call sits outside the inner try, so an element that is not an
						// object is handled by the outer catch and ends the loop. For example,
						// [{"id":1}, 5] yields one item.
						JSONObject obUserMessageInfo = JSONUserMessageInfo
								.getJSONObject(i);
						UserMessageInfo userinfo = new UserMessageInfo();
						// The entry is added only after all its fields are read. If a get call
						// throws, this item is skipped and the loop goes on with the next one.
						try {
						// Every key is optional. A missing key leaves that field at whatever value
						// the new bean already holds.
						if (obUserMessageInfo.has("id")) {
							userinfo.setId(obUserMessageInfo.getInt("id"));
						}
						if (obUserMessageInfo.has("content")) {
							String mContent = obUserMessageInfo
									.getString("content");
							userinfo.setContent(mContent);
						}
						if (obUserMessageInfo.has("createTime")) {
							userinfo.setCreateTime(obUserMessageInfo
									.getLong("createTime"));
						}
						if (obUserMessageInfo.has("spaceName")) {
							String spaceName = obUserMessageInfo
									.getString("spaceName");
							userinfo.setSpaceName(spaceName);
						}
						if (obUserMessageInfo.has("channelName")) {
							String channelName = obUserMessageInfo
									.getString("channelName");
							userinfo.setChannelName(channelName);
						}
						if (obUserMessageInfo.has("likeNum")) {
							userinfo.setLikeNum(obUserMessageInfo
									.getInt("likeNum"));
						}
						if (obUserMessageInfo.has("commentNum")) {
							userinfo.setCommentNum(obUserMessageInfo
									.getInt("commentNum"));
						}
						if (obUserMessageInfo.has("isHot")) {
							userinfo.setIsHot(obUserMessageInfo
									.getBoolean("isHot"));
						}
						if (obUserMessageInfo.has("hadCut")) {
							userinfo.setHadCut(obUserMessageInfo
									.getBoolean("hadCut"));
						}
						if (obUserMessageInfo.has("hadLike")) {
							userinfo.setHadLike(obUserMessageInfo
									.getBoolean("hadLike"));
						}
						if (obUserMessageInfo.has("hadLike")) {
							userinfo.setHadLike(obUserMessageInfo
									.getBoolean("hadLike"));
						}
						// Image entries are copied as strings in array order. An empty "img" array
						// sets an empty list rather than leaving the field unset.
						if (obUserMessageInfo.has("img")) {
							JSONArray JSONer = obUserMessageInfo
									.getJSONArray("img");
							List<String> imgList = new ArrayList<String>();
							if (imgList != null) {
								for (int j = 0; j < JSONer.length(); j++) {
									String img = JSONer.getString(j);
									imgList.add(img);
								}
								userinfo.setImg(imgList);
							}
						}
						// The author object is built the same way, from only the keys it has, and
						// is attached to the bean before the bean is added.
						if (obUserMessageInfo.has("createUserInfo")) {
							JSONObject obCreateUserInfo = obUserMessageInfo
									.getJSONObject("createUserInfo");
							if (obCreateUserInfo != null) {
								CreateUserInfo user = new CreateUserInfo();
								if (obCreateUserInfo.has("userId")) {
									user.setUserId(obCreateUserInfo
											.getInt("userId"));
								}
								if (obCreateUserInfo.has("showName")) {
									String showName = obCreateUserInfo
											.getString("showName");
									user.setShowName(showName);
								}
								if (obCreateUserInfo.has("photo")) {
									String photo = obCreateUserInfo
											.getString("photo");
									user.setPhoto(photo);
								}
								if (obCreateUserInfo.has("imAccount")) {
									String imAccount = obCreateUserInfo
											.getString("imAccount");
									user.setImAccount(imAccount);
								}
								userinfo.setCreateUserInfo(user);
							}
						}
						userMessageInfos.add(userinfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				// Any other parse error stops the loop, and the items collected up to that point
				// are still returned.
				e.printStackTrace();
			}
		}
		return userMessageInfos;
	}
}
