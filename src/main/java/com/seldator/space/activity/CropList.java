/*
 * Loads the current user from Config and requests the crop list from the server with no parameters
 * as soon as the screen is created. A successful reply only prints an empty line; a server error
 * shows the upload-failed dialog, and a network error shows the message it carries in a short
 * toast.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldator.space.Biz;
import com.seldator.space.Config;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.bean.Profile;
import com.seldator.space.bean.User;
import com.seldator.space.utils.ToastUtils;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class CropList extends GActivity {
	@InjectView(R.id.ivHeader)
	private ImageView ivHeader;
	@InjectView(R.id.tvName)
	private TextView tvName;
	@InjectView(R.id.tvDuty)
	private TextView tvDuty;
	@InjectView(R.id.tvMembers)
	private TextView tvMembers;
	@InjectView(R.id.tvSex)
	private TextView tvSex;
	@InjectView(R.id.tvCrop)
	private TextView tvCrop;
	@InjectView(R.id.tvAddress)
	private TextView tvAddress;
	@InjectView(R.id.tvSpaceName)
	private TextView tvSpaceName;
	private User user;
	private Profile prof;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_croplist);
		user = Config.getInstance(this).getUser();
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getCropList(this,new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject res) {
				System.out.println();
			}

			@Override 
			public void onError(String msg) {
				showDlg(R.string.err_upload_image_failed);
			}

			@Override
			public void onNetWorkError(String errMsg) {
				// Unlike server errors, which use a fixed string resource, network errors show the
				// text passed back from Biz.
				ToastUtils.showShortTost(CropList.this, errMsg);
			}
		}, params);
		
	}
	
}
