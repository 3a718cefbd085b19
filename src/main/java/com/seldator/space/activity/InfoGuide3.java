/*
 * Runs the third setup step, which loads interest tags and shows them with the same four-per-row
 * layout and five-item toggle as the skills step. It receives the chosen skills from InfoGuide2
 * through the "skill" extra. On next() it sends both lists to the server as comma-separated id
 * strings. After the server accepts them it stores interests and skills together on the cached
 * user and opens InfoGuide4.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Tag;
import com.seldator.space.bean.User;
import com.seldator.space.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class InfoGuide3 extends GActivity {
	@InjectView(R.id.flContainer)
	private LinearLayout flContainer;
	private List<Tag> tags = new ArrayList<Tag>();
	/**
	 * Optional, so the activity can start without the extra; an empty skill list is sent as an
	 * empty skillTagList.
	 */
	@InjectExtra(value = "skill", optional = true)
	private List<Tag> skill = new ArrayList<Tag>();
	/**
	 * Holds only interest choices, keyed by tag id; skills live in skill and are never toggled
	 * here.
	 */
	private Hashtable<Integer, Tag> selections = new Hashtable<Integer, Tag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoguide3);
		Biz.getInterestTags(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				tags = JSON.parseArray(json.optString("list", ""), Tag.class);
				addTags(tags);
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, null);
	}

	private void addTags(List<Tag> tags) {
		LinearLayout row = (LinearLayout) mInflater.inflate(
				R.layout.view_tags, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0,
				getResources().getDimensionPixelSize(R.dimen.padding), 0, 0);
		// Each pass inflates one row and fills up to four slots, so 5 tags give a row of four and
		// a second row with only tv1.
		for (int index = 0; index < tags.size();) {
			if (index < tags.size()) {
				row = (LinearLayout) mInflater.inflate(R.layout.view_tags, null);
				flContainer.addView(row, params);
				trunOn((TextView) row.findViewById(R.id.tv1), tags.get(index),
						selections);
				index++;
			}
			if (index < tags.size()) {
				trunOn((TextView) row.findViewById(R.id.tv2), tags.get(index),
						selections);
				index++;
			}
			if (index < tags.size()) {
				trunOn((TextView) row.findViewById(R.id.tv3), tags.get(index),
						selections);
				index++;
			}
			if (index < tags.size()) {
				trunOn((TextView) row.findViewById(R.id.tv4), tags.get(index),
						selections);
				index++;
			}
		}
	}

	private void trunOn(final TextView tv, final Tag tag,
			final Hashtable<Integer, Tag> selections) {
		tv.setText(tag.getName());
		tv.setTag(tag);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// Deselecting is always allowed; the five-item limit applies only when adding.
				if (selections.containsKey(tag.getId())) {
					selections.remove(tag.getId());
					tv.setTextColor(getResources().getColor(
							R.color.textcolor));
					tv.setBackgroundResource(R.drawable.bg_tag_unchecked);
				} else {
					// 只选中5个
					if (selections.size() > 4) {
						showTost(R.string.err_max_5_selections);
					} else {
						selections.put(tag.getId(), tag);
						tv.setBackgroundResource(R.drawable.bg_tag_checked);
						tv.setTextColor(getResources().getColor(
								R.color.white));
					}
				}
			}
		});
		// Marks an interest as checked when its id is already in selections as it is laid out.
		if (selections.containsKey(tag.getId())) {
			selections.put(tag.getId(), tag);
			tv.setBackgroundResource(R.drawable.bg_tag_checked);
			tv.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivNext:
			next();
			break;
		case R.id.ivPre:
			previous();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	private void previous() {
		finish();
	}

	/**
	 * 生成需要提交到网络的兴趣列表
	 */
	private void next() {
		// Selected interests are gathered in Hashtable enumeration order; an empty selection shows
		// a toast and sends nothing.
		ArrayList<Tag> tags = new ArrayList<Tag>();
		Enumeration<Integer> keys = selections.keys();
		while (keys.hasMoreElements()) {
			Integer key = keys.nextElement();
			tags.add(selections.get(key));
		}
		if (tags == null || tags.size() <= 0) {
			showTost(R.string.tag6);
		} else {
			updateTags(tags);
		}
	}

	/**
	 * 更新兴趣和技能
	 */
	private void updateTags(final ArrayList<Tag> interests) {
		// Ids are joined with commas and the trailing comma is removed, so ids 3 and 7 give "3,7"
		// and an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < interests.size(); i++) {
			sb.append(interests.get(i).getId()).append(",");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		String is = sb.toString();
		sb = new StringBuffer();
		for (int i = 0; i < skill.size(); i++) {
			sb.append(skill.get(i).getId()).append(",");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		String ss = sb.toString();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("insterestTagList", is);
		params.put("skillTagList", ss);
		Biz.updateTagList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// The cached tag list is rebuilt as interests followed by skills, replacing any
				// earlier list, and is saved before InfoGuide4 opens.
				ArrayList<Tag> tags = new ArrayList<Tag>();
				for (int i = 0; i < interests.size(); i++) {
					tags.add(interests.get(i));
				}
				for (int i = 0; i < skill.size(); i++) {
					tags.add(skill.get(i));
				}
				User user = Config.getInstance(InfoGuide3.this).getUser();
				user.setTagList(tags);
				Config.getInstance(InfoGuide3.this).saveConfig();
				Intent intent = new Intent(InfoGuide3.this, InfoGuide4.class);
				startActivity(intent);
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				// Only network errors are shown to the user; other errors leave the screen as it
				// is.
				ToastUtils.showShortTost(InfoGuide3.this, msg);
			}
		}, params);
	}

}
