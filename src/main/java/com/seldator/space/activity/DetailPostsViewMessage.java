/*
 * Shows a preview of a post that is still being composed and sends it to the server. onCreate
 * binds the views, reads the logged-in user from Config and calls setDetailMessageInto, which
 * fills the header from that user's profile with the current time. The header is followed by the
 * title and body items from the "title" and "data" extras. A sendPosts click runs createPosts,
 * which turns the same items into a JSON array with postsToJson and passes it to Biz.createPosts
 * with the channel and space ids; on success the activity returns RESULT_OK and closes.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Posts;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DetailPostsViewMessage extends GActivity{
	/**
	 * Heading item of the post. It is shown first in the image area, and it is written first to
	 * the JSON only when its type is 1.
	 */
	@InjectExtra(value="title",optional=true)
	private Posts title;
	@InjectView(R.id.imglikediv)
	private LinearLayout imglikediv;
	@InjectView(R.id.llForwards)
	private LinearLayout llForwards;
	@InjectView(R.id.tvStar)
	private TextView starNum;
	@InjectView(R.id.tvCard)
	private ImageView tvCardImg;
	/**
	 * Body items of the post. If this is null or empty, the image area is hidden and createPosts
	 * stops with an error toast.
	 */
	@InjectExtra(value="data", optional=true)
	private List<Posts> listPosts;
	private ImageView ivAvatar;
	private ImageView imglike;
	private TextView tvName;
	private TextView tvSendMessage;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvAddress;
	private LinearLayout llImages;
	private TextView tvLikesUsers;
	private TextView tvComments;
	private TextView readNum;
	/**
	 * Defaults to 0. Any value of 0 or less shows the deleted-channel text and gives the channel
	 * label no navigation.
	 */
	@InjectExtra(value="id",optional=true)
	private int channelid=0;
	private TextView tvChannelName;
	@InjectExtra(value="name", optional=true)
	private String channelName;
	/**
	 * If this is 0 or less when sending, it is replaced by the user's profile space id.
	 */
	@InjectExtra( value="spaceid",optional=true)
	private int spaceid;
	private User user=null;
	private static final int ALL_MENBER=1;
	private Context context;
	private int CommentCount=0;
	private int HadlikeCount=0;
	private boolean HadLike=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_posts_messageinfo);
		context=DetailPostsViewMessage.this;
		user=Config.getInstance(this).getUser();
		ivAvatar = (ImageView) findViewById(R.id.ivIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSendMessage=(TextView) findViewById(R.id.tvSendMessage);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		llImages = (LinearLayout) findViewById(R.id.llImages);
		tvComments = (TextView) findViewById(R.id.tvComments);
		imglike = (ImageView) findViewById(R.id.imglike);
		readNum = (TextView) findViewById(R.id.readNum);
		tvLikesUsers = (TextView) findViewById(R.id.tvLikesUsers);
		tvChannelName=(TextView) findViewById(R.id.tvChannelName);
		// No-op listener; setDetailMessageInto replaces it when the channel id is positive.
		tvChannelName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});
		setDetailMessageInto(listPosts);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack :myFinsh();break;		
			case R.id.sendPosts:
				try {
					createPosts();
				} catch (JSONException e) {
					e.printStackTrace();
					showTost(R.string.sendpostserror);
				}
				break;
				default:super.onClick(v);break;
		}
	}
	private void myFinsh() {
		finish();		
	}
	
	private boolean isMyself(UserInfo user) {
		return this.user==null||user.getUserId() == this.user.getUserProfile().getUserId();
	}
	private void setDetailMessageInto(List<Posts> data) {
		String headurl=user.getUserProfile().getPhoto();
		Env.setIconHead(ivAvatar,headurl);
		String username=user.getUserProfile().getName();
		tvName.setText(username);
		readNum.setText("");
		int commentNum=0;
		tvComments.setText(commentNum+getString(R.string.acomment));
		tvSendMessage.setVisibility(View.GONE);
		// Utils.timeString gets seconds, not milliseconds, stamped with the current time.
		tvTime.setText(Utils.timeString(System.currentTimeMillis()/1000));
		String location=user.getUserProfile().getSpace();
		tvAddress.setText(location);
		tvComments.setText("");
		imglike.setImageResource(R.drawable.ic_like_checked);
		tvLikesUsers.setText("");
		// Copied into final locals so the anonymous click listener below can capture them.
		final int ch=channelid;
		final String channel=channelName;
		// For example, channelid 0 (extra not given) shows R.string.channeldel and keeps the no-op
		// listener.
		if(ch<=0){
			tvChannelName.setText(getString(R.string.channeldel));
		}else{
			String channelname=getString(R.string.modifyscuessa, channel);
			tvChannelName.setText(channelname);
			tvChannelName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ch>0){
						Intent intent=new Intent(DetailPostsViewMessage.this,ChannelSpaceInfo.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("channelid", ch);
						startActivity(intent);
						// Finishing here takes the preview off the back stack once the channel
						// screen opens.
						finish();
					}else{
						Toast.makeText(DetailPostsViewMessage.this, R.string.channeldel, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		addPostsChild(llImages,data);
	}
	private void addPostsChild(LinearLayout father, List<Posts> data) {
		// Clears earlier children so calling this again does not duplicate the list.
		father.removeAllViews();
		if (data == null || data.size() == 0) {
			father.setVisibility(View.GONE);
		} else {
			father.setVisibility(View.VISIBLE);
			// A new list puts the title ahead of the body items, so listPosts itself stays
			// unchanged.
			List<Posts> tdata=new ArrayList<Posts>();
			tdata.add(title);
			tdata.addAll(data);
			PostsManager.addPostsChild(this, father,tdata,
					options, false, true, true);
		}
	}
	@Override
	public void onBackPressed() {
		myFinsh();
		super.onBackPressed();
	}
	protected void createPosts() throws JSONException {
		Hashtable<String, String> params=new Hashtable<String, String>();
		String data=postsToJson(listPosts);
		// postsToJson returns null only when listPosts is null or empty.
		if(data==null){
			showTost(R.string.sendpostserror);
			return;
		}
		params.put("data", data);
		params.put("channelId", channelid+"");
		// For example, spaceid 0 becomes the profile's space id and is kept in the field for later
		// sends.
		if(spaceid<=0){
			spaceid=user.getUserProfile().getSpaceId();
		}
		params.put("spaceId", spaceid+"");
		Biz.createPosts(context, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// Tells the calling activity that the post was created.
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
			}
		}, params);
	}
	/**
	 * Maps each item by type: 1 gives "title", 2 gives "content" (both use getTitle), 3 gives
	 * "img" (getSimg) and 4 gives a link whose data is the id. Any other type adds an empty
	 * object. For example, title "A" of type 1 plus [type 2 "hi", type 3 "x.jpg"] gives
	 * [{"type":"title","data":"A"},{"type":"content","data":"hi"},{"type":"img","data":"x.jpg"}].
	 * Each object is added to the array before it is filled; this works because JSONArray stores
	 * the reference.
	 */
	private String postsToJson(List<Posts> arg) throws JSONException {
		if(arg!=null&&arg.size()>0){
			List<Posts> data=new ArrayList<Posts>();
			data.addAll(arg);
			JSONArray jsonArr = new JSONArray();
			if(title!=null&&title.getType()==1){
				JSONObject tobj=new JSONObject();
				jsonArr.put(tobj);
				tobj.put("type", "title");
				tobj.put("data", title.getTitle());
			}
			for (Posts item : data) {
				JSONObject obj = new JSONObject();
				jsonArr.put(obj);
				if (item.getType() ==1) {
					obj.put("type", "title");
					obj.put("data", item.getTitle());
				} else if (item.getType() ==2) {
					obj.put("type", "content");
					obj.put("data", item.getTitle());
				} else if (item.getType() ==3) {
					obj.put("type", "img");
					obj.put("data", item.getSimg());
				} else if (item.getType() ==4) {
					// Falls back to type "url" when stype is empty or the id is 0 or less; in both
					// branches the data is the id.
					if(TextUtils.isEmpty(item.getStype())||item.getId()<=0){
						obj.put("type", "url");
						obj.put("data", item.getId());
					}else{
						obj.put("type", item.getStype());
						obj.put("data", item.getId());
					}
				}
			}
			return jsonArr.toString();
		}else{
			return null;
		}
	}
}
