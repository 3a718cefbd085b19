/*
 * Full-screen pager over the image URIs passed as the "imglist" string list. It opens at index
 * "photonum" and shows an n/total counter. Each page inflates a TouchImageView and loads its image
 * through the shared ImageLoader with options1, showing the single MProgress while loading.
 * Tapping the pager or an image closes the screen. current follows the selected page, so the
 * ibDown button saves the disc-cached file of the image on screen through Bimp.saveBitmap.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.Bimp;
import com.seldator.space.view.MProgress;
import com.seldator.space.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 图片查看
 */
public class PhotoShow extends GActivity
{
	@InjectView(R.id.vp_photo_show)
	private ViewPager mPhotoShow;
	@InjectView(R.id.tv_photo_num)
	private TextView mPhotoNum;
	
	/**
	 * Supplied by the launching intent and required, since the counter and the adapter call size()
	 * on it.
	 */
	private ArrayList<String> imglist;
	private int photonum;
	/**
	 * Index of the page on screen. onPageSelected keeps it in sync and ibDown reads it.
	 */
	private int current = 0;
	private MProgress pb;
	private DisplayImageOptions options1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		pb = new MProgress(this);
		
		Intent intent = getIntent();
		imglist = intent.getStringArrayListExtra("imglist");
		photonum = intent.getIntExtra("photonum", 0);
		current = photonum;
		// Example: photonum 2 with five images shows "3/5". The counter counts from 1 while the
		// indexes count from 0.
		mPhotoNum.setText((photonum + 1) + "/" + imglist.size());
		
		// Shared by every page. Images are cached in memory and on disc, and the default icon is
		// shown while loading, for an empty URI and on failure. The disc cache is what lets ibDown
		// find the file later.
		options1 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.drawable.def_pic_icon)
		.showImageForEmptyUri(R.drawable.def_pic_icon)
		.showImageOnFail(R.drawable.def_pic_icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		mPhotoShow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		mPhotoShow.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				mPhotoNum.setText((position + 1) + "/" + imglist.size());
				current = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
		
		mPhotoShow.setAdapter(new PagerAdapter()
		{
			
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
			
			@Override
			public int getCount()
			{
				return imglist.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, final int position)
			{
				// Each page gets a fresh view that destroyItem removes again. isViewFromObject
				// depends on instantiateItem returning this same view.
				View inflate = LayoutInflater.from(PhotoShow.this).inflate(R.layout.item_photo, null);
				final TouchImageView img = (TouchImageView) inflate.findViewById(R.id.tiv_photo);
				img.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
				
				// All pages share one progress indicator; each outcome other than start dismisses
				// it.
				ImageLoader.getInstance().displayImage(imglist.get(position), img, options1, new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						pb.show();
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						pb.dismiss();
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						pb.dismiss();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
						pb.dismiss();
					}
				});
				
				
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				container.addView(inflate);
				return inflate;
			}
		});
		// Moves to the starting image after the adapter is set. current was already set to
		// photonum, so it is right even if no page-selected callback fires.
		mPhotoShow.setCurrentItem(photonum);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ibDown:
				// Looks up the disc-cached file for the URI on screen, which depends on options1
				// caching to disc.
				File ff = ImageLoader.getInstance().getDiscCache().get(imglist.get(current));
				Bimp.saveBitmap(this, ff.getAbsolutePath());
				break;
			default:
				super.onClick(v);
				break;
		}
	}
}
