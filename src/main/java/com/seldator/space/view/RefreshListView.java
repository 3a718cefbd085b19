package com.seldator.space.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-down refresh (a header that appears when the list is pulled past its top)
 * and load-more (a footer shown when the list is scrolled to its end). The owner answers both
 * through {@link OnRefreshListener} and ends either state with {@link #onRefreshFinish()}.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** Asked to reload the first page (onRefresh) or to fetch the next one (onLoadMoring). */
	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMoring();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves by a third of the finger's travel. */
	private static final int PULL_RATIO = 3;

	private OnRefreshListener onRefreshListener;

	private LinearLayout headerView;
	private TextView tvArrow;
	private ProgressBar pbRefreshing;
	private TextView tvState;
	private TextView tvLastUpdateTime;
	private int headerHeight;

	private LinearLayout footerView;
	private LinearLayout footerContent;
	private ProgressBar pbLoading;
	private TextView tvFooter;

	private int state = STATE_DONE;
	private boolean loadingMore = false;
	private boolean noMore = false;

	private boolean tracking = false;
	private float startY;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		initHeader(context);
		initFooter(context);
		setOnScrollListener(this);
	}

	private void initHeader(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		int pad = Utils.dip2px(getContext(), 12);

		LinearLayout indicator = new LinearLayout(context);
		indicator.setGravity(Gravity.CENTER);
		tvArrow = new TextView(context);
		tvArrow.setText("\u2193");
		tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		tvArrow.setTextColor(Color.GRAY);
		indicator.addView(tvArrow);
		pbRefreshing = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pbRefreshing.setVisibility(View.GONE);
		indicator.addView(pbRefreshing);
		LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 40), LayoutParams.WRAP_CONTENT);
		headerView.addView(indicator, indicatorLp);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		tvState = new TextView(context);
		tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvState.setTextColor(Color.GRAY);
		tvState.setText(R.string.views_refresh_pull);
		texts.addView(tvState);
		tvLastUpdateTime = new TextView(context);
		tvLastUpdateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvLastUpdateTime.setTextColor(Color.GRAY);
		tvLastUpdateTime.setVisibility(View.GONE);
		texts.addView(tvLastUpdateTime);
		headerView.addView(texts);
		headerView.setPadding(0, pad, 0, pad);

		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		addHeaderView(headerView, null, false);
	}

	private void initFooter(Context context) {
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		int pad = Utils.dip2px(getContext(), 10);
		footerContent.setPadding(0, pad, 0, pad);
		pbLoading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(pbLoading);
		tvFooter = new TextView(context);
		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvFooter.setTextColor(Color.GRAY);
		tvFooter.setPadding(Utils.dip2px(getContext(), 8), 0, 0, 0);
		tvFooter.setText(R.string.views_load_more);
		footerContent.addView(tvFooter);
		footerContent.setVisibility(View.GONE);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the refreshing header at the top of the list and asks the listener to refresh.
	 */
	public void start() {
		loadingMore = false;
		noMore = false;
		hideFooter();
		setState(STATE_REFRESHING);
		setSelection(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh or a load-more: the header or footer is hidden and more pages may be asked
	 * for again.
	 */
	public void onRefreshFinish() {
		onRefreshFinish(false);
	}

	/**
	 * Ends a refresh or a load-more. With noMore true the footer says that everything is loaded
	 * and no more load-more calls are made until the next refresh.
	 */
	public void onRefreshFinish(boolean noMore) {
		if (state == STATE_REFRESHING) {
			tvLastUpdateTime.setText(getContext().getString(R.string.lasttime,
					new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date())));
			tvLastUpdateTime.setVisibility(View.VISIBLE);
			setState(STATE_DONE);
		}
		loadingMore = false;
		this.noMore = noMore;
		if (noMore) {
			pbLoading.setVisibility(View.GONE);
			tvFooter.setText(R.string.views_load_finish);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			hideFooter();
		}
	}

	private void hideFooter() {
		footerContent.setVisibility(View.GONE);
	}

	private void loadMore() {
		if (loadingMore || noMore || state == STATE_REFRESHING || onRefreshListener == null) {
			return;
		}
		loadingMore = true;
		pbLoading.setVisibility(View.VISIBLE);
		tvFooter.setText(R.string.views_load_more);
		footerContent.setVisibility(View.VISIBLE);
		onRefreshListener.onLoadMoring();
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case STATE_DONE:
			setHeaderTop(-headerHeight);
			tvArrow.setVisibility(View.VISIBLE);
			tvArrow.setRotation(0);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText(R.string.views_refresh_pull);
			break;
		case STATE_PULL_TO_REFRESH:
			tvArrow.setVisibility(View.VISIBLE);
			tvArrow.setRotation(0);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText(R.string.views_refresh_pull);
			break;
		case STATE_RELEASE_TO_REFRESH:
			tvArrow.setVisibility(View.VISIBLE);
			tvArrow.setRotation(180);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText(R.string.views_refresh_release);
			break;
		case STATE_REFRESHING:
			setHeaderTop(0);
			tvArrow.setVisibility(View.GONE);
			pbRefreshing.setVisibility(View.VISIBLE);
			tvState.setText(R.string.views_refresh_loading);
			break;
		}
	}

	/** Moves the header's content: -headerHeight hides it, 0 shows it whole. */
	private void setHeaderTop(int top) {
		int pad = Utils.dip2px(getContext(), 12);
		headerView.setPadding(0, top + pad, 0, pad);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			tracking = false;
			if (isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING || onRefreshListener == null) {
				break;
			}
			if (!tracking && isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				int pulled = (int) ((ev.getY() - startY) / PULL_RATIO);
				if (pulled > 0 && isAtTop()) {
					setHeaderTop(pulled - headerHeight);
					setState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
					setSelection(0);
					return true;
				} else if (state != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (state == STATE_RELEASE_TO_REFRESH) {
				start();
			} else if (state == STATE_PULL_TO_REFRESH) {
				setState(STATE_DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** True when the top of the list (the refresh header) is on screen. */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}
}
