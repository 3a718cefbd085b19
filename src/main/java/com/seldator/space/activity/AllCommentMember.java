/*
 * Lists the users who liked an item. onCreate takes the serialized UserInfo list from the
 * launching intent's "likelist" extra, shows its size in a count line, and binds the list to a
 * ListView through the inner adapter. Each row shows the user's photo and display name, and
 * tapping a row opens SingleUserInfo for that user's id.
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

import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Env;

import java.util.List;

public class AllCommentMember extends GActivity {
	private User user;
	private ListView mAllMenber;
	private MyAdatper adapter;
	private List<UserInfo> likelist = null;
	private ImageView mHeader;
	private TextView mAllCount;
	private View mView;
	private TextView mCommentName;
	private TextView tvSendMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcomment_menber);
		mAllMenber = (ListView) findViewById(R.id.lv_allmenber);
		mAllCount= (TextView) findViewById(R.id.tv_count);
		user = Config.getInstance(this).getUser();
		Intent intent = getIntent();
		// The launcher must supply extras holding a non-null "likelist", because the next line
		// calls size() on it.
		likelist = (List<UserInfo>) intent.getExtras().getSerializable("likelist");
		mAllCount.setText("有"+likelist.size()+"人觉得赞");
		adapter = new MyAdatper();
		mAllMenber.setAdapter(adapter);
	}
	class MyAdatper extends BaseAdapter{

		@Override
		public int getCount() {
			// onCreate assigns likelist before setting the adapter, so the null branch only
			// matters if the list is cleared later.
			return likelist == null ? 0 : likelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and overwrites the activity-level view fields, so
			// those fields refer only to the most recently built row.
			mView = mInflater.inflate(R.layout.item_allcomment_show, null);
			mHeader = (ImageView) mView.findViewById(R.id.iv_Header);
			mCommentName=(TextView) mView.findViewById(R.id.tv_comment_name);
			tvSendMessage=(TextView) mView.findViewById(R.id.tvSendMessage);
			String photo=likelist.get(position).getPhoto();
			String showName=likelist.get(position).getShowName();
			mCommentName.setText(showName);
			Env.setIconHead(mHeader, photo);
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final and captured, so the tap reads the user id from likelist
					// when it happens; SINGLE_TOP reuses a SingleUserInfo that is already on top.
					Intent intent1 = new Intent(AllCommentMember.this, SingleUserInfo.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent1.putExtra("userid", likelist.get(position).getUserId());
					startActivity(intent1);
					
				}
			});
			return mView;
		}
		
	}
}
