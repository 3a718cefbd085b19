/*
 * Runs the second setup step, which loads skill tags from the server and lays them out four to a
 * row. The user can toggle up to five of them, and the choice is kept in a map keyed by tag id.
 * next() passes the chosen tags to InfoGuide3 under the "skill" extra.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Tag;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 描述： 选择自己的技能
 */
public class InfoGuide2 extends GActivity {
	@InjectView(R.id.flContainer)
	private LinearLayout flContainer;
	private List<Tag> tags = new ArrayList<Tag>();
	/**
	 * Keyed by tag id, so a tag can be selected only once, and the size is the count used for the
	 * five-item limit.
	 */
	private Hashtable<Integer, Tag> selections = new Hashtable<Integer, Tag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoguide2);
		Biz.getSkillTags(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// The tag array is read from the "list" field and rendered as soon as it arrives;
				// failures leave the screen empty.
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
		// Each pass inflates one row and fills up to four slots, so 6 tags give a full row of four
		// and a second row holding tv1 and tv2.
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
				// A click on a selected tag always deselects it, so the limit never blocks
				// removing a choice.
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
		// Marks a tag as checked when its id is already in selections as it is laid out.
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
	 * 生成选中的技能列表，传给下一页
	 */
	private void next() {
		// Order follows the Hashtable enumeration, not the order in which the user clicked.
		ArrayList<Tag> tags = new ArrayList<Tag>();
		Enumeration<Integer> keys = selections.keys();
		while (keys.hasMoreElements()) {
			Integer key = keys.nextElement();
			tags.add(selections.get(key));
		}
		// At least one skill is required before moving on.
		if (tags == null || tags.size() <= 0) {
			showTost(R.string.tag5);
		} else {
			Intent intent = new Intent(this, InfoGuide3.class);
			intent.putExtra("skill", tags);
			startActivity(intent);
		}
	}

}
