/*
 * Shows the members of the current user's company in a list that is fetched once, when the
 * activity is created. onCreate sends the company id from the stored user profile to
 * Biz.getUserList, and the success callback replaces items with the parsed "list" array and tells
 * the adapter to redraw. MyAdapter reads items for its count and rows, and tapping a row opens
 * SingleUserInfo for that member. The create button opens CreateCompany for a result, and a
 * successful return is handed back to this activity's caller before it closes.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Member;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 成员列表页面
 */
public class Members extends GActivity {
	@InjectView(R.id.listview)
	private ListView listview;
	
	/**
	 * The success callback replaces this list rather than appending to it; the adapter always
	 * reads the field, so it sees the new list.
	 */
	private List<Member> items = new ArrayList<Member>();
	private MyAdapter adapter;
	private User user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members);
		user = Config.getInstance(this).getUser();
		
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		
		User user = Config.getInstance(this).getUser();
		
		Hashtable<String, String> members = new Hashtable<String, String>();
		// Config must hold a user with a profile here, since both are dereferenced without checks;
		// the numeric company id becomes a string by concatenation.
		members.put("id", user.getUserProfile().getCompanyId()+"") ;
		
		Biz.getUserList(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The "[]" default turns a response without a "list" key into an empty list.
				items = JSON.parseArray(json.optString("list", "[]"), Member.class);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String msg) {
			}
			@Override
			public void onNetWorkError(String msg) {
				// Only network failures are reported to the user, as a short toast.
				ToastUtils.showShortTost(Members.this, msg);
			}
		}, members);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCreate:
			// 4099 is the request code that onActivityResult matches.
			startActivityForResult(new Intent(Members.this, CreateCompany.class), 4099);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode==RESULT_OK&&requestCode==4099){
			// The intent from CreateCompany is passed on unchanged to this activity's caller, and
			// finishing delivers it.
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null result from parseArray, so the list then shows no rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused; a row is inflated only when none is supplied.
			if (v == null) {
				v = mInflater.inflate(R.layout.view_space_item, null);
			}
			// Out-of-range positions skip binding, and the view keeps whatever it last showed.
			if (position > -1 && position < items.size()) {
				final Member member = items.get(position);
				TextView tvName = (TextView) v.findViewById(R.id.tvName);
				tvName.setText(member.getName());
				TextView tvJob = (TextView) v.findViewById(R.id.tvJob);
				tvJob.setText(member.getJob());
				Env.setIconHead((ImageView)v.findViewById(R.id.ivIcon), member.getPhoto());
				// The listener is set on every bind, so a recycled row opens the member it
				// currently shows rather than an earlier one.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Members.this, SingleUserInfo.class);
						// SINGLE_TOP reuses a SingleUserInfo already at the top of the stack
						// instead of stacking another.
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.putExtra("userid", member.getUser_id());
						startActivity(it);
					}
				});

			}
			return v;
		}
	}

    
}
