package com.seldator.space.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Banner carousel: a pager of images that turns to the next one every few seconds, with one
 * indicator dot per image. The caller loads each image and handles taps through an
 * {@link ImageCycleViewListener}. Touching the banner pauses the cycle until the finger lifts.
 */
public class ImageCycleView extends FrameLayout {

	/** Loads the images and receives taps; positions are indexes into the URL list. */
	public interface ImageCycleViewListener {
		/** Loads imageURL into imageView. */
		void displayImage(String imageURL, ImageView imageView);

		/** The image at position was tapped. */
		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 3000;
	/** Pages on each side of the start page, so the banner can be swiped both ways "endlessly". */
	private static final int LOOPS = 1000;

	private ViewPager mAdvPager;
	private LinearLayout mGroup;
	private ImageCycleAdapter mAdvAdapter;
	private View[] mDots = new View[0];
	private boolean mCycling = false;

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mAdvPager = new ViewPager(context);
		addView(mAdvPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAdvPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mAdvAdapter != null && mAdvAdapter.getRealCount() > 0) {
					selectDot(position % mAdvAdapter.getRealCount());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mGroup = new LinearLayout(context);
		mGroup.setOrientation(LinearLayout.HORIZONTAL);
		mGroup.setGravity(Gravity.CENTER);
		LayoutParams groupLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		groupLp.bottomMargin = Utils.dip2px(getContext(), 8);
		addView(mGroup, groupLp);
	}

	/**
	 * Shows the images of imageUrlList (one dot each) from the first one and starts the cycle.
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		ArrayList<String> urls = imageUrlList == null ? new ArrayList<String>() : new ArrayList<String>(imageUrlList);
		int count = urls.size();
		mGroup.removeAllViews();
		mDots = new View[count];
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			int size = Utils.dip2px(getContext(), 7);
			int margin = Utils.dip2px(getContext(), 3);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			mDots[i] = dot;
			mGroup.addView(dot, lp);
		}
		// A single image needs no dots.
		mGroup.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

		mAdvAdapter = new ImageCycleAdapter(urls, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		if (count > 1) {
			mAdvPager.setCurrentItem(count * LOOPS, false);
		}
		selectDot(0);
		startImageCycle();
	}

	/** Starts (or restarts) turning the pages. */
	public void startImageCycle() {
		pushImageCycle();
		mCycling = true;
		postDelayed(mImageTimerTask, CYCLE_DELAY);
	}

	/** Stops turning the pages. */
	public void pushImageCycle() {
		mCycling = false;
		removeCallbacks(mImageTimerTask);
	}

	private final Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (!mCycling) {
				return;
			}
			if (mAdvAdapter != null && mAdvAdapter.getRealCount() > 1) {
				int next = mAdvPager.getCurrentItem() + 1;
				if (next >= mAdvAdapter.getCount()) {
					// Back to the middle at the same image, without animation.
					mAdvPager.setCurrentItem(mAdvAdapter.getRealCount() * LOOPS, false);
				} else {
					mAdvPager.setCurrentItem(next, true);
				}
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (mCycling) {
				removeCallbacks(mImageTimerTask);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mCycling) {
				removeCallbacks(mImageTimerTask);
				postDelayed(mImageTimerTask, CYCLE_DELAY);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mCycling) {
			removeCallbacks(mImageTimerTask);
			postDelayed(mImageTimerTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Keeps mCycling, so a banner put back on screen (e.g. a list header) resumes.
		removeCallbacks(mImageTimerTask);
		super.onDetachedFromWindow();
	}

	private void selectDot(int selected) {
		for (int i = 0; i < mDots.length; i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
			mDots[i].setBackgroundDrawable(d);
		}
	}

	private class ImageCycleAdapter extends PagerAdapter {

		private final ArrayList<String> mAdList;
		private final ImageCycleViewListener mImageCycleViewListener;
		/** Page views taken off screen, reused by the next instantiateItem. */
		private final LinkedList<ImageView> mImageViewCacheList = new LinkedList<ImageView>();

		ImageCycleAdapter(ArrayList<String> adList, ImageCycleViewListener listener) {
			mAdList = adList;
			mImageCycleViewListener = listener;
		}

		int getRealCount() {
			return mAdList.size();
		}

		@Override
		public int getCount() {
			int n = mAdList.size();
			return n <= 1 ? n : n * LOOPS * 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int realPosition = position % mAdList.size();
			String imageUrl = mAdList.get(realPosition);
			ImageView imageView;
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = mImageViewCacheList.remove();
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(realPosition, v);
					}
				}
			});
			container.addView(imageView);
			if (mImageCycleViewListener != null) {
				mImageCycleViewListener.displayImage(imageUrl, imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}
	}
}
