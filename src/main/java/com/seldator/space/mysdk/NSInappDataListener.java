/*
 * Callbacks that NashShare.init uses to report either a parsed Recommendation or a failure
 * message.
 */
package com.seldator.space.mysdk;

import com.seldator.space.bean.Recommendation;

public interface NSInappDataListener {
	/**
	 * 
	 * onInappDataReturned():解析json成功后触发的方法
	 * 
	 * @param rec
	 *            解析后json生成的recommendation对象
	 */
	public void onInappDataReturned(final Recommendation rec);

	/**
	 * 
	 * onFailed():解析json失败后触发的方法
	 * 
	 * @param failMsg
	 */
	public void onFailed(final String failMsg);
}
