/*
 * A list row showing one MessageInfo: its title, tag, date and view count, plus one picture or up
 * to three. The constructors only build an empty LinearLayout. setMessageInfo picks the layout
 * from the image count, inflates it through init and then fills the views, so the fields that init
 * looks up are null until it runs. Messages with two or more images use the multi-image layout
 * filled by valueImageView, and the rest use the single-picture layout. A click on the inflated
 * row passes the message's type, parameter id, url and channel name to Utils.jumpToPage.
 */
package com.seldator.space.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.MessageInfo;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeMsgLineItem extends LinearLayout {
	private TextView hottag,title,time;
	private ImageView ivAvatar,ivIcon1,ivIcon2,ivIcon3;
	private Context context;
	private TextView readnum;
	private User user;
	private MessageInfo info;
	private View line;
	private LinearLayout llImages;
	
	public HomeMsgLineItem(Context context) {
		super(context);
	}

	public HomeMsgLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeMsgLineItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Type 2 also looks up the image strip and its three image views, which the multi-image layout
	 * provides; type 1 leaves them null.
	 */
	private void init(int type,int res) {
		context = getContext();
		user = Config.getInstance(context).getUser();
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view =  mInflater.inflate(res, this);
		ivAvatar = (ImageView) view.findViewById(R.id.ivIcon);
		hottag = (TextView) view.findViewById(R.id.hottag);
		title = (TextView) view.findViewById(R.id.title);
		time = (TextView) view.findViewById(R.id.time);
		readnum = (TextView) view.findViewById(R.id.readnum);
		line = view.findViewById(R.id.diver);
		if(type == 2) {
			llImages = (LinearLayout) view.findViewById(R.id.llImages);
			ivIcon1 = (ImageView) view.findViewById(R.id.ivIcon1);
			ivIcon2 = (ImageView) view.findViewById(R.id.ivIcon2);
			ivIcon3 = (ImageView) view.findViewById(R.id.ivIcon3);
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.jumpToPage(getContext(), info.getType(), info.getParamId(), info.getUrl(), info.getChannelName());
			}
		});
	}
	 
	public void isShowLine(boolean flag) {
		  if (!flag) {
		   line.setVisibility(View.GONE);
		  } else {
		   line.setVisibility(View.VISIBLE);
		  }
		  
		 }
	public void setMessageInfo(final MessageInfo info) {
		setMessageInfo(info, null);
	}
	
	public void setMessageInfo(final MessageInfo info, onUpdate listenr) {
		if (info != null) {
			this.info = info;
			List<String> msgs = info.getImg();
			// Exactly one image falls through to the else branch and is shown in ivAvatar; with no
			// images an empty string goes to Env.setPicIcon.
			if (msgs != null && msgs.size() > 1) {//显示最多3张图片
				init(2,R.layout.item_homemsginfo1);
				if(llImages != null) {
					valueImageView(llImages, msgs);
				}
			} else {
				init(1,R.layout.item_homemsginfo);
				String s = "";
				if (info.getImg() != null && info.getImg().size() > 0) {
					s = info.getImg().get(0);
				}
				Env.setPicIcon(ivAvatar, s);
			}
			title.setText(info.getName());
			if (!TextUtils.isEmpty(info.getTagName())) {
				hottag.setVisibility(View.VISIBLE);
				hottag.setText(info.getTagName());
				String backColor = info.getBackground();
				// An empty background is skipped as well as white, so only a non-empty, non-white
				// value reaches Color.parseColor.
				if (!TextUtils.isEmpty(backColor) && !("#FFFFFF".equalsIgnoreCase(backColor))) {
					hottag.setBackgroundColor(Color.parseColor(info.getBackground()));
				}
			} else {
				hottag.setVisibility(View.GONE);
			}
			
			long mils = info.getCreateTime();
			// createTime goes to the shared date helper with a year-month-day pattern.
			time.setText(Utils.converDataString1(mils, "yyyy-MM-dd"));
			// A negative view count is shown as 0, and the number is substituted into the readnum
			// string resource.
			String readnumStr = getContext().getString(R.string.readnum, new StringBuilder(
					String.valueOf(info.getViews() >=0 ? info.getViews() :0)).toString());
			readnum.setText(readnumStr);
		}  		
	}
	
	private void valueImageView(LinearLayout layout,List<String> imgs) {
		// All three slots are hidden first, so a message with two images leaves the third slot
		// hidden rather than showing an older picture.
		ivIcon1.setVisibility(View.GONE);
		ivIcon2.setVisibility(View.GONE);
		ivIcon3.setVisibility(View.GONE);
		if(imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		// At most three images are shown: with five, indexes 0 to 2 fill the slots and the rest
		// are ignored.
		for(int i = 0;i<Math.min(imgs.size(), 3);i++) {
			switch (i) {
			case 0:
				ivIcon1.setVisibility(View.VISIBLE);
				Env.setPicIcon(ivIcon1, imgs.get(i));
				break;
			case 1:
				ivIcon2.setVisibility(View.VISIBLE);
				Env.setPicIcon(ivIcon2, imgs.get(i));
				break;
			case 2:
				ivIcon3.setVisibility(View.VISIBLE);
				Env.setPicIcon(ivIcon3, imgs.get(i));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Lays out every image in rows of three squares whose side comes from Utils.dip2px for 108,
	 * each with a right margin from Utils.dip2px for 8, and gives each row a bottom margin of 10
	 * times Env.density. For example, five images give a row of three and a row of two.
	 */
	private void addImages(LinearLayout layout,List<String> imgs) {
		layout.removeAllViews();
		if(imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
            images.add(imgs.get(i));
        }
		
		LinearLayout linearLayout = null;
	    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT);
	    linearLayoutParams.bottomMargin = (int) (10 * Env.density);
	    
	    int iconWidth = Utils.dip2px(getContext(), 108);
	    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
	    imageParams.rightMargin = Utils.dip2px(getContext(), 8);
	    
	    for (int index = 0; index < imgs.size(); index++) {
	        // Each index divisible by 3 starts a new horizontal row, and the other indexes join
	        // the row created last, so index 0 always opens the first row.
	        if (index % 3 == 0) {
	        	linearLayout = new LinearLayout(getContext());
	            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	            layout.addView(linearLayout, linearLayoutParams);
	            ImageView imageView = getImage(images, index);
	            linearLayout.addView(imageView, imageParams);
	        } else {
	        	ImageView imageView = getImage(images, index);
	        	linearLayout.addView(imageView, imageParams);
	        }
	    }
	}
	
	private ImageView getImage(ArrayList<String> imgs,int index) {
		ImageView imageView = new ImageView(getContext());
		// FIT_XY stretches each picture to fill its square and ignores the aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Env.setPicIcon(imageView,imgs.get(index));
		return imageView;
	}
	
	public interface onUpdate {
		void onUpdateNum();
	}
}
