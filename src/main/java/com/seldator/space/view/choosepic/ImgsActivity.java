/*
 * Shows one album's images as a three-column grid and edits the shared static selection filelist,
 * which the check boxes, the preview screen reached by tapping an image and the Done button all
 * read and change. onCreate reads the extras and builds the title bar and grid in code. It also
 * sizes thumbnails to a third of the screen width, and ThumbLoader decodes them on two worker
 * threads and sets them on the main thread. select enforces the maxSelectNum limit and refreshes
 * the Done label. onActivityResult either returns the selection or redraws the grid after the
 * preview.
 */
package com.seldator.space.view.choosepic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.StartActivityUtils;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.SquareImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The images of one album as a grid. In multi-select mode each image has a check box; a tap on
 * an image opens the preview (PhotoShow1), which edits the same selection. "Done", or finishing
 * the preview, returns RESULT_OK with the whole selection as "files".
 * <p>
 * Extras: "data" (the album's image paths), "name" (album name), "maxselectnum" (most images
 * in the selection), "ismutlselect" (false: one image).
 */
public class ImgsActivity extends GActivity {

	/** Result code PhotoShow1 sets when finished (4097 when it is left with back). */
	private static final int RESULT_PREVIEW_FINISH = 4098;
	/**
	 * Request code for the preview; onActivityResult ignores results that carry any other request
	 * code.
	 */
	private static final int REQUEST_PREVIEW = 0x2001;

	/**
	 * The selected image paths, shared with PhotoShow1. Set up by ImgFileListActivity (from the
	 * caller's already selected paths) and cleared when it closes.
	 */
	public static ArrayList<String> filelist;

