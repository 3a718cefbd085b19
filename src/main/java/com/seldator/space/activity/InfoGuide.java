/*
 * Runs the first profile-setup step, in which the user sets an avatar and picks a sex before
 * moving on to InfoGuide2. onCreate fills both from the cached user, and the avatar counts as set
 * only once its image actually loads. A new picture comes from the camera or gallery through the
 * crop library and arrives in onPhotoCropped, which marks it for upload. next() then either
 * uploads that file or reuses the existing photo URL. An upload asks the server for a bucket and
 * secret, sends a signed form on a worker thread and hands back to the main thread through
 * mHandler, which calls updateUserInfo to save the profile.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.User;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.ImageTools;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.MProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;

import org.gl.imgcrop.android.library.BitmapUtil;
import org.gl.imgcrop.android.library.CropHandler;
import org.gl.imgcrop.android.library.CropHelper;
import org.gl.imgcrop.android.library.CropParams;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class InfoGuide extends GActivity implements CropHandler {
	public static final String TAG = "InfoGuide";
	@InjectView(R.id.ivHead)
	private ImageView ivHead;
	@InjectView(R.id.ivMan)
	private ImageView ivMan;
	@InjectView(R.id.ivWomen)
	private ImageView ivWomen;
	/**
	 * 0 means no choice yet and blocks next(); 1 and 2 are the two options handled by changeSex.
	 */
	private int sex = 0;
	public final static int PHOTO_REQUEST_CAREMA = 1;
	public final static int PHOTO_REQUEST_GALLERY = 2;
	public final static int PHOTO_REQUEST_CUT = 3;
	private File tmpdir = new File(Environment.getExternalStorageDirectory(),
			"tmp");
	/**
	 * File produced by the last crop; only read when requireUpload is true.
	 */
	private File uplaodfile = null;
	public static final int CROP_IMAGE_WIDTH = 640;
	public static final int CROP_IMAGE_HEIGHT = 640;
	private User user;
	private MProgress bp = null;
	/**
	 * Set only when a bitmap is actually shown in ivHead, either the loaded stored avatar or a new
	 * crop; next() refuses to continue without it.
	 */
	private boolean hasHeader = false;
	private String avatar = null;
	/**
	 * True after a new crop, so next() uploads uplaodfile before updating the profile instead of
	 * reusing the old avatar URL.
	 */
	private boolean requireUpload = false;
	private CropParams mCropParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoguide);
		mCropParams = new CropParams(this);
		nomedia(tmpdir);
		Config conf = Config.getInstance(this);
		user = conf.getUser();
		if (user != null) {
			avatar = user.getUserProfile().getPhoto();
			sex = user.getUserProfile().getSex();
			// The load is asynchronous, so hasHeader stays false until onLoadingComplete runs; a
			// failed load leaves it false and the user must pick a new picture.
			ImageLoader.getInstance().loadImage(avatar,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View arg1, Bitmap img) {
							if (img != null) {
								Bitmap bm = ImageTools.toCroppedRoundBitmap(img);
								ivHead.setImageBitmap(bm);
								hasHeader = true;
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// Only the two known values highlight a button; any other stored value leaves both
			// unselected and sex treated as unset only if it is 0.
			if (sex == 1) {
				changeSex(1);
			} else if (sex == 2) {
				changeSex(2);
			}
		}
	}

	/**
	 * Creates the directory and an empty ".nomedia" marker so the media scanner skips its images;
	 * any write error is swallowed.
	 */
	public final static void nomedia(File dir) {
		dir.mkdirs();
		byte[] none = new byte[0];
		if (dir.exists() && dir.isDirectory()) {
			try {
				FileOutputStream s = new FileOutputStream(new File(dir,
						".nomedia"));
				s.write(none);
				s.flush();
				s.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivHead:
			showPopMenu(view);
			break;
		case R.id.ivMan:
			changeSex(1);
			break;
		case R.id.ivWomen:
			changeSex(2);
			break;
		case R.id.ivNext:
			next();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Checks run in order, avatar first, then sex, so a user missing both sees only the avatar
	 * message.
	 */
	private void next() {
		if (!hasHeader) {
			showDlg(R.string.err_uploadheader_first);
		} else if (sex == 0) {
			showDlg(R.string.err_tellus_sex);
		} else {
			if (requireUpload) {
				getUploadByFormSecret(uplaodfile);
			} else {
				updateUserInfo(avatar, sex);
			}
		}
	}

	/**
	 * Each call sets both backgrounds, so exactly one button looks selected for 1 or 2 and neither
	 * for any other value.
	 */
	private void changeSex(int sex) {
		this.sex = sex;
		ivMan.setBackgroundResource(sex == 1 ? R.drawable.bg_circle_man
				: R.drawable.bg_circle_1);
		ivWomen.setBackgroundResource(sex == 2 ? R.drawable.bg_circle_girl
				: R.drawable.bg_circle_1);
	}

	protected void showPopMenu(View v) {
		String[] items = new String[] { getString(R.string.from_camera),
				getString(R.string.from_gallary) };
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoice(int choice) {
				// Item 0 is the camera entry; every other index falls through to the gallery.
				if (choice == 0) {
					camera();
				} else {
					gallery();
				}

			}

			@Override
			public void onChoice(int[] choices) {
			}

		}).setTitle(getString(R.string.add_picture));
		cd.setItems(items).show();
	}

	// 调用相册
	public void gallery() {
		// A fresh output URI per pick keeps a new crop from reusing the previous result; compress
		// stays false because onPhotoCropped only acts when it is false.
		mCropParams.refreshUri();
		mCropParams.enable = true;
		mCropParams.compress = false;
		Intent intent = CropHelper.buildGalleryIntent(mCropParams);
		startActivityForResult(intent, 127);
	}

	// 调用摄像头
	public void camera() {
		mCropParams.refreshUri();
		mCropParams.enable = true;
		mCropParams.compress = false;
		Intent intent = CropHelper.buildCameraIntent(mCropParams);
		startActivityForResult(intent, 128);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to CropHelper along with this activity as the CropHandler, so crops
		// come back through onPhotoCropped rather than being handled here.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_CAREMA) {
			Log.e(TAG, "");
		}
	}

	/**
	 * Get upadte file secret from server
	 */
	protected void getUploadByFormSecret(final File file) {
		// Sent empty; the request needs no parameters from this screen.
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getUploadByFormSecret(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Missing fields fall back to empty strings and are still passed to doUpload.
					final String bucket = json.optString("bucket", "");
					final String secret = json.optString("secret", "");
					final String nofity = json.optString("notifyUrl", "");
					doUpload(file, bucket, secret, nofity);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String msg) {
				showDlg(R.string.err_upload_image_failed);

			}

			@Override
			public void onNetWorkError(String msg) {
			}
		}, params);
	}

	public void doUpload(final File outfile, final String bucket,
			final String secret, final String nofity) {
		// Shown before the worker thread starts and dismissed in its finally block, so it closes
		// whether the upload succeeds, fails or throws.
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Config conf = Config.getInstance(InfoGuide.this);
					String path = Const.getUploadPath(conf.getUser(), ".jpg");
					JSONObject json = new JSONObject();
					json.put("bucket", bucket);
					json.put("save-key", path);
					// The policy expires 604800 seconds after the current Unix time in seconds.
					json.put("expiration",
							(System.currentTimeMillis() / 1000) + 604800);
					json.put("notify-url", "" + nofity);
					// Joins bucket, the literal 2, the user id and the literal 1 with underscores;
					// bucket "b" and user id 42 give "b_2_42_1".
					json.put(
							"ext-param",
							bucket
									+ "_"
									+ 2
									+ "_"
									+ conf.getUser().getUserProfile()
											.getUserId() + "_" + 1);

					// The policy is the Base64 of the JSON without line breaks, and the signature
					// is the MD5 of that text joined to the secret with "&".
					String policy = Base64.encodeToString(json.toString()
							.getBytes(), Base64.NO_WRAP);

					String signature = Md5Util.md5(policy + "&" + secret);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("policy", policy);
					params.put("signature", signature);
					FormFile[] files = { new FormFile("nash.jpg", outfile,
							"file") };

					String ret = NetworkUtil.upLoadByHttpClient4(
							com.seldator.space.Urls.STORAGE + bucket, params, files);
					JSONObject json1 = new JSONObject(ret);
					// Only a response code of 200 counts as success; the new avatar URL is the
					// storage base, the bucket, "/" and the returned url.
					if (200 == json1.optInt("code", 0)) { // 上传成功
						avatar = com.seldator.space.Urls.STORAGE + bucket + "/"
								+ json1.optString("url", "");
						// updateUserInfo is not called from this worker thread; the message makes
						// mHandler run it on the thread that created the handler.
						mHandler.sendEmptyMessage(UPDATE_INFO);
					} else {
						showDlg(R.string.err_uploadhead_error);
					}
				} catch (Exception e) {
					// Any failure ends the upload with the error dialog; the finally block still
					// closes the progress dialog.
					showDlg(R.string.err_uploadhead_error);
					return;
				} finally {
					if (bp.isShowing())
						bp.dismiss();
				}
			}
		}).start();
	}

	/**
	 * The parameters shadow the fields, so the values saved on success are the ones passed in,
	 * even if the fields change before the reply.
	 */
	protected void updateUserInfo(final String avatar, final int sex) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("photo", avatar);
		params.put("sex", "" + sex);
		Biz.updateUserProfile(this, new Biz.Listener() {

			@Override
			public void onSuccess(JSONObject json) {
				// Update user info cache
				Config conf = Config.getInstance(InfoGuide.this);
				User user = conf.getUser();
				Profile prof = user.getUserProfile();
				prof.setPhoto(avatar);
				prof.setSex(sex);
				user.setUserProfile(prof);
				conf.setUser(user);
				conf.saveConfig();

				Intent intent = new Intent(InfoGuide.this, InfoGuide2.class);
				startActivity(intent);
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

	protected static final int UPDATE_INFO = 0x10001;
	/**
	 * Created when the activity is constructed, so it handles messages on the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_INFO:
				updateUserInfo(avatar, sex);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 清理裁剪缓存目录
		CropHelper.clearCacheDir();
		super.onDestroy();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Both camera() and gallery() set compress to false, so every crop from this screen takes
		// this branch.
		if (mCropParams.compress == false) {
			try {
				// 返回的为裁剪后的图片
				Bitmap bm = BitmapUtil.decodeUriAsBitmap(this, uri);
				bm = ImageTools.toCroppedRoundBitmap(bm);
				ivHead.setImageBitmap(bm);
				hasHeader = true;
				requireUpload = true;
				// Converting through java.net.URI requires a file-scheme URI; any other form
				// throws and shows the upload error instead.
				uplaodfile = new File(new URI(uri.toString()));
			} catch (Exception e) {
				showDlg(R.string.err_uploadhead_error);
			}
		}
	}

	@Override
	public void onCompressed(Uri uri) {
		// 返回原文件的压缩图
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFailed(String message) {
	}

	/**
	 * Lets the crop library start its own follow-up activities so their results also reach
	 * onActivityResult.
	 */
	@Override
	public void handleIntent(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}
