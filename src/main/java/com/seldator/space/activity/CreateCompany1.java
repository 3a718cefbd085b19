/*
 * Company-creation screen like CreateCompany, but it starts the camera, gallery and system crop
 * screens itself rather than through a crop library. A picked or captured image comes back to
 * onActivityResult, which sends it to be cropped into a fixed out.jpg under the external storage
 * "tmp" folder. When the crop returns, the file is shown in ivAdd and uploaded. The upload fetches
 * a bucket and secret, posts a signed form on a worker thread and sets iconUrl, which save
 * requires before creating the company and returning it to the caller.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.BCompany;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.MProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class CreateCompany1 extends GActivity {
	// 相机
	public static final int PHOTO_REQUEST_CAREMA = 0x01;
	// 相册
	public static final int PHOTO_REQUEST_GALLERY = 0x02;
	
	/**
	 * The three request codes are distinct, so onActivityResult can tell a camera shot, a gallery
	 * pick and a finished crop apart.
	 */
	public static final int PHOTO_REQUEST_CUT = 3;
	
	/**
	 * Crop output size in pixels, passed as outputX and outputY; with the 1:1 aspect this gives a
	 * 640×640 square.
	 */
	public static final int CROP_IMAGE_HEIGHT = 640;
	public static final int CROP_IMAGE_WIDTH = 640;
	@InjectView(R.id.etName)
	private EditText etName;
	@InjectView(R.id.etDescribe)
	private EditText etDescribe;
	@InjectView(R.id.ivLogo)
	private ImageView ivLogo;
	@InjectView(R.id.ivAdd)
	private ImageView ivAdd;
	@InjectView(R.id.tvLogoHint)
	private TextView tvLogoHint;
	@InjectView(R.id.tvWords)
	private TextView tvWords;
	
	/**
	 * Fixed paths: the camera writes its full photo to temp.jpg, and every crop writes to out.jpg,
	 * which doUpload then sends.
	 */
	private File tmpdir = new File(Environment.getExternalStorageDirectory(), "tmp");
	private File tempfile = new File(tmpdir, "temp.jpg");
	
	private File outfile = new File(tmpdir, "out.jpg");
	
	/**
	 * Set only by a successful upload; save refuses to proceed while it is null or empty.
	 */
	private String iconUrl = null;
	private MProgress bp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_company);
		
		etDescribe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the untrimmed description length against 30, e.g. 5 characters display
				// "5/30".
				tvWords.setText(new StringBuilder().append(etDescribe.getText().toString().length()).append("/30").toString());
			}
		});		
	}	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			save();
			break;			
		case R.id.ivAdd:
			showPopMenu(view);
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private void save() {
		// Checks run in order (logo, then name, then description), and the first failure shows a
		// toast and sends nothing.
		if (TextUtils.isEmpty(iconUrl)) {
			showTost(R.string.err_uploadicon_first);
		} else {
			final String name = etName.getText().toString().trim();
			// Trimmed length must be 2 to 16: " AB " passes as "AB", while "A" or a 17-character
			// name is rejected.
			if (name.length() < 2 || name.length() > 16) {// 公司名不予许为空，2~16个字
				showTost(R.string.err_input_validcompanyname);
				return;
			} 
			
			final String describe = etDescribe.getText().toString().trim();
			
			if (describe.length() < 2) {// 公司介绍不能为空，至少2个字
				showTost(R.string.err_input_company_detail);
			} else {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("name", name);
				params.put("icon", iconUrl);
				params.put("description", describe);
				
				Biz.createCompany(CreateCompany1.this, new Biz.Listener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						// A missing id reads as 0 and goes to the error dialog; only a positive id
						// builds the result and closes the screen.
						int id = result.optInt("id", 0);
						if(id > 0){							
							BCompany bcom = new BCompany();
							bcom.setDescription(describe);
							bcom.setIcon(iconUrl);
							bcom.setId(id);
							bcom.setName(name);
							Intent i = new Intent();
							i.putExtra("company", bcom);
							setResult(RESULT_OK,i);
							finish();
						}else{
							showDlg(R.string.err_create_company);
						}
					}
					
					@Override
					public void onNetWorkError(String errorMsg) {
						showDlg(R.string.err_create_company);
					}
					
					@Override
					public void onError(String errInfo) {

					}
				}, params);
			}
		}
	}

	protected void showPopMenu(final View v) {		
		// Index 0 opens the camera and any other index the gallery, matching this item order.
		final String[] items = new String[]{getString(R.string.from_camera),getString(R.string.from_gallary)};
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
			
			@Override
			public void onChoice(int[] indexs) {
				
			}
			
			@Override
			public void onChoice(int index) {
				if(index == 0){
					camera();
				}else{
					gallery();
				}
			}
		});	
		cd.setTitle(getString(R.string.add_picture));
		cd.setItems(items).show();
	}

	/**
	 * 选择图库
	 */
	public void gallery() {
		// Lets the user choose any image; its URI comes back in the result intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 选择相机
	 */
	public void camera() {
		Intent tempIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		// The camera writes straight to temp.jpg through EXTRA_OUTPUT, so the camera branch of
		// onActivityResult reads that file and does not need the result intent.
		Uri tempuri = Uri.fromFile(tempfile);
		tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(tempIntent, PHOTO_REQUEST_CAREMA);
	}

	/**
	 * 裁剪图片
	 */
	private void crop(Uri uri, Uri outuri) {
		// Asks the system crop screen for a square 640×640 JPEG written to outuri; with
		// return-data false the image is not put in the result intent, so the crop branch reads it
		// from outfile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_IMAGE_WIDTH);
		intent.putExtra("outputY", CROP_IMAGE_HEIGHT);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The file fields are rebuilt from the external storage root on every result, so they
		// match the paths used when the request started.
		tmpdir = new File(Environment.getExternalStorageDirectory(), "tmp");
		tempfile = new File(tmpdir, "temp.jpg");
		outfile = new File(tmpdir, "out.jpg");
		// Cancelled or failed results skip all file handling and go straight to super.
		if (resultCode == RESULT_OK) {
			Uri uri;
			Uri outuri;
			if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
				// Deleting the old out.jpg first means the exists() check after cropping passes
				// only for a newly written crop.
				outfile.delete();
				uri = data.getData();
				outuri = Uri.fromFile(outfile);
				crop(uri, outuri);
			} else if (requestCode == PHOTO_REQUEST_CAREMA) {// 拍照
				outfile.delete();
				uri = Uri.fromFile(tempfile);
				outuri = Uri.fromFile(outfile);
				crop(uri, outuri);
			} else if (requestCode == PHOTO_REQUEST_CUT) {// 返回图片路径
				try {
					Log.e("dddd",new StringBuilder().append(outfile.exists()).append(" : ").append(outfile.canRead()).toString());
					// If the crop left no readable file, nothing is shown and no upload starts;
					// any exception in this step ends it without a message.
					if (outfile.exists() && outfile.canRead()) {
						Bitmap bitmap = BitmapFactory.decodeFile(outfile.getAbsolutePath());
						ivAdd.setImageBitmap(bitmap);
						ivAdd.setVisibility(View.VISIBLE);
						getUploadByFormSecret();
					}
				} catch (Exception e) {
				}
			}
		}
		// super is called for every result, after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First upload step: requests bucket, secret and notify URL with no parameters; missing fields
	 * become empty strings.
	 */
	protected void getUploadByFormSecret() {
		Hashtable<String, String> params = new Hashtable<String, String>();		
		Biz.getUploadByFormSecret(CreateCompany1.this, new Biz.Listener() {
			
			@Override
			public void onSuccess(JSONObject res) {
				try {
					String bucket = res.optString("bucket", "");
					String secret = res.optString("secret", "");
					String nofity = res.optString("notifyUrl", "");
					doUpload(bucket, secret, nofity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override 
			public void onError(String msg) {
				showDlg(R.string.err_upload_image_failed);
			}

			@Override
			public void onNetWorkError(String errMsg) {
			}
		}, params);
	}

	/**
	 * Shows the progress dialog, then signs and posts outfile on a new thread, so outfile must
	 * hold the finished crop before this runs.
	 */
	public void doUpload(final String bucket, final String secret, final String nofity) {
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Config conf = Config.getInstance(CreateCompany1.this);
					String path = Const.getUploadPath(conf.getUser(), ".jpg");
					JSONObject params = new JSONObject();
					params.put("bucket", bucket);// 空间名称
					params.put("save-key", path);
					params.put("expiration", System.currentTimeMillis() / 1000
							+ 60 * 60 * 24 * 7);
					params.put("notify-url", "" + nofity);
					// For example, bucket "b" and user id 7 give "b_2_7_2".
					params.put("ext-param", bucket + "_" + 2 + "_" + conf.getUser().getUserProfile().getUserId() + "_" + 2);

					// Policy is the Base64 of the JSON with no line breaks; the signature is the
					// MD5 of policy + "&" + secret.
					String policy = Base64.encodeToString(params.toString()
							.getBytes(), Base64.NO_WRAP);
					String signature = Md5Util.md5(policy + "&" + secret);

					HashMap<String, String> data = new HashMap<String, String>();
					data.put("policy", policy);
					data.put("signature", signature);
					// 要上传的文件
					FormFile[] files = new FormFile[1];
					files[0] =  new FormFile("nash.jpg", outfile, "file");

					String res = NetworkUtil.upLoadByHttpClient4(com.seldator.space.Urls.STORAGE + bucket, data, files); // 运行表单上传
					JSONObject jres = new JSONObject(res);
					// Only code 200 sets iconUrl, to the storage base, the bucket, "/" and the
					// returned url; any other code shows the upload error.
					if (200 == jres.optInt("code", 0)) {// 如果上传成功，则更新信息
						iconUrl = com.seldator.space.Urls.STORAGE + bucket + "/" + jres.optString("url", "");
					} else {
						showDlg(R.string.err_uploadhead_error);
					}
				} catch (Exception e) {
					showDlg(R.string.err_uploadhead_error);
				} finally {
					// The dialog is closed after both success and failure.
					if (bp.isShowing())
						bp.dismiss();
				}
			}
		}).start();
	}
}
