package com.seldator.space.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldator.space.Config;
import com.seldator.space.R;
import com.seldator.space.activity.PhotoShow;
import com.seldator.space.bean.User;
import com.seldator.space.bean.UserInfo;
import com.seldator.space.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class TimeLineItemLargePicture extends LinearLayout {

	public final static int TIMELINE_MSG = 1;
	public final static int TIMELINE_REDENV = 2;

	private LinearLayout llImages;
	private User user;

	private Context context;
	/**
	 * Built in init with memory and disk caching, the default picture as the stub, empty-URI and
	 * failure image, and no scaling; getViewOfCutImage passes whatever is set here at the moment
	 * each load starts.
	 */
	private DisplayImageOptions options = null;
	/**
	 * Bottom margin in dp under every image block; any negative value, such as the starting -1,
	 * means 8 dp.
	 */
	private int btmInstance = -1;

	public TimeLineItemLargePicture(Context context) {
		super(context);
		init(context);
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public int getBtmInstance() {
		return btmInstance;
	}

	public void setBtmInstance(int btmInstance) {
		this.btmInstance = btmInstance;
	}

	public TimeLineItemLargePicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeLineItemLargePicture(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The signed-in user read from Config is consulted only by isMyself.
		user = Config.getInstance(getContext()).getUser();
		// Inflating with this view as the root attaches the layout to it, so the returned view is
		// this LinearLayout and llImages is looked up inside it.
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.view_timeline_detail_large_pic_item, this);
		llImages = (LinearLayout) view.findViewById(R.id.llImages);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showStubImage(R.drawable.def_pic_icon)
				.showImageForEmptyUri(R.drawable.def_pic_icon)
				.showImageOnFail(R.drawable.def_pic_icon)
				.imageScaleType(ImageScaleType.NONE).build();
	}

	/**
	 * Returns true when no user is signed in and otherwise compares the ids; when a user exists,
	 * cuser must not be null.
	 */
	private boolean isMyself(UserInfo cuser) {
		return user == null
				|| cuser.getUserId() == user.getUserProfile().getUserId();
	}

	public interface onUpdate {

		void onUpdateNum();
	}

	public void setImagesData(List<String> imgs) {
		setImagesData(imgs, null);
	}

	public void setImagesData(List<String> imgs, onUpdate listenr) {
		// The list is copied into an ArrayList, so any List works. The listener is not used.
		addImages(llImages, imgs == null ? null : new ArrayList<String>(imgs));
	}

	/**
	 * Builds one clickable ImageView per URL through getImage, each filling the width with the
	 * shared bottom margin; a null or empty list hides the layout.
	 */
	private void addMsgImages(LinearLayout layout, ArrayList<String> imgs) {
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);

		} else {
			layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgs.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// With btmInstance at -1 the margin is 8 dp, converted to pixels by Utils.dip2px.
				params.bottomMargin = Utils.dip2px(getContext(),
						btmInstance < 0 ? 8 : btmInstance);
				final View img = getImage(imgs, i);
				layout.addView(img, params);
			}
		}
	}
	
	public void setIcon(ImageView icon, String url, DisplayImageOptions options) {

		if (url != null
				&& (url.toLowerCase().startsWith("http://") || url
						.toLowerCase().startsWith("file://"))) {
			ImageLoader.getInstance().displayImage(url, icon, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

					});
		}
	}

	/**
	 * Loads the bitmap without binding it to the view: the default picture is shown while loading
	 * and on failure, and the result is set by hand, so no display options apply.
	 */
	public void setIcon(final ImageView icon, String url) {

		if (url != null
				&& (url.toLowerCase().startsWith("http://") || url
						.toLowerCase().startsWith("file://"))) {
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					icon.setImageResource(R.drawable.def_pic_icon);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					icon.setImageResource(R.drawable.def_pic_icon);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					icon.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

			});

		}
	}

	/**
	 * Clears the layout; with a null or empty list it stops there and leaves visibility as it was,
	 * whereas addCutMsgImages would hide it.
	 */
	private void addImages(LinearLayout layout, ArrayList<String> info) {
		layout.removeAllViews();
		if (info != null && info.size() > 0) {
			addCutMsgImages(layout, info);
		}
	}

	// 长图本地化处理
	private void addCutMsgImages(LinearLayout layout, ArrayList<String> imgs) {
		// Clearing again keeps repeated calls from stacking views; each loadable URL gets one
		// slot, in list order.
		layout.removeAllViews();
		if (imgs == null || imgs.size() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgs.size(); i++) {
				getViewOfCutImage(layout, imgs, i);
			}
		}
	}

	private View getImageView(ArrayList<String> imgs, final int index) {
		View rlV = LayoutInflater.from(getContext()).inflate(
				R.layout.item_photo, null);
		final TouchImageView img = (TouchImageView) rlV
				.findViewById(R.id.tiv_photo);
		if (imgs != null) {
			setIcon(img, imgs.get(index), options);
		}

		return rlV;
	}

	private View getImage(ArrayList<String> imgs, final int index) {
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setAdjustViewBounds(true);
		img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (imgs != null) {
			// A single image goes through the listener-based setIcon without options; two or more
			// use the cached display options.
			if (imgs.size() == 1) {
				setIcon(img, imgs.get(index));
			} else {
				setIcon(img, imgs.get(index), options);
			}
		}
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoShow.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// PhotoShow receives the whole list and the tapped position, with a negative index
				// clamped to 0.
				intent.putExtra("photonum", index >= 0 ? index : 0);
				intent.putExtra("imglist", imgs);
				getContext().startActivity(intent);
			}

		});
		return img;
	}

	/**
	 * The placeholder is appended after the ones already added, so skipped URLs leave no gap and
	 * the order follows imgs.
	 */
	private View getViewOfCutImage(final LinearLayout layout,
			final ArrayList<String> imgs, final int index) {
		final String url = imgs.get(index);

		if (url != null
				&& (url.toLowerCase().startsWith("http://") || url
						.toLowerCase().startsWith("file://"))) {

			if (url != null
					&& (url.toLowerCase().startsWith("http://") || url
							.toLowerCase().startsWith("file://"))) {
				ImageView icon = new ImageView(getContext());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.bottomMargin = Utils.dip2px(getContext(),
						btmInstance < 0 ? 8 : btmInstance);
				// The tag holds the list index of this image.
				icon.setTag(index);
				// The empty placeholder is added at once so that its place in the layout holds
				// this image's slot while the load runs asynchronously.
				layout.addView(icon, params1);

				ImageLoader.getInstance().displayImage(url, icon, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								LinearLayout clunt = new LinearLayout(
										getContext());
								clunt.setLayoutParams(params);
								clunt.setOrientation(VERTICAL);
								// Passing false leaves the loaded bitmap unrecycled; only the
								// strips are shown.
								List<Bitmap> bmps = cutBitmap(loadedImage, false);
								if (bmps != null) {
									for (Bitmap i : bmps) {
										ImageView ivView = getCutImage(imgs, index, i);
										clunt.addView(ivView);
									}
								}

								// If the placeholder is no longer a child, for example because
								// setImagesData cleared the layout before the load finished, the
								// strips are dropped.
								int insertPostion = layout.indexOfChild(view);
								if (insertPostion < 0) {
									return;
								}
								// Removing and then inserting at the same index swaps the
								// placeholder for the strip column without changing the order of
								// its siblings.
								layout.removeView(view);
								LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params1.bottomMargin = Utils
										.dip2px(
												getContext(),
												btmInstance < 0 ? 8
														: btmInstance);
								layout.addView(clunt, insertPostion, params1);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}

		}
		return null;
	}

	/**
	 * Every strip of one image opens PhotoShow at that image's index, so tapping any strip shows
	 * the same photo.
	 */
	private ImageView getCutImage(final ArrayList<String> imgs,
			final int index, Bitmap bmp) {
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setAdjustViewBounds(true);
		img.setImageBitmap(bmp);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoShow.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("photonum", index >= 0 ? index : 0);
				intent.putExtra("imglist", imgs);
				getContext().startActivity(intent);
			}

		});
		return img;
	}

	// 平均分割bitmap
	private List<Bitmap> cutBitmap(Bitmap source, boolean isRecycled) {
		// Strip height in bitmap pixels.
		int avgLen = 1500;
		List<Bitmap> bmps = new ArrayList<Bitmap>();
		if (source == null || source.isRecycled()) {
			return bmps;
		}
		int cutCount;
		// Rounds up: a 3200-pixel-high bitmap gives 3200 / 1500 + 1 = 3 strips, 3000 gives exactly
		// 2, and a height of 0 gives none.
		if (source.getHeight() % avgLen == 0) {
			cutCount = source.getHeight() / avgLen;
		} else {
			cutCount = source.getHeight() / avgLen + 1;
		}
		for (int i = 0; i < cutCount; i++) {
			int x = 0;
			int y = i * avgLen;
			int width = source.getWidth();
			int height = avgLen;
			// The last strip takes the remainder, here 3200 - 2 * 1500 = 200 pixels, so no strip
			// reaches past the bottom.
			if (i == cutCount - 1) {
				height = source.getHeight() - i * avgLen;
				Bitmap item = Bitmap.createBitmap(source, x, y, width, height);
				bmps.add(item);
			} else {
				Bitmap item = Bitmap.createBitmap(source, x, y, width, height);
				bmps.add(item);
			}
		}
		// The source is recycled only when the caller asks for it and it isn't already recycled.
		if (!source.isRecycled() && isRecycled) {
			source.recycle();
		}
		return bmps;
	}

}
