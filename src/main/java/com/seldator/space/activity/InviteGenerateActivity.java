/*
 * Renders the invite QR code and lets the user save a picture of it. onCreate builds the QR
 * content from the injected extras, draws it into the square image, shows the user's photo and
 * wires up the download button. If the URL or parram extra is empty, or any step of that setup
 * throws, it only shows an error toast. Leaving by the back button or the back key ends with
 * RESULT_OK.
 */
package com.seldator.space.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.User;
import com.seldator.space.utils.Env;
import com.seldator.space.utils.RandomFile;
import com.seldator.space.utils.ToastUtils;
import com.seldator.space.utils.Utils;
import com.seldator.space.view.SquareImageView;

import java.io.File;
import java.io.IOException;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class InviteGenerateActivity extends GActivity {
	@InjectView(R.id.towcodelinear)
	private LinearLayout towCodeLinear;
	@InjectView(R.id.tvName)
	private TextView tvName;
	private ImageButton downal;
	private User user;
	private int userid;
	/**
	 * Extras are optional; when one is absent its empty default stays, which sends onCreate to the
	 * error toast.
	 */
	@InjectExtra(optional = true, value = "shareurl")
	private String shareurl = "";
	@InjectExtra(optional = true, value = "parram")
	private String parram = "";
	@InjectExtra(optional = true, value = "app")
	private String app = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_generate);
		
		user = Config.getInstance(this).getUser();
		userid = user.getUserProfile().getUserId();
		tvName.setText(R.string.my_invite_code);
		try {
			if(!TextUtils.isEmpty(shareurl) && !TextUtils.isEmpty(parram)){
				// The URL, parram and app values are combined by Utils.encodeScanCodeUrl, and the
				// result is encoded as a QR bitmap.
				String str = Utils.encodeScanCodeUrl(shareurl,parram,app);
				Bitmap bm = Utils.qr_code(str, BarcodeFormat.QR_CODE);
				SquareImageView only = (SquareImageView) findViewById(R.id.img_only);
				Env.setIconHead((ImageView) findViewById(R.id.ivIcon), user.getUserProfile().getPhoto());
				only.setImageBitmap(bm);
				downal = (ImageButton) findViewById(R.id.downal);
				downal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The drawing cache is switched on only for this snapshot and off again at
						// the end. The bitmap is made from the whole container, so the code and
						// the avatar are saved together.
						towCodeLinear.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap
								.createBitmap(towCodeLinear
										.getDrawingCache());
						// The file name is the current time in milliseconds, so repeated saves get
						// distinct names.
						String qcodeName = new StringBuilder(
								String.valueOf(System.currentTimeMillis()))
								.toString();
						try {
							String photo_path = Utils.saveBitmap(
									RandomFile.getSDCardApproot(
											getApplicationContext())
											.getAbsolutePath(),
									qcodeName, bm);
							// An empty path counts as failure. On success, the album is told about
							// the new file through Utils.notifyAlbumRefresh.
							if (!TextUtils.isEmpty(photo_path)) {
								Toast.makeText(getApplicationContext(),
										R.string.photoqcodedir,
										Toast.LENGTH_LONG).show();
								Utils.notifyAlbumRefresh(getApplicationContext(),
										new File(photo_path));
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.savecodefail,
										Toast.LENGTH_LONG).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									R.string.savecodefail,
									Toast.LENGTH_LONG).show();
						}
						towCodeLinear.setDrawingCacheEnabled(false);
					}
				});
			}else{
				ToastUtils.showShortTost(this, getString(R.string.error_towcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShortTost(this, getString(R.string.error_towcode));
		}
		
		
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finishActivity();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		finishActivity();
		super.onBackPressed();
	}
	public void finishActivity(){
		// RESULT_OK is set before finish, and both the back button and the back key go through
		// this method.
		this.setResult(RESULT_OK);
		finish();
	}
}
