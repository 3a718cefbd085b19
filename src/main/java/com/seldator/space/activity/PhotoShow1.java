/*
 * Full-screen pager over a list of local image paths that lets the user mark images into a
 * selection shared with the picker screen through the static ImgsActivity.filelist. onCreate reads
 * the paths, the start index and the single or multi mode from the intent, sets up the image
 * loader, and wires the check box, the page listener and the adapter. Every page change and check
 * toggle goes through checkSelectedImag or updateSelectedImag, which read or edit that shared list
 * and then refresh the finish button label through updateButnShow. Tapping an image slides the top
 * and bottom bars out or back in. Leaving returns a result code, and the caller reads the
 * selection from the shared list.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.MProgress;
import com.seldator.space.view.TouchImageView;
import com.seldator.space.view.choosepic.ImgsActivity;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class PhotoShow1 extends GActivity  {

	private ArrayList<String> imglist;
	/**
	 * Index of the page to open first, from the "photonum" extra, or 0 when the extra is absent.
	 */
	private int photonum;
	
	@InjectView(R.id.ibSelecte)
	private CheckBox mCheckBox;
	
	/**
	 * Upper bound on the size of the shared selection; forced to 1 in single-select mode.
	 */
	private int selectPhotoMax = 9;
	/**
	 * Index of the page now shown, kept in step by onPageSelected; it picks which path the check
	 * box reads or edits.
	 */
	private int current = 0;
	private boolean isMutils = true;//是否是多选；

	@InjectView(R.id.vp_photo_show)
	private ViewPager mPhotoShow;
	@InjectView(R.id.tv_photo_num)
	private TextView mPhotoNum;
	@InjectView(R.id.topButtons)
	private RelativeLayout topButtonLayout;
	@InjectView(R.id.lowerButtons)
	private RelativeLayout lowerButtonLayout;
	
	@InjectView(R.id.ibFinish)
	private Button mFinishBtn;
	
	/**
	 * Logical state of the bars; it flips as soon as an animation starts, so a second tap during
	 * an animation reverses it.
	 */
	private boolean mButtonsVisible = true;
	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	private MProgress pb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show1);
		pb = new MProgress(this);
		
		Intent it = getIntent();
		imglist = it.getStringArrayListExtra("imglist");		
		photonum = it.getIntExtra("photonum", 0);		
		isMutils = it.getBooleanExtra("ismutil", true);
		// Single-select mode hides the check box, so the finish button makes the selection
		// instead.
		if (!isMutils) {
			selectPhotoMax = 1;
			mCheckBox.setVisibility(View.INVISIBLE);
		}else {
			mCheckBox.setVisibility(View.VISIBLE);
		}
		
		initImageLoad();
		
		// Runs before the check box listener is attached, so setting the box from the shared list
		// here does not edit that list.
		checkSelectedImag();
		
		updateButnShow();
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				updateSelectedImag(buttonView,isChecked);
				
				
			}
		});
		
		// The label is one-based, e.g. photonum 0 with five paths shows "1/5".
		mPhotoNum.setText((photonum + 1) + "/" + imglist.size());

		mPhotoShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				excuButtons();
			}
		});
		mPhotoShow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Same one-based label, e.g. position 2 of 5 shows "3/5".
				mPhotoNum.setText((position + 1) + "/" + imglist.size());
				current = position;
				
				checkSelectedImag();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mPhotoShow.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return imglist.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View layout = layoutInflater.inflate(R.layout.item_photo,
						null);
				
				TouchImageView img = (TouchImageView) layout.findViewById(R.id.tiv_photo);
				
				container.addView(layout);

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						excuButtons();
					}
				});

				// The progress dialog opens when a load starts and is dismissed on failure,
				// completion or cancellation, so each started load closes it.
				imageLoader.displayImage("file://"+imglist.get(position), img, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pb.show();
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						pb.dismiss();
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						pb.dismiss();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pb.dismiss();
					}
				});
				
				// The inflated layout is the page key, which is what isViewFromObject compares and
				// destroyItem removes.
				return layout;
			}
		});

		mPhotoShow.setCurrentItem(photonum);
	}
	
	/**
	 * Creates the inflater used by the adapter and sets up the global ImageLoader with a 2 MB LRU
	 * memory cache that holds one decoded size per image, up to 320x480. The display options show
	 * a gray placeholder while loading, for an empty URI or on failure, and cache in memory and on
	 * disk. This must run before the adapter is set, because instantiateItem uses layoutInflater,
	 * imageLoader and options.
	 */
	private void initImageLoad() {
		layoutInflater = LayoutInflater.from(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(320, 480)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .memoryCacheSize(2 * 1024 * 1024)
        .build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		
		options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.textcolor_gray)
                .showImageForEmptyUri(R.color.textcolor_gray)
                .showImageOnFail(R.color.textcolor_gray)
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
	}

	/**
	 * Adds or removes the current page's path in the shared selection when the box is toggled. A
	 * path is added only while the list is below selectPhotoMax. At the limit the box is unchecked
	 * again and a toast is shown: with a limit of 9 and nine paths chosen, checking a tenth
	 * reverts the box. That revert re-enters this method with false, which does nothing because
	 * the path is absent. No path is ever added twice.
	 */
	private void updateSelectedImag(CompoundButton buttonView,boolean isCheck){
		
		ArrayList<String> filelist = ImgsActivity.filelist;
		
		if (filelist!= null && imglist != null) {
			if (current < 0 || current >= imglist.size()) {
				return;
			}
			
			String imgurl = imglist.get(current);
			
			if (isCheck) {//如果是选中
				if (!filelist.contains(imgurl) && filelist.size() < selectPhotoMax) {
					filelist.add(imgurl);
				}else if (!filelist.contains(imgurl) && filelist.size() >= selectPhotoMax) {
					buttonView.setChecked(false);
					String str = getString(R.string.phtotselectmax, filelist.size());
					if (!isMutils) {
						str = getString(R.string.phtotselectone, selectPhotoMax);
					}
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
					
			}else {
				if (filelist.contains(imgurl)) {
					filelist.remove(imgurl);
				}
			}
		}
		updateButnShow();
	}
	/**
	 * Same add and remove logic with no box to revert; the finish button uses it in single-select
	 * mode. With selectPhotoMax 1 it adds the current path only when nothing is selected yet;
	 * otherwise it shows the single-photo toast and leaves the list as it is.
	 */
	private void updateSelectedImag(boolean isCheck){
		
		ArrayList<String> filelist = ImgsActivity.filelist;
		
		if (filelist!= null && imglist != null) {
			if (current < 0 || current >= imglist.size()) {
				return;
			}
			
			String imgurl = imglist.get(current);
			
			if (isCheck) {//如果是选中
				if (!filelist.contains(imgurl) && filelist.size() < selectPhotoMax) {
					filelist.add(imgurl);
				}else if (!filelist.contains(imgurl) && filelist.size() >= selectPhotoMax) {
					String str = getString(R.string.phtotselectmax, filelist.size());
					if (!isMutils) {
						str = getString(R.string.phtotselectone, selectPhotoMax);
					}
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
					
			}else {
				if (filelist.contains(imgurl)) {
					filelist.remove(imgurl);
				}
			}
		}
		updateButnShow();
	}
	
	
	/**
	 * Matches the check box to whether the current path is already selected. Once the listener is
	 * attached, this fires updateSelectedImag, which changes nothing: adding skips paths already
	 * present and removing skips absent ones.
	 */
	private void checkSelectedImag() {
		ArrayList<String> filelist = ImgsActivity.filelist;
		if (filelist!= null && imglist != null) {
			if (current < 0 || current >= imglist.size()) {
				return;
			}
					
			String imgurl = imglist.get(current);
			
			if (filelist.contains(imgurl)) {//已经选过了
                mCheckBox.setChecked(true);			
			}else {
				mCheckBox.setChecked(false);	
			}
		}
		
		updateButnShow();
	}
	
	/**
	 * In multi mode the label shows the selected count against the limit, e.g. 3 of 9; single mode
	 * uses a fixed label. Nothing changes while the shared list is null.
	 */
	private void updateButnShow(){
		
		ArrayList<String> filelist = ImgsActivity.filelist;
		if (filelist!= null) {
			String sfnum = getString(R.string.phtotselectfnis, filelist.size(),selectPhotoMax);
			
			if (!isMutils) {
				sfnum = getString(R.string.phtotselectfnis1);
			}
			
			mFinishBtn.setText(sfnum);
		}
		
	}
       
	/**
	 * Toggles the bars on a tap on the pager or on any image.
	 */
	private void excuButtons() {
		if (mButtonsVisible) {
			hideButtons();
		} else {
			showButtons();
		}
	}

	private void showButtons() {
		if (!mButtonsVisible) {
			mButtonsVisible = true;

			// The slide distance is each bar's measured height, so the top bar enters from above
			// and the bottom bar from below over 200 ms.
			int heigh = topButtonLayout.getHeight();

			final TranslateAnimation animation = new TranslateAnimation(0, 0,
					-heigh, 0);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					topButtonLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			topButtonLayout.startAnimation(animation);

			heigh = lowerButtonLayout.getHeight();
			final TranslateAnimation animation1 = new TranslateAnimation(0, 0,
					heigh, 0);
			animation1.setDuration(200);
			
			animation1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					lowerButtonLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					lowerButtonLayout.setVisibility(View.VISIBLE);
				}
			});
			lowerButtonLayout.startAnimation(animation1);
		}
	}

	private void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;
			// Hiding runs the reverse slides and sets each bar invisible only when its animation
			// ends, so the bars stay drawn while they move out.
			int heigh = topButtonLayout.getHeight();

			final TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-heigh);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topButtonLayout.setVisibility(View.INVISIBLE);
				}
			});
			topButtonLayout.startAnimation(animation);

			heigh = lowerButtonLayout.getHeight();
			final TranslateAnimation animation1 = new TranslateAnimation(0, 0,
					0, heigh);
			animation1.setDuration(200);
			animation1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					lowerButtonLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					lowerButtonLayout.setVisibility(View.INVISIBLE);
				}
			});
			lowerButtonLayout.startAnimation(animation1);
		}
	}
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed(){
		// Result code the caller can tell apart from the 4098 sent by the finish button.
		setResult(4097);
		finish();
		super.onBackPressed();
	}

	/**
	 * The finish button ends the selection with result 4098; any other id goes to the base class
	 * handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibFinish:
			if (!isMutils) {
				 // In single-select mode the finish button itself selects the image shown before
				 // returning.
				 updateSelectedImag(true);
			}
			setResult(4098);//选图完成；
			finish();
			break;
			
		default:
			super.onClick(v);
			break;
		}
		
	}
	
	/**
	 * 照片保存 
	 */
	private void saveBitmap(){
		try {
			// Copies the disk-cache file stored for the path at photonum into the app directory,
			// named with the current time in milliseconds plus ".jpg", then asks the gallery to
			// rescan it. Any failure, including a failed copy, is only printed.
			File srcfile = imageLoader.getDiscCache().get(imglist.get(photonum));
			File destfile = new File(RandomFile.getSDCardApproot(this), System.currentTimeMillis() + ".jpg");
			if (!RandomFile.copyto(srcfile, destfile)) {
				throw new Exception("copy failed");
			}
			Utils.notifyAlbumRefresh(getApplicationContext(), destfile);
			Toast.makeText(this, R.string.photodir, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
