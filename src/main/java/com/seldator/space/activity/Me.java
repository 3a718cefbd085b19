/*
 * Shows the signed-in user's profile and lets the user change name, job, sex, space, company and
 * avatar, saving each change to the server. Every edit changes the shared Profile `prof` in place
 * and then posts UPDATE_INFO; the handler calls updateUserInfo, which sends the whole profile and,
 * on success, stores it in Config and redraws the views. The avatar goes through several steps:
 * camera or gallery, then the crop library, then onPhotoCropped, then getUploadByFormSecret, then
 * doUpload on a worker thread, which ends by posting the same UPDATE_INFO. onResume reloads `user`
 * from Config; `prof` is set only when that user is non-null, and the click handlers need it set.
 */
package com.seldator.space.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.Const;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.BCompany;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.SSpace;
import com.seldator.space.bean.User;
import com.seldator.space.utils.FormFile;
import com.seldator.space.utils.ImageTools;
import com.seldator.space.utils.Md5Util;
import com.seldator.space.utils.NetworkUtil;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.view.ChoiceDialog;
import com.seldator.space.view.InputDialog;
import com.seldator.space.view.MProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;

import org.gl.imgcrop.android.library.BitmapUtil;
import org.gl.imgcrop.android.library.CropHandler;
import org.gl.imgcrop.android.library.CropHelper;
import org.gl.imgcrop.android.library.CropParams;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Me extends GActivity  implements CropHandler{

	  public static final int CROP_IMAGE_WIDTH = 640;
	    public static final int CROP_IMAGE_HEIGHT = 640;
	    /**
	     * Crop settings handed to CropHelper through getCropParams; refreshUri is called on it
	     * before each camera or gallery intent is built.
	     */
	    private CropParams mCropParams;
	    public static final int PHOTO_REQUEST_CAREMA = 1;
	    public static final int PHOTO_REQUEST_GALLERY = 2;
	    public static final int PHOTO_REQUEST_CUT = 3;
	    
	@InjectView(R.id.tvName)
	private TextView tvName;
	@InjectView(R.id.tvSex)
	private TextView tvSex;
	@InjectView(R.id.tvCrop)
	private TextView tvCrop;
	@InjectView(R.id.ivHeader)
	private ImageView ivHeader;
	@InjectView(R.id.tvMembers)
	private TextView tvMembers;
	@InjectView(R.id.tvDuty)
	private TextView tvDuty;
	@InjectView(R.id.tvAddress)
	private TextView tvAddress;
	@InjectView(R.id.tvSpaceName)
	private TextView tvSpaceName;
	/**
	 * Both are reloaded on every resume; `prof` is the Profile held by `user`, and updateUserInfo
	 * always sends all of its fields, not just the one that changed.
	 */
	private User user;
	private Profile prof;
	private String avatar = null;
	/**
	 * Created by each doUpload call and dismissed in that upload's finally block.
	 */
	private MProgress bp = null;
	protected static final int UPDATE_INFO = 0x10001;
	/**
	 * A Handler built with no Looper uses the thread that constructs it, here the activity's main
	 * thread, so the upload thread can post UPDATE_INFO and updateUserInfo still runs on the main
	 * thread.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case UPDATE_INFO:{
					updateUserInfo();
					break;
				}
				default:
					super.handleMessage(msg);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCropParams = new CropParams(this);
		setContentView(R.layout.activity_me);

		// The result is set up front so the caller receives RESULT_OK however the user leaves this
		// screen.
		this.setResult(RESULT_OK);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume, so a profile saved by updateUserInfo or changed on another screen
		// is shown when the user returns.
		user = Config.getInstance(this).getUser();
		initUserInfo();
	}		
	private void initUserInfo() {
		if(user != null) {
			prof = user.getUserProfile();
			// This local shadows the field; the field only ever holds a newly uploaded URL.
			String avatar = user.getUserProfile().getPhoto();
			// The load is asynchronous, and the header changes only if a bitmap arrives; it is cut
			// to a round shape first.
			ImageLoader.getInstance().loadImage(avatar, new ImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap img) {
					if(img != null){
						Bitmap bm = ImageTools.toCroppedRoundBitmap(img);
						ivHeader.setImageBitmap(bm);
					}
				}
	
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {}
	
				@Override
				public void onLoadingStarted(String arg0, View arg1) {}
				
			});
			// An empty string leaves the layout's current text in place. A null value does not
			// match "" and is passed on to setText.
			if(!"".equals(prof.getName()))
				tvName.setText(prof.getName());
			
			// Sex code 1 maps to boy and 2 to girl; any other value leaves tvSex unchanged.
			int sex = prof.getSex();
			if(sex == 1) {
				tvSex.setText(R.string.boy);
			} else if(sex == 2) {
				tvSex.setText(R.string.girl);
			}
			if(!"".equals(prof.getSpace()))
				tvSpaceName.setText(prof.getSpace());
			if(!"".equals(prof.getCompany()))		
				tvCrop.setText(prof.getCompany());
			if(!"".equals(prof.getJob()))			
				tvDuty.setText(prof.getJob());
			if(prof.getReceivingAddress() != null) {
				tvAddress.setText(prof.getReceivingAddress().getReceivingAddress());
			}
		}
	}
	
	/**
	 * Kept in a field so the name listener can reopen this same dialog after an empty entry.
	 */
	InputDialog	dig = null;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llAddress:{
			Intent intent = new Intent(this, MyAddress.class);
			// Request codes 0x1001 to 0x1004 are matched in onActivityResult. The address result
			// is ignored there, and the address is redrawn by onResume instead.
			startActivityForResult(intent, 0x1004);
			break;
		}
		case R.id.llHeader:{
			showPopMenu(view);
			break;
		}
		case R.id.llName:{
			
			 dig = new InputDialog(this, new InputDialog.EnterListener(){

				@Override
				public void onEnter(String text) {
					// An empty name shows a toast and reopens the dialog with the current name;
					// any other text is stored and sent.
					if(!"".equals(text)){
						prof.setName(text);
						mHandler.sendEmptyMessage(UPDATE_INFO);
					} else {
						showTost(R.string.usernamemodify);
						dig.setNoTitle(true).setDefault(prof.getName()).show();						
					}
				}

				@Override
				public void onCancel() {
				}}
			);
			dig.setNoTitle(true).setDefault(prof.getName()).show();
			break;
		}
		case R.id.llDuty:{
			InputDialog dig = new InputDialog(this, new InputDialog.EnterListener(){
				@Override
				public void onEnter(String text) {
					// An empty job is ignored without reopening the dialog.
					if(!"".equals(text)){
						prof.setJob(text);
						mHandler.sendEmptyMessage(UPDATE_INFO);
					}
				}

				@Override
				public void onCancel() {
				}}
			);
			dig.setNoTitle(true).setDefault(prof.getJob()).show();
			break;
		}
		case R.id.llSex:{
			String[] items = new String[]{getString(R.string.male), getString(R.string.female)};
			ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener(){
				@Override
				public void onChoice(int choice) {
					// List index 0 (male) is stored as 1 and index 1 as 2, the same codes
					// initUserInfo reads.
					prof.setSex(choice == 0 ? 1 : 2);
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}

				@Override
				public void onChoice(int[] choices) {
				}}
			).setNoTitle(true);
			cd.setItems(items).show();
			break;
		}
		case R.id.llSpace:{
			Intent intent = new Intent(this, Space.class);
			startActivityForResult(intent, 0x1001);
			break;
		}
		case R.id.llCompany:{
			Intent intent = new Intent(this, Company.class);
			startActivityForResult(intent, 0x1002);
			break;
		}
		case R.id.llMembers:{
			// The members screen's result is handled like the company screen's: a "company" extra
			// sets the company name and id.
			Intent intent = new Intent(this, Members.class);
			startActivityForResult(intent, 0x1003);
			break;
		}
		default:
			super.onClick(view);
		}
	}
	
	protected void showPopMenu(View v) {
		String[] items = new String[] { getString(R.string.from_camera), getString(R.string.from_gallary)};
		ChoiceDialog cd = new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(int choice) {
				// Index 0 opens the camera; any other index opens the gallery.
				if(choice == 0){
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
	
	public void gallery() {
		// Request code 127 here and 128 in camera() route the result to CropHelper.handleResult.
		// Setting compress to false makes onPhotoCropped take its upload branch.
		mCropParams.refreshUri();
		mCropParams.enable = true;
		mCropParams.compress = false;
		Intent intent = CropHelper.buildGalleryIntent(mCropParams);
		startActivityForResult(intent, 127);
	}
	public void camera() {
		mCropParams.refreshUri();
		mCropParams.enable = true;
		mCropParams.compress = false;
		Intent intent = CropHelper.buildCameraIntent(mCropParams);
		startActivityForResult(intent, 128);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than OK skip all handling, but super is always called.
		if(resultCode == RESULT_OK) {
			if(requestCode == 0x1001) {
				SSpace space = null;
				// The "space" extra is optional; when it is absent nothing changes and nothing is
				// sent.
				if(intent.getExtras() == null)
					space = null;
				else
					space = (SSpace)intent.getExtras().get("space");
				if(space != null) {
					prof.setSpace(space.getSpaceName());
					prof.setSpaceId(space.getSpaceId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}
			}
		
			else if(requestCode == 0x1002) {			
				BCompany company = null;
				if(intent.getExtras() != null)
					company = (BCompany)intent.getExtras().get("company");
				if(company != null) {
					prof.setCompany(company.getName());
					prof.setCompanyId(company.getId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}
			}	else if(requestCode == 0x1003) {			
				BCompany company = null;
				if(intent.getExtras() != null)
					company = (BCompany)intent.getExtras().get("company");
				if(company != null) {
					prof.setCompany(company.getName());
					prof.setCompanyId(company.getId());
					mHandler.sendEmptyMessage(UPDATE_INFO);
				}
			} else if(requestCode == 0x1004) {								
			}
			
			  else if (requestCode == 128
		                || requestCode == 127) {            
					// The crop library processes the result and reports back through this
					// activity's CropHandler methods, such as onPhotoCropped.
					CropHelper.handleResult(this, requestCode, resultCode, intent);
		        }
			
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Asks the server for upload settings. A missing key becomes an empty string, and the file is
	 * then uploaded with those values.
	 */
	protected void getUploadByFormSecret(final File file) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getUploadByFormSecret(this, new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				try{
					String bucket = json.optString("bucket", "");
					String secret = json.optString("secret", "");
					String nofity = json.optString("notifyUrl", "");	
					doUpload(file, bucket, secret, nofity);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				showDlg(R.string.err_upload_image_failed);
			}

			@Override
			public void onNetWorkError(String msg) {
				ToastUtils.showShortTost(Me.this, msg);
			}
		}, params);
	}
	
	/**
	 * The progress dialog is shown on the calling thread, and the network work runs on a new
	 * thread so the UI is not blocked.
	 */
	public void doUpload(final File outfile, final String bucket, final String secret, final String nofity) {
		bp = new MProgress(this);
		bp.setCanceledOnTouchOutside(false);
		bp.setCancelable(true);
		bp.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Config conf = Config.getInstance(Me.this);
					String path = Const.getUploadPath(conf.getUser(), ".jpg");
					JSONObject json = new JSONObject();
					json.put("bucket", bucket);
					json.put("save-key", path);
					json.put("notify-url", nofity +"");
					// The parts are joined with underscores; for example, bucket "b" and user id
					// 42 give "b_2_42_1".
					json.put("ext-param", bucket+"_"+2+"_"+conf.getUser().getUserProfile().getUserId()+"_"+1);
					// Expiry in Unix seconds: the current time plus 604800, which is seven days.
					json.put("expiration", (System.currentTimeMillis() / 1000) + (60 * 60 * 24 * 7));
					
					// The policy is the JSON encoded as Base64 on one line. The signature is the
					// MD5 of policy + "&" + secret, and both are posted as form fields with the
					// file under the field name "file".
					String policy = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
					String signature = Md5Util.md5(policy + "&" + secret);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("policy", policy);
					params.put("signature", signature);
					
					FormFile[] files = new FormFile[1];
					files[0] = new FormFile("nash.jpg", outfile, "file");
					String ret = NetworkUtil.upLoadByHttpClient4(com.seldator.space.Urls.STORAGE+bucket, params, files);
					json = new JSONObject(ret);
					// When the response has code 200, the photo URL is built as STORAGE + bucket +
					// "/" + url, stored in prof, and sent through the same UPDATE_INFO path.
					if((200 == json.optInt("code", 0))) {
						avatar = com.seldator.space.Urls.STORAGE + bucket +"/"+json.optString("url", "");
						prof.setPhoto(avatar);
						mHandler.sendEmptyMessage(UPDATE_INFO);
					} else {
						showDlg(R.string.err_uploadhead_error);
					}
				} catch (Exception e) {
					showDlg("上传头像失败！原因：\n\n"+e);
				} finally{
					// Runs on success and on any exception, so the dialog never stays open after
					// the attempt ends.
					if(Me.this.bp.isShowing())
						bp.dismiss();
				}
			}
		}).start();
	}

	/**
	 * sex, spaceId and companyId are sent as decimal strings. On success the profile is copied
	 * into the cached user, saved, and the screen is redrawn from it.
	 */
	protected void updateUserInfo() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("photo", prof.getPhoto());
		params.put("name", prof.getName());
		params.put("sex", prof.getSex() + "");
		params.put("spaceId", prof.getSpaceId() + "");
		params.put("companyId", prof.getCompanyId() + "");
		params.put("jobName", prof.getJob());
		Biz.updateUserProfile(this, new Biz.Listener(){
			@Override
			public void onSuccess(JSONObject json) {
				Config conf = Config.getInstance(Me.this);
				User user = conf.getUser();
				user.setUserProfile(prof);
				conf.setUser(user);
				conf.saveConfig();
				initUserInfo();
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
	@Override
	protected void onDestroy() {
		// Removes the crop library's cached images when the screen is destroyed.
		CropHelper.clearCacheDir();
		super.onDestroy();
	}
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// camera() and gallery() both set compress to false, so this branch handles every crop
		// they start.
		if (!mCropParams.compress) {
			try {
				Bitmap bm = BitmapUtil.decodeUriAsBitmap(this, uri);
				bm = ImageTools.toCroppedRoundBitmap(bm);
				ivHeader.setImageBitmap(bm);
				// The cropped image is turned into a File, and it is uploaded only if it exists
				// and can be read.
				File file = new File(new URI(uri.toString()));
				if (file != null & file.exists() && file.canRead()){
					getUploadByFormSecret(file);
				} else
					showDlg(R.string.err_uploadhead_error);
			} catch (Exception e) {
				showDlg(R.string.err_uploadhead_error);
			}
		}
	}

	@Override
	public void onCompressed(Uri uri) {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFailed(String message) {
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}	

}
