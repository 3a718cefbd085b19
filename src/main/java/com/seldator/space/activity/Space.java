/*
 * Lets the user pick a space. On creation it requests the project list as cities, shows their
 * names in the left list, and shows the first city's areas and spaces in the right pinned-section
 * list. Tapping a city highlights it and rebuilds the right list through addCities. Tapping a
 * space row returns its area, city and space in a RESULT_OK intent and closes the screen. Both
 * adapters read the shared fields cities, items and selectedIndex, so those are updated before
 * each notify.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldator.space.Biz;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.SArea;
import com.seldator.space.bean.SCity;
import com.seldator.space.bean.SSpace;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Space extends GActivity {

	@InjectView(R.id.lvLeft)
	private ListView lvLeft;
	@InjectView(R.id.pslvRight)
	private PinnedSectionListView pslvRight;

	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private Hashtable<Integer, Integer> leftNavToRight = new Hashtable<Integer, Integer>();
	/**
	 * Flattened rows of the right list: each area's section header followed by that area's space
	 * rows.
	 */
	private Vector<Item> items = new Vector<Item>();
	/**
	 * Index in cities of the highlighted city; it starts at 0 to match the first city shown after
	 * loading.
	 */
	private int selectedIndex = 0;
	private List<SCity> cities = new ArrayList<SCity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space);
		leftAdapter = new LeftAdapter();
		lvLeft.setAdapter(leftAdapter);
		rightAdapter = new RightAdapter();
		pslvRight.setAdapter(rightAdapter);
		// Sent with null params. Of the returned cities, only the first is expanded into the right
		// list at first.
		Biz.getProjectList(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				cities = JSON.parseArray(json.optString("list", ""),
						SCity.class);
				if (cities != null && cities.size() > 0) {
					addCities(cities.get(0));
				}
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(Space.this, msg);
			}
		}, null);
	}

	/**
	 * Rebuilds items from one city. For example, area A with 2 spaces and area B with 1 give
	 * [SECTION A, ITEM, ITEM, SECTION B, ITEM], which is five rows. Each ITEM row keeps its space,
	 * area and city for the result intent.
	 */
	protected void addCities(SCity scity) {
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		} else {
			this.items = new Vector<Space.Item>();
		}
		if (scity != null) {
			List<SArea> areas = scity.getList();
			// each area becomes a pinned section followed by its spaces
			for (int j = 0; j < areas.size(); j++) {
				Item item = new Item(Item.SECTION, areas.get(j).getArea(),
						null, null, null);
				List<SSpace> space = areas.get(j).getList();
				items.add(item);
				for (int k = 0; k < space.size(); k++) {
					Item item1 = new Item(Item.ITEM, space.get(k)
							.getSpaceName(), space.get(k), areas.get(j), scity);
					items.add(item1);
				}
			}
			leftAdapter.notifyDataSetChanged();
			rightAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Records the selection and redraws the left list to move the highlight, then rebuilds the
	 * right list from that city. It scrolls only when the row sits on or beyond the visible edges.
	 * For example, with rows 3..10 visible, selecting 3 or 10 scrolls, while 4..9 does not.
	 */
	private void setLeftSelected(int selected, boolean ani, boolean syncRight) {
		selectedIndex = selected;
		leftAdapter.notifyDataSetChanged();
		if (selected < lvLeft.getFirstVisiblePosition() + 1
				|| selected > lvLeft.getLastVisiblePosition() - 1) {
			lvLeft.smoothScrollToPosition(selected);
		}

		if (cities != null && cities.size() > selected) {
			addCities(cities.get(selected));
		}

	}

	class LeftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities == null ? 0 : cities.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_space_left_item,
						null);
			}
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(cities
					.get(position).getCity());
			// Only the selected row shows the vHeader marker. INVISIBLE keeps its space, so the
			// row layouts stay aligned.
			if (position == selectedIndex) {
				convertView.findViewById(R.id.vHeader).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.vHeader).setVisibility(
						View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setLeftSelected(position, true, true);
				}
			});
			return convertView;
		}

	}

	class RightAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Both row types share one layout, which toggles between tvSection and tvTitle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_space_right_item, null);
			}
			final Item item = items.get(position);
			if (item.type == Item.ITEM) {
				convertView.findViewById(R.id.tvSection).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.tvTitle).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tvTitle))
						.setText(item.text);
			} else if (item.type == Item.SECTION) {
				convertView.findViewById(R.id.tvSection).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tvSection))
						.setText(item.text);
				convertView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on section headers are ignored.
					if (item.type == Item.ITEM) {
						Intent intent = new Intent();
						intent.putExtra("area", item.area);
						intent.putExtra("city", item.city);
						intent.putExtra("space", item.space);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}

		/**
		 * The two view types match ITEM = 0 and SECTION = 1. Android requires getItemViewType to
		 * return a value from 0 to this count minus one.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		/**
		 * PinnedSectionListView keeps rows of the SECTION type pinned at the top while scrolling.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Item.SECTION;
		}

	}

	/**
	 * One right-list row. SECTION rows carry only the area text; ITEM rows carry the space name
	 * plus references to the space, area and city.
	 */
	static class Item {
		public static final int SECTION = 1;
		public static final int ITEM = 0;
		public String text = null;
		public SSpace space = null;
		public SArea area = null;
		public SCity city = null;
		public int type;
		public int listPosition;
		public int sectionPosition;

		public Item(int type, String text, SSpace space, SArea area, SCity city) {
			this.type = type;
			this.text = text;
			this.space = space;
			this.area = area;
			this.city = city;
		}
	}

}
