package com.seldator.space.view.choosepic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture picker, first screen: the device's albums (image folders from MediaStore, newest
 * first), each with a thumbnail, name and count. Picking an album opens {@link ImgsActivity};
 * when that returns a selection it is handed back to the caller as RESULT_OK with "files"
 * (ArrayList of paths: the whole selection, including the paths the caller passed in).
 * <p>
 * Extras: "maxselectnum" (default 9), "haveselectnum" (images the caller already has),
 * "filesPathArr" (their paths, selected from the start), "ismutlselect" (default true; false
 * picks one image).
 */
public class ImgFileListActivity extends GActivity {

	private static final int REQUEST_IMGS = 0x2002;

	private int maxSelectNum = 9;
	private boolean isMultiSelect = true;

	private final List<Album> albums = new ArrayList<Album>();
	private AlbumAdapter adapter;
	private TextView tvEmpty;
	private ImgsActivity.ThumbLoader thumbLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isMultiSelect = intent.getBooleanExtra("ismutlselect", true);
		maxSelectNum = intent.getIntExtra("maxselectnum", 9);
		ArrayList<String> selected = intent.getStringArrayListExtra("filesPathArr");
		int haveSelectNum = intent.getIntExtra("haveselectnum", 0);
		ImgsActivity.filelist = selected == null ? new ArrayList<String>() : new ArrayList<String>(selected);
		// Images the caller has but did not list still count against the maximum.
		int unlisted = Math.max(0, haveSelectNum - ImgsActivity.filelist.size());
		maxSelectNum = Math.max(0, maxSelectNum - unlisted);
		thumbLoader = new ImgsActivity.ThumbLoader((int) (64 * getResources().getDisplayMetrics().density));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout titleBar = ImgsActivity.createTitleBar(this, getString(R.string.views_choosepic_albums),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 48)));

		ListView listView = new ListView(this);
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAlbum(albums.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		tvEmpty = new TextView(this);
		tvEmpty.setText(R.string.views_choosepic_empty);
		tvEmpty.setTextColor(Color.GRAY);
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setVisibility(View.GONE);
		root.addView(tvEmpty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadAlbums();
	}

	@Override
	protected void onDestroy() {
		thumbLoader.shutdown();
		if (isFinishing()) {
			ImgsActivity.filelist = null;
		}
		super.onDestroy();
	}

	/** Reads the image folders off the main thread. */
	private void loadAlbums() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Album> found = queryAlbums();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						albums.clear();
						albums.addAll(found);
						adapter.notifyDataSetChanged();
						tvEmpty.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).start();
	}

	private List<Album> queryAlbums() {
		Map<String, Album> byFolder = new LinkedHashMap<String, Album>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				File file = new File(path);
				File folder = file.getParentFile();
				String key = folder == null ? "" : folder.getAbsolutePath();
				Album album = byFolder.get(key);
				if (album == null) {
					album = new Album(folder == null ? "/" : folder.getName());
					byFolder.put(key, album);
				}
				album.paths.add(path);
			}
		} catch (Exception e) {
			// No permission or no media provider: no albums.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<Album>(byFolder.values());
	}

	private void openAlbum(Album album) {
		Intent intent = new Intent(this, ImgsActivity.class);
		intent.putStringArrayListExtra("data", album.paths);
		intent.putExtra("name", album.name);
		intent.putExtra("maxselectnum", maxSelectNum);
		intent.putExtra("ismutlselect", isMultiSelect);
		startActivityForResult(intent, REQUEST_IMGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMGS && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** One image folder: its name and image paths, newest first. */
	private static class Album {
		final String name;
		final ArrayList<String> paths = new ArrayList<String>();

		Album(String name) {
			this.name = name;
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			ImageView thumb;
			TextView name;
			TextView count;
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
				thumb = (ImageView) row.getChildAt(0);
				name = (TextView) row.getChildAt(1);
				count = (TextView) row.getChildAt(2);
			} else {
				row = new LinearLayout(ImgFileListActivity.this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				int pad = Utils.dip2px(ImgFileListActivity.this, 8);
				row.setPadding(pad, pad, pad, pad);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				thumb = new ImageView(ImgFileListActivity.this);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setBackgroundColor(0xFFEEEEEE);
				row.addView(thumb, new LinearLayout.LayoutParams(Utils.dip2px(ImgFileListActivity.this, 64), Utils.dip2px(ImgFileListActivity.this, 64)));
				name = new TextView(ImgFileListActivity.this);
				name.setTextColor(getResources().getColor(R.color.textcolor));
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				name.setSingleLine(true);
				name.setPadding(Utils.dip2px(ImgFileListActivity.this, 12), 0, Utils.dip2px(ImgFileListActivity.this, 8), 0);
				row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				count = new TextView(ImgFileListActivity.this);
				count.setTextColor(getResources().getColor(R.color.textcolor_gray));
				count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				row.addView(count);
			}
			Album album = albums.get(position);
			name.setText(album.name);
			count.setText(getString(R.string.views_choosepic_count, album.paths.size()));
			if (!album.paths.isEmpty()) {
				thumbLoader.load(album.paths.get(0), thumb);
			}
			return row;
		}
	}
}
