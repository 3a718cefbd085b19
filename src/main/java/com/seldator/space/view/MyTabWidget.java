package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.exception.CustomException;
import com.seldator.space.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义底部栏
 */
public class MyTabWidget extends LinearLayout {
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private List<TextView> tvCounts = new ArrayList<TextView>();
	private String mLabels[];
	/**
	 * Drawables are matched to labels by index, so more than four labels would overflow this array
	 * during init.
	 */
	private int[] mDrawableIds = {
		R.drawable.bg_home,
		R.drawable.bg_category,
		R.drawable.bg_collect,
		R.drawable.bg_setting};
	private static final String TAG = "MyTabWidget";
	private OnTabSelectedListener mTabListener;

	public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// If the label array is empty, the exception is thrown and caught on the spot, only to be
		// logged. init is skipped, so the bar has no tabs.
		mLabels = getResources().getStringArray(R.array.bottom_bar_labels);
		if(mLabels != null && mLabels.length > 0){
			init(context);
		}else{
			try {
				throw new CustomException("底部菜单的文字数组未添加...");
			}catch (CustomException e){
				e.printStackTrace();
			}
			finally {
				LogUtils.i(TAG,
						MyTabWidget.class.getSimpleName() + " 出错");
			}
		}
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTabWidget(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化底部栏
	 * @param context
	 */
	private void init(final Context context) {
		setOrientation(LinearLayout.HORIZONTAL); //水平排列
		setBackgroundResource(R.color.background_comment); //设置背景
		LayoutInflater mInflater = LayoutInflater.from(context);
		// All items share one params object. Weight 1 splits the extra width equally.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;

		int size = mLabels.length;
		for (int i = 0; i < size; i++) {

			final int index = i;
			// With a null parent, the item's own root layout attributes are ignored, and the
			// params above apply.
			View view = mInflater.inflate(R.layout.tab_item,null);

			//加载底部栏item
			CheckedTextView itemName  = (CheckedTextView)view.findViewById(R.id.item_name);
			itemName.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(mDrawableIds[i]), null, null);

			//设置item文字
			itemName.setText(mLabels[i]);

			//未读消息提示数
			TextView tvCount  = (TextView)view.findViewById(R.id.tvCount);

			//当前item添加进底部栏View里
			addView(view,params);

			//设置tag，方便后期取值
			itemName.setTag(index);

			//将所需要的控件添加进对应的List中
			mCheckedList.add(itemName);
			// The three lists share the same order, so index i in each is tab i. The Integer tag
			// set above is what setTabsDisplay matches on.
			tvCounts.add(tvCount);
			mViewList.add(view);

			// A tap updates the checked state first, then tells the listener.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setTabsDisplay(context, index);
					if(mTabListener!=null)
						mTabListener.onTabSelected(index);
				}
			});

			// The first tab starts checked, and the listener is not called for it.
			if(i==0) { //默认选中第一项
				itemName.setChecked(true);
				itemName.setTextColor(getResources().getColor(R.color.textcolor_tab_selected));
			} else {
				itemName.setChecked(false);
				itemName.setTextColor(getResources().getColor(R.color.textcolor));
			}
		}
	}

	/**
	 * 设置提醒数字
	 * @param context 上下文环境
	 * @param position tab位置
	 * @param count 未读数
	 */
	public void setIndicateDisplay(Context context,int position,int count) {
		int size = tvCounts.size();
		// A position at or past the end is ignored. A count of 0 or less hides the badge, and a
		// count over 99 shows "99+", so 150 becomes "99+".
		if(size>position){
			TextView tv = tvCounts.get(position);
			if(count>0){
				tv.setVisibility(View.VISIBLE);
				String sCount = count>99?"99+":(count+"");
				tv.setText(""+sCount);
			}
			else
				tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置显示哪个tab
	 * @param context
	 */
	public void setTabsDisplay(Context context,int index) {
		int size = mCheckedList.size();
		for (int i = 0; i < size; i++) {
			CheckedTextView checkedTextView = mCheckedList.get(i);
			// An index matching no tag leaves every item unchecked. The context argument is not
			// used.
			if(((Integer)checkedTextView.getTag()).intValue() == index) {
				LogUtils.i(TAG, mLabels[index] + " is selected...");
				checkedTextView.setChecked(true);
				checkedTextView.setTextColor(getResources().getColor(R.color.textcolor_tab_selected));
			} else {
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(getResources().getColor(R.color.textcolor));
			}
		}
	}

	/**
	 * 设置tab选中监听
	 * @param listener
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabListener = listener;
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}
}
