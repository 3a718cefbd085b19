/*
 * Lets the user pick up to five interest tags and five skill tags on two pager pages and save them
 * to the profile. The server lists are held in iTags and sTags. iHash and sHash hold the current
 * picks keyed by tag id, seeded from the saved user. addTags rebuilds a page's rows from its list
 * and binds each tag through trunOn, whose click handler toggles membership in the matching table.
 * A new tag is created on the server, put at the front of its list and the page redrawn. save()
 * sends both tables as comma-separated id lists and stores the result in Config.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Tag;
import com.seldator.space.bean.User;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.Indicator;
import com.seldator.space.view.InputDialog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class Tags extends GActivity implements Indicator.OnTopIndicatorListener {

	/**
	 * Picks keyed by tag id; saved tags of type 1 go to iHash and type 2 to sHash.
	 */
	private Hashtable<Integer, Tag> iHash = new Hashtable<Integer, Tag>();
	private Hashtable<Integer, Tag> sHash = new Hashtable<Integer, Tag>();
	private List<Tag> iTags = new ArrayList<Tag>();
	private List<Tag> sTags = new ArrayList<Tag>();

	private ArrayList<Tag> userTags = new ArrayList<Tag>();
	/**
	 * Index 0 is the interest page and index 1 the skill page. Each page is a ScrollView whose
	 * first child is the LinearLayout holding the rows.
	 */
	private ScrollView[] layouts;

	private ViewPager viewPager;
	private Indicator mTopIndicator;

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags);

		layouts = new ScrollView[2];
		layouts[0] = getLayout();
		layouts[1] = getLayout();

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(adapter);

		mTopIndicator = (Indicator) findViewById(R.id.top_indicator);
		mTopIndicator.setTabs(new String[] { getString(R.string.interesttags), getString(R.string.skilltags) });
		mTopIndicator.setOnTopIndicatorListener(this);

		// Preselects the saved tags keyed by id. trunOn swaps in the fetched Tag when that id is
		// drawn. Any exception leaves the selections empty.
		try {
			userTags = Config.getInstance(this).getUser().getTagList();
			for (int idx = 0; userTags != null && idx < userTags.size(); idx++) {
				Tag tag = userTags.get(idx);
				if (tag.getType() == 1) {
					iHash.put(tag.getId(), tag);
				} else if (tag.getType() == 2) {
					sHash.put(tag.getId(), tag);
				}
			}
		} catch (Exception e) {
		}

		// The same "myTag" map is sent with both list requests.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("myTag", "1");
		Biz.getInterestTags(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// Replaces the whole list and redraws page 0; the skill callback does the same for
				// page 1, so either may arrive first.
				iTags = JSON.parseArray(json.optString("list", "[]"), Tag.class);
				addTags((LinearLayout) layouts[0].getChildAt(0), true);
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, params);

		Biz.getSkillTags(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				sTags = JSON.parseArray(json.optString("list", "[]"), Tag.class);
				addTags((LinearLayout) layouts[1].getChildAt(0), false);
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(Tags.this, msg);
			}
		}, params);

	}

	/**
	 * Redraws one page from scratch. More than five picks shows the page's toast instead and draws
	 * nothing. Example with nine tags: row one holds "+" and tags 0–2, row two holds tags 3–6, and
	 * row three holds tags 7 and 8.
	 */
	protected void addTags(LinearLayout layout, final boolean interest) {
		List<Tag> tags;
		final Hashtable<Integer, Tag> selections;

		if (interest) {
			tags = iTags;
			selections = iHash;
		} else {
			tags = sTags;
			selections = sHash;
		}

		if (selections.size() > 5) {
			if (interest) {
				showTost(R.string.tag1);
			} else {
				showTost(R.string.tag2);
			}
		} else {
			for (int idx = 0; tags != null && idx < tags.size(); idx++) {
				// Stamps the page's kind, so these Tag objects carry the right type when saved to
				// the user.
				tags.get(idx).setType(interest ? 1 : 2);
			}

			// Old rows are removed so that redrawing after adding a tag does not stack duplicates.
			layout.removeAllViews();

			// In the first row, tv1 is the "+" button that opens the new-tag dialog rather than
			// showing a tag.
			LinearLayout lvl = (LinearLayout) mInflater.inflate(R.layout.view_tags, null);
			TextView tv1 = (TextView) lvl.findViewById(R.id.tv1);
			tv1.setBackgroundResource(R.drawable.bg_tag_add);
			tv1.setText("+");
			tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addTag(interest);
				}
			});

			// Shared by every row: full width, with a top margin of R.dimen.padding.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding), 0, 0);
			layout.addView(lvl, params);

			if (tags.size() > 0) {
				TextView tv2 = (TextView) lvl.findViewById(R.id.tv2);
				trunOn(tv2, tags.get(0), selections);
			}

			if (tags.size() > 1) {
				TextView tv3 = (TextView) lvl.findViewById(R.id.tv3);
				trunOn(tv3, tags.get(1), selections);
			}

			if (tags.size() > 2) {
				TextView tv4 = (TextView) lvl.findViewById(R.id.tv4);
				trunOn(tv4, tags.get(2), selections);
			}

			// each further row holds up to four tags; idx advances inside the body
			for (int idx = 3; idx < tags.size();) {
				// Always true on entry given the loop test; it starts a fresh row whose tv1 takes
				// the next tag.
				if (idx < tags.size()) {
					lvl = (LinearLayout) mInflater.inflate(R.layout.view_tags, null);
					layout.addView(lvl, params);

					TextView view = (TextView) lvl.findViewById(R.id.tv1);
					trunOn(view, tags.get(idx), selections);

					idx++;
				}

				if (idx < tags.size()) {
					TextView view = (TextView) lvl.findViewById(R.id.tv2);
					trunOn(view, tags.get(idx), selections);
					idx++;
				}

				if (idx < tags.size()) {
					TextView view = (TextView) lvl.findViewById(R.id.tv3);
					trunOn(view, tags.get(idx), selections);
					idx++;
				}

				if (idx < tags.size()) {
					TextView view = (TextView) lvl.findViewById(R.id.tv4);
					trunOn(view, tags.get(idx), selections);
					idx++;
				}
			}
		}
	}

	/**
	 * An empty entry is ignored; any other text goes to addTag(text, interest).
	 */
	protected void addTag(final boolean interest) {

		new InputDialog(Tags.this, new InputDialog.EnterListener() {

			@Override
			public void onEnter(String text) {
				if (!"".equals(text)) {
					addTag(text, interest);
				}
			}

			@Override
			public void onCancel() {
			}
		}).setNoTitle(true).show();

	}

	/**
	 * Names over five characters are refused with the page's tag1 or tag2 toast. A name already in
	 * that page's list is refused with err_tags_exists. Only otherwise is the server asked to
	 * create the tag.
	 */
	protected void addTag(final String text, final boolean interest) {
		if (text.length() > 5) {
			if (interest) {
				showTost(R.string.tag1);
			} else {
				showTost(R.string.tag2);
			}
		} else {

			boolean dump = false;
			List<Tag> tags;
			if (interest) {
				tags = iTags;
			} else {
				tags = sTags;
			}
			// Uses an exact, case-sensitive match against the fetched list only.
			for (int i = 0; !dump && i < tags.size(); i++) {
				if (text.equals(tags.get(i).getName())) {
					dump = true;
				}
			}

			if (dump) {
				showTost(R.string.err_tags_exists);
			} else {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("name", text);
				Biz.createTag(this, new Biz.Listener() {
					@Override
					public void onSuccess(JSONObject json) {
						// The new tag takes the server's "id", or 0 if it is missing, and goes to
						// the front of the list.
						Tag tag = new Tag();
						tag.setId(json.optInt("id", 0));
						tag.setName(text);
						tag.setType(interest ? 1 : 2);
						if (interest) {
							iTags.add(0, tag);
							// Preselects the new tag while fewer than five are picked. The empty
							// placeholder Tag is replaced by the real one when addTags binds it
							// through trunOn.
							if (iHash.size() < 5) {
								iHash.put(tag.getId(), new Tag());
							}
							addTags((LinearLayout) layouts[0].getChildAt(0), true);
						} else {
							sTags.add(0, tag);
							if (sHash.size() < 5) {
								sHash.put(tag.getId(), new Tag());
							}
							addTags((LinearLayout) layouts[1].getChildAt(0), false);
						}
						// Switches the pager to the page that received the tag.
						adapter.notifyDataSetChanged();
						viewPager.setCurrentItem(interest ? 0 : 1);
					}

					@Override
					public void onError(String msg) {
					}

					@Override
					public void onNetWorkError(String msg) {
						ToastUtils.showShortTost(Tags.this, msg);
					}
				}, params, interest);
			}
		}
	}

	/**
	 * Binds one tag to a view and shows it. A click removes a picked tag, refuses a sixth pick
	 * with err_max_5_selections, or adds the tag.
	 */
	private void trunOn(final TextView tv, final Tag tag, final Hashtable<Integer, Tag> selections) {
		tv.setText(tag.getName());
		tv.setTag(tag);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selections.containsKey(tag.getId())) {
					selections.remove(tag.getId());
					tv.setTextColor(getResources().getColor(R.color.textcolor));
					tv.setBackgroundResource(R.drawable.bg_tag_unchecked);
				} else if (selections.size() > 4) {
					showTost(R.string.err_max_5_selections);
				} else {
					selections.put(tag.getId(), tag);
					tv.setBackgroundResource(R.drawable.bg_tag_checked);
					tv.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		// An already picked tag, from the saved user or a new-tag placeholder, gets its table
		// entry replaced by this fetched Tag and is drawn checked, so save() reads this object.
		if (selections.containsKey(tag.getId())) {
			selections.put(tag.getId(), tag);
			tv.setBackgroundResource(R.drawable.bg_tag_checked);
			tv.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private ScrollView getLayout() {
		return (ScrollView) mInflater.inflate(R.layout.view_tags_container, null);
	}

	@Override
	public void onIndicatorSelected(int index) {
		viewPager.setCurrentItem(index);
		
	}

	@Override
	public void onClick(View view) {
		// btnSave starts the save; every other id goes to GActivity's handler.
		switch (view.getId()) {
		case R.id.btnSave:
			save();
			break;
		default:
			super.onClick(view);
		}
	}

	/**
	 * Both pages need at least one pick; the interest check runs first.
	 */
	private void save() {
		if (iHash.size() == 0) {
			showTost(R.string.tag3);
		} else if (sHash.size() == 0) {
			showTost(R.string.tag4);
		} else {

			final ArrayList<Tag> tags = new ArrayList<Tag>();

			StringBuffer sb = new StringBuffer();
			// Hashtable enumeration does not follow insertion order, so picks 3 and 7 may yield
			// "3,7" or "7,3". Each picked Tag is also collected for the local user record.
			Enumeration<Integer> keys = iHash.keys();
			while (keys.hasMoreElements()) {
				int key = keys.nextElement();
				sb.append(iHash.get(key).getId()).append(",");
				tags.add(iHash.get(key));
			}

			// Drops the trailing comma.
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}

			String interest = sb.toString();

			// Clears the buffer and reuses it for the skill ids.
			sb.delete(0, sb.length());
			keys = sHash.keys();
			while (keys.hasMoreElements()) {
				int key = keys.nextElement();
				sb.append(sHash.get(key).getId()).append(",");
				tags.add(sHash.get(key));
			}
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}

			String skill = sb.toString();

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("insterestTagList", interest);
			params.put("skillTagList", skill);

			Biz.updateTagList(this, new Biz.Listener() {
				@Override
				public void onSuccess(JSONObject json) {
					// The local user's tags are replaced only after the server accepts the update.
					User user = Config.getInstance(Tags.this).getUser();
					user.setTagList(tags);

					Config.getInstance(Tags.this).saveConfig();
					// Sticky: the Me tab registers its receiver again in onStart, when this screen is left.
					sendStickyBroadcast(new Intent("sapce_change_nofiy"));

					showTost(R.string.success_tag_update);
				}

				@Override
				public void onError(String msg) {
					showDlg(R.string.err_update_info);
				}

				@Override
				public void onNetWorkError(String msg) {
				}
			}, params);
		}
	}

	/**
	 * Serves the two prebuilt ScrollViews instead of creating pages, so drawn rows survive paging.
	 * It also moves the top indicator on swipes, while onIndicatorSelected moves the pager when a
	 * tab is tapped.
	 */
	private class MyAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		@Override
		public int getCount() {
			return layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged in addTag keeps
			// the existing page views.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView(layouts[position]);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(layouts[position]);

			return layouts[position];
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mTopIndicator.setTabsDisplay(position);
		}
	}
}
