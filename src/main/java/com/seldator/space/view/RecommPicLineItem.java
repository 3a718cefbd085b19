/*
 * Shows up to four recommendations in one row, each as an icon slot with a name below it. init
 * inflates item_recom_pic into this layout and hides all eight views. setMessageInfo fills the
 * slots in list order and stores each Recommendation as its icon's tag. onClick reads that tag
 * back and opens the item through Utils.openCustomActivity. Slots past the list's size keep
 * whatever state they had before.
 */
package com.seldator.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.bean.CreateUserInfo;
import com.seldator.space.bean.Recommendation;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.Utils;

import java.util.List;

public class RecommPicLineItem extends LinearLayout implements View.OnClickListener {

	/**
	 * Slot n is the pair ivIconN and tvNameN; index 0 of the list goes to slot 1.
	 */
	private ImageView ivIcon1, ivIcon2, ivIcon3, ivIcon4;
	private TextView tvName1, tvName2, tvName3, tvName4;
	private Context mContext;
	private User user;

	private List<Recommendation> infos;

	public RecommPicLineItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecommPicLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecommPicLineItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The current user is read once, at construction, and is not refreshed later.
		user = Config.getInstance(getContext()).getUser();
		mContext = context;
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_recom_pic, this);
		ivIcon1 = (ImageView) view.findViewById(R.id.ivIcon1);
		// INVISIBLE rather than GONE keeps each slot's space, so filled slots stay in fixed
		// positions.
		ivIcon1.setVisibility(View.INVISIBLE);
		tvName1 = (TextView) view.findViewById(R.id.tvName1);
		tvName1.setVisibility(View.INVISIBLE);
		ivIcon2 = (ImageView) view.findViewById(R.id.ivIcon2);
		ivIcon2.setVisibility(View.INVISIBLE);
		tvName2 = (TextView) view.findViewById(R.id.tvName2);
		tvName2.setVisibility(View.INVISIBLE);
		ivIcon3 = (ImageView) view.findViewById(R.id.ivIcon3);
		ivIcon3.setVisibility(View.INVISIBLE);
		tvName3 = (TextView) view.findViewById(R.id.tvName3);
		tvName3.setVisibility(View.INVISIBLE);
		ivIcon4 = (ImageView) view.findViewById(R.id.ivIcon4);
		ivIcon4.setVisibility(View.INVISIBLE);
		tvName4 = (TextView) view.findViewById(R.id.tvName4);
		tvName4.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true when no user is stored, or when the creator's userId equals the stored
	 * profile's userId.
	 */
	private boolean isMyself(CreateUserInfo cuser) {
		return user == null || cuser.getUserId() == user.getUserProfile().getUserId();
	}

	public void setMessageInfo(List<Recommendation> infos) {
		setMessageInfo(infos, null);
	}

	/**
	 * A null or empty list changes nothing. With 6 items, Math.min(4, 6) = 4 fills all slots; with
	 * 2 items only slots 1 and 2 are filled, and slots 3 and 4 keep their earlier content.
	 */
	public void setMessageInfo(List<Recommendation> infos, onUpdate listenr) {
		this.infos = infos;
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < Math.min(4, infos.size()); i++) {
				Recommendation item = infos.get(i);
				switch (i) {
				case 0:
					ivIcon1.setVisibility(View.VISIBLE);
					tvName1.setVisibility(View.VISIBLE);
					Env.setIcon(ivIcon1, item.getBackground(), R.drawable.def_icon_cric);
					tvName1.setText(item.getShowName());
					// The tag is how onClick finds which item was pressed, since all four icons
					// share this one listener.
					ivIcon1.setTag(item);
					ivIcon1.setOnClickListener(this);
					break;
				case 1:
					ivIcon2.setVisibility(View.VISIBLE);
					tvName2.setVisibility(View.VISIBLE);
					Env.setIcon(ivIcon2, item.getBackground(), R.drawable.def_icon_cric);
					tvName2.setText(item.getShowName());
					ivIcon2.setTag(item);
					ivIcon2.setOnClickListener(this);
					break;
				case 2:
					ivIcon3.setVisibility(View.VISIBLE);
					tvName3.setVisibility(View.VISIBLE);
					Env.setIcon(ivIcon3, item.getBackground(), R.drawable.def_icon_cric);
					tvName3.setText(item.getShowName());
					ivIcon3.setTag(item);
					ivIcon3.setOnClickListener(this);
					break;
				case 3:
					ivIcon4.setVisibility(View.VISIBLE);
					tvName4.setVisibility(View.VISIBLE);
					Env.setIcon(ivIcon4, item.getBackground(), R.drawable.def_icon_cric);
					tvName4.setText(item.getShowName());
					ivIcon4.setTag(item);
					ivIcon4.setOnClickListener(this);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// An icon that was never filled has no tag, and a null tag opens nothing.
		Recommendation recomm = (Recommendation) v.getTag();
		if (recomm != null) {
			Utils.openCustomActivity(mContext, recomm);
		}
	}

	/**
	 * Callback with a single method, onUpdateNum.
	 */
	public interface onUpdate {
		void onUpdateNum();
	}

}
