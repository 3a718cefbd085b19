/*
 * Feeds a sectioned list with channel rows grouped under named headers. The sections come from a
 * list of ChannelStrcus objects, each holding a header name and its Channel items.
 * SectionedBaseAdapter sizes the list through getSectionCount and getCountForSection, then asks
 * getSectionHeaderView and getItemView for each visible header and row. Item rows are recycled
 * through a ViewHolder kept as the view's tag. Tapping a row clears that channel's unread count
 * and opens ChannelSpaceInfo for a result through the hosting Fragment.
 */
package com.seldator.space.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldator.space.R;
import com.seldator.space.activity.ChannelSpaceInfo;
import com.seldator.space.bean.Channel;
import com.seldator.space.utils.Env;
import com.seldator.space.view.expend.SectionedBaseAdapter;

import java.util.List;

public class ChannelFragmentAdapter extends SectionedBaseAdapter {
	/**
	 * Held by reference, not copied, so every count and lookup reads the caller's list as it is at
	 * that moment; a null list fails on first use.
	 */
	private List<ChannelStrcus> datas = null;
	
	/**
	 * The Fragment supplies the Activity for the Intent and also starts it for a result, so the
	 * result is delivered back to this Fragment rather than only to its Activity.
	 */
	private Fragment mContext;

	public ChannelFragmentAdapter(Fragment context, List<ChannelStrcus> data) {
		datas = data;
		mContext = context;
	}

	@Override
	public Channel getItem(int section, int position) {
		return datas.get(section).getData().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Always 0, so rows are never told apart by id.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return datas.size();
	}

	@Override
	public int getCountForSection(int section) {
		return datas.get(section).getData().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views looked up only when there is no recycled view; a
		// recycled view brings its cached holder back through the tag.
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_follow, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.mChannelName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			
			holder.imgPrivate = (ImageView) convertView.findViewById(R.id.imgPrivate);
			holder.tvPrivate = (TextView) convertView.findViewById(R.id.tvPrivate);
			holder.llPrivate = (RelativeLayout) convertView.findViewById(R.id.llPrivate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Channel m = datas.get(section).getData().get(position);
		
		// The current channel is stored on the holder because a recycled view keeps its holder,
		// and the click handler reads the channel from the holder rather than from this call.
		holder.channel = m;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading the holder from the clicked view's tag means a recycled row acts on the
				// channel it shows now, not the one it was first built for.
				ViewHolder holder = (ViewHolder) v.getTag();
				Channel m = holder.channel;
				// The count is cleared on the model as well as on the view, so a later rebind of
				// this row keeps the badge hidden.
				m.setNum(0);
				holder.tvCount.setText("0");
				holder.tvCount.setVisibility(android.view.View.GONE);
				
				Intent intent = new Intent(mContext.getActivity(), ChannelSpaceInfo.class);
				// With CLEAR_TOP, if ChannelSpaceInfo is already in the task, the activities above
				// it are closed and that instance receives the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("channel", m);
				mContext.startActivityForResult(intent, 0x1015);
			}
		});
		
		// The badge is hidden at 0 and capped from 100 up: a count of 42 shows "42", while 150
		// shows "99+".
		if(m.getNum() == 0){
			holder.tvCount.setVisibility(View.GONE);
		}else{
			holder.tvCount.setVisibility(View.VISIBLE);
			if(m.getNum() >= 100){
				holder.tvCount.setText("99+");
			}else{
				holder.tvCount.setText(m.getNum() + "");
			}
		}
		// Both branches set the drawable and the text, so a recycled row never keeps the previous
		// channel's private state.
		if(m.isPrivate()){
			//私有频道
			holder.llPrivate.setVisibility(android.view.View.VISIBLE);
			holder.imgPrivate.setBackgroundResource(R.drawable.private_close);
			holder.tvPrivate.setText(R.string.private_close);
		}else{
			holder.llPrivate.setVisibility(android.view.View.GONE);
			holder.imgPrivate.setBackgroundResource(R.drawable.private_open);
			holder.tvPrivate.setText(R.string.private_open);
		}
		
		Env.setIconChannel(holder.icon, m.getIcon());
		holder.mChannelName.setText(m.getName());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		// The header layout's root must be a LinearLayout, because both a new inflate and a
		// recycled view are cast to one.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.fragment_follow_painned, null);
		} else {
			layout = (LinearLayout) convertView;
		}

		String name = datas.get(section).getName();
		((TextView) layout.findViewById(R.id.textname)).setText(name);
		return layout;
	}
	
	/**
	 * Caches the child-view lookups for one row. channel is reset on every bind and read back by
	 * the click handler.
	 */
	public class ViewHolder{
		ImageView icon;
		ImageView imgPrivate;
		TextView mChannelName;
		TextView tvCount,tvPrivate;
		RelativeLayout llPrivate;
		Channel channel;
	}
	
	
	/**
	 * One section: the header name plus its channels. getData must not return null, since the
	 * counts and lookups call size and get on it.
	 */
	public static class ChannelStrcus{
		private List<Channel> data;
		private String name;
		public ChannelStrcus(String name,List<Channel> m){
			this.data = m;
			this.name = name;
		}
		public List<Channel> getData() {
			return data;
		}
		public void setData(List<Channel> data) {
			this.data = data;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
