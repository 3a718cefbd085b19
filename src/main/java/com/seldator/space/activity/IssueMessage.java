/*
 * Lets the user compose and post a message made of text, emoji, up to nine pictures, a channel and
 * a space. Pictures arrive from the camera or a picker through onActivityResult into two parallel
 * lists, and GAdapter shows them as a grid. The issue button checks its inputs, re-encodes each
 * picture into a tmp directory, fetches upload credentials, uploads every file on a worker thread,
 * and then posts the message on the UI thread. The emoji panel and the soft keyboard take turns on
 * screen through the showSmile and keyboardonshow flags, which a global layout listener keeps
 * current.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.ChannelInfo;
import com.seldator.space.bean.MyChannelInfo;
import com.seldator.space.bean.SSpace;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;
import com.seldator.space.utils.PostsManager;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.Smiles;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.ImageEditText;
import com.seldator.space.view.MProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 发布信息
 * 目前支持多图
 */
public class IssueMessage extends GActivity {
	/**
	 * Request codes for the space and channel pickers; onActivityResult tells them apart from the
	 * camera code 1 and the gallery code 2.
	 */
	public final static int ISSUE_ADDRESS = 0x20004;
	public final static int ISSUE_CHANNEL = 0x20005;
	protected final static int UPDATE_INFO = 0x10001;
	private TextView mTvAddress;
	private SSpace space;
	private String spaceName;
	/**
	 * Starts as the profile's space and can be replaced by the space picker; a value of 0 blocks
	 * issuing.
	 */
	private int spaceId;
	@InjectView(R.id.checkbox)
	private CheckBox mCheckbox;
	private GridView gridview;

	@InjectExtra(optional = true, value = "id")
	private int channelid = 0;
	/**
	 * Both ids come from the same "id" extra, so they start out equal; closeSendPage compares them
	 * to see whether the user switched channel.
	 */
	@InjectExtra(optional = true, value = "id")
	private int channeloldid = 0;
	@InjectExtra(optional = true, value = "name")
	private String channelname = "";
	/**
	 * When this is 1, closeSendPage always opens ChannelSpaceInfo instead of returning a result.
	 */
	@InjectExtra(optional = true, value = "from")
	private int from = 0;
	@InjectView(R.id.ll_Channel)
	private LinearLayout ll_Channel;
	@InjectView(R.id.tv_channel)
	private TextView tv_channel;

	private ImageEditText etDescribe;
	// 显示相簿照片
	private GAdapter adapter;
	// 所有拍的照片
	private ArrayList<File> fileList = new ArrayList<File>();
	private ArrayList<String> fileListPath = new ArrayList<String>();

	/**
	 * Written by the upload thread and read by save on the UI thread.
	 */
	private Vector<String> uploadAddress = new Vector<String>();

	/**
	 * Compressed copies go here; clearUpLoadTemp empties it when leaving through back or after a
	 * post that returns a result.
	 */
	private File tmpdir = new File(Environment.getExternalStorageDirectory(), "tmp");
	private File tempfile = new File(tmpdir, "temp.jpg");
	private File outfile = new File(tmpdir, "out.jpg");

