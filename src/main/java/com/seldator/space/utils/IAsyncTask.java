/*
 * Callback pair that FakeAsyncTask reports its outcome to.
 */
package com.seldator.space.utils;

import org.json.JSONObject;

public interface IAsyncTask {
	public void onSuccess(JSONObject jo);
	public void onError(boolean cancel, String errMsg, JSONObject jo);
}