	/**
	 * Paths shown in the grid, by position; stays empty, so the grid has no cells, when the "data"
	 * extra is missing.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private int maxSelectNum = 9;
	private boolean isMultiSelect = true;

	private Button btnDone;
	private ImgsAdapter adapter;
	private ThumbLoader thumbLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ArrayList<String> data = intent.getStringArrayListExtra("data");
		if (data != null) {
			paths = data;
		}
		isMultiSelect = intent.getBooleanExtra("ismutlselect", true);
		// Single-select forces the limit to 1, so select refuses a second image while one is
		// chosen, whatever "maxselectnum" says; in multi-select the default is 9.
		maxSelectNum = isMultiSelect ? intent.getIntExtra("maxselectnum", 9) : 1;
		// filelist is static and may already hold the caller's earlier picks; it is only created
		// here when nothing set it up, so an existing selection is kept.
		if (filelist == null) {
			filelist = new ArrayList<String>();
		}
		// Target thumbnail edge is a third of the screen width, matching the three columns; e.g. a
		// 1080 px wide screen gives 360.
		thumbLoader = new ThumbLoader(getResources().getDisplayMetrics().widthPixels / 3);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = createTitleBar(this, intent.getStringExtra("name"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnDone = new Button(this);
		btnDone.setTextColor(Color.WHITE);
		btnDone.setBackgroundColor(Color.TRANSPARENT);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnFiles();
			}
		});
		titleBar.addView(btnDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 48)));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		int spacing = Utils.dip2px(this, 2);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing, spacing, spacing);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		adapter = new ImgsAdapter();
		grid.setAdapter(adapter);
		// Height 0 with weight 1 lets the grid fill whatever the 48 dp title bar leaves.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		// Sets the Done label once so it shows the starting count, including any paths selected
		// before this screen opened.
		updateDoneButton();
	}

	@Override
	protected void onDestroy() {
		// Stops the decode threads and drops pending main-thread posts, so no thumbnail is set on
		// views of a finished activity.
		thumbLoader.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PREVIEW) {
			return;
		}
		// The preview has edited the shared filelist in place, so the current list is already the
		// selection to return.
		if (resultCode == RESULT_PREVIEW_FINISH) {
			returnFiles();
		} else {
			// Back from the preview (4097): the selection may have changed there.
			adapter.notifyDataSetChanged();
			updateDoneButton();
		}
	}

	/**
	 * Copies the static list, so clearing or editing filelist afterwards does not alter the
	 * returned extra.
	 */
	private void returnFiles() {
		Intent result = new Intent();
		result.putStringArrayListExtra("files", new ArrayList<String>(filelist));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Multi-select shows the count and the limit through the format string, e.g. 3 and 9;
	 * single-select shows a fixed label.
	 */
	private void updateDoneButton() {
		if (isMultiSelect) {
			btnDone.setText(getString(R.string.phtotselectfnis, filelist.size(), maxSelectNum));
		} else {
			btnDone.setText(R.string.phtotselectfnis1);
		}
	}

	/** Adds or removes path; false (and a toast) when the selection is already full. */
	private boolean select(String path, boolean selected) {
		// Adding a path already present changes nothing and still returns true. The limit is
		// checked only for new paths, so with a limit of 9 and 9 chosen a tenth is refused.
		// Removing a path that is not in the list leaves the list unchanged.
		if (selected) {
			if (!filelist.contains(path)) {
				if (filelist.size() >= maxSelectNum) {
					String tip = isMultiSelect ? getString(R.string.phtotselectmax, filelist.size())
							: getString(R.string.phtotselectone, maxSelectNum);
					ToastUtils.showShortTost(getApplicationContext(), tip);
					return false;
				}
				filelist.add(path);
			}
		} else {
			filelist.remove(path);
		}
		updateDoneButton();
		return true;
	}

	/**
	 * One cell per entry of paths; each cell is a FrameLayout holding a square image as child 0
	 * and a check box at top right as child 1.
	 */
	private class ImgsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FrameLayout cell;
			ImageView image;
			CheckBox check;
			// Recycled cells are read back by child index, so the image must stay child 0 and the
			// check box child 1.
			if (convertView instanceof FrameLayout) {
				cell = (FrameLayout) convertView;
				image = (ImageView) cell.getChildAt(0);
				check = (CheckBox) cell.getChildAt(1);
			} else {
				cell = new FrameLayout(ImgsActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				image = new SquareImageView(ImgsActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(0xFFEEEEEE);
				cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				check = new CheckBox(ImgsActivity.this);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			final String path = paths.get(position);
			// load tags the view with this path first, so a decode still running for the cell's
			// previous path is not shown here.
			thumbLoader.load(path, image);

			check.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
			// The check state comes from filelist, not from the recycled box, so a reused cell
			// shows its own path's state.
			check.setChecked(filelist.contains(path));
			// The listener is set again on each bind because the box may be recycled from another
			// position; when select refuses, the box the click just checked is unchecked.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox box = (CheckBox) v;
					if (!select(path, box.isChecked())) {
						box.setChecked(false);
					}
				}
			});
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview gets the whole album and the tapped position; its result is
					// handled in onActivityResult.
					StartActivityUtils.startPhotoPreviewActivity1(ImgsActivity.this, REQUEST_PREVIEW, position, paths,
							isMultiSelect);
				}
			});
			return cell;
		}
	}

	/** The title bar of both picker screens: back, title, and room for more on the right. */
	static LinearLayout createTitleBar(Context context, String title, View.OnClickListener onBack) {
		// The back label's 12 dp padding is converted with the screen density. The title takes the
		// remaining width with weight 1, so views added afterwards, like Done, sit at the right
		// end.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(context.getResources().getColor(R.color.btn1_normal));
		TextView back = new TextView(context);
		back.setText(R.string.views_choosepic_back);
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		back.setPadding(pad, 0, pad, 0);
		back.setOnClickListener(onBack);
		bar.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setSingleLine(true);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return bar;
	}

	/**
	 * Decodes image thumbnails off the main thread, keeps them in a small memory cache and shows
	 * each one (through an {@link ImgCallBack}) on the main thread, if its view still shows that
	 * image.
	 */
	static class ThumbLoader {
		private final int targetSize;
		/**
		 * Two worker threads decode in parallel; shutdown interrupts them.
		 */
		private final ExecutorService executor = Executors.newFixedThreadPool(2);
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final LruCache<String, Bitmap> cache;
		private final ImgCallBack callBack = new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView mImg, Bitmap btm) {
				mImg.setImageBitmap(btm);
			}
		};

		ThumbLoader(int targetSize) {
			this.targetSize = Math.max(1, targetSize);
			// Capacity in bytes, an eighth of the heap capped at 16 MiB; e.g. a 256 MiB heap gives
			// 32 MiB, so the 16 MiB cap applies. sizeOf counts each bitmap's pixel bytes to match
			// this unit.
			int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
			cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		void load(final String path, final ImageView view) {
			// The tag records which path the view should show now; the main-thread check compares
			// against it.
			view.setTag(path);
			Bitmap cached = cache.get(path);
			if (cached != null) {
				callBack.resultImgCall(view, cached);
				return;
			}
			// Clears a recycled view's old picture until the new one arrives.
			view.setImageDrawable(null);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path);
					// A failed decode leaves the view empty and caches nothing, so a later bind
					// tries again.
					if (bitmap == null) {
						return;
					}
					// Cached before posting, so the bitmap is kept even if the view has moved on
					// to another path.
					cache.put(path, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skips the result when the view was rebound to another path while
							// decoding.
							if (path.equals(view.getTag())) {
								callBack.resultImgCall(view, bitmap);
							}
						}
					});
				}
			});
		}

		private Bitmap decode(String path) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample while both halved sides still reach the target. E.g. a
				// 4000x3000 image with target 360: sample 2 gives 2000x1500, 4 gives 1000x750, 8
				// gives 500x375, and 250 < 360 stops it, so it decodes at 500x375.
				while (options.outWidth / (sample * 2) >= targetSize && options.outHeight / (sample * 2) >= targetSize) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, options);
			} catch (Throwable e) {
				// An unreadable or huge file just shows no thumbnail.
				return null;
			}
		}

		void shutdown() {
			// shutdownNow interrupts running decodes, and queued ones never run.
			executor.shutdownNow();
			// A null token removes every pending post from this handler.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
