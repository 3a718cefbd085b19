/*
 * Builds a recommendations screen from two independent server calls: one fills llContents with
 * recommended posts, the other fills llRUsers with recommended users. Each success callback parses
 * the "list" array of its response into beans and passes it to updateContent or updateUser. Those
 * methods inflate one row per item and wire taps that open the post or profile screen or start a
 * chat through ChatHelper. The user section shows at most three rows plus a "查看更多" text until that
 * text is tapped, and expandMore keeps that state across rebuilds.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.ChatHelper;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.RecommendContent;
import com.seldator.space.bean.RecommendUser;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RecommendActivity extends GActivity {

	/*
	 * 用户推荐
	 */
	@InjectView(R.id.llRUsers)
	private LinearLayout llRUsers;
	/*
	 * 内容推荐
	 */
	@InjectView(R.id.llContents)
	private LinearLayout llContents;

	/**
	 * Replaced by the parsed list on success; the "查看更多" listener keeps its own reference to the
	 * list it was built with and rebuilds from that.
	 */
	private List<RecommendUser> rusers = new ArrayList<RecommendUser>();
	private List<RecommendContent> rcontent = new ArrayList<RecommendContent>();

	/**
	 * True while the user section is limited to three rows; once cleared by the "查看更多" tap,
	 * nothing sets it back.
	 */
	private boolean expandMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_activity);

		// 内容推荐
		Biz.getContentRecommendationList(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				rcontent = JSON.parseArray(json.optString("list", "[]"),
						RecommendContent.class);
				updateContent(llContents, rcontent);
			}

			// Neither error callback of this request reports anything, so a failed load leaves
			// llContents as it was.
			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, null);

		// 人与人推荐
		Biz.getUserRecommendation(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				rusers = JSON.parseArray(json.optString("list", "[]"),
						RecommendUser.class);
				updateUser(llRUsers, rusers);
			}

			// Only a network error is shown to the user; a server error leaves the user section as
			// it was.
			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(RecommendActivity.this, msg);
			}
		}, null);

	}

	/**
	 * 动态消息
	 * 
	 * @param layout
	 */
	protected void updateContent(LinearLayout layout,
			List<RecommendContent> rcontent) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Works out to a zero bottom margin whatever the density.
		int margin = (int) (0 * Env.density);
		lp.bottomMargin = margin;
		// Rows are appended after whatever the layout already holds, because nothing is removed
		// first; a null list adds nothing.
		for (int i = 0; rcontent != null && i < rcontent.size(); i++) {
			final RecommendContent cxt = rcontent.get(i);
			LinearLayout view = (LinearLayout) mInflater.inflate(
					R.layout.view_rcontent_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
			Env.setPicIcon(icon, cxt.getUserInfo().getPhoto());
			((TextView) view.findViewById(R.id.tvName)).setText(cxt
					.getUserInfo().getShowName());
			((TextView) view.findViewById(R.id.tvTime)).setText(Utils
					.timeString(cxt.getMessageInfo().getCreateTime()));
			((TextView) view.findViewById(R.id.tvDescribe)).setText(cxt
					.getMessageInfo().getContent());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecommendActivity.this,
							DetailMessage.class);
					// CLEAR_TOP reuses a DetailMessage already in the task and closes the
					// activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msgid", cxt.getMessageInfo().getId());
					startActivity(intent);

				}
			});
			view.findViewById(R.id.tvSendMessage).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starts a chat from the user held by Config to the post's author,
							// passing the author's IM account, name, photo and id.
							ChatHelper.sendUser(RecommendActivity.this,
									Config.getInstance(RecommendActivity.this)
											.getUser(), cxt.getUserInfo()
											.getImAccount(), cxt.getUserInfo()
											.getShowName(), cxt.getUserInfo()
											.getPhoto(), cxt.getUserInfo()
											.getUserId());

						}
					});
			layout.addView(view, lp);
		}
	}

	/**
	 * 显示推荐用户的信息
	 * 
	 * @param layout
	 * @param rusers
	 */
	protected void updateUser(final LinearLayout layout,
			final List<RecommendUser> rusers) {
		// Keeps the first two children, which this method never adds, and removes every row and
		// "查看更多" text from an earlier call, so a rebuild does not duplicate them.
		while (layout.getChildCount() > 2) {
			layout.removeViewAt(2);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) (0 * Env.density);
		lp.bottomMargin = margin;
		// With expandMore true and 5 users, max is 3: rows 0 to 2 are added, followed by the
		// "查看更多" text. After the tap, max is Integer.MAX_VALUE and all 5 rows are rebuilt without
		// the text.
		int max = Integer.MAX_VALUE;
		if (expandMore) {
			max = 3;
		}

		for (int i = 0; rusers != null && i < rusers.size() && i < max; i++) {
			final RecommendUser usr = rusers.get(i);
			LinearLayout view = (LinearLayout) mInflater.inflate(
					R.layout.view_ruser_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
			Env.setPicIcon(icon, usr.getUserInfo().getPhoto());
			((TextView) view.findViewById(R.id.tvName)).setText(usr
					.getUserInfo().getShowName());

			setText((TextView) view.findViewById(R.id.tvDescribe),
					usr.getType(), usr.getKeyword());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecommendActivity.this,
							SingleUserInfo.class);
					// SINGLE_TOP reuses SingleUserInfo only when it is already at the top of the
					// task.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("userid", usr.getUserInfo().getUserId());
					startActivity(intent);
				}
			});
			view.findViewById(R.id.tvSendMessage).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ChatHelper.sendUser(RecommendActivity.this,
									Config.getInstance(RecommendActivity.this)
											.getUser(), usr.getUserInfo()
											.getImAccount(), usr.getUserInfo()
											.getShowName(), usr.getUserInfo()
											.getPhoto(), usr.getUserInfo()
											.getUserId());

						}
					});

			layout.addView(view, lp);
		}

		// The "查看更多" text appears only when more than three users exist; with three or fewer, the
		// limited view already shows them all.
		if (expandMore && rusers != null && rusers.size() > 3) {
			// more
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this);

			tv.setBackgroundResource(R.color.white);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText("查看更多");
			tv.setTextColor(getResources().getColor(R.color.btn1_normal));
			int padding = (int) (10 * Env.density);
			tv.setPadding(padding, padding * 2, padding, padding * 2);
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is cleared before the rebuild so that the recursive call lifts the
					// three-row limit and does not add this text again.
					expandMore = false;
					updateUser(layout, rusers);
				}
			});
			layout.addView(tv, params);

		}

	}

	/**
	 * Builds the describe line from a fixed reason prefix chosen by type, followed by each
	 * comma-separated keyword preceded by a space, and colours the keyword part.
	 */
	private void setText(TextView txtview, int type, String keyword) {

		StringBuffer sb = new StringBuffer();

		switch (type) {
		case 1:
			sb.append("你们有共同标签");
			break;
		case 2:
			sb.append("你们有相同兴趣");
			break;
		case 3:
			sb.append("你们在同一空间");
			break;
		}
		// Keyword "a,b" gives " a b"; an empty keyword gives a single space, because split returns
		// one empty element.
		String[] ks = keyword.split(",");
		for (int i = 0; i < ks.length; i++) {
			sb.append(" ").append(ks[i]);
		}

		SpannableStringBuilder style = new SpannableStringBuilder(
				sb.toString());
		// Index 8 is the first position after the seven-character prefix and its space. For type 1
		// with "a,b", the text "你们有共同标签 a b" has length 11, so characters 8 to 10, "a b", are
		// coloured.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.background_tag_checked)), 8, sb.length(), 34); // 设置指定位置颜色
		txtview.setText(style);
	}

	/**
	 * No view id has its own case here, so every click goes to the superclass handler.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
		super.onClick(view);
	}

}