	public final static int PHOTO_REQUEST_CAREMA = 1;// 拍照
	public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public final static int CROP_IMAGE_WIDTH = 640;// 裁切后图片宽度
	public final static int CROP_IMAGE_HEIGHT = 640;// 裁切后图片高度
	/**
	 * Name of the camera's output file in the external storage root. It is written to the saved
	 * instance state so the photo can still be found if the activity is recreated while the camera
	 * is open.
	 */
	private static String mCamerFileName = "image.jpg" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("camerFileName") != null) {
			mCamerFileName = savedInstanceState.getString("camerFileName");
		}
		setContentView(R.layout.activity_issue_message);
		// Default space is the user's own; a later space pick overrides it.
		spaceId = Config.getInstance(this).getUser().getUserProfile().getSpaceId();
		etDescribe = (ImageEditText) findViewById(R.id.etDescribe);
		gridview = (GridView) findViewById(R.id.gvGridview);
		adapter = new GAdapter();
		gridview.setAdapter(adapter);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvAddress.setText(Config.getInstance(this).getUser().getUserProfile().getSpace());

		/* 显示频道 */
		valueChannelText();

		final Config config = Config.getInstance(getApplicationContext());
		// The agreement box restores its last state, and every toggle is written back to Config.
		if (config.isPublishAgreementStatus()) {
			mCheckbox.setChecked(true);
		}

		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				config.savePublishAgreementStatus(isChecked);
			}
		});
		initSmiles();
		/* 默认频道为我的频道 */
		excChannelInfi();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camerFileName", mCamerFileName);
	}

	private void valueChannelText() {
		// With no name yet the label keeps its layout text; excChannelInfi calls this again once
		// the name is loaded.
		if (!TextUtils.isEmpty(channelname)) {
			String str = getString(R.string.send_channel, channelname);
			tv_channel.setText(str);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			clearUpLoadTemp(tmpdir);
			finish();
			break;
		case R.id.ivAdd:
			showPopMenu(v);
			break;
		case R.id.btn_issue:
			// Checks run in order (agreement, text, channel, space), and only the first one that
			// fails shows a toast.
			if (!mCheckbox.isChecked()) {
				showTost(R.string.timelintprocttext2);
				return;
			}

			String describe = etDescribe.getText().toString().trim();
			if (TextUtils.isEmpty(describe)) {
				showTost(R.string.tak_anything);
				return;
			}
			if (this.channelid <= 0) {
				showTost(R.string.select_channel);
				return;
			}
			if (spaceId == 0) {
				showTost(R.string.select_space);
				return;
			}

			// Compression runs on the UI thread and finishes before the credential request, so
			// doUpload sees the compressed files.
			compressImgs();

			getUploadByFormSecret();
			break;
		case R.id.ll_Channel: {
			Intent intent = new Intent(this, ChannelSelectorActivity.class);
			startActivityForResult(intent, ISSUE_CHANNEL);
			break;
		}
		case R.id.ll_address: {
			Intent intent = new Intent(this, Space.class);
			startActivityForResult(intent, ISSUE_ADDRESS);
			break;
		}
		case R.id.procdiv:
			Utils.openUrl(this, "http://community.example/communityAgreement.html",
					getString(R.string.timelintprocttext3));
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Each run starts again from the original paths, so pressing issue twice never compresses an
	 * already compressed copy.
	 */
	private void compressImgs() {
		ArrayList<File> tmp = new ArrayList<File>();
		for (int i = 0; fileListPath != null && i < fileListPath.size(); i++) {
			tmp.add(compress(new File(fileListPath.get(i))));
		}
		fileList = tmp;
	}

	/**
	 * Decodes in two passes, the first reading only the size. Worked example: width 2000 gives
	 * scrvalue 2 and round(2.22)=2, so sample stays 2. Width 1400 gives scrvalue 1 and
	 * round(1.56)=2, which is above 1, so sample becomes 3. Widths of 900 or less keep sample 1.
	 * BitmapFactory treats a sample size as the power of two at or below it, so 3 acts as 2.
	 */
	private File compress(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int width = opts.outWidth;
		int scrvalue = width / 900;
		int sample = 1;
		if (width > 900) {
			sample = Math.round(width / 900.0f);
			if (sample > scrvalue)
				sample++;
		}
		int height = opts.outHeight;

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.outWidth = width / 3;
		opts.outHeight = height / 3;
		bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (!tmpdir.exists())
			tmpdir.mkdirs();
		// Named by current time; an existing file of that name is deleted, and the stream below
		// creates it again.
		File rnd = new File(tmpdir, System.currentTimeMillis() + ".jpg");
		if (rnd.exists())
			rnd.delete();
		else {
			try {
				rnd.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Orientation is read from the original, because the re-encoded JPEG carries no EXIF; the
		// rotation is applied to the pixels instead.
		int degree = getDegress(file.getAbsolutePath());
		FileOutputStream out = null;
		try {
			if (degree != 0) {
				bm = rotateBitmap(bm, degree);
			}
			out = new FileOutputStream(rnd);
			bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			bm.recycle();
			// Only on success does the caller get the new file; on any failure the original file
			// is returned and uploaded as is.
			file = rnd;
		} catch (Exception e) {
			e.printStackTrace();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		} finally {
			RandomFile.closeQuietly(out);
		}
		return file;
	}

	/**
	 * Returns a rotated, filtered copy, or null for null input; the input bitmap is not recycled
	 * here.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * 读取图片旋转角度
	 */
	public static final int getDegress(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Picks a power-of-two sample so neither side exceeds 400. Example: 3000x2000 tries 1, 2, 4,
	 * then 8, which gives 375x250, so sample is 8. The thumbnail is then turned by its EXIF angle.
	 */
	public Bitmap getThumbBmp(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		int sample = 1;
		while (width / sample > 400 || height / sample > 400) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int degree = getDegress(file.getAbsolutePath());
		if (degree != 0) {
			bm = rotateBitmap(bm, degree);
		}
		return bm;
	}

	/**
	 * Joins the uploaded URLs with commas and drops the trailing one, so two URLs give "a,b" and
	 * none give an empty string.
	 */
	private void save() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; uploadAddress != null && i < uploadAddress.size(); i++) {
			sb.append(uploadAddress.get(i));
			sb.append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		String describe = etDescribe.getText().toString().trim();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("photo", sb.toString());
		params.put("content", describe);
		params.put("channelId", channelid + "");
		params.put("spaceId", spaceId + "");

		Biz.Listener l = new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				closeSendPage();
			}

			@Override
			public void onError(String errmsg) {
			}

			@Override
			public void onNetWorkError(String msg) {
			}
		};
		Biz.IssueMessage(this, l, params);
	}

	/**
	 * 关闭当前页面，必要时跳转到 ChannelSpaceInfo 页面
	 **/
	public void closeSendPage() {
		Intent intent;
		// Same channel and not opened with from=1: clean the temp files and return RESULT_OK to
		// the caller. Otherwise open ChannelSpaceInfo for the chosen channel with CLEAR_TOP.
		if (channelid == channeloldid && from != 1) {
			clearUpLoadTemp(tmpdir);
			setResult(RESULT_OK);
		} else {
			intent = new Intent(this, ChannelSpaceInfo.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("channelid", channelid);
			intent.putExtra("channelName", channelname);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Deletes everything under root depth-first but keeps root itself. For a plain file the
	 * recursive call returns at once because it is not a directory.
	 */
	private void clearUpLoadTemp(File root) {
		if (root == null || !root.isDirectory())
			return;

		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					clearUpLoadTemp(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						clearUpLoadTemp(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	private void showPopMenu(View v) {
		String[] items = { getString(R.string.from_camera),
				getString(R.string.from_gallary) };
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(int choice) {
				// Item 0 is the camera entry; any other choice opens the gallery.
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

	public void gallery1() {
		// 打开图片选择页面
		Intent intent = new Intent(this,
				com.seldator.space.view.choosepic.ImgFileListActivity.class);
		startActivityForResult(intent, 0x1006);
		
	}

	/**
	 * Passes the limit of 9, the current count and the current paths to the picker; its result
	 * replaces the whole selection.
	 */
	public void gallery() {
		// 打开图片选择页面，最多选择9张
		Intent intent = new Intent(this,
				com.seldator.space.view.choosepic.ImgFileListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("maxselectnum", 9);
		bundle.putInt("haveselectnum", fileList == null ? 0 : fileList.size());
		bundle.putStringArrayList("filesPathArr", fileListPath);
		intent.putExtras(bundle);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 拍照获取图片
	public void camera() {
		// 检查是否有存储卡
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// A fresh name for each shot keeps successive photos from overwriting each other.
			mCamerFileName = System.currentTimeMillis()+".jpg";
			// 激活相机
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定存储路径，这样就可以保存原图了
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), mCamerFileName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAREMA);
		} else {
			showTost(R.string.nosdcard);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tmp paths are rebuilt on every result, whatever the request code.
		tmpdir = new File(Environment.getExternalStorageDirectory(), "tmp");
		tempfile = new File(tmpdir, "temp.jpg");
		outfile = new File(tmpdir, "out.jpg");
		

		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
				ArrayList<String> selectedPaths = data.getStringArrayListExtra("files");
				// Both lists are cleared, so the returned list is the complete new selection; the
				// loop also stops at 9 entries.
				fileListPath.clear();
				fileList.clear();
				for(int i = 0 ; selectedPaths != null &&i < selectedPaths.size() && fileList.size() < 9 ;i++){
					fileListPath.add(selectedPaths.get(i));
					fileList.add(new File(selectedPaths.get(i)));			
				}
				adapter.notifyDataSetChanged();
			} else if (requestCode == PHOTO_REQUEST_CAREMA) {
				//判断sdcard中的文件是否存在
				File tempfile = new File(Environment.getExternalStorageDirectory(), mCamerFileName);
				if (tempfile.exists() && tempfile.canRead()) {
					Bitmap bm = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
					ImageView img = new ImageView(this);
					img.setImageBitmap(bm);	
					if(!fileListPath.contains(tempfile.getAbsolutePath())){
						fileListPath.add(tempfile.getAbsolutePath());
						fileList.add(tempfile);
					}
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == ISSUE_ADDRESS) {
				// 选择地点
				space = null == data.getExtras() ? null : (SSpace) data.getExtras().get("space");
				if (space != null) {
					spaceName = space.getSpaceName();
					spaceId = space.getSpaceId();
					mTvAddress.setText(spaceName);
				}
			} else if (requestCode == ISSUE_CHANNEL) {
				if (data.getExtras() != null) {
					int id = data.getExtras().getInt("channelid", 0);
					String name = data.getExtras().getString("channelname");
					// Results without a positive id leave the current channel unchanged.
					if (id > 0) {
						channelid = id;
						channelname = name;
						String str = getString(R.string.send_channel,
								channelname);
						tv_channel.setText(str);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends empty params. On success the bucket, secret and notify URL go to doUpload, each
	 * defaulting to "". An error shows a dialog, and a network error does nothing.
	 */
	protected void getUploadByFormSecret() {
		Biz.Listener l = new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					String bucket = json.optString("bucket", "");
					String secret = json.optString("secret", "");
					String nofity = json.optString("notifyUrl", "");
					doUpload(bucket, secret, nofity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errmsg) {
				showDlg(R.string.err_upload_image_failed);

			}

			@Override
			public void onNetWorkError(String msg) {

			}

		};
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getUploadByFormSecret(this, l, params);
	}

	private MProgress bp = null;

	/**
	 * Uploads each file in turn on a worker thread while a progress dialog shows. For each file it
	 * builds a policy JSON, Base64-encodes it without line wraps, and signs it as md5(policy + "&"
	 * + secret). A response with code 200 appends STORAGE + bucket + "/" + url to uploadAddress.
	 * Any other response throws with the raw body, which stops the remaining files and skips save.
	 */
	public void doUpload(final String bucket, final String secret,
			final String nofity) {
		// Snapshot of the list, so grid removals during the upload do not shift the loop.
		final ArrayList<File> uploadFiles = new ArrayList<File>(fileList);
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Config conf = Config.getInstance(IssueMessage.this);
					uploadAddress.removeAllElements();
					for (int i = 0; i < uploadFiles.size(); i++) {
						String path = Const.getUploadPath(
								conf.getUser(), ".jpg");
						JSONObject json = new JSONObject();
						json.put("bucket", bucket);
						json.put("save-key", path);
						json.put("notify-url", nofity + "");

						// For example, bucket "b" and user id 42 give "b_2_42_2".
						json.put(
								"ext-param",
								bucket
										+ "_"
										+ 2
										+ "_"
										+ conf.getUser().getUserProfile()
												.getUserId() + "_"
										+ 2);
						// Expiry in epoch seconds: now plus 604800, which is 7 days.
						json.put("expiration",
								(System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 7));

						String policy = Base64.encodeToString(json.toString()
								.getBytes(), Base64.NO_WRAP);
						String signature = Md5Util.md5(policy + "&" + secret);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("policy", policy);
						params.put("signature", signature);
						FormFile[] files = { new FormFile("nash.jpg",
								uploadFiles.get(i), "file") };
						String ret = NetworkUtil.upLoadByHttpClient4(
								com.seldator.space.Urls.STORAGE + bucket, params,
								files);
						JSONObject response = new JSONObject(ret);
						if (200 == response.optInt("code", 0)) {
							uploadAddress.add(com.seldator.space.Urls.STORAGE + bucket
									+ "/"
									+ response.optString("url", ""));
						} else {
							throw new IOException(ret);
						}
					}
					// save reads the text field and finishes the activity, so it is posted to the
					// UI thread. With zero files the loop is skipped and the post carries an empty
					// photo list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							save();
						}
					});
				} catch (Exception e) {
					showDlg(getString(R.string.uploadpicerror));
				} finally {
					// The dialog is closed whether the upload succeeded or failed.
					if (bp.isShowing()) {
						bp.dismiss();
					}
				}
			}
		}).start();
	}

	class GAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add tile, capped at 9. So 0 files give 1 cell, 3 give 4, and
			// 9 give 9 with no add tile.
			int i = fileList == null ? 1 : (fileList.size() + 1);
			return (i > 9 ? 9 : i);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated and a thumbnail decoded on every call; convertView is not
			// reused.
			View inflate = mInflater.inflate(R.layout.item_channelmember, null);
			final ImageView icon = (ImageView) inflate
					.findViewById(R.id.ivIcon);
			ImageView del = (ImageView) inflate.findViewById(R.id.ivDel);
			// The cell just past the last picture is the add tile, shown only while fewer than 9
			// are chosen.
			if (position == fileList.size() && fileList.size() < 9) {
				del.setVisibility(View.GONE);
				icon.setImageResource(R.drawable.add_picture);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopMenu(v);
					}
				});
			} else {
				del.setVisibility(View.VISIBLE);
				icon.setImageBitmap(getThumbBmp(fileList.get(position)));
				// Tapping a thumbnail removes that index from both lists together, which keeps
				// them aligned.
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fileList.remove(position);
						fileListPath.remove(position);		
						adapter.notifyDataSetChanged();
					}
				});
			}
			return inflate;
		}
	}

	/**
	 * 创建一页表情
	 */
	private GridView getGridView(final int page) {
		// Page p shows SMILES rows p*20 through p*20+19 and uses column 0 as the key; the two
		// pages built in initSmiles cover 40 rows.
		GridView grid = (GridView) mInflater
				.inflate(R.layout.hchat_gridview, null);
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			items.add(Const.SMILES[page * 20 + i][0]);
		}
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (null == convertView)
					convertView = mInflater.inflate(
							R.layout.single_expression, null);
				byte[] abytes = smile.getSmile(items.get(position));
				if (null != abytes) {
					Bitmap bm = BitmapFactory.decodeByteArray(abytes, 0,
							abytes.length);
					bm = Smiles.getNoScaleSmile(bm);
					((ImageView) convertView).setImageBitmap(bm);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key goes into the text at the cursor, and ImageEditText draws it as
						// an image.
						etDescribe.insertImage(items.get(position));
					}
				});
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		return grid;
	}

	private RelativeLayout rlSmiles;
	@InjectView(R.id.ivSmiles)
	private ImageView ivSmiles;
	private ViewPager viewPager;
	private ImageView page0;
	private ImageView page1;
	private ArrayList<GridView> grids;
	private Smiles smile;

	private View root;

	/**
	 * Last measured keyboard height in pixels; a new value means the keyboard changed.
	 */
	private int keyBoardHeight = 0;
	/**
	 * Whether the emoji panel should show once the keyboard is down.
	 */
	private boolean showSmile = false;
	private boolean keyboardonshow = false;
	/**
	 * While false, the panel height comes from the density-based default below rather than the
	 * last keyboard height.
	 */
	protected boolean changeSmileHeight = false;

	/**
	 * 初始化表情面板
	 */
	private void initSmiles() {
		smile = new Smiles(this);
		rlSmiles = (RelativeLayout) findViewById(R.id.smiles);

		root = getRootView();

		ivSmiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the keyboard is up, this only sets showSmile and hides the keyboard; the
				// layout listener shows the panel once the keyboard is gone. Otherwise the panel
				// shows at once.
				if (rlSmiles.getVisibility() == View.VISIBLE) {
					rlSmiles.setVisibility(View.GONE);
					showSmile = false;
				} else {
					if (keyboardonshow) {
						showSmile = true;
						closeKeyboard();
					} else {
						closeKeyboard();
						rlSmiles.setVisibility(View.VISIBLE);
						showSmile = true;
					}
				}
			}
		});

		// 判断键盘是否弹出
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);
						int screenHeight = root.getRootView().getHeight();
						// Keyboard height is the root height minus the visible frame minus the
						// status bar. Example: 1920 - 1100 - 60 = 760, and anything over 100
						// counts as a keyboard.
						int heightDiff = screenHeight - (r.bottom - r.top);
						int resourceId = getResources().getIdentifier(
								"status_bar_height", "dimen", "android");
						if (resourceId > 0) {
							heightDiff -= getResources()
									.getDimensionPixelSize(resourceId);
						}

						if (heightDiff > 100
								&& heightDiff != keyBoardHeight) {
							if (!changeSmileHeight) {
								// The default equals 170 * density px. The panel takes whatever
								// keyBoardHeight holds before it is overwritten with heightDiff
								// just below.
								keyBoardHeight = (int) (Env.density * 5
										* 24 + 10
										* Env.density * 5);
							}
							ViewGroup.LayoutParams lp = rlSmiles
									.getLayoutParams();
							lp.height = keyBoardHeight;
							rlSmiles.setLayoutParams(lp);
							rlSmiles.setVisibility(View.GONE);
							keyBoardHeight = heightDiff;
						}
						// Right after a new height is recorded the two values match, so this
						// branch also runs in the same pass and marks the keyboard as shown.
						if (heightDiff > 100
								&& heightDiff == keyBoardHeight) {
							System.out.println("键盘已弹出");
							keyboardonshow = true;
							rlSmiles.setVisibility(View.GONE);
						} else {
							System.out.println("键盘已关闭");
							keyboardonshow = false;
							// With the keyboard down, a pending emoji request finally shows the
							// panel.
							if (showSmile)
								rlSmiles.setVisibility(View.VISIBLE);
						}
					}
				});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		grids = new ArrayList<GridView>();
		grids.add(getGridView(0));
		grids.add(getGridView(1));

		// Both grids are built once and stay in memory; pages only attach and detach them.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}

		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 关闭键盘
	 */
	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus returns null and the exception is swallowed by
			// the catch below.
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
			if (showSmile) {
				// Distance from the touch to the bottom of the screen. Example: screen 1920, touch
				// y 1600, panel 510 gives 320 < 510, so a touch inside the panel leaves it open.
				int detY = (int) (Env.screenHeight - ev.getY());
				if (detY < rlSmiles.getHeight()) {
					return super.dispatchTouchEvent(ev);
				}
			}
			closeSmileKeyboard();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 关闭表情
	 */
	private void closeSmileKeyboard() {
		// The panel is closed only while no keyboard is shown, because the layout listener handles
		// it when the keyboard is up.
		if (null != rlSmiles && !keyboardonshow) {
			if (rlSmiles.getVisibility() == View.VISIBLE) {
				rlSmiles.setVisibility(View.GONE);
				showSmile = false;
			}
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Only the two indicator dots exist, matching the two emoji pages.
			switch (page) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open emoji panel; the next one cleans the temp files
		// and leaves.
		if (!keyboardonshow) {
			if (rlSmiles.getVisibility() == View.VISIBLE) {
				rlSmiles.setVisibility(View.GONE);
				showSmile = false;
				return;
			}
		}
		clearUpLoadTemp(tmpdir);
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Touches that no view consumes hide the keyboard.
			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				closeKeyboard();
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}

	

	private void excChannelInfi() {
		// With no channel, the first followed channel is used, or else the first created one.
		// channeloldid is set too, so closeSendPage treats the post as made in the original
		// channel. If the request fails, channelid stays 0 and issuing is blocked.
		if (channelid <= 0) {
			PostsManager.AsynChannelList(this, new PostsManager.OnChannelLister() {
				@Override
				public void onSccuess(MyChannelInfo bean) {
					if (null != bean.getAttention()
							&& bean.getAttention().size() > 0) {
						channelid = bean.getAttention().get(0).getId();
						channeloldid = bean.getAttention().get(0).getId();
						channelname = bean.getAttention().get(0).getName();
					} else if (null != bean.getCreateList()
							&& bean.getCreateList().size() > 0) {
						channelid = bean.getCreateList().get(0).getId();
						channeloldid = bean.getCreateList().get(0).getId();
						channelname = bean.getCreateList().get(0).getName();
					}

					valueChannelText();
				}

				@Override
				public void onError() {

				}
			});
		} else {
			// A known id without a name only needs the name fetched for the label.
			if (TextUtils.isEmpty(channelname)) {
				PostsManager.AsynChannelInfo(this, channelid, new PostsManager.OnChannelItemLister() {
					@Override
					public void onSccuess(ChannelInfo bean) {
						channelname = bean.getName();
						valueChannelText();
					}

					@Override
					public void onError() {
					}
				});
			} else {
				valueChannelText();
			}
		}
	}

}
