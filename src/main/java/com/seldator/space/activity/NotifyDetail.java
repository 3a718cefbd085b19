/*
 * Shows a pull-to-refresh list of notices of one type, loaded from Biz.getNoticeList in pages of
 * 20 and drawn by MyAdapter2. The "type" extra sets the title, is sent to the server as a filter
 * and picks each row's action label. The "page" extra sets how many leading rows get a highlighted
 * background. Paging state lives in lastId and finish: a refresh resets both and reloads, and
 * load-more fetches past lastId until a short page sets finish.
 */
package com.seldator.space.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.thirdparty.adapter.CommonAdapter;
import com.seldator.space.thirdparty.adapter.ViewHolder;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RichText;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.RefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class NotifyDetail extends GActivity
{
	@InjectView(R.id.tvTitle)
	private TextView tvTitle;
	
	/**
	 * These extras are optional and stay 0 when absent. Type 0 leaves the title unchanged and
	 * hides the action label, and page 0 highlights no rows.
	 */
	@InjectExtra(value="page" ,optional=true)
	private int page;
	
	@InjectExtra(value="type" ,optional=true)
	private int type;
	
	@InjectView(R.id.listview)
	private RefreshListView listview;
	
	private MyAdapter2 adapter;
	
	/**
	 * This list is handed to MyAdapter2 when it is built and is only ever cleared and appended to,
	 * never reassigned. The same list is passed back on each notifyDataSetChanged call.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	
	/**
	 * Holds the id of the last loaded item and is sent as the paging cursor. A value of 0 means
	 * start from the top, so the request omits it and the response replaces the list instead of
	 * appending.
	 */
	private int lastId = 0; 
	
	/**
	 * Set when a response returns fewer than 20 items. While it is set, load-more only stops the
	 * spinner and sends no request.
	 */
	private boolean finish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		
		// Titles exist for types 1 to 6; any other value keeps the layout's title text.
		switch (type) {
		case 1:
			tvTitle.setText("评论");
			break;
		case 2:
			tvTitle.setText("赞");
			break;
		case 3:
			tvTitle.setText("回复");
			break;
		case 4:
			tvTitle.setText("喜欢我");
			break;
		case 5:
			tvTitle.setText("新入职");
			break;
		case 6:
			tvTitle.setText("系统通知");
			break;
		}
		
		adapter = new MyAdapter2(this, items, R.layout.view_notice_item);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resetting the cursor here is what makes the next onSuccess clear items instead
				// of appending, and clearing finish turns load-more back on.
				lastId = 0;
				finish = false;
				loadMore();
			}
			
			@Override
			public void onLoadMoring()
			{
				if(!finish){
					loadMore();
				} else {
					listview.onRefreshFinish();
				}
			}
		});
		listview.start();
	}
	
	private void loadMore(){
		Hashtable<String, String> params = new Hashtable<String, String>();

		if (lastId>0)
		{	
			params.put("lastId", lastId + "");
		}

		// This page size must match the 20 used to set finish; otherwise a full page would be
		// taken as the last one.
		params.put("num", "20");
		params.put("type", type + "");
		
		Biz.getNoticeList(this, new Biz.Listener()
		{
			
			@Override
			public void onSuccess(JSONObject json)
			{
				listview.onRefreshFinish();
				
			    try {
			        	
					// A response without a "list" array leaves items, lastId and finish unchanged.
					JSONArray rets = json.optJSONArray("list");
					
					if(rets != null){

						if(lastId == 0){
							items.clear();
						}

						for(int i=0; i<rets.length(); i++){
							items.add(rets.getJSONObject(i));
						}
						
						// Walks every item, so lastId ends as the id of the last element. An item
						// without an id gives 0, which makes the next load start over from the
						// top.
						for(int i=0; i<items.size(); i++){
							lastId = items.get(i).optInt("id", 0);
						}
						
						// Example: a first page of 20 leaves finish false, so load-more continues
						// from lastId. A page of 7 sets finish to true and ends paging.
						finish = rets.length() < 20;
						
						adapter.notifyDataSetChanged(items);
						
						listview.onRefreshFinish();

					} 
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(String msg)
			{
				listview.onRefreshFinish();
			}

			@Override
			public void onNetWorkError(String msg)
			{
				ToastUtils.showShortTost(NotifyDetail.this, msg);
			}
		}, params);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		
		}
		super.onClick(v);
	}
	
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return items==null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.view_notice_item, null);
			}
			
			if(position > -1 && position < items.size()){
				
				JSONObject json = items.get(position);
				JSONObject user = json.optJSONObject("user");
				JSONObject message = json.optJSONObject("message");
				long createTime = json.optLong("createTime", 0);
				
				Env.setIconHead((ImageView)convertView.findViewById(R.id.ivIcon), user.optString("photo"));
				((TextView)convertView.findViewById(R.id.tvName)).setText(user.optString("showName", ""));
				
				String act = "";
				switch (type) {
				case 1:
					act = "评论了你";
					break;
				case 2:
					act = "赞了你";
					break;
				case 3:
					act = "回复了你";
					break;
				case 4:
					act = "喜欢了你";
					break;
				}
				
				if(TextUtils.isEmpty(act)){
					convertView.findViewById(R.id.tvAction).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.tvAction).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.tvAction)).setText(act);
				}
				
				((TextView)convertView.findViewById(R.id.tvTime)).setText(Utils.timeString(createTime));
				
				RichText.setText(NotifyDetail.this, message.optString("content", ""), (TextView)convertView.findViewById(R.id.tvDescribe));
				
				if(position < page){
					convertView.setBackgroundResource(R.color.transparent_white_90);
				} else {
					convertView.setBackgroundResource(R.color.transparent);
				}
				
				TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				String content = json.optString("content", "");
				if(TextUtils.isEmpty(content)){
					tvContent.setVisibility(View.GONE);
				} else {
					tvContent.setVisibility(View.VISIBLE);
					RichText.setText(NotifyDetail.this, content, (TextView)convertView.findViewById(R.id.tvDescribe));
					RichText.setText(NotifyDetail.this, message.optString("content", ""), tvContent);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Binds one list row from each notice's "user" and "message" objects and its own "createTime"
	 * and "content".
	 */
	class MyAdapter2 extends CommonAdapter<JSONObject> {
	    public MyAdapter2(Context context, List<JSONObject> datas, int layoutId) {
	      super(context, datas, layoutId);
	    }

	    @Override
	    public void convert(ViewHolder holder, JSONObject json, int position) {

	    	JSONObject user = json.optJSONObject("user");
			JSONObject message = json.optJSONObject("message");
			long createTime = json.optLong("createTime", 0);
			
			Env.setIconHead((ImageView)holder.getView(R.id.ivIcon), user.optString("photo"));
			holder.setText(R.id.tvName, user.optString("showName", ""));
			
			String act = "";
			// Uses the same type mapping as the title, but only for types 1 to 4; other types hide
			// the action label.
			switch (type) {
			case 1:
				act = "评论了你";
				break;
			case 2:
				act = "赞了你";
				break;
			case 3:
				act = "回复了你";
				break;
			case 4:
				act = "喜欢了你";
				break;
			}
			
			if(TextUtils.isEmpty(act)){
				holder.setVisible(R.id.tvAction, false);
			} else {
				holder.setVisible(R.id.tvAction, true);
				holder.setText(R.id.tvAction, act);
			}
			
			holder.setText(R.id.tvName, user.optString("showName", ""));
			holder.setText(R.id.tvTime, Utils.timeString(createTime));
			RichText.setText(NotifyDetail.this, message.optString("content", ""), (TextView)holder.getView(R.id.tvDescribe));
			
			// Rows before index page get the translucent white background. The else branch resets
			// it because a reused row view can keep its earlier background.
			if(position < page){
				holder.getConvertView().setBackgroundResource(R.color.transparent_white_90);
			} else {
				holder.getConvertView().setBackgroundResource(R.color.transparent);
			}
			
			// When the notice has its own content, tvDescribe shows that text and tvContent shows
			// the message content. Otherwise tvDescribe keeps the message content set above and
			// tvContent is hidden.
			String content = json.optString("content", "");
			if(TextUtils.isEmpty(content)){
				holder.setVisible(R.id.tvContent, false);
			} else {
				holder.setVisible(R.id.tvContent, true);
				RichText.setText(NotifyDetail.this, content, (TextView)holder.getView(R.id.tvDescribe));
				RichText.setText(NotifyDetail.this, message.optString("content", ""), (TextView)holder.getView(R.id.tvContent));
			}
	    }
	}
}
