/*
 * Maps each item and its position to a view type and layout id.
 */
package com.seldator.space.thirdparty.adapter;

public interface MultiItemTypeSupport<T> {
	int getViewTypeCount();

	int getItemViewType(int position, T t);

	int getLayoutId(int position, T t);
}
