/*
 * A list row showing one Channel: its icon, name, description and an optional tag. init inflates
 * the row layout into this view and wires two click targets that do not depend on the data.
 * setChanelItem binds a Channel, stores it for the row-wide click and adds an icon click that
 * opens the channel's space page. The row click hands the stored Channel's type, parameter id, url
 * and name to Utils.jumpToPage, so it acts on whichever Channel was bound last.
 */
package com.seldator.space.view;

import android.content.Context;
import android.content.Intent;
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
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.activity.HomeRecommendActivity;
import com.seldator.space.bean.Channel;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;

public class HomeChannelLineItem extends LinearLayout  {
	
	private TextView hottag,title,content;
	private ImageView ivAvatar;
	private Context context;
	private ImageView inserticon;
	private TextView insert;
	private View line;
	private User user;
	private Channel info;
	private LinearLayout divliner;
	
	public HomeChannelLineItem(Context context) {
		super(context);
		init();
	}

	public HomeChannelLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HomeChannelLineItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		context = getContext();
		user = Config.getInstance(context).getUser();
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout directly to this LinearLayout.
		View view =  mInflater.inflate(R.layout.item_homechannelinfo, this);
		ivAvatar = (ImageView) view.findViewById(R.id.ivIcon);
		inserticon = (ImageView) view.findViewById(R.id.inserticon);
		hottag = (TextView) view.findViewById(R.id.hottag);
		title = (TextView) view.findViewById(R.id.title);
		content = (TextView) view.findViewById(R.id.content);
		insert = (TextView) view.findViewById(R.id.insert);
		line = view.findViewById(R.id.diver);
		divliner = (LinearLayout) view.findViewById(R.id.divliner);
		// The divliner area opens HomeRecommendActivity whatever channel is bound.
		divliner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,HomeRecommendActivity.class);
				context.startActivity(intent);
			}
		});
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.jumpToPage(getContext(),info.getType(),info.getParamId(), info.getUrl(),info.getName());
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
	public void setChanelItem(Channel info) {
		setChanelItem(info, null);
	}
	
	public void setChanelItem(final Channel info, onUpdate listenr) {
		if (info != null) {
			this.info = info;
			Env.setIconChannel(ivAvatar, info.getIcon());
			// An empty tag name hides the tag, so a reused row does not keep an earlier tag.
			if (!TextUtils.isEmpty(info.getTagName())) {
				hottag.setVisibility(View.VISIBLE);
				hottag.setText(converText(info.getTagName()));
				String backColor = info.getBackground();
				// White, in any letter case, leaves the tag's layout background untouched, and any
				// other value goes through Color.parseColor, which accepts forms such as #RRGGBB.
				if (!("#FFFFFF".equalsIgnoreCase(backColor))) {
					hottag.setBackgroundColor(Color.parseColor(info.getBackground()));
				}
			} else {
				hottag.setVisibility(View.GONE);
			}
			
			title.setText(info.getName());
			content.setText(info.getDescription());
			ivAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ChannelSpaceInfo.class);
					// CLEAR_TOP makes an existing ChannelSpaceInfo in the task come forward with
					// the activities above it closed; the id travels as the "channelid" extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.putExtra("channelid", info.getId());
					context.startActivity(intent);
				}
			});
		}  		
	}
	
	 /**
	  * Puts a newline between characters so the tag reads vertically: "HOT" becomes "H\nO\nT", and
	  * empty or null input gives "".
	  */
	 private String converText(String str) {
		
		 if (!TextUtils.isEmpty(str)) {
			 StringBuilder mBuilder = new StringBuilder();
			 for (int i = 0; i < str.length(); i++) {
		    	   char s = str.charAt(i);
		    	   mBuilder.append(s);
		    	   if (i != (str.length() -1)) {
		    		   mBuilder.append("\n");
		    	   }
		        }
			 return mBuilder.toString();
		 } else {
			 return "";
		 }
    }
	public interface onUpdate {
		void onUpdateNum();
	}
}
