package com.seldator.space.view.expend;

/**
 * [描述]:按钮点击事件监听对象.
 * 
 */
public interface OnBtnClickL {
	/** 当用户点击按钮时 */
	void onBtnClick();
}
